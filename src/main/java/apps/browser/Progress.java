/*
 * Drives the status view while a page loads. Show resets the view, picks a status text and loop
 * type from the network state, and starts or re-arms a repeating Timer aimed at the status view.
 * CheckProgress stops the download if the network times out early; otherwise Update moves the
 * display on according to the network state. In Update, states 2, 4 and 7 do one-time setup, move
 * the network to the next state (3, 5 or 8) and fall through into that state's repeated work. The
 * constructor stores the single instance in sMe.
 */
package apps.browser;

import danger.app.Timer;
import danger.net.URL;

public class Progress 
{
	public static final int kMaxNetworkProgressPercent = 90;
	static final int kProgressTimer = 300;
	static final boolean DEBUG_PARSING_PROGRESS=false;
	Timer mTimer;
	String mDisplayURL;
	/**
	 * Progress value when parsing began; parser progress fills only the part of the bar above it.
	 */
	int mParserProgressStart;
	Parser mParser;
	static Progress	sMe;
	void Show()
	{
		Browser browser = Browser.mMe;
		Network	network = browser.mNetwork;
		
		BrowserWindow	window = browser.GetBrowseWindow();
		StatusView			statusView = window.GetStatus();
		
		// Nothing happens while the status view is already visible, so calling Show again during a
		// load does not reset it.
		if (statusView.isVisible() == false)
		{	
			mParserProgressStart = 0;
			
			statusView.Reset();
			if (mDisplayURL != null)
				statusView.SetProgressText(mDisplayURL);
			
			int				state;
			int				loopType = 0;
			
			// network state 8: parsing
			if (network.GetState() == 8 
					&& !DEBUG_PARSING_PROGRESS)
			{
			    state = 8;
				loopType = 1;
			}
			else if (network.IsConnected())
				state = 4;
			else if (network.GetState() == 1)
			{
				state 		= 1;
				loopType 	= 2;
			}
			else
	    	{
	    		state = 2;
	    	}
			
		   statusView.UpdateStatusText(state);
		   window.ShowStatus(loopType);
		   // The timer is made once and reused; later calls only reset its delay.
		   if (mTimer == null) {
               mTimer = new Timer(kProgressTimer,true,Browser.mMe,statusView);
               mTimer.start();
           }
           else {
               mTimer.resetDelay(kProgressTimer);
           }
		}	
	}
	
	void Hide()
	{
		// Any exception is swallowed, so calling Hide before Show has made the timer does nothing.
		try {
        	 mTimer.stop();
             Browser.mMe.GetBrowseWindow().HideStatus();
        } catch (Exception e) { }
	}
	
	public void SetNetworkProgress(int progress)
	{
		Browser b =  Browser.mMe;
		StatusView statusView  = b.GetBrowseWindow().GetStatus();

		// The view is redrawn and event 30 sent only when the value actually changes.
		if (progress != statusView.mProgress.getValue())
		{
			statusView.SetProgress(progress);
			b.sendEvent(30,0,0,null);
		}
	}
	
	void SetURL(String text, boolean setForDisplay)
	{
	
		// Only http URLs are shortened; any other text, including null, is shown as it is.
		if (text != null && text.startsWith("http://"))
		{	
			if (setForDisplay)
			{
				URL 			url = new URL(text);
				url.getSpec();
				String protocol = url.getProtocol();
				String file		= url.getFile();
				String ref		= url.getRef();
				   mDisplayURL 	= "";

				if (protocol.equals("http:") == false)
					mDisplayURL+=protocol + "//";
	
				mDisplayURL+=url.getHost();
	
				if (file != null && file.length() > 0)
					mDisplayURL+='/'+file;
				if (ref != null && ref.length() > 0)
					mDisplayURL+= '#'+ref;
			}
			else
				mDisplayURL = text.substring("http://".length());
		}
		else
			mDisplayURL = text;
	}
			 	
	void Update()
	{
	   
		Browser     browser  = Browser.mMe;
		Network		network  = browser.mNetwork;
		int			netState = network.GetState();
        
        // network state 10: complete
        if (netState >= 10)
            return;
			
		BrowserWindow window = browser.GetBrowseWindow();
		StatusView	statusView = window.GetStatus();
	
		switch (netState)
		{
			case 1:	
			    window.UpdateStatus(2);
				break;
			
			// After its one-time setup this case sets state 3 and falls into case 3, so later
			// ticks run only the case 3 work.
			case 2:
				window.UpdateStatus(0);
			
				statusView.UpdateStatusText(2);
				network.SetState(3);
			case 3:
				window.UpdateStatus(0);
				statusView.AdvanceThrobber();
				statusView.UpdateProgress();
				break;
			
			// Same pattern as case 2: reset and relabel once, set state 5, then fall into the case
			// 5 work.
			case 4:
				window.UpdateStatus(0);
				
				statusView.Reset();
				if (mDisplayURL != null)
					statusView.SetProgressText(mDisplayURL);
					
				statusView.UpdateStatusText(4);
				statusView.invalidate();
				network.SetState(5);
			case 5:
				statusView.AdvanceThrobber();
				statusView.UpdateProgress();
				break;
				
			case 6:		
				window.UpdateStatus(1);
				statusView.UpdateStatusText(6);
				statusView.UpdateProgress();
				break;
			// Records where network progress stopped, then falls into case 8 to start showing
			// parser progress.
			case 7:
				{
				statusView.UpdateStatusText(7);
				mParserProgressStart = statusView.GetProgress();
				if (network.GetState() < 8)
				{
					network.SetState(8);
				}
				}
			case 8:
					int	start = mParserProgressStart;
					window.UpdateStatus(1);
					statusView.UpdateStatusText(8);
					// scale parser progress into the range left after network progress
                	int progress = start + (mParser.GetProgress() * (100 - start) / 100);   
					statusView.SetProgress(progress);			
					statusView.UpdateProgress();
					// Reaching exactly 100 sets state 10, so later Update calls return at once.
					if (progress == 100)
						network.SetState(10);
                break;
		}
	}
	
	void CheckProgress()
	{
	    Browser     browser  = Browser.mMe;
		Network		network  = browser.mNetwork;
        
        int netState = network.GetState();
        if (netState < 10) {
		    // The timeout applies only to states below 6, other than state 1. On timeout the
		    // download stops, status -7 is set, event 3 is sent and the bar is hidden.
		    if (netState != 1
                && netState < 6
                && network.TimedOut()) 
            {
		    	browser.StopPendingDownLoad();
		    	
		    	BrowserStatus.SetStatus(-7);

		        browser.sendEvent(3,0,0,null);
		        this.Hide();
            } 
            else
            {
                Update();
            }
		}
	}
	
	/**
	 * Registers this object as the shared instance and caches the parser whose progress case 8
	 * reads.
	 */
	Progress()	
	{ 
		sMe = this;
		mParser = Parser.GetInstance();
	}
}
