package apps.launcher;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.ResourceIDs;
import danger.system.Preferences;
import danger.system.SysApp;
import danger.ui.Menu;

//-----------------------------------------------------------------------------------------------
class SecurityWindow extends ModuleWindow implements LauncherResources, SystemStrings, ResourceIDs, LauncherCommands, LauncherResourceEvents 
{
	static final int kEvent_Cancel = 1;
	static final int kEvent_Done = 2;

	SecurityView					mView;

    public void adjustActionMenuState()
    {
    	Menu menu = this.getActionMenu();
    	menu.removeAllItems();
		menu.addItem( Launcher.sMe.getString( 48 ), kEvent_Done, 0, null, this /* listener */ ).setShortcut( '\u0002' /* ^B */ );
		menu.addDivider();
		menu.addItem( Launcher.sMe.getString( 47 ), kEvent_Cancel, 0, null, this /* listener */ ).setShortcut( '.' );
    }
    
	public boolean receiveEvent(Event ev) {
        switch (ev.type) {
            case kEvent_Cancel: {
            	revert();
        		break;
			}
			
            case kEvent_Done: {
            	save();
				this.hide();
				break;
			}
			
			case 32775: { // escape key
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
            	save();
				this.hide();
				break;
			}

			default:
				return super.eventWidgetUp( widgetID, event );
        }

		return true;
	}

	final void save()
	{
		// a delay of -1 means the key guard is off
		SysApp.setKeyGuardEnabled( mView.mKeyGuardDelayValue != -1 );
		SysApp.setKeyGuardDelay( mView.mKeyGuardDelayValue );
		Preferences.setStringValue( "UMSG", mView.mKeyGuardMessageTextField.getString() );
		Preferences.setStringValue( "LTAG", mView.mLuggageTag.getLuggageTagText() );
	}

	void revert()
	{
	// undo any changes
		mView.mKeyGuardDelayValue = SysApp.getKeyGuardDelay();
    	mView.mKeyGuardMessageTextField.setText( mView.mOrigSleepText );
 		mView.mLuggageTag.setLuggageTagText(Preferences.getStringValue( "LTAG" ));
 		
		// some changes cannot be undone; tell the user instead of closing
		if (mView.mUnrevertableChanges)
		{
			Launcher.sMe.showAlert( 204, this );
		}
		else
			this.hide();
	}
	
    public SecurityWindow() {
        this.setTitle(Launcher.sMe.getString(114));
        this.setIcon(Launcher.sMe.getBitmap(25));

		mView = new SecurityView();
		mView.setPosition( 0, 0 );
		mView.setActualSize( this.getWidth(), this.getHeight() );
		this.addChild( mView );
		mView.init();
		mView.show();
		this.setFocusedChild( mView );
	}
}
