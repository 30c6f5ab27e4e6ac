/*
 * Collects a buddy name and a target group and checks them before the add request is handed to the
 * application. The constructor builds the name field, a group popup preselected from the browse
 * window's current selection, and a Done button. Both the Done button and the back event raise
 * event 31, which receiveEvent routes to ValidateBuddyName. That method warns on an empty name or
 * a buddy already in the chosen group. Otherwise it posts event 31 to the application, carrying
 * whatever screen SetMessengerScreen last stored.
 */
package apps.im;

import danger.app.Event;
import danger.system.Bitmaps;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.PopupMenu;
import danger.ui.StandardAlertWindow;
import danger.ui.StaticText;
import danger.ui.TextField;
import danger.util.StringUtils;

import java.util.Vector;

//
//	NewBuddyWindow.java
//
public class NewBuddyWindow extends DialogWindow implements IMResources, IMCommands
{
	/**
	 * Static, so every instance shares it; each constructor call overwrites it with the app it was
	 * given.
	 */
	private static IM mApp;

	// Focusable items
	TextField mBuddyName;
	PopupMenu mGroupMenu;

	// Who to respond to upon validation.
	MessengerScreen mMessengerScreen;

	/////////////////////////////////////////////////////////////////////////////////////////////////
	////	AdjustGroupsMenu - General method to re-construct contents of Group listing
	////						With current group and Add new Group option
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public void AdjustGroupsMenu(String initialGroup)
	{
		// Rebuilds from the application's static group list, not from the vector the constructor
		// received.
		Vector groups = IM.mGroups;

		mGroupMenu.removeAllItems();
		// With no groups the menu holds only a placeholder item, with no divider and no new-group
		// entry.
		if (groups.size() == 0)
			mGroupMenu.addItem(mApp.getString(124));
		else
		{
			for (int i=0, mc=groups.size(); i<mc; i++)
			{
				BuddyGroup group = (BuddyGroup)groups.elementAt(i);
				mGroupMenu.addItem(group.getTitle());
				// Locate item that matchs title and auto-select
				if (initialGroup != null)
				{
					// Exact, case-sensitive title match; if several groups share the title, the
					// last one found stays selected.
					if(initialGroup.compareTo(group.getTitle()) == 0)
						mGroupMenu.setValue(i);
				}
			}
			mGroupMenu.addDivider();
			// The new-group entry comes after all groups and posts event 57 to the application
			// rather than to this dialog.
			mGroupMenu.addItem(mApp.getString(157)).setEvent(mApp, 57, 0, null);
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////
	////	receiveEvent
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public boolean receiveEvent(Event e)
	{
		switch (e.type)
		{
			case 31:
				// Reached from both the Done button and the back event, so leaving the dialog also
				// runs validation.
				ValidateBuddyName();
				return true;
			default:
				return super.receiveEvent(e);
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////
	////	ValidateBuddyName
	////	- Assigns request to correct messenger screen if not exist in list
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public void ValidateBuddyName()
	{
		BuddyRecord b;
		String buddyName;

		// Use this buddy name to search through our buddyList and our messenger list:
		buddyName = StringUtils.stripChar(mBuddyName.getString(), ' '	);
		// The lookup uses the normalized, space-stripped name and runs before the empty check; b
		// is null when the name is unknown.
		b = (BuddyRecord)IM.mBuddyHashtable.get(BuddyRecord.NormalizeName(buddyName));
		// A name of only spaces, such as "   ", strips to "" and gets the empty-name warning.
		if (buddyName.length() < 1)
		{
			// If the buddy name field is empty, display warning and refocus to proper widget:
			setFocusedChild(mBuddyName);

			StandardAlertWindow WarnWindow = new StandardAlertWindow(mApp.getString(153));
			WarnWindow.setTitle(mApp.getString(152));
			WarnWindow.setBitmap(Bitmaps.get(-1427));
			WarnWindow.addFrameButton(0,null,4,0,0,null,'\0');
			WarnWindow.show();
		}
		else if (b != null && b.InGroup(mApp.FindBuddyGroup(GetGroupName())))
		{
			// If buddy already exists in the selected group, warn the user
			setFocusedChild(mBuddyName);

			StandardAlertWindow WarnWindow = new StandardAlertWindow(mApp.getString(155));

			WarnWindow.setTitle(mApp.getString(154));
			WarnWindow.setBitmap(Bitmaps.get(-1427));
			WarnWindow.addFrameButton(0,null,4,0,0,null,'\0');
			WarnWindow.show();
		}
		// No existing buddy listed, attempt to add to buddy list:
		else
		{
			// Only reached when the name is non-empty and not already in the selected group; the
			// attached screen is null if SetMessengerScreen was never called.
			sendEventToWindow(new Event(mApp, 31, 0, 1, GetMessengerScreen()));
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////
	////	GetBuddyName
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public String GetBuddyName()
	{
		return mBuddyName.getString();
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////
	////	IsNewGroup
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public boolean IsNewGroup()
	{
		// With three groups, indexes 0 to 2 are groups and anything higher is past them. With zero
		// groups the placeholder sits at index 0, and 0 >= 0 makes it count as a new group.
		if (mGroupMenu.getValue() >= IM.mGroups.size())
			return true;

		return false;
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////
	////	GetGroupName
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public String GetGroupName()
	{
		int pos = mGroupMenu.getValue();
		// Returns the label of whatever is selected, so picking the new-group entry or the
		// placeholder yields that label rather than an existing group title.
		return mGroupMenu.getItemText(pos);
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////
	////	SetMessengerScreen(MessageSceen) - mutator sets whichever buddy to add to list
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public void SetMessengerScreen(MessengerScreen msg)
	{
		mMessengerScreen = msg;
		 return;
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////
	////	GetMessengerScreen
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public MessengerScreen GetMessengerScreen()
	{
		return mMessengerScreen;
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////
	////	GetDefaultGroupName()
	/////////////////////////////////////////////////////////////////////////////////////////////////
	private final String GetDefaultGroupName()
	{
		// A selected group gives its own title; any other selection falls back to the browse
		// window's selected group.
		Object selected = IM.mBrowseWindow.GetSelectedObject();
		if (selected instanceof BuddyGroup)
			return ((BuddyGroup)selected).getTitle();
		else
			return IM.mBrowseWindow.GetSelectedGroup().getTitle();
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////
	////	Constructor
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public NewBuddyWindow(IM app, Vector groups )
	{
		mApp = app;

		setTitle(mApp.getString(104));
		setSize(225, 100);

		// Create the buddy name TextField
		mBuddyName = new TextField();
		mBuddyName.setPosition(75, 20);
		mBuddyName.setWidth(getWidth() - mBuddyName.getLeft() - 5);
		addChild(mBuddyName);
		mBuddyName.show();

		StaticText nameLabel = new StaticText(mApp.getString(131));
		nameLabel.setFont(Font.findBoldSystemFont());
		Layout.positionToLeft(nameLabel, mBuddyName, 23, 2);
		nameLabel.show();
		addChild(nameLabel);

		// Must run after mApp is set, since it relies on the application's browse window.
		String  DefaultID = GetDefaultGroupName();
		int i, mc, DefaultIndex = 0;

 		// Create the group menu
 		mGroupMenu = new PopupMenu("");
 		if(groups.size() != 0)
 		{
 			// Build Popup Menu from groups first
 			BuddyGroup g;

 			for(i = 0, mc = groups.size(); i < mc; i++)
 			{
 				g = (BuddyGroup)groups.elementAt(i);
 				mGroupMenu.addItem(g.getTitle());
 				// If no title matches, DefaultIndex stays 0 and the first group is preselected.
 				if(DefaultID != null)
					if(DefaultID.compareTo(g.getTitle()) == 0)
						DefaultIndex = i;
 			}
 			mGroupMenu.addDivider();
   			mGroupMenu.addItem(mApp.getString(157)).setEvent(mApp, 57, 0, null);
 		}
 		else // Groups.size() == 0
 			mGroupMenu.addItem(mApp.getString(124));

 		Layout.positionBelow(mGroupMenu, mBuddyName, 75, 2);
 		mGroupMenu.setWidth(getWidth() - 75 - 5);
 		mGroupMenu.setValue(DefaultIndex);
 		mGroupMenu.show();
 		addChild(mGroupMenu);

 		StaticText groupLabel = new StaticText(mApp.getString(151));
		groupLabel.setFont(Font.findBoldSystemFont());
		// The label's vertical offset is derived from the popup's top plus 2, so it tracks where
		// the popup landed.
		Layout.positionToLeft(groupLabel, mGroupMenu, mGroupMenu.getTop()+2, 2);
		groupLabel.show();
		addChild(groupLabel);

 		Button doneButton = Button.makeDoneButton(this, 31);
 		Layout.positionBelow(doneButton, mGroupMenu, 3);
 		doneButton.setRight(getWidth() - 5);
 		doneButton.show();
 		addChild(doneButton);

 		// The back action raises the same event as Done, so there is no separate cancel path in
 		// this dialog.
 		setBackEvent(new Event(this, 31, 0, 0, null));
 		setFocusedChild(mBuddyName);

 		snapToChildren(5, 5, 5, 5);
		centerUnderTitleBar();
	}
 }
