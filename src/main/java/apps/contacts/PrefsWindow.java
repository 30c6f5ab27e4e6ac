/*
 * Hosts one of two editors for contact groupings, a category editor or a label editor, both built
 * on CategoryEditor with a static list and a custom list. The open editor reports create, rename
 * and delete actions as events to receiveEvent, which dispatches them to the New, Edit and Delete
 * handlers. Each handler updates the shared vector (Contacts.mMe.mCategories or Contacts.mLabels)
 * and the custom list row, sends a command, and saves to the data store. Whichever editor field is
 * non-null decides what UpdateDisplay redraws. The lists are only created by OpenCategoryEditor or
 * OpenLabelEditor, so one of them must run after construction.
 */
package apps.contacts;

import danger.app.Event;
import danger.system.Hardware;
import danger.ui.ListView;
import danger.ui.MenuItem;
import danger.ui.ScreenWindow;
import danger.util.DEBUG;
import danger.util.TextInputFilter;
import danger.util.VectorUtils;

import java.util.Vector;

public class PrefsWindow extends ScreenWindow implements Resources, ContactCommands
{
	/**
	 * Row positions in mStaticList. OpenCategoryEditor adds All, Unfiled and Trash in exactly this
	 * order, and the setItem calls address rows by these indexes.
	 */
	static final int kItemIndex_All = 0;
	static final int kItemIndex_Unfiled = 1;
	static final int kItemIndex_Trash = 2;

	/**
	 * Whichever editor is non-null selects the branch UpdateDisplay takes, and mCategoryEditor is
	 * tested first.
	 */
	CategoryEditor			mCategoryEditor;
	CategoryEditor			mLabelEditor;
	/**
	 * Both lists are replaced each time an editor opens, and for labels mStaticList stays empty.
	 */
	CategoryListView 	mStaticList;
	CategoryListView 	mCustomList;

	public boolean eventWidgetUp(int keyChar, danger.app.Event ev)
	{
		switch (keyChar)
		{
			// Key -3 hides the window and drops the application's reference to it. Other keys go
			// to the base window.
			case -3:
				hide();
				Contacts.mMe.mPrefsWindow = null;
				return true;
			default:
				return super.eventWidgetUp(keyChar, ev);
		}
	}

	public boolean receiveEvent(danger.app.Event ev)
	{
		switch (ev.type)
		{
		// Events 30-32 are the ones registered by OpenCategoryEditor through setEvents, and 33-35
		// the ones registered by OpenLabelEditor. The argument is a new name, an {item, new name}
		// array, or the item to delete.
		case 30:
			NewCategory((String)ev.argument);
			break;
		
		case 31:
			EditCategory((Object[])ev.argument);
			break;
		
		case 32:
			DeleteCategory((IDString)ev.argument);
			break;
		
		case 33:
			NewLabel((String)ev.argument);
			break;
		
		case 34:
			EditLabel((Object[])ev.argument);
			break;
		
		case 35:
			DeleteLabel((IDString)ev.argument);
			break;
		
		// Every handled case breaks to return true, and unknown types are left to the base class.
		case 36:
			HandleEditorClosed();
			break;

		default:
			return super.receiveEvent(ev);
		}
		return true;

	}

	void OpenCategoryEditor()
	{
		//	Create the static list of items
		//
		mStaticList = new CategoryListView();
		mStaticList.autoResize( true );
		mStaticList.setFont(Contacts.mBoldFont);
		// Counts start at zero and are filled in by the UpdateDisplay call at the end of this
		// method.
		mStaticList.addItem(Contacts.kStrAll, 0, 0, null);
		mStaticList.addItem(Contacts.kStrUnfiled, 0, 0, null);
		mStaticList.addItem(Contacts.kStrTrash, 0, 0, null);

		//	Create the custom list
		//
		mCustomList = new CategoryListView();
		mCustomList.autoResize(true);
		mCustomList.setFont(Contacts.mBoldFont);

		CategoryEditor e = new CategoryEditor(
			Contacts.GetAppString(kStr_Category),
			Contacts.GetAppString(kStr_Categories),
			Contacts.mIcon_Small);

		// The cap of ten custom items matches the ten IDs GetNextItemID can hand out.
		e.setMaxCustomItems( 10 );
		e.setItemInputFilter(TextInputFilter.newLengthFilter(32));
		e.setHeaderView(new CategoryEditorHeader(
			Contacts.GetAppString(kStr_Category),
			Contacts.GetAppString(kStr_Contacts)));
		e.setStaticList(mStaticList);
		e.setCustomList(mCustomList);

		e.setListener(this);
		// These event types must stay in step with the cases in receiveEvent.
		e.setEvents(30, 31, 32);

		mCategoryEditor = e;

		e.show();

		UpdateDisplay();
	}

	void	UpdateDisplay()
	{
		if (mCategoryEditor != null)
		{
			// categoryCounts[0] is the unfiled count and categoryCounts[i+1] is the count for the
			// i-th category, so the array must be one longer than the categories vector. With
			// three categories, the third one reads categoryCounts[3].
			int[] 	categoryCounts 	= Contacts.GetCategoryCounts();

			// Update the "All" field
			mStaticList.setItem(kItemIndex_All, Contacts.kStrAll,
				0, Contacts.mMe.mContacts.size(), null);
			// Update the "Unfiled" field
			mStaticList.setItem(kItemIndex_Unfiled, Contacts.kStrUnfiled,
				0, categoryCounts[0], null);
			// Update the "Trash" field
			mStaticList.setItem(kItemIndex_Trash, Contacts.kStrTrash,
				0, Contacts.mMe.mTrash.size(), null);

			// Clear out old items
			mCustomList.removeAllItems();

			//	Add the categories
			Vector	categories = Contacts.GetCategories();
			// The custom list is rebuilt in vector order, and each row is given its own IDString,
			// which later lookups compare by reference.
			int 	size  = categories.size();
			for (int i=0; i < size; i++)
			{
				IDString item = (IDString)categories.elementAt(i);
				mCustomList.addItem(item.mString, 0,
					categoryCounts[i+1], item);
			}
		}
		else if (mLabelEditor != null)
		{
			// Clear out old items
			mCustomList.removeAllItems();

			//	Add the labels
			Vector	labels = Contacts.GetLabels();
			int 	size  = labels.size();
			for (int i=0; i < size; i++)
			{
				IDString item = (IDString)labels.elementAt(i);
				// Labels show a count of -1, both here and in NewLabel.
				mCustomList.addItem(item.mString, 0, -1, item);
			}
		}
		// Runs even when no editor is open.
		invalidate();
	}

	void	UpdateCategoryCounts()
	{
		// Refreshes only the three static rows; custom category rows keep their old counts until
		// the next UpdateDisplay.
		int[] 	categoryCounts 	= Contacts.GetCategoryCounts();

		// Update the "All" field
		mStaticList.setItem(kItemIndex_All, Contacts.kStrAll,
			0, Contacts.mMe.mContacts.size(), null);
		// Update the "Unfiled" field
		mStaticList.setItem(kItemIndex_Unfiled, Contacts.kStrUnfiled,
			0, categoryCounts[0], null);
		// Update the "Trash" field
		mStaticList.setItem(kItemIndex_Trash, Contacts.kStrTrash,
			0, Contacts.mMe.mTrash.size(), null);
	}

	void OpenLabelEditor()
	{
		//	Create the static list of items
		//
		mStaticList = new CategoryListView();

		//	Create the custom list
		//
		mCustomList = new CategoryListView();
		mCustomList.autoResize(true);
		mCustomList.setFont(Contacts.mBoldFont);

		CategoryEditor e = new CategoryEditor(
			Contacts.GetAppString(kStr_Label),
			Contacts.GetAppString(kStr_Labels),
			Contacts.mIcon_Small);

		e.setMaxCustomItems( 10 );
		// Label names are limited to 12 characters against 32 for categories, and the header gets
		// no second string.
		e.setItemInputFilter(TextInputFilter.newLengthFilter(12));
		e.setHeaderView(new CategoryEditorHeader(
			Contacts.GetAppString(kStr_Label),
			null));
		e.setStaticList(mStaticList);
		e.setCustomList(mCustomList);

		e.setListener(this);
		e.setEvents(33, 34, 35);

		mLabelEditor = e;

		e.show();

		UpdateDisplay();
	}

	void NewCategory(String name)
	{
		// GetNextItemID returns -1 when IDs 1 through 10 are all taken. In that case the name is
		// dropped and nothing is added, sent or saved.
		int id;

		//	Find next item ID (from 1 - 10)
		if ((id = GetNextItemID(Contacts.mMe.mCategories)) == -1)
			return;

		// The same object goes into both the vector and the list row, which lets later edits and
		// deletes find the row by identity.
		IDString 	cat = new IDString(id, name);
		Contacts.mMe.mCategories.addElement(cat);
		mCustomList.addItem(name, 0, 0, cat);

		//	Send command
		Contacts.SendCreateCategory(cat);
		Contacts.mMe.SaveCategoriesToDataStore();
	}

	void EditCategory(Object[] args)
	{
		// args[0] is the existing category and args[1] is the new name.
		IDString 	cat = (IDString)args[0];
		String 		name = (String)args[1];
		
		System.err.println(">>>>> old name - " + cat.mString);
		System.err.println(">>>>> new name - " + name);

		// A missing row is skipped, but the data still changes. The name is set on the shared
		// object before CategoryNameChanged runs, and that call is given only the ID.
		MenuItem item = GetListViewItemByObject(mCustomList, (Object)cat);
		if (item != null)
			item.setTitle(name);

		// Update category, but don't update the timestamp
		cat.mString = name;

		//	Rename the category in all the records
		Contacts.CategoryNameChanged(cat.mID);

		//	Send command
		Contacts.SendEditCategory(cat, Hardware.getDate());
		Contacts.mMe.SaveCategoriesToDataStore();
	}

	/**
	 * One timestamp is read and shared by the command and CategoryDeleted. The category leaves the
	 * vector only after the records have been updated.
	 */
	void DeleteCategory(IDString cat)
	{
		//	Some debug
		System.err.println(">>>>> delete category - " + cat.mString);

		//	Get current time
		int timestamp = Hardware.getDate();

		//	Send command
		Contacts.SendDeleteCategories(cat.mID, timestamp);

		//	Remove category from the records
		Contacts.CategoryDeleted(cat.mID, timestamp, 0);

		//	Remove category from the vector
		VectorUtils.eqRemoveElement(Contacts.mMe.mCategories, cat);

		//	Display
		RemoveListViewItem(mCustomList, cat);
		// The records changed by the delete affect the All, Unfiled and Trash totals, so the
		// static rows are refreshed.
		UpdateCategoryCounts();
		Contacts.mMe.SaveCategoriesToDataStore();
	}

	/**
	 * Compares each item's event argument by identity (==), so it finds only the row built with
	 * the same object. Returns null when no row matches.
	 */
	final MenuItem GetListViewItemByObject(ListView list, Object obj)
	{
		int size = list.itemCount();
		for (int i=0; i < size; i++)
		{
			MenuItem item = list.getItem(i);

			if (item.getEvent().argument == obj)
			{
				return item;
			}
		}

		return null;
	}
	
	/**
	 * Removes only the first matching row. Breaking right after removeItem also keeps the loop off
	 * indexes shifted by the removal.
	 */
	final void RemoveListViewItem(ListView list, Object obj)
	{
		int size = list.itemCount();
		for (int i=0; i < size; i++)
		{
			MenuItem item;
			if ((item = list.getItem(i)).getEvent().argument == obj)
			{
				list.removeItem(i);
				break;
			}
		}
	}

	/**
	 * Same flow as NewCategory, but on Contacts.mLabels.
	 */
	void NewLabel(String name)
	{
		int id;

		//	Find next item ID (from 1 - 10)
		if ((id = GetNextItemID(Contacts.mLabels)) == -1)
			return;

		IDString 	cat = new IDString(id, name);
		Contacts.mLabels.addElement(cat);
		mCustomList.addItem(name, 0, -1, cat);

		//	Send command
		Contacts.SendCreateLabel(cat);
		Contacts.mMe.SaveLabelsToDataStore();
	}

	/**
	 * Unlike EditCategory, the rename goes through Contacts.SetLabel with the current time, and
	 * the same timestamp is sent in the edit command.
	 */
	void EditLabel(Object[] args)
	{
		IDString 	label = (IDString)args[0];
		String 		name = (String)args[1];

		System.err.println(">>>>> old name - " + label.mString);
		System.err.println(">>>>> new name - " + name);

		MenuItem 	item = GetListViewItemByObject(mCustomList, (Object)label);
		if (item != null)
			item.setTitle(name);

		//	Get current time
		int timestamp = Hardware.getDate();

		Contacts.SetLabel(label, name, timestamp);

		//	Send command
		Contacts.SendEditLabel(label, timestamp);
		Contacts.mMe.SaveLabelsToDataStore();
	}

	/**
	 * Mirrors DeleteCategory: one timestamp for both the command and the records, and removal from
	 * the vector after the records. No counts are refreshed.
	 */
	void DeleteLabel(IDString label)
	{
		//	Some debug
		System.err.println(">>>>> delete label - " + label.mString);

		//	Get current time
		int timestamp = Hardware.getDate();

		//	Send command
		Contacts.SendDeleteLabels(label.mID, timestamp);

		//	Remove label from the records
		Contacts.LabelDeleted(label, timestamp);

		//	Remove label from the vector
		VectorUtils.eqRemoveElement(Contacts.mLabels, label);

		//	Display
		RemoveListViewItem(mCustomList, label);
		Contacts.mMe.SaveLabelsToDataStore();
	}

	/**
	 * Returns the smallest ID from 1 to 10 that no IDString in list uses. With IDs {1, 2, 4}, the
	 * scan for 3 runs to the end so i equals size, and 3 is returned. An empty list gives 1. If
	 * all ten are used, itemID ends at 11 and -1 is returned. Every element must be an IDString,
	 * or the cast fails.
	 */
	final int GetNextItemID(Vector list)
	{
		int 	size = list.size();
		int 	count = 10;
		int 	i, itemID;

		for (itemID=1; itemID <= count; itemID++)
		{
			for (i=0; i<size; i++)
			{
				if (((IDString)list.elementAt(i)).mID == itemID)
					break;
			}
			if (i == size)
				break;	// this one is still open
		}
		if (itemID > count)
		{
			DEBUG.p("PrefsWindow.GetNextItemID couldn't find a free item ID");
			itemID =  -1;
		}
		return itemID;
	}
	
	/**
	  * Handles close events from the category or label editors.
	  */			
	final void HandleEditorClosed()
	{
		if (mCategoryEditor != null)
			mCategoryEditor = null;
		if (mLabelEditor != null)
			mLabelEditor = null;
			
		hide();
		Contacts.mMe.mPrefsWindow = null;
	}

	public PrefsWindow()
	{
		// No lists exist yet after construction, so UpdateCategoryCounts must not run before an
		// Open method.
		setTitle( Contacts.GetAppString( kStr_PrefsTitle ) );
		setIcon(Contacts.mIcon_Small);
		setBackgroundColor(mStyle.getColor( 28 ));
	}
}
