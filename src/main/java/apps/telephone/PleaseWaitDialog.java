/*
 * Puts up a small dialog titled with the kRsrc_PleaseWait string and holding a 200-pixel progress
 * bar. A repeating 100 ms timer aimed at the dialog is started in the constructor and again by
 * show, and hide stops it. Each event of type -33 that reaches receiveEvent advances the bar one
 * step.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.Timer;
import danger.ui.DialogWindow;
import danger.ui.ProgressBar;

class PleaseWaitDialog
    extends DialogWindow
    implements Resources
{
    public void show()
    {
	super.show();
	mThrobberTimer.start();
    }

    public void hide()
    {
	mThrobberTimer.stop();
	super.hide();
    }

    public boolean receiveEvent(Event ev)
    {
	switch (ev.type)
	{
	case -33:
	    mProgress.advanceState();
	    return true;

	default:
	    return super.receiveEvent(ev);
	}
    }

    PleaseWaitDialog()
    {
	super(false);
        setTitle(Telephone.sMe.getString(kRsrc_PleaseWait));

	mProgress = new ProgressBar(0,-1,100);
	addChild(mProgress);
	mProgress.show();
	mProgress.setWidth(200);
	mThrobberTimer = new Timer(100, true, this);
	mThrobberTimer.start();
	snapToChildren(5, 5, 5, 5);
	centerOnScreen();
    }

    ProgressBar mProgress;
    Timer mThrobberTimer;
}
