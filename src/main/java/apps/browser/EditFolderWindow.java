/*
 * Dialog for renaming or removing one bookmark folder. InitControls must run first to bind the
 * title field and route the remove button to kEvent_RemoveFolder. Init then records the Folder
 * object and its category index and shows the current title. CommitChange writes the new title
 * through Bookmarks.sMe by index, and only on success copies it into the Folder object, keeping
 * the two in step. Removal sends the Folder object to the browser's bookmark window and hides the
 * dialog.
 */
package apps.browser;

import danger.SystemStrings;
import danger.app.Event;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.TextField;
import danger.util.Folder;

public class EditFolderWindow extends DialogWindow
								implements Resources, SystemStrings
{
	static final int kEvent_RemoveFolder = 100;
	
	//=====================================
	// Constructor
	//=====================================
	
			public				EditFolderWindow()
			{
				super(true);
			}
	
	//=====================================
	// Java Methods
	//=====================================
	
	public boolean	eventWidgetUp(int widgetID, danger.app.Event event)
	{
		switch(widgetID)
		{
			case -3: // Cancel
				hide();	// close the edit folder window
				return true;
		}
		
		return super.eventWidgetUp(widgetID, event);
	}
	
	//=====================================
	// Event Handler Methods
	//=====================================
	
	public boolean	receiveEvent(Event event)
	{
		switch(event.type)
            {
            case kEvent_RemoveFolder:
                // ask the bookmark window to remove this folder
                Browser.mMe.sendEvent(new Event(Browser.mMe.GetBookmarkWindow(), 
                                                32, 
                                                0, 
                                                0, 
                                                mEditFolder));
                hide();
                return true;
            default:
                return super.receiveEvent(event);
            }
	}

	//=====================================
	// Custom Methods
	//=====================================
	
	void	InitControls()
	{
		mTitleField = (TextField) getControlWithID(2);

		// "remove folder" button
		Button	b = (Button) getControlWithID(1);
		b.setEvent( this, kEvent_RemoveFolder );
	}
	
	void	Init(int categoryID, Folder folder)
	{
		Browser myBrowser = Browser.mMe;
		// the folder object being edited
		mEditFolder = folder;
		
		// index of the category being edited
		mEditCategoryIndex = categoryID;
		
		SetFolderTitle(mEditFolder.getTitle());
	}
	
	void	SetFolderTitle(String title)
	{
		mTitleField.setText(title);
	}
	
	String	GetFolderTitle()
	{
		return mTitleField.getString();
	}
	
	boolean	CommitChange()
	{	
		String title = GetFolderTitle();
		
		// No title check is made here; the index from Init selects the entry. On failure the
		// Folder object keeps its old title and false is returned.
		if(Bookmarks.sMe.EditFolder(mEditCategoryIndex, title))
		{
			// also update the folder object...
			mEditFolder.setTitle(title);
			return true;
		}
		
		return false;
	}
	
	//=====================================
	// Data
	//=====================================
	
	TextField	mTitleField;
	int			mEditCategoryIndex;
	Folder		mEditFolder;
}
