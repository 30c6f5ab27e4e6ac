package apps.telephone;

import danger.app.Event;
import danger.app.Timer;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.ProgressBar;
import danger.ui.StaticText;

//
//  PleaseWaitWindow : class used to throw up a dialog with a spinning
//  progress icon and a message.  It can be used to hide some setup/init
//  delay.  Just throw up the window, do the setup, and hide it.
//

class PleaseWaitWindow
    extends PhoneSecondaryWindow
    implements Resources
{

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

    public void show()
    {
	mTimer.start();
	super.show();
    }

    public void hide()
    {
	mTimer.stop();
	super.hide();
    }

    PleaseWaitWindow()
    {
        Telephone app = Telephone.sMe;
        // Half the window width, read before any child is added; it becomes the progress bar's
        // width.
        int wm = getWidth()/2;

        setTitle(app.getString(kRsrc_DefaultTitle));
	setIcon(app.mIcon_Small);

	mTimer = new Timer(100, true, this);
	mProgress = new ProgressBar(0,-1,100);
	addChild(mProgress);
	mProgress.show();
	mProgress.setWidth(wm);

        StaticText msg = new StaticText(app.getString(kRsrc_PleaseWait),
                                        Font.findBoldSystemFont());
        addChild(msg);
        msg.show();
        // Vertical centring uses only the two heights, not the 2-pixel gap: window 200, bar 10 and
        // text 14 give top (200-24)/2 = 88.
        int totalHeight = mProgress.getHeight() + msg.getHeight();
        int top = (getHeight() - totalHeight)/2;
        msg.setTop(top);
        // The text sits on top with the bar 2 pixels under it; both are then centred across the
        // window.
        Layout.positionBelow(mProgress,msg,2);
        Layout.alignHorizontal(msg,this);
        Layout.alignHorizontal(mProgress,this);
    }

    Timer mTimer;
    ProgressBar mProgress;
}
