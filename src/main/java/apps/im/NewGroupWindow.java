/*
 * Shows a dialog with one text field for a new buddy-group name and a Done button. Done and Back
 * both post event 57 to this window, which runs the name check instead of closing. An empty or
 * already used name brings up an alert and keeps focus in the field. A name that passes goes to
 * the app as event 57, or as 58 if SetLastGroup stored a group before the user pressed Done.
 */
package apps.im;

import danger.SystemStrings;
import danger.app.Event;
import danger.system.Bitmaps;
import danger.system.Strings;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.StandardAlertWindow;
import danger.ui.StaticText;
import danger.ui.TextField;
import danger.util.StringUtils;

/**
 * NewGroupWindow.java
 * 
 * The new group creation window.
 */
public class NewGroupWindow extends DialogWindow implements SystemStrings, IMResources, IMCommands 
{
	/**
	 * Static, so each new window overwrites the app reference shared by every instance.
	 */
	private static IM mApp;
	TextField mGroupName;
	BuddyGroup	mLastGroup;
	
    /**
     * Both 57 and 58 are consumed here and never reach the default dialog handling.
     */
    public boolean receiveEvent(Event event)
    {
		switch(event.type) 
		{
		case 57:
		case 58:
			ValidateGroupName();
			return true;
		}
		return super.receiveEvent(event);
    }
	
	public void ValidateGroupName()
	{       
	  //strip out spaces
    String name = StringUtils.stripChar(mGroupName.getString(), ' ');
    
    // Spaces are stripped only for this emptiness test, so a field holding "   " counts as empty,
    // while the duplicate test below compares the text as typed.
    if(name.length() < 1){
  		setFocusedChild(mGroupName);
    	StandardAlertWindow message = new StandardAlertWindow(mApp.getString(221));
		message.setTitle(mApp.getString(220));
		message.setBitmap(Bitmaps.get(-1427));
		message.addFrameButton(0, null, 4, 0, 0, null, (char)0);		  
		message.show();
    }
    else
    {
      // try to find the new group name in existing buddy groups
    	if(GetGroupName().equalsIgnoreCase(mApp.getString(193)) || mApp.FindBuddyGroup(GetGroupName()) != null)
    	{
    		setFocusedChild(mGroupName);
    		StandardAlertWindow message = new StandardAlertWindow(mApp.getString(223));
    		message.setTitle(mApp.getString(222));
    		message.setBitmap(Bitmaps.get(-1427));
    		message.addFrameButton(0, null, 4, 0, 0, null, (char)0);		  
    		message.show();
    	}
    	else 
    	{
    		// The event is addressed to the app rather than this window, so this receiveEvent does
    		// not validate it again.
    		if( GetLastGroup() == null )
    			sendEventToWindow(new Event(mApp,57,0,1, null));
    		else
 	       sendEventToWindow(new Event(mApp,58,0,1, null));
    	}					
    }
	}
		
	public void SetGroupName( String name )
	{
		// Clearing first leaves the field holding exactly the given name instead of appending to
		// what was typed.
		mGroupName.clear();
		mGroupName.insert(name);
	}
	
	public String GetGroupName()
	{
		return mGroupName.getString();
	}
	
	public void SetLastGroup(BuddyGroup group)
	{
		mLastGroup = group;
	}
	
	public BuddyGroup GetLastGroup()
	{
		return mLastGroup;
	}
	
	public NewGroupWindow(IM app) {
	       StaticText label;
	       Button button;
	       Font   font = Font.findBoldSystemFont();
	       
	       mApp = app;
	       setTitle(mApp.getString(156));
	       setSize(225, 100); 
	
	       // now build our components
	       
	       // Group Name entry
	       // ---------------------------------------------------------------------------------------
	       mGroupName = new TextField();
	       mGroupName.setPosition(75, 20);
	       // Stretches the field to 5 pixels short of the right edge: with width 225 and left edge
	       // 75, the width is 225 - 75 - 5 = 145.
	       mGroupName.setWidth(getWidth() - mGroupName.getLeft() - 5);
	       addChild(mGroupName);
	       mGroupName.show();
	       
	       label = new StaticText(Strings.get(-9129));
	       label.setFont(font);
	       Layout.positionToLeft(label, mGroupName, 23, 2);
	       label.show();
	       addChild(label);
      
	       // our button
	       // ---------------------------------------------------------------------------------------
	       button = Button.makeDoneButton(this, 57);
	       Layout.positionBelow(button, mGroupName, 3);
	       button.setRight(getWidth() - 5);
	       button.show();
	       addChild(button);
	       
	       setBackEvent(new Event(this, 57, 0,0, null));
	       
	       // finish up
	       // ---------------------------------------------------------------------------------------
	       setFocusedChild(mGroupName);
	       snapToChildren(5, 5, 5, 5);
	       centerUnderTitleBar();
    }

}
