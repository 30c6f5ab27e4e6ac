/*
 * Shows a dialog for starting a conversation with a screen name that is typed in or picked from
 * names stored in IMPrefs. The icon button posts event 35, which pops up a menu of the stored
 * names. Choosing a name posts event 20 with the item's index, which fills the field. The start
 * button stays disabled until the field holds something other than spaces, and it posts event 30
 * to no listener, as Back does.
 */
package apps.im;

import danger.app.Event;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.StaticText;
import danger.ui.TextField;
import danger.util.StringUtils;

public class NonBuddyChatWindow extends DialogWindow implements IMResources, IMCommands 
{
	private static IM									mApp;
	
	TextField 			mSendToNameField;
	IconButton			mSendToNameButton;
	Button				mStartConversationButton;
	Menu				mSendToNameMenu;
		
			
	public boolean receiveEvent(Event e)
	{
		switch(e.type) 
		{
		// Rechecks the field on every event -8, so the button follows the text as it changes.
		case -8:
			String name;			
			name = StringUtils.stripChar(mSendToNameField.getString(),' ');
			if (name.length() > 0)
				mStartConversationButton.enable();
			else
				mStartConversationButton.disable();
			break;
		case 20:
			String[] buddies = IMPrefs.GetSendToUserNames();
			// e.data is an index into the menu that case 35 built from this same list, so it
			// matches only while the stored names stay unchanged. An empty stored name leaves the
			// field as it was.
			if (buddies != null && buddies[e.data].length() > 0) 
			{
				mSendToNameField.setText(buddies[e.data]);
				mStartConversationButton.enable();
				setFocusedChild(mStartConversationButton);
			}
			break;
		case 35:
			String[] name_list = IMPrefs.GetSendToUserNames();
			// A new menu is built on every press and placed at the button's corner, so it always
			// shows the current stored names.
			mSendToNameMenu = new Menu("");
			mSendToNameMenu.setTop(mSendToNameButton.getTop());
			mSendToNameMenu.setLeft(mSendToNameButton.getLeft());
			if (name_list != null)
			{
				for (int ii = 0; ii < name_list.length; ii++) 
					mSendToNameMenu.addItem(name_list[ii], 20, ii, null, this);
			}
			addChild(mSendToNameMenu);
			mSendToNameMenu.enterMenu();
		}
		// Every case, handled or not, still goes on to the default handler.
		return super.receiveEvent(e);
	}

	public String GetBuddyName()
	{
		// Returns the text as typed, spaces included.
		return mSendToNameField.getString();
	}
		
	public NonBuddyChatWindow( IM app ) 
	{
		StaticText			label;
		
		mApp = app;
		
		setTitle(mApp.getString(162));
		setSize(225, 130);	
		
		// Send To
		label = new StaticText(mApp.getString(160));
		label.setHasBorder(false);	
		label.setPosition(5, 7);
		addChild(label);
		label.show();
		
		mSendToNameField = new TextField();
		mSendToNameField.setTop(5);
		mSendToNameField.setWidth(130);
		Layout.positionToRight(mSendToNameField, label, 5);
		mSendToNameField.show();
		addChild(mSendToNameField);
		
		// Button: send to user menu
		mSendToNameButton = new IconButton( mApp.getBitmap(23), mApp.getBitmap(24), mApp.getBitmap(22));
		mSendToNameButton.setEvent(this, 35, 0, null);
		mSendToNameButton.setTop(5);
		Layout.positionToRight(mSendToNameButton , mSendToNameField, 5);
		
		// the send to name button is only enabled when there are stored names
		String[] name_list = IMPrefs.GetSendToUserNames();
		if (name_list != null && name_list.length > 0)
			mSendToNameButton.enable();
		else
			mSendToNameButton.disable();
		
		mSendToNameButton.show();
		addChild(mSendToNameButton);
		
		// Button: Begin Conversation
		mStartConversationButton = Button.makeDoneButton(null, 30);
		mStartConversationButton.setTitle(mApp.getString(161));
		mStartConversationButton.setWidth(126);
		mStartConversationButton.setEvent(null, 30, 1, null);
		Layout.positionBelow(mStartConversationButton, mSendToNameField, 5);
		mStartConversationButton.setRight(200);
		mStartConversationButton.disable();
		mStartConversationButton.show();
		addChild(mStartConversationButton);
      	
		// finish up window code
		// ---------------------------------------------------------------------------------------
		setBackEvent(new Event(null, 30, 0,1, null));
		setFocusedChild(mSendToNameField);
		snapToChildren(5, 5, 5, 5);
		centerUnderTitleBar();   
	}   
}
