/*
 * Shows a dialog that reports the progress of importing contacts through a ContactSIMSlurper and
 * ends with a result message. init builds the status text, progress bar and cancel button, then
 * starts a repeating timer. Events of type -33 advance the bar's animation state. Events 1 and 2
 * carry progress and the final count, and both stop the timer. Cancel stops the slurper and
 * disables the button. The done report re-enables the button and rebinds it to event 91, which
 * hides the window.
 */
package apps.contacts;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.app.Timer;
import danger.system.Strings;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.Layout;
import danger.ui.ProgressBar;
import danger.ui.StaticText;
import danger.util.format.StringFormat;

class ImportStatusWindow extends DialogWindow implements
	Resources, ContactCommands, SystemStrings, ResourceIDs
{

/**
 * The constructor only stores the slurper, so init must run before any event reaches the window;
 * every handler uses mButton, mProgress or mTimer.
 */
void init()
{
    StaticText stext;
    ProgressBar bar;
    Button      but;

    stext = new StaticText(Contacts.GetAppString(107));
    mStatusText = stext;
    addChild(stext);
    stext.setWidth(getWidth() - 20);
    Layout.centerHorizontal(stext);
    stext.show();

    bar = new ProgressBar(0, -1, 100);
    mProgress = bar;
    addChild(bar);
    bar.setWidth(getWidth() - 28);
    Layout.centerHorizontal(bar);
    Layout.positionBelow(bar, stext, 4);
    bar.show();

    but = new Button(Strings.get(-9026));
    mButton = but;
    addChild(but);
    // Right-aligns the button under the bar: with the bar's left at 14, bar width 200 and button
    // width 60, x is 154.
    Layout.positionBelow(but,
	bar,
	bar.getLeft() + (bar.getWidth() - but.getWidth()),
	4);

    but.setBitmap(ResourceDatabase.getSysBitmap(-1900));
    but.setBitmapAlignment(1);
    but.setBitmapInvertOnHighlight(true);
    but.setEvent(this, 90);
    but.show();

    snapToChildren(4, 6, 4, 4);
    centerOnScreen();
    show();

    setFocusedChild(but);

    // animates the progress bar until the first progress report arrives
    mTimer = new Timer(100, true, this);
    mTimer.start();
}


public boolean receiveEvent(Event e)
{
    switch (e.type)
    {
    case 90:
	handleCancel();
	return true;

    case -33:
	mProgress.advanceState();
	return true;
    
    case 1:
	handleProgress(e.data);
	return true;
    
    case 2:
	handleDone(e.data);
	return true;
    
    case 91:
	hide();
	return true;
    
    case -10:
	if (!super.receiveEvent(e))
	{
	    switch (e.what)
	    {
	    // Falls through to pressing the button only while it is enabled, so the key does nothing
	    // between cancel and the done report.
	    case -3:
		if (mButton.isEnabled()) mButton.sendEvent();
		break;
	    
	    default:
		return false;
	    }
	}
	return true;
    
    default:
	return super.receiveEvent(e);
    }
}

void handleProgress(int upTo)
{
    killTimer();
    mProgress.setValue(upTo);
}

void handleDone(int count)
{
    String str;
    
    killTimer();

    // A negative count, a zero count and a positive count each pick their own message; a count of
    // 5 formats resource 111 with "5".
    if (count < 0)
	str = Contacts.GetAppString(109);
    else if (count == 0)
	str = Contacts.GetAppString(110);
    else
	str = StringFormat.fromRsrc(111, String.valueOf(count));

    mStatusText.setText(str);
    mProgress.hide();

    mButton.setTitle(Strings.get(-9071));
    mButton.setEvent(this, 91);
    // Needed because handleCancel may have disabled the button.
    mButton.enable();
}

void handleCancel()
{
    mSlurper.stop();
    mStatusText.setText(Contacts.GetAppString(108));
    mButton.disable();
}

void killTimer()
{
    // The first call nulls mTimer, so later calls throw a NullPointerException that is caught
    // here; this lets every progress report call it safely.
    try
    {
    mTimer.stop();
    mTimer = null;
    }
    catch (NullPointerException e)
    {}
}

ImportStatusWindow(ContactSIMSlurper slurper) {
    super(Contacts.GetAppString(106), null, 0, false);
    mSlurper = slurper;
}

ContactSIMSlurper mSlurper;
StaticText        mStatusText;
ProgressBar       mProgress;
Button            mButton;
Timer             mTimer;

}
