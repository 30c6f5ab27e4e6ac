package danger.sleep;

import danger.app.Event;
import danger.app.Timer;
import danger.system.Strings;
import danger.ui.DialogWindow;
import danger.ui.Rect;
import danger.ui.StaticTextBox;
import danger.util.format.StringFormat;

/**
 * Tells that the passcode just entered is wrong, and holds the screen for the delay that Security
 * imposes before the next try, counting it down; after that the back button (or any key) closes it.
 */
public class WrongPasscodeWindow extends DialogWindow
{
    /** System strings: the title; the message while waiting (%1 the code, %2 seconds left); after. */
    static final int kTitleID = -9400;
    static final int kWaitFormatID = -9401;
    static final int kRetryFormatID = -9402;

    String mPasscode = "";
    int mSecondsLeft;
    StaticTextBox mMessage;
    Timer mTimer;

    public WrongPasscodeWindow()
    {
        super(Strings.get(kTitleID));
        Rect content = getContentRect();
        mMessage = new StaticTextBox();
        mMessage.setPosition(content.left + 3, content.top + 3);
        mMessage.setWidth(content.getWidth() - 6);
        mMessage.setHasBorder(false);
        mMessage.setAcceptFocus(false);
        mMessage.setAutoResize(true);
        addChild(mMessage);
        mMessage.show();
        mTimer = new Timer(1000, true, this);
    }

    /** The code that was entered, which the message repeats. */
    public void setPasscode(String code)
    {
        mPasscode = code != null ? code : "";
    }

    /** Ends any count-down left from an earlier showing. */
    public void reset()
    {
        mTimer.stop();
        mSecondsLeft = 0;
    }

    /** seconds is Security.computeDelay(): how long the next try must wait, 0 for not at all. */
    public void setDelay(int seconds)
    {
        mSecondsLeft = seconds;
    }

    public void show()
    {
        updateMessage();
        if (mSecondsLeft > 0)
            mTimer.start();
        super.show();
    }

    public void hide()
    {
        mTimer.stop();
        super.hide();
    }

    void updateMessage()
    {
        if (mSecondsLeft > 0)
            mMessage.setText(StringFormat.fromRsrc(kWaitFormatID, mPasscode, String.valueOf(mSecondsLeft)));
        else
            mMessage.setText(StringFormat.fromRsrc(kRetryFormatID, mPasscode));
    }

    /** The timer's ticks, one a second, count the delay down. */
    public boolean receiveEvent(Event e)
    {
        if (e.type == -33)
        {
            if (--mSecondsLeft <= 0)
                mTimer.stop();
            updateMessage();
            return true;
        }
        return super.receiveEvent(e);
    }

    /** Until the delay is over no button closes the window, nor passes through it. */
    public boolean eventWidgetUp(int widget, Event e)
    {
        if (mSecondsLeft > 0)
            return true;
        return super.eventWidgetUp(widget, e);
    }

    public boolean eventKeyDown(char c, Event e)
    {
        if (mSecondsLeft <= 0)
            hide();
        return true;
    }
}
