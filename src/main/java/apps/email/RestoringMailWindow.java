/*
 * Shows progress while settings are applied to a restored database, using one bar for the current
 * stage and one for the total count across folders. Callers call NextStage at the start of each
 * stage and SetCurrentProgress as that stage's work proceeds. The window also starts a repeating
 * timer and invalidates itself on event type -33 so it redraws. Pressing the close widget leaves
 * for the launcher instead of hiding the window.
 */
package apps.email;

import danger.app.Event;
import danger.app.Timer;
import danger.ui.Layout;
import danger.ui.ProgressBar;
import danger.ui.ScreenWindow;
import danger.ui.StaticText;

/**
* This window is displayed when we are in a state where we are applying
* settings to a newly restored database
*
**/
class RestoringMailWindow extends ScreenWindow implements EmailResources {
	ProgressBar mCurrentProgress;
	
	ProgressBar mTotalProgress;
	
	StaticText mDescription;

	Timer mRepaintTimer;

	/**
	 * Advances the total bar by one and restarts the current bar at zero with a new range; for
	 * example, with the total at 2, NextStage("X", 40) sets it to 3 and the current bar to 0 of
	 * 40.
	 */
	public final void NextStage(String description, int newMax) {
		int i = mTotalProgress.getValue ();
		mTotalProgress.setValue(++i);
		mDescription.setText(description);
		mCurrentProgress.setValue(0);
	    mCurrentProgress.setMaxValue(newMax);
	    return;
	}

	public final void SetCurrentProgress(int value) {
		mCurrentProgress.setValue(value);
	    return;
	}

	public final boolean receiveEvent(Event evt) {
		switch (evt.type) {
			case -33:
				invalidate();
				
				return true;
		}
		return super.receiveEvent(evt);
	}

	public boolean eventWidgetUp(int evt, Event event) {
		if (-3 == evt) {
	    	   // Go back to the launcher
	    	   getApplication().returnToLauncher();
	       return true;
	    }

	  return super.eventWidgetUp(evt, event);
	}

			
	public RestoringMailWindow(int numFolders) {
		StaticText st;
		
		setTitle(Email.GetInstance().getString(56));
		
	  	// Add the description
	  	mDescription = new StaticText(Email.GetInstance().getString(56));
	  		// Every control is inset 5 from the left and right, so its width is the window width
	  		// minus 10, and each one is stacked below the previous with Layout.positionBelow.
	  		mDescription.setPosition(5, 0); 
	  		mDescription.setWidth(this.getWidth() - 2 * 5);
	  		this.addChild(mDescription);
	  		mDescription.show();
		  		
		mCurrentProgress = new ProgressBar(0,
				                                         -1, 0);
				Layout.positionBelow(mCurrentProgress, mDescription,
					                       2);
				mCurrentProgress.setLeft(5);
				mCurrentProgress.setWidth(this.getWidth() - 2 * 5);
				Layout.centerHorizontal(mCurrentProgress);
				this.addChild(mCurrentProgress);
				mCurrentProgress.show();

			st = new StaticText(Email.GetInstance().getString(57));
	 			Layout.positionBelow(st, mCurrentProgress, 5);
	 			st.setLeft(5);
	 			st.setWidth(this.getWidth() - 2 * 5);
	 			this.addChild(st);
	 			st.show();
	 				    
		// The total bar gets numFolders as its last argument, which matches NextStage stepping it
		// once per stage.
		mTotalProgress = new ProgressBar(0,
																			-1,
		 																	numFolders);
			Layout.positionBelow(mTotalProgress, st,
				                       2);
			mTotalProgress.setLeft(5);
	 		mTotalProgress.setWidth(this.getWidth() - 2 * 5);
			Layout.centerHorizontal(mTotalProgress);
			this.addChild(mTotalProgress);
			mTotalProgress.show();
			
			// Started only after every child is added, with this window as the timer's target and
			// 250 as its interval.
			mRepaintTimer = new Timer(250, true, this);
			mRepaintTimer.start();
	}
}
