package apps.browser;

import danger.app.Event;
import danger.ui.ScreenWindow;
import danger.ui.StaticText;

public class HistoryWindow extends ScreenWindow
						   implements Resources
{
	static final int kCmd_HistoryGotoURL = 1;
	
	public void				show()
	{
		// Rows are rebuilt on every show so that pages visited since the last show appear.
		UpdateView();
		
		super.show();
	}
	
	// Initialization of Java Object
	void	Init()
	{
		Browser myBrowser = Browser.mMe;
		
		mView = (HistoryView) getDescendantWithID(1);	// history list
		mView.setActualSize(getWidth(),getHeight());
		mNoHistoryMessageField = (StaticText) getDescendantWithID(2);	// "no history" text
	}
	
	// Event Handler Method
	
	public boolean	receiveEvent(Event event)
	{
		if (event == null)
        {
			return false;
        }
		
		boolean didHandleEvent = false;
		
		switch(event.type) 
        {
		case kCmd_HistoryGotoURL:
			// The event is still passed to the superclass below, since didHandleEvent stays false.
			HistoryGotoURL((String) (event.argument));
			break;
        }

		if(didHandleEvent == false)
        {
            didHandleEvent = super.receiveEvent(event);
        }
		
		return didHandleEvent;
	}
	
	// Custom Methods
	
	void	HistoryGotoURL(String url)
	{
		// A null argument means the focused row is used; with no row focused the URL stays null.
		if (url == null)
		{
			url = mView.GetSelectedURL();
		}
		
		hide();
		
		Browser myBrowser = Browser.mMe;
		
		// Goto the double-clicked URL
		myBrowser.GotoURL(url,false,false);
	}
	
	void	UpdateView()
	{
		Browser myBrowser = Browser.mMe;
		History myHistory = myBrowser.GetHistory();
		
		// If the stack is non zero create a view and show it
		if (myHistory.GetList() != null)
		{
			mView.Init(myHistory);
			mView.show();
			mNoHistoryMessageField.hide();
		}
		else
		{
			mView.hide();
			mNoHistoryMessageField.show();
		}
	}
	
	public boolean	eventWidgetUp(int widgetID,Event event)
	{
		switch(widgetID)
        {
		case -3:	// Cancel
			hide();
			return true;
        }
		
		return super.eventWidgetUp(widgetID,event);
	}
	
	
	HistoryView			mView; // view of list of urls
	StaticText			mNoHistoryMessageField;
}
