package danger.ui;

import danger.app.Application;
import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;

import java.util.Vector;

/**
 * A window: a top-level view that belongs to an application and is shown by the window manager.
 * The window manager keeps each application's shown windows in a stack; the top one gets the key
 * and widget events, which go to its focused view first, then to the window, then to the
 * application. Events that are not key events and that the window does not handle go to its
 * listener (setListener) or else to its application.
 */
public abstract class Window extends View {
    static final int kFrameButtonHeight = 15;
    /** Frame button shortcuts 1..3 are flags: 1 the select button, 2 the back button; others are keys. */
    static final int kDefaultShortcut = 1;
    static final int kBackShortcut = 2;

    Application mApplication;
    /** Where the window's own events go (frame buttons and back events without a listener). */
    protected Listener mListener;
    Event mCancelEvent;
    /** Events the window passes on while hidden are dropped, unless dropOrphanedEvents(false). */
    boolean mDropOrphanedEvents = true;
    /** The frame buttons along the bottom, in order, and their shortcut keys. */
    Vector mFrameButtons = new Vector();
    Vector mFrameShortcuts = new Vector();
    /** True while the window's own hooks get an input event its focused views did not use. */
    boolean mDispatching;

    public Window() {
	mApplication = Application.getCurrentApp();
	mVisible = false;
    }

    /** The window's application; a window made outside any application belongs to the front one. */
    Application app() {
	return mApplication != null ? mApplication : Screen.getFrontApplication();
    }

    /* ---- showing ---- */

    /** Shows the window on top of its application's windows. */
    public void show() {
	if (mApplication == null) {
	    mApplication = Screen.getFrontApplication();
	}
	layoutFrameButtons();
	mVisible = true;
	WindowManager.showWindow(this);
	if (mFocusedChild == null || mFocusedChild.mParent != this) {
	    View c = firstFocusable(true);
	    if (c != null) {
		mFocusedChild = c;
	    }
	    // a window that opens with no focus set starts on its first text, so typing goes there
	    View t = firstText(this);
	    if (t != null) {
		setFocusedChild(t);
	    }
	}
	takeFocus(true);
	invalidate();
    }

    /** The first editable text shown within v, or null. */
    static View firstText(View v) {
	for (int i = 0; i < v.childCount(); i++) {
	    View c = v.getChildAt(i);
	    View t = c instanceof EditText && ((EditText) c).mEditable && c.isFocusable() ? c
		: c.mVisible && c.mEnabled ? firstText(c) : null;
	    if (t != null) {
		return t;
	    }
	}
	return null;
    }

    /** Takes the window off the screen; the window under it comes to the front. */
    public void hide() {
	boolean wasFront = isFront();
	mVisible = false;
	WindowManager.hideWindow(this);
	if (wasFront) {
	    loseFocus();
	}
	invalidate();
    }

    /** True when the window is shown at the top of the front application's windows. */
    boolean isFront() {
	Application a = app();
	return mVisible && a != null && a == Screen.getFrontApplication() && WindowManager.getFrontWindow(a) == this;
    }

    /** Whether the launcher may be called up while this window is in front. */
    public boolean blocksChooser() {
	return false;
    }

    /** Drops events addressed to the window while it is not shown. */
    public void dropOrphanedEvents(boolean drop) {
	mDropOrphanedEvents = drop;
    }

    public void setListener(Listener l) {
	mListener = l;
    }

    /** The event the back button sends when no frame button answers it. */
    public void setCancelButtonEvent(Event e) {
	mCancelEvent = e;
    }

    /* ---- resources ---- */

    void decode(ResourceDatabase db, ResourceDatabase.Node n) {
	super.decode(db, n);
	if (n.attr("title") != null) {
	    setTitle(n.attr("title"));
	}
	for (int i = 0; i < n.mChildren.size(); i++) {
	    ResourceDatabase.Node c = (ResourceDatabase.Node) n.mChildren.elementAt(i);
	    if ("button".equals(c.mKind)) {
		// A resource's button hands its window on as the event's argument.
		Button b = addBottomFrameButton(c.arg(0), c.intAttr("event", 0), c.intAttr("data", 0), this,
						  shortcut(c.attr("key")));
		b.mId = c.intAttr("id", mFrameButtons.size());
	    }
	}
    }

    /** The shortcut of a button resource: one character, or "back" for the back button. */
    static int shortcut(String key) {
	if (key == null || key.length() == 0) {
	    return 0;
	}
	return "back".equals(key) ? kBackShortcut : key.charAt(0);
    }

    /* ---- frame buttons ---- */

    /**
     * Adds a button along the bottom of the frame that sends an event of the type, with the data and
     * the argument, to the window's listener (or the window, then the application). shortcut is a
     * key that presses it, or flags: 1 the select button, 2 the back button.
     */
    public Button addBottomFrameButton(String title, int type, int data, Object argument, int shortcut) {
	return addFrameButton(mFrameButtons.size(), title, type, data, argument, shortcut, null);
    }

    Button addFrameButton(int position, String title, int type, int data, Object argument, int shortcut,
			  Listener target) {
	Button b = new Button(title == null ? "" : title);
	b.setEvent(new FrameButtonTarget(target), type, data, argument);
	if (position < 0 || position > mFrameButtons.size()) {
	    position = mFrameButtons.size();
	}
	mFrameButtons.insertElementAt(b, position);
	mFrameShortcuts.insertElementAt(Integer.valueOf(shortcut), position);
	addChild(b);
	if (mVisible) {
	    layoutFrameButtons();
	}
	return b;
    }

    /** Makes a frame button send e (to e's listener, or the usual way when it has none). */
    void setFrameButtonEvent(Button b, Event e) {
	b.setEvent(new FrameButtonTarget(e.getListener()), e.type, e.data, e.argument);
    }

    /** Height of the strip the frame buttons take at the bottom of the window, 0 without any. */
    int frameButtonsHeight() {
	for (int i = 0; i < mFrameButtons.size(); i++) {
	    if (((View) mFrameButtons.elementAt(i)).mVisible) {
		return kFrameButtonHeight + 4;
	    }
	}
	return 0;
    }

    /** Places the visible frame buttons in a row, right-aligned, along the bottom. */
    void layoutFrameButtons() {
	int x = mWidth - 4;
	int y = mHeight - 2 - kFrameButtonHeight - 2;
	for (int i = mFrameButtons.size() - 1; i >= 0; i--) {
	    View b = (View) mFrameButtons.elementAt(i);
	    if (!b.mVisible) {
		continue;
	    }
	    int w = b.mWidth > 0 ? b.mWidth : Font.findBoldSystemFont().getWidth(String.valueOf(b.getTitle())) + 12;
	    b.setSize(w, kFrameButtonHeight);
	    x -= w;
	    b.setPosition(x, y);
	    x -= 4;
	}
    }

    /** Presses the frame button with the shortcut key; false when there is none. */
    boolean pressFrameButton(int shortcut) {
	for (int i = 0; i < mFrameButtons.size(); i++) {
	    Button b = (Button) mFrameButtons.elementAt(i);
	    int s = ((Integer) mFrameShortcuts.elementAt(i)).intValue();
	    boolean match = shortcut <= 3 ? s <= 3 && (s & shortcut) != 0 : s == shortcut;
	    if (match && b.mVisible && b.mEnabled) {
		b.sendEvent();
		return true;
	    }
	}
	return false;
    }

    /**
     * Delivers the event of a pressed frame button: to target, else the listener, else the window. A
     * button without an event (type 0) closes the window: one from a resource at once, one made in
     * code when the window (or the target) does not use its event 0.
     */
    void frameButtonPressed(Listener target, Event e) {
	if (e.type != 0) {
	    deliver(target, e);
	} else if (e.argument == this || !(target != null ? target : this).receiveEvent(e)) {
	    hide();
	}
    }

    /** Queues e for target, or for the window's listener, or for the window itself. */
    void deliver(Listener target, Event e) {
	Listener l = target != null ? target : mListener != null ? mListener : this;
	e.setListener(l);
	l.sendEvent(e);
    }

    /** The listener a frame button sends its event to; it hands the event to the window. */
    class FrameButtonTarget extends Listener {
	Listener mTarget;

	FrameButtonTarget(Listener target) {
	    mTarget = target;
	}

	public boolean receiveEvent(Event e) {
	    Event copy = new Event(e);
	    frameButtonPressed(mTarget, copy);
	    return true;
	}
    }

    /* ---- events ---- */

    /**
     * Key and widget events go to the focused views, the window's hooks and then the application;
     * other events to the listener set on the window, else to the application.
     */
    public boolean receiveEvent(Event e) {
	if (EventManager.isInputEvent(e)) {
	    return dispatchInput(e);
	}
	if (mDropOrphanedEvents && !mVisible) {
	    return true;
	}
	if (mListener != null && mListener != this) {
	    return mListener.receiveEvent(e);
	}
	Application a = app();
	return a != null && a.receiveEvent(e);
    }

    /** Offers an input event to the focused views from the deepest up; true when one used it. */
    boolean offerToFocused(Event e) {
	Vector path = new Vector();
	for (View v = this; v.mFocusedChild != null && v.mFocusedChild.mParent == v && v.mFocusedChild.mVisible; ) {
	    v = v.mFocusedChild;
	    path.addElement(v);
	}
	for (int i = path.size() - 1; i >= 0; i--) {
	    if (((View) path.elementAt(i)).receiveEvent(e)) {
		return true;
	    }
	}
	return false;
    }

    /** Offers an input event to the focused views from the deepest up, then to the window and its application. */
    boolean dispatchInput(Event e) {
	if (offerToFocused(e)) {
	    return true;
	}
	mDispatching = true;
	try {
	    if (super.receiveEvent(e)) {
		return true;
	    }
	} finally {
	    mDispatching = false;
	}
	Application a = app();
	return a != null && a.receiveEvent(e);
    }

    /** The back button presses the frame button it is the shortcut of, or sends the cancel event. */
    public boolean eventWidgetUp(int widget, Event e) {
	if (widget == -3) {
	    if (pressFrameButton(kBackShortcut)) {
		return true;
	    }
	    if (mCancelEvent != null) {
		deliver(mCancelEvent.getListener(), new Event(mCancelEvent));
		return true;
	    }
	}
	return super.eventWidgetUp(widget, e);
    }

    /**
     * A key presses the frame button it is the shortcut of; a key handed to the window itself
     * (not while it dispatches one) goes on to its focused views.
     */
    public boolean eventKeyDown(char c, Event e) {
	return c > 3 && pressFrameButton(c) || !mDispatching && offerToFocused(e);
    }
}
