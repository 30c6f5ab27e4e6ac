package apps.im;

import danger.app.Event;
import danger.ui.CheckBox;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.Layout;
import danger.ui.ListView;
import danger.ui.RingTonePicker;
import danger.ui.ScrollView;
import danger.ui.StandardAlertWindow;
import danger.ui.StaticTextBox;
import danger.util.format.StringFormat;

import java.util.Vector;

/**
 * The preferences window view
 */
class PrefsView extends ScrollView implements IMResources
{
    final static int kEvent_ConfirmUnblockUser = 101;
    final static int kEvent_UnblockUser = 102;
    final static int kEvent_Cancel = 103;
    final static int k10MinutesInSeconds = 600;

    private static IM					mApp;
    
    int					mDoAcceptMessage;
    int					mDoBuddyAlertRings;
    int					mShowGraphicalSmileys;
    int					mShowAsIdle;
    
    CheckBox 			mAcceptMessageCheckBox;
    GroupBox 			mAcceptMessageGroup;
    
    CheckBox 			mShowSmileysCheckBox;
    CheckBox 			mShowAsIdleCheckBox;

    GroupBox	 		mBlockedUsersGroup;
    ListView			mBlockedUsersList;
    boolean				mBlockedUsersListDirty;
    StandardAlertWindow	mBlockedUserAlert;
    Vector				mUsersToUnblock;

    GroupBox 			mNotificationGroup;
    CheckBox			mBuddyAlertRingsCheckBox;
    
    RingTonePicker		mLogonPicker;
    RingTonePicker		mLogoffPicker;
    RingTonePicker		mMessagePicker;

    final void Init(IM app)
    {
		Font				bold = Font.findBoldSystemFont();
		CheckBox			cb;
		GroupBox			gb;
		GroupBox			above;
		RingTonePicker		p;
		StaticTextBox		stb;
		
		mApp = app;
		
		// read the settings from preferences
		mDoAcceptMessage = IMPrefs.GetDoAcceptMessage();
		mDoBuddyAlertRings = IMPrefs.GetDoBuddyAlertRings();
		mShowGraphicalSmileys = IMPrefs.GetDoSmileys();
		mShowAsIdle = IMPrefs.GetIdleTimeout() > 0 ? 1 : 0 ;
		mBlockedUsersListDirty = false;
		
		// do basic preferences
		cb = mShowSmileysCheckBox = new CheckBox(mApp.getString(181));
		cb.setHeight(16);
		cb.setValue(mShowGraphicalSmileys);
		cb.setLeft(6);
		addChild(cb);
		cb.show();

		if(IMTransaction.kProtocolVersion >= 4) {
		    cb = mShowAsIdleCheckBox = new CheckBox(mApp.getString(191));
		    cb.setHeight(16);
		    cb.setValue(mShowAsIdle);
		    cb.setLeft(6);
		    Layout.positionBelow(cb, mShowSmileysCheckBox, 0);
		    addChild(cb);
		    cb.show();
		}
		
		// Group: when buddies start an IM session with you
		mAcceptMessageCheckBox = new CheckBox(mApp.getString(185));
		mAcceptMessageCheckBox.setValue(mDoAcceptMessage);
		mAcceptMessageGroup = new GroupBox(mAcceptMessageCheckBox, 0);
		mAcceptMessageGroup.setAutoResize(true);
		mAcceptMessageGroup.setSize(getWidth(), 100);
		if(IMTransaction.kProtocolVersion >= 4) {
		    Layout.positionBelow(mAcceptMessageGroup, mShowAsIdleCheckBox, 3);		    
		} else {
		    Layout.positionBelow(mAcceptMessageGroup, mShowSmileysCheckBox, 2);
		}
		addChild(mAcceptMessageGroup);
		mAcceptMessageGroup.show();
    
		stb = new StaticTextBox();
		stb.setHasBorder(false);
		stb.setAutoResize(true);
		stb.setWidth(getWidth()-10);
		stb.setTop(15);
		mAcceptMessageGroup.addChild(stb);
		Layout.centerHorizontal(stb);
		stb.setText(mApp.getString(186));
		stb.show();
		
		// Group: Ring/sound settings
		mBuddyAlertRingsCheckBox = new CheckBox(mApp.getString(182));
		mBuddyAlertRingsCheckBox.setValue(mDoBuddyAlertRings);
		mNotificationGroup = new GroupBox(mBuddyAlertRingsCheckBox, 0);
		mNotificationGroup.setAutoResize(true);
		mNotificationGroup.setSize(getWidth(), 100);
		Layout.positionBelow(mNotificationGroup, mAcceptMessageGroup, 2);
		addChild(mNotificationGroup);
		mNotificationGroup.show();
     
		stb = new StaticTextBox();
		stb.setHasBorder(false);
		stb.setAutoResize(true);
		stb.setWidth(getWidth()-10);
		stb.setTop(15);
		mNotificationGroup.addChild(stb);
		Layout.centerHorizontal(stb);
		stb.setText(mApp.getString(183));
		stb.show();
     
		gb = new GroupBox(mApp.getString(121));
		gb.setWidth(getWidth()-10);
		Layout.positionBelow(gb, stb, 2);
		gb.setLeft(5);
		mNotificationGroup.addChild(gb);
		gb.setAutoResize(true);
		gb.show();

		p = mLogonPicker = new RingTonePicker();
		p.setPosition(2,12);
		p.setWidth(gb.getWidth()-4);
		p.addToGroupFilter(65536);
		p.setRingTone(IMPrefs.GetLogonNotification());
		gb.addChild(p);
		p.show();
     
		above = gb;
		gb = new GroupBox(mApp.getString(122));
		gb.setWidth(getWidth()-10);
		Layout.positionBelow(gb, above, 5);		
		gb.setLeft(5);
		mNotificationGroup.addChild(gb);
		gb.setAutoResize(true);
		gb.show();
     
		p = mLogoffPicker = new RingTonePicker();
		p.setPosition(2,12);
		p.setWidth(gb.getWidth()-4);
		p.addToGroupFilter(65536);
		p.setRingTone(IMPrefs.GetLogoffNotification());
		gb.addChild(p);
		p.show();
     
		above = gb;
		gb = new GroupBox(mApp.getString(123));
		gb.setWidth(getWidth()-10);
		Layout.positionBelow(gb, above, 5);		
		gb.setLeft(5);
		mNotificationGroup.addChild(gb);
		gb.setAutoResize(true);
		gb.show();
     
		p = mMessagePicker = new RingTonePicker();
		p.setPosition(2,12);
		p.setWidth(gb.getWidth()-4);
		p.addToGroupFilter(65536);
		p.setRingTone(IMPrefs.GetNewMessageNotification());
		gb.addChild(p);
		p.show();
     
      	
		// Group: Users "blocked" from sending IM's
		gb = mBlockedUsersGroup = new GroupBox(mApp.getString(187));
		gb.setAutoResize(true);
		gb.setSize(getWidth(), 10);
		Layout.positionBelow(gb, mNotificationGroup, 2);
		addChild(gb);
		gb.show();
   
		// List of blocked users
		// temp variable for code readability
		ListView  list = mBlockedUsersList = new ListView();
		list.autoResize(true);
		list.setFont(bold);
		list.setWidth(getWidth()-30);
		list.setLeft(15);
		list.setTop(15);
		RebuildBlockedUsersList();
		gb.addChild(list);
		list.show();
		
		mUsersToUnblock = new Vector();
    }
  
    final public void RebuildBlockedUsersList()
    {
    	String[] list = IMPrefs.GetBlockedUserNames();
    	
    	mBlockedUsersList.removeAllItems();
    	if(list.length > 0) 
    	{
    		for(int i = 0; i < list.length; i++)
    			mBlockedUsersList.addItem(list[i], this, kEvent_ConfirmUnblockUser, 0, list[i]);
    	}
    	else 
    	{
    		mBlockedUsersList.addItem(mApp.getString(190), this, kEvent_ConfirmUnblockUser, 0, null);
    		mBlockedUsersList.disable();
    	}
   		mBlockedUsersList.snapHeight();
    }
    
    final public boolean receiveEvent(Event event)
    {
		switch(event.type) {
		    
			case kEvent_ConfirmUnblockUser:
	       		if(event.argument != null) 
	       			ConfirmUnblockUser((String)event.argument);
	       		return true;
			case kEvent_UnblockUser:
				mBlockedUserAlert.hide();
					
			    // add the user to the list of users to unblock
				mUsersToUnblock.addElement(mBlockedUsersList.getItemText(event.data));
				
				// remove the non-blocked user from the list of blocked users
				mBlockedUsersList.removeItem(event.data);
		    	
		    	// if list is now empty, add "no users blocked"
		    	if(mBlockedUsersList.itemCount() == 0) {
		    		mBlockedUsersList.addItem(mApp.getString(190), this, kEvent_ConfirmUnblockUser, 0, null);
		    		mBlockedUsersList.disable();
		    	}
		    	
		    	// list may shrink due to change in title
		    	mBlockedUsersList.snapHeight();
		    	mBlockedUsersList.invalidate();
		    	mBlockedUsersListDirty = true;
				return true;
			case kEvent_Cancel:
				return true;
		}
		return super.receiveEvent(event);
    }

    final public boolean eventKeyUp(char c, Event e)
    {
		switch(c) {
			case '\b':
	       		if(mBlockedUsersList.isFocused() && (IMPrefs.GetBlockedUserNames().length != 0))
	       			{
	       			ConfirmUnblockUser(mBlockedUsersList.getSelectedItem().getTitle());
	       			return true;
	       			}
	       		return false;
		}  
		return super.eventKeyUp(c, e);
    }
 
    final void ConfirmUnblockUser(String user) 
    {
    	int i = GetItemIndex(user);
    	mBlockedUserAlert = new StandardAlertWindow(StringFormat.fromRsrc(243, user), true);
    	mBlockedUserAlert.setListener(this);
    	mBlockedUserAlert.setCancelButtonEvent(new Event(this, kEvent_Cancel, 0, 0, null));
    	mBlockedUserAlert.setTitle(mApp.getString(188));
    	mBlockedUserAlert.addFrameButton(0, mApp.getString(189), 0, kEvent_UnblockUser, i, null, '\u0002');
    	mBlockedUserAlert.show();
    }
    
    final int GetItemIndex(String item_name)
    {
    	int list_count = mBlockedUsersList.itemCount();
    	
    	for(int i = 0; i < list_count; i++) 
    		if(item_name.equals(mBlockedUsersList.getItemText(i)))
    			return i;
    	return -1;
    }
    
    final void SaveBlockedList()
    {
    	int list_count = mUsersToUnblock.size();

    	for(int i = 0; i < list_count; i++) 
    		mApp.UnblockUser((String)mUsersToUnblock.elementAt(i));
    }
    
    final void SaveSettings()
    {
    	// save alert sounds
		IMPrefs.SetLogonNotification(mLogonPicker.getRingTone());
		IMPrefs.SetLogoffNotification(mLogoffPicker.getRingTone());
		IMPrefs.SetNewMessageNotification(mMessagePicker.getRingTone());
	 
		// save basic preferences
		IMPrefs.SetDoAcceptMessage(mAcceptMessageCheckBox.getValue());
		IMPrefs.SetDoBuddyAlertRings(mBuddyAlertRingsCheckBox.getValue());
		IMPrefs.SetDoSmileys(mShowSmileysCheckBox.getValue());
    
		if(IMTransaction.kProtocolVersion >= 4) {
		    IMPrefs.SetIdleTimeout(mShowAsIdleCheckBox.getValue() * k10MinutesInSeconds);
		}
		
		SaveBlockedList();
    }
    
    final boolean Changed()
    {
    	if(!IMPrefs.GetLogonNotification().equals(mLogonPicker.getRingTone())) 
    		return true;
    	if(!IMPrefs.GetLogoffNotification().equals(mLogoffPicker.getRingTone()))
    		return true;
    	if(!IMPrefs.GetNewMessageNotification().equals(mMessagePicker.getRingTone()))
    		return true;
    	if(mDoAcceptMessage != mAcceptMessageCheckBox.getValue())
    		return true;
    	if(mDoBuddyAlertRings != mBuddyAlertRingsCheckBox.getValue())
    		return true;
    	if(mShowGraphicalSmileys != mShowSmileysCheckBox.getValue())
    		return true;
    	if(IMTransaction.kProtocolVersion >= 4 
    	   && (mShowAsIdle != mShowAsIdleCheckBox.getValue()))
    		return true;
    	if(mBlockedUsersListDirty)
    		return true;
    	return false;
    }
}
