package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;

/**
 * A box over the front screen window: a frame with a title strip (and a cancel button in it when
 * asked for), content, and frame buttons along the bottom. The back button sends the back event,
 * presses the button it is the shortcut of or the cancel button, or else hides the dialog.
 */
public abstract class DialogWindow extends Window {
    static final int kTitleHeight = 15;
    static final int kMargin = 5;

    protected View mCancelButton;
    String mTitle;
    Event mBackEvent;
    Button mDefaultButton;
    Bitmap mCancelShortcutBitmap;
    boolean mModal = true;
    boolean mAutoSize = true;
    boolean mAutoHideIfIdle;
    /** True once the dialog was placed by its maker; otherwise positionDialog places it. */
    boolean mPlaced;
    int mWindowStyle;
    /** Buttons in the title strip, from the right. */
    java.util.Vector mTopButtons = new java.util.Vector();

    public DialogWindow() {
	setSize(Screen.getWidth() - 2 * kMargin, Screen.getHeight() - Screen.getTitleBarHeight() - 2 * kMargin);
	setPosition(kMargin, Screen.getTitleBarHeight() + kMargin);
	mPlaced = false;
    }

    public DialogWindow(boolean modal) {
	this();
	mModal = modal;
    }

    public DialogWindow(boolean modal, int style) {
	this(modal);
	setWindowStyle(style);
    }

    public DialogWindow(String title) {
	this();
	mTitle = title;
    }

    public DialogWindow(String title, int style) {
	this(title);
	setWindowStyle(style);
    }

    /** A dialog with a title; okTitle is not shown (callers pass null). */
    public DialogWindow(String title, Object okTitle) {
	this(title);
    }

    /** A dialog with a title, style and, when hasCancelButton, a cancel button in the title strip. */
    public DialogWindow(String title, Object okTitle, int style, boolean hasCancelButton) {
	this(title, style);
	if (hasCancelButton) {
	    String cancel = danger.app.ResourceDatabase.getSysString(-9026);
	    mCancelButton = addTopButton(cancel != null ? cancel : "Cancel", kCancel, 0, mHook);
	}
    }

    void decode(ResourceDatabase db, ResourceDatabase.Node n) {
	super.decode(db, n);
	if (n.attr("w") != null && n.attr("h") != null) {
	    setContentSize(n.intAttr("w", 0), n.intAttr("h", 0));
	}
	mPlaced = n.attr("x") != null || n.attr("y") != null;
    }

    /**
     * Adds the views and frame buttons of a dialog resource of the current application to this one;
     * the views' positions are relative to the content rectangle.
     */
    public void addFromDialogResource(int id) {
	ResourceDatabase db = app().getResources();
	ResourceDatabase.Node n = db.getNode(id);
	if (n == null) {
	    return;
	}
	for (int i = 0; i < n.mChildren.size(); i++) {
	    ResourceDatabase.Node c = (ResourceDatabase.Node) n.mChildren.elementAt(i);
	    if ("button".equals(c.mKind)) {
		Button b = addBottomFrameButton(c.arg(0), c.intAttr("event", 0), c.intAttr("data", 0), null,
						  shortcut(c.attr("key")));
		b.mId = c.intAttr("id", mFrameButtons.size());
	    } else if ("view".equals(c.mKind)) {
		View v = Decoder.decode(db, c);
		if (v != null) {
		    Rect r = getContentRect();
		    v.setPosition(v.mLeft + r.left, v.mTop + r.top);
		    addChild(v);
		}
	    }
	}
    }

    /* ---- geometry ---- */

    public void setPosition(int left, int top) {
	super.setPosition(left, top);
	mPlaced = true;
    }

    /** Height of the dialog's own title strip, 0 when it has no title and no title buttons. */
    public int getTitleBarHeight() {
	return (mTitle != null && mTitle.length() > 0) || mTopButtons.size() > 0 ? kTitleHeight : 0;
    }

    /** The part of the dialog inside its frame, below the title and above the frame buttons. */
    public Rect getContentRect() {
	return new Rect(3, Math.max(3, getTitleBarHeight() + 1), mWidth - 3, mHeight - 3 - frameButtonsHeight());
    }

    /** Sizes the dialog so that its content rectangle is width by height. */
    public void setContentSize(int width, int height) {
	setSize(width + 6, height + Math.max(3, getTitleBarHeight() + 1) + 3 + frameButtonsHeight());
    }

    /**
     * Sizes the dialog to hold its views with the given margins, measured from the content
     * rectangle: views above or left of the margins move in (below the title strip), and the
     * frame buttons keep their strip at the bottom.
     */
    public void snapToChildren(int left, int top, int right, int bottom) {
	int minL = Integer.MAX_VALUE, minT = Integer.MAX_VALUE, maxR = 0, maxB = 0;
	int n = childCount();
	for (int i = 0; i < n; i++) {
	    View c = getChildAt(i);
	    if (c.mVisible && !mFrameButtons.contains(c) && !mTopButtons.contains(c)) {
		minL = Math.min(minL, c.mLeft);
		minT = Math.min(minT, c.mTop);
		maxR = Math.max(maxR, c.mLeft + c.mWidth);
		maxB = Math.max(maxB, c.mTop + c.mHeight);
	    }
	}
	if (minL == Integer.MAX_VALUE) {
	    return;
	}
	int dx = Math.max(0, 3 + left - minL);
	int dy = Math.max(0, Math.max(3, getTitleBarHeight() + 1) + top - minT);
	for (int i = 0; i < n; i++) {
	    View c = getChildAt(i);
	    if (!mFrameButtons.contains(c) && !mTopButtons.contains(c)) {
		c.setPosition(c.mLeft + dx, c.mTop + dy);
	    }
	}
	setSize(maxR + dx + right + 3, maxB + dy + bottom + 3 + frameButtonsHeight());
	layoutFrameButtons();
	layoutTopButtons();
    }

    /** Whether show() fits the height to the content. */
    public void setAutoSize(boolean autoSize) {
	mAutoSize = autoSize;
    }

    public void setWindowStyle(int style) {
	mWindowStyle = style;
	invalidate();
    }

    public void centerHorizontal() {
	setPosition((Screen.getWidth() - mWidth) / 2, mTop);
    }

    /** Centres the dialog across the screen, just below the title bar. */
    public void centerUnderTitleBar() {
	setPosition((Screen.getWidth() - mWidth) / 2, Screen.getTitleBarHeight());
    }

    /** Called when the dialog is shown, to place it; by default below the title bar unless placed. */
    protected void positionDialog() {
	if (!mPlaced) {
	    centerUnderTitleBar();
	}
    }

    /** Fits the height to the content and the frame buttons, keeping the dialog's centre. */
    void autoSize() {
	int bottom = 0;
	int n = childCount();
	for (int i = 0; i < n; i++) {
	    View c = getChildAt(i);
	    if (c.mVisible && !mFrameButtons.contains(c) && !mTopButtons.contains(c)) {
		bottom = Math.max(bottom, c.mTop + c.mHeight);
	    }
	}
	if (bottom == 0) {
	    return;
	}
	int height = Math.min(bottom + 3 + frameButtonsHeight(), Screen.getHeight() - Screen.getTitleBarHeight());
	if (height != mHeight) {
	    int centre = mTop + mHeight / 2;
	    boolean placed = mPlaced;
	    setSize(mWidth, height);
	    if (placed) {
		super.setPosition(mLeft, Math.max(Screen.getTitleBarHeight(), centre - height / 2));
	    }
	}
    }

    public void show() {
	if (mAutoSize) {
	    autoSize();
	}
	positionDialog();
	layoutTopButtons();
	if (mDefaultButton != null && mFocusedChild == null) {
	    mFocusedChild = mDefaultButton;
	}
	super.show();
    }

    /* ---- buttons ---- */

    static final int kCancel = 1;
    static final int kBack = 2;

    /** Receives the presses of the dialog's own buttons and the idle notice. */
    class Hook extends Listener {
	public boolean receiveEvent(Event e) {
	    if (e.type == kCancel) {
		cancel();
	    } else if (e.type == kBack) {
		autoHide();
	    }
	    return true;
	}
    }

    Hook mHook = new Hook();

    Button addTopButton(String title, int type, int data, Object argument) {
	Button b = new Button(title);
	if (type == kCancel && argument == mHook) {
	    b.setEvent(mHook, kCancel);
	} else {
	    b.setEvent(new FrameButtonTarget(null), type, data, argument);
	}
	mTopButtons.addElement(b);
	addChild(b);
	layoutTopButtons();
	return b;
    }

    void layoutTopButtons() {
	int x = mWidth - 3;
	for (int i = 0; i < mTopButtons.size(); i++) {
	    View b = (View) mTopButtons.elementAt(i);
	    int w = b.mWidth > 0 ? b.mWidth : Font.findBoldSystemFont().getWidth(String.valueOf(b.getTitle())) + 10;
	    b.setSize(w, kTitleHeight - 3);
	    x -= w;
	    b.setPosition(x, 2);
	    x -= 3;
	}
    }

    /**
     * A button of a dialog made from a resource (its event's argument is the dialog) closes the
     * dialog as it sends its event.
     */
    void frameButtonPressed(Listener target, Event e) {
	if (e.argument == this && mVisible) {
	    hide();
	}
	super.frameButtonPressed(target, e);
    }

    /** Adds a button to the title strip sending an event of the type to the dialog's listener. */
    public void addTopFrameButton(String title, int type, int data, Object argument, int shortcut) {
	addTopButton(title, type, data, argument);
    }

    /**
     * Adds a frame button at position (0 is the first along the bottom; 3 is the cancel place in the
     * title strip, which the back button presses).
     */
    public Button addFrameButton(int position, String title, int type, int data, Object argument, int shortcut) {
	if (position == 3) {
	    Button b = addTopButton(title, type, data, argument);
	    mCancelButton = b;
	    return b;
	}
	return addFrameButton(position, title, type, data, argument, shortcut, null);
    }

    public void addFrameButton(int position, String title, int type, int data, Object argument) {
	addFrameButton(position, title, type, data, argument, 0);
    }

    /** The button that the select button presses when nothing else takes it; it starts with the focus. */
    public void setDefaultFrameButton(Button b) {
	mDefaultButton = b;
	setFocusedChild(b);
    }

    /** The event the back button (and the cancel button) sends. */
    public void setBackEvent(Event e) {
	mBackEvent = e;
    }

    /** The glyph drawn next to the cancel button, telling which key presses it. */
    public void setCancelButtonShortcutBitmap(Object bitmap) {
	mCancelShortcutBitmap = bitmap instanceof Bitmap ? (Bitmap) bitmap : null;
	invalidate();
    }

    /** Hides the dialog (autoHide) when its application leaves the front. */
    public void autoHideIfIdle(boolean hide) {
	mAutoHideIfIdle = hide;
    }

    /** Called to hide the dialog when its application has gone idle. */
    protected void autoHide() {
	hide();
    }

    /** Called when the application leaves the front. */
    void applicationIdle() {
	if (mAutoHideIfIdle && mVisible) {
	    mHook.sendEvent(new Event(kBack));
	}
    }

    /** The cancel button: its own event, the back event, or hiding the dialog. */
    void cancel() {
	if (mCancelEvent != null) {
	    deliver(mCancelEvent.getListener(), new Event(mCancelEvent));
	} else if (mBackEvent != null) {
	    deliver(mBackEvent.getListener(), new Event(mBackEvent));
	} else {
	    hide();
	}
    }

    public Control getControlWithID(int id) {
	return (Control) getDescendantWithID(id);
    }

    public EditText getChildWithID(int id) {
	return (EditText) getDescendantWithID(id);
    }

    /** The message the sleep screen shows while this dialog is up, or null. */
    public String getSleepScreenMessage() {
	return null;
    }

    /* ---- events ---- */

    /** The wheel goes round the dialog: past its last view (or frame button) it comes back to the first. */
    boolean advanceFocus(boolean forward) {
	if (super.advanceFocus(forward)) {
	    return true;
	}
	View first = firstFocusable(forward);
	if (first == null || first == mFocusedChild) {
	    return false;
	}
	setFocusedChild(first);
	return true;
    }

    public boolean eventWidgetUp(int widget, Event e) {
	switch (widget) {
	case -3:
	    if (mBackEvent != null) {
		deliver(mBackEvent.getListener(), new Event(mBackEvent));
		return true;
	    }
	    if (pressFrameButton(kBackShortcut)) {
		return true;
	    }
	    if (mCancelButton != null || mCancelEvent != null) {
		cancel();
		return true;
	    }
	    // Left to the dialog's own handlers; a back nothing used hides it (EventManager).
	    break;
	case -2:
	    if (mDefaultButton != null && mDefaultButton.mVisible && mDefaultButton.mEnabled) {
		mDefaultButton.sendEvent();
		return true;
	    }
	    break;
	}
	return super.eventWidgetUp(widget, e);
    }

    /* ---- painting ---- */

    public void setTitle(String title) {
	mTitle = title;
	invalidate();
    }

    public String getTitle() {
	return mTitle;
    }

    /** Paints the background, the frame and the title strip. */
    public void drawFrame(Pen p) {
	p.setColor(getBackgroundColor());
	p.fillRect(0, 0, mWidth, mHeight);
	p.setColor(mStyle.getColor(Style.kDialogFrame));
	p.drawRect(0, 0, mWidth, mHeight);
	if (mWindowStyle != 0) {
	    p.drawRect(1, 1, mWidth - 1, mHeight - 1);
	}
	int th = getTitleBarHeight();
	if (th > 0) {
	    p.fillRect(0, 0, mWidth, th);
	    if (mTitle != null) {
		Font f = Font.findBoldSystemFont();
		p.setFont(f);
		p.setColor(mStyle.getColor(Style.kTitleBarText));
		p.drawText(4, (th + f.getAscent() - f.getDescent()) / 2, mTitle);
	    }
	    if (mCancelShortcutBitmap != null && mCancelButton != null) {
		p.drawBitmap(mCancelButton.mLeft - mCancelShortcutBitmap.getWidth() - 2,
			     (th - mCancelShortcutBitmap.getHeight()) / 2, mCancelShortcutBitmap);
	    }
	}
    }

    public void paint(Pen p) {
	drawFrame(p);
	paintChildren(p);
    }
}
