package apps.im;

import danger.app.AppResources;
import danger.app.Event;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ScreenWindow;

public class PrefsWindow extends ScreenWindow implements IMResources, AppResources
{
	private static IM				mApp;
	PrefsView						mView;

	// menu commands
	static final int				kCmd_Save = 1;
	static final int				kCmd_Discard = 2;

    public final void BuildActionMenu()
    {
	    Menu actionMenu = getActionMenu();
	    actionMenu.removeAllItems();

		MenuItem item = actionMenu.addItem ( mApp.getString(238), kCmd_Save, 0, null, this);
		item.setShortcut('\u0002');

		item = actionMenu.addItem ( mApp.getString(235), kCmd_Discard, 0, null, this);
		item.setShortcut('.');
    }
    
 	public final boolean receiveEvent(Event event)
 	{
 		switch (event.type)
 		{
 			case kCmd_Save:
 				if( mView.Changed() ) {
					mView.SaveSettings();
 				}
 			case kCmd_Discard:
 				hide();
				return true;

 			default:
				return super.receiveEvent(event);
			}
	}	
    
	public final boolean eventWidgetUp ( int action, Event e)
	{
	    switch ( action)
	    {
			case -3:
 				if( mView.Changed() ) {
					mView.SaveSettings();
				}
				hide();
				return true;

			default:
                return super.eventWidgetUp( action, e);
	    }
	}
	
	public PrefsWindow (IM app)
	{
		mApp = app;

    	setTitle(mApp.getString(111));
    	setIcon(IM.mSmallAppIcon);
 
		mView = new PrefsView();

		mView.setPosition(0, 0);
		mView.setActualSize(getWidth(), getHeight());
		addChild(mView);
		mView.show();
		mView.Init(mApp);

		BuildActionMenu();
		setFocusedChild(mView);
	}
}
