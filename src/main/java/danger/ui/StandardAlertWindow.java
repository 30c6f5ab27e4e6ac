package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.util.format.StringFormat;

/**
 * The alert of the resources and of most callers: a title and a message, either of which may be a
 * format (%1, %2, %3) filled in later, an icon, and buttons; standard buttons (OK, Cancel, Delete)
 * are asked for by kind. It can dismiss itself after a while.
 */
public class StandardAlertWindow extends AlertWindow {
    static final int kKindCustom = 0;
    static final int kKindDelete = 2;
    static final int kKindOK = 4;
    static final int kKindCancel = 8;

    /** The message and title as given, before setMessageFormatText/setTitleFormatText filled them in. */
    String mMessageFormat;
    String mTitleFormat;
    danger.app.Timer mDismissTimer;

    public StandardAlertWindow(String message) {
	this(null, message, false);
    }

    public StandardAlertWindow(String message, boolean hot) {
	this(null, message, hot);
    }

    public StandardAlertWindow(String title, String message) {
	this(title, message, false);
    }

    public StandardAlertWindow(String title, String message, boolean hot) {
	super(1, message, hot);
	mTitle = title;
	mMessageFormat = message;
	mTitleFormat = title;
    }

    /** No-arg constructor for the resource decoder. */
    StandardAlertWindow() {
	this(null, null, false);
    }

    void decode(ResourceDatabase db, ResourceDatabase.Node n) {
	super.decode(db, n);
	mMessageFormat = mMessage;
	mTitleFormat = mTitle;
    }

    public void setMessage(String message) {
	super.setMessage(message);
	mMessageFormat = message;
    }

    public void setTitle(String title) {
	super.setTitle(title);
	mTitleFormat = title;
    }

    /* ---- formats ---- */

    /** Fills %1 of the message format with arg. */
    public void setMessageFormatText(String arg) {
	super.setMessage(StringFormat.withFormat(mMessageFormat, arg));
    }

    public void setMessageFormatText(String arg1, String arg2, String arg3) {
	super.setMessage(StringFormat.withFormat(mMessageFormat, arg1, arg2, arg3));
    }

    /** Fills %1 of the title format with arg. */
    public void setTitleFormatText(String arg) {
	super.setTitle(StringFormat.withFormat(mTitleFormat, arg));
    }

    /* ---- buttons ---- */

    /**
     * Adds a button at position. Without a title the kind names a standard one (2 Delete, 4 OK,
     * 8 Cancel, which the back button presses). It sends an event of the type with data and
     * argument; shortcut is a key that presses it, 2 meaning the back button.
     */
    public void addFrameButton(int position, String title, int kind, int type, int data, Object argument,
			       char shortcut) {
	int s = shortcut;
	if (title == null) {
	    switch (kind) {
	    case kKindDelete:
		title = sysString(-9061, "Delete");
		break;
	    case kKindCancel:
		title = sysString(-9026, "Cancel");
		s = s == 0 ? kBackShortcut : s;
		break;
	    default:
		title = sysString(-9170, "OK");
		s = s == 0 && kind == kKindOK ? kDefaultShortcut : s;
		break;
	    }
	}
	addFrameButton(position, title, type, data, argument, s, null);
    }

    /** Adds a button at position sending an event of the type, with data, to listener. */
    public void addFrameButton(int position, String title, int type, int data, Listener listener) {
	addFrameButton(position, title, type, data, null, 0, listener);
    }

    static String sysString(int id, String dflt) {
	String s = ResourceDatabase.getSysString(id);
	return s != null ? s : dflt;
    }

    /** Makes the button (or other control) with the id send e instead of its own event. */
    public void setEventForControlWithID(int id, Event e) {
	Object o = getDescendantWithID(id);
	if (o instanceof Button && mFrameButtons.contains(o)) {
	    setFrameButtonEvent((Button) o, e);
	} else if (o instanceof View) {
	    ((View) o).setEvent(e.getListener(), e.type, e.data, e.argument);
	}
    }

    public void hideControlWithID(int id) {
	Object o = getDescendantWithID(id);
	if (o instanceof View) {
	    ((View) o).hide();
	}
    }

    /** Stacks the frame buttons one above the other, each as wide as the alert. */
    public void layoutBottomFrameButtonsVertically(boolean vertical) {
	mButtonsVertical = vertical;
    }

    /* ---- behaviour ---- */

    /**
     * Hides the alert duration milliseconds after it is shown and then, when type is not 0, sends an
     * event of the type with data and argument to listener (a Listener; else the alert's listener).
     */
    public void setAutoDismiss(int duration, final int type, final int data, final Object argument,
			       final Object listener) {
	if (mDismissTimer != null) {
	    mDismissTimer.stop();
	    mDismissTimer = null;
	}
	if (duration > 0) {
	    mDismissTimer = new danger.app.Timer(duration, false, new Listener() {
		public boolean receiveEvent(Event e) {
		    if (mVisible) {
			hide();
			if (type != 0) {
			    deliver(listener instanceof Listener ? (Listener) listener : null,
				    new Event(type, 0, data, argument));
			}
		    }
		    return true;
		}
	    });
	}
    }

    /** A floating alert is a notice without buttons: the next key or button closes it. */
    public void setFloating(boolean floating) {
	mFloating = floating;
    }

    boolean dispatchInput(Event e) {
	if (mFloating && (e.type == -8 || e.type == -10)) {
	    hide();
	    return true;
	}
	return mFloating && e.type != -13 || super.dispatchInput(e);
    }

    /** A system dialog stays on the screen whichever application is in front. */
    public void setSystemDialog(boolean system) {
	mSystemDialog = system;
    }

    public void show() {
	super.show();
	if (mDismissTimer != null) {
	    mDismissTimer.stop();
	    mDismissTimer.start();
	}
    }
}
