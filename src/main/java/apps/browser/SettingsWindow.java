/*
 * Screen window holding the SettingsView. Init sets up the view, points action menu item 3 at the
 * view as event 33 and gives the view focus. Event 38 and widget-up -3 save and close; event 39
 * reverts and closes. hide stops the ring tone preview first.
 */
package apps.browser;

import danger.SystemStrings;
import danger.app.Event;
import danger.ui.ScreenWindow;

public class SettingsWindow extends ScreenWindow implements BrowserStrings, Resources, SystemStrings
{
	SettingsView mView;

	void Init()
	{   
		Browser		browser = Browser.mMe;			
		mView = (SettingsView)getDescendantWithID(kID_SettingsView);
		mView.Init();	
		// The settings menu's "use current page" item is addressed to the view, which handles it.
		getActionMenu().getItemFromID(3).setEvent(mView, 33, 0, null);
		setFocusedChild(mView);
	}

	
	void LoadPref()
	{
		mView.LoadFromPref();
	}
	
	void Save()
	{		
		mView.SaveToPref();	
	}
	
	/**
	 * Reloads the saved values over any edits, then redraws the view.
	 */
	void Revert()
	{
		mView.LoadFromPref();
		mView.invalidate();
	}	
	/**
	 * Each close path goes through here, so a playing preview is always stopped.
	 */
	public void hide() 
	{	
    	mView.Exit();
        super.hide();
    }	
	public boolean receiveEvent(Event ev)
	{
	    switch(ev.type)
        {	
	        // save settings
	        case 38:
	            Save();
	            hide();
	            return true;
	                    
	            
	        // revert settings
	        case 39:	            
	            Revert();
	            hide();
	            return true;	      
      	
            default:
                return super.receiveEvent(ev);	
	    }
    }   
	/**
	 * -3 saves before closing, just like event 38.
	 */
	public boolean eventWidgetUp(int item, Event e)
	{
	    switch (item)
	    {
	        case -3:
	            Save();
                hide();
                return true;
                
	        default:
	            return super.eventWidgetUp(item,e);	
	    }
	}
}
