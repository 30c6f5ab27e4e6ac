/*
 * Modal prompt that takes the next key press as mApp's hot key. eventKeyUp screens the key. It
 * then either assigns the key at once or, when another app owns it, shows an alert whose control 1
 * fires event 10002 carrying the key and that app. receiveEvent then clears the other app's
 * mapping before assigning. Each assignment here sets the parent's mRevertable.
 */
package apps.launcher;

import danger.app.Bundle;
import danger.app.Event;
import danger.app.HotKeyManager;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.NotificationManager;
import danger.ui.StandardAlertWindow;
import danger.ui.StaticText;

//-----------------------------------------------------------------------------------------------
class ShortcutAssignWindow extends DialogWindow implements LauncherResources, LauncherCommands
{
	JumpShortcutsWindow		mParentWindow;
	Bundle					mApp;
	
	protected void positionDialog()
	{
		this.centerOnScreen();
	}
	
    public boolean receiveEvent(Event ev)
    {
        switch (ev.type) {
            case 10002: { // assign hot key
				// ev.argument and ev.data come from the event built in eventKeyUp: the previous
				// owner and the chosen key.
				HotKeyManager.assignHotKey( (Bundle) ev.argument, (char) 0 /* remove mapping */ );
				HotKeyManager.assignHotKey( mApp, (char) ev.data );
				mParentWindow.mRevertable = true;
				this.hide();
				break;
			}
			case 10003: { // cancel hot key
				this.hide();
				break;
			}
            default:
                return super.receiveEvent(ev);
        }

		return true;
	}

	public boolean eventWidgetUp(int widgetID, Event event)
	{
		switch (widgetID)
		{
            case -3: // widget fire
			{
				this.hide();
				break;
			}

			default:
				return super.eventWidgetUp( widgetID, event );
        }

		return true;
	}

	public boolean eventKeyUp(char ch, Event event)
	{
		char		newHotKey;
		Bundle		oldApp;
		
		// A zero character is left for other handlers.
		if (ch < 1)
			return false;

		
		// Backspace only removes an existing mapping; if mApp has none, it falls through to the
		// checks below.
		if ((char) 8 == ch  &&	HotKeyManager.hotKeyForApp(mApp) != (char) 0)
		{
			// removing hotkey
			mParentWindow.removeMapping( mApp );
			this.hide();
			return true;
		}

		if ((char) 13 == ch)
		{
			super.eventKeyUp( ch, event );
			return true;
		}

		if (ch == ' '  ||  HotKeyManager.validateHotKey( ch ) == 0)
		{
   			NotificationManager.notify( 1879048194 ); // buzz
			return true;
		}

		// Any modifier bit other than bit 0 swallows the key without assigning: modifiers 1 pass,
		// 2 or 3 are ignored.
		if (event.modifiers != 0  &&  (event.modifiers & ~1) != 0)
		// only allow shift if modifiers pressed
		{
			return true;
		}

		newHotKey = ch;

		oldApp = HotKeyManager.appForHotKey( newHotKey );
		// A key already owned by mApp is simply reassigned without asking.
		if (oldApp != null  &&  ! oldApp.equals( mApp ))
		{
			// over-write old app?
			StandardAlertWindow alert = Launcher.sMe.getAlert( 198, this );
			alert.setEventForControlWithID( 1, new Event( 10002, 0, newHotKey, oldApp ) );
			alert.show();
		}
		else
		{
			HotKeyManager.assignHotKey( mApp, newHotKey );
			mParentWindow.mRevertable = true;
			this.hide();
		}
		
		return true;
	}

    ShortcutAssignWindow( JumpShortcutsWindow aParent, Bundle theApp )
    {
    	super( true /* modal */, 2 );
		StaticText			appName;
   		Font 				font = Font.findBoldSystemFont();
   
		this.setListener( this );
		mParentWindow = aParent;
		mApp = theApp;

        this.setTitle( Launcher.sMe.getString( 61 ) );

		StaticText prompt = new StaticText( Launcher.sMe.getString( 59 ) );
		prompt.setFont( font );
		this.addChild( prompt );
		Layout.centerHorizontal( prompt );
		prompt.show();
		
		appName = new StaticText( theApp.getDisplayName() );
		appName.setFont( font );
		this.addChild( appName );
		Layout.positionBelow( appName, prompt, 2 );
		Layout.centerHorizontal( appName );
		appName.show();

		// The third line appears only when the app already has a hot key.
		if (HotKeyManager.hotKeyForApp( theApp ) != 0)
		{
			StaticText prompt2;
			
			prompt2 = new StaticText( Launcher.sMe.getString( 60 ) );
			this.addChild( prompt2 );
			Layout.positionBelow( prompt2, appName, 2 );
			Layout.centerHorizontal( prompt2 );
			prompt2.show();
		}
		
	}
}
