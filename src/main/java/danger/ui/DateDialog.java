package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.internal.Date;

/**
 * A dialog that asks for a date: a date editor with OK and Cancel. OK (or Enter) closes it and
 * sends the window an event of the given type with the chosen Date as its argument.
 */
public class DateDialog extends DialogWindow {
    DateTimeEditor mEditor;
    int mEventType;

    /** Asks for a date starting at today. */
    public DateDialog(String title, ScreenWindow window, int eventType) {
	this(title, window, eventType, new Date());
    }

    public DateDialog(String title, ScreenWindow window, int eventType, Date date) {
	super(title);
	mEventType = eventType;
	setListener(window);
	mEditor = new DateTimeEditor(date != null ? date : new Date());
	mEditor.setSize(mEditor.getWidth() + 10, mEditor.getHeight());
	Rect r = getContentRect();
	mEditor.setPosition(r.left + 8, r.top + 8);
	addChild(mEditor);
	String ok = ResourceDatabase.getSysString(-9170);
	String cancel = ResourceDatabase.getSysString(-9026);
	Button b = addBottomFrameButton(ok != null ? ok : "OK", eventType, 0, null, kDefaultShortcut);
	addBottomFrameButton(cancel != null ? cancel : "Cancel", 0, 0, null, kBackShortcut);
	setContentSize(Math.max(140, mEditor.getWidth() + 16), mEditor.getHeight() + 16);
	mDefaultButton = b;
	setFocusedChild(mEditor);
    }

    /** Keeps the date within what seconds since 1970 can hold: 1970 to 2037. */
    public void limitToUnixEpoch() {
	mEditor.min(new Date(0));
    }

    /** OK sends the date; a button without an event only closes the dialog. */
    void frameButtonPressed(Listener target, Event e) {
	hide();
	if (e.type != 0) {
	    Date d = mEditor.getDate();
	    if (d.getYear() > 2037) {
		d.set(2037, 12, 31);
	    }
	    e.argument = d;
	    deliver(target, e);
	}
    }

    /** Enter takes the date as OK does. */
    public boolean eventKeyDown(char c, Event e) {
	if ((c == '\n' || c == '\r') && mDefaultButton != null) {
	    mDefaultButton.sendEvent();
	    return true;
	}
	return super.eventKeyDown(c, e);
    }
}
