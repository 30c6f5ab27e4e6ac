package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.app.Timer;

/**
 * A brief notice without buttons: an icon, a title and a message that go away by themselves after
 * a while (or, with a duration of 0, when hidden).
 */
public class FlashAlert extends AlertWindow {
    static final int kDefaultDuration = 2000;

    int mDuration = kDefaultDuration;
    Timer mTimer;
    Event mCloseEvent;

    /** A notice with icon, title and message; style 1 shows the icon beside the message. */
    public FlashAlert(Bitmap icon, String title, String message, int style) {
	super(style, message, false);
	mTitle = title;
	mIcon = icon;
    }

    /** How long the notice stays, in milliseconds; 0 keeps it until it is hidden. */
    public void SetDuration(int duration) {
	mDuration = duration;
    }

    public void setMessageFont(Font font) {
	mMessageFont = font;
	invalidate();
    }

    /**
     * Shows a notice with title, message and icon (a Bitmap) for duration milliseconds, then sends
     * closeEvent when there is one.
     */
    public static void DisplayAlert(String title, String message, Object icon, boolean hot, int duration,
				    Event closeEvent) {
	FlashAlert a = new FlashAlert(icon instanceof Bitmap ? (Bitmap) icon : null, title, message, 1);
	a.mHot = hot;
	a.SetDuration(duration);
	a.mCloseEvent = closeEvent;
	a.show();
    }

    public void show() {
	super.show();
	if (mTimer != null) {
	    mTimer.stop();
	    mTimer = null;
	}
	if (mDuration > 0) {
	    mTimer = new Timer(mDuration, false, new Listener() {
		public boolean receiveEvent(Event e) {
		    if (mVisible) {
			hide();
		    }
		    return true;
		}
	    });
	    mTimer.start();
	}
    }

    public void hide() {
	if (mTimer != null) {
	    mTimer.stop();
	    mTimer = null;
	}
	boolean wasVisible = mVisible;
	super.hide();
	if (wasVisible && mCloseEvent != null) {
	    deliver(mCloseEvent.getListener(), new Event(mCloseEvent));
	}
    }

    /** A notice takes no keys: they go to the window under it. */
    boolean dispatchInput(Event e) {
	Window below = WindowManager.getWindowBelow(this);
	if (below != null) {
	    return below.receiveEvent(e);
	}
	danger.app.Application a = app();
	return a != null && a.receiveEvent(e);
    }
}
