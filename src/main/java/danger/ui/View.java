package danger.ui;

import danger.app.Application;
import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;

import java.util.Vector;

/**
 * A rectangle of the screen that paints itself and handles events. Views nest: each has a parent,
 * children painted in the order they were added (the last on top), and one focused child; key and
 * widget events go to the deepest focused view first and rise through its parents to the window.
 */
public class View extends Listener {
    /** The colours this view paints with; shared until setStyleColor changes them. */
    public Style mStyle = Style.sDefault;
    public int mLineHeight;
    public int mNumDisplayLines;

    int mLeft, mTop, mWidth, mHeight;
    /**
     * Scroll offset of the view's content: what it paints and its children are drawn that much
     * lower (higher when negative); a child is drawn at its position plus the origin.
     */
    int mOriginX, mOriginY;
    View mParent;
    Vector mChildren;
    View mFocusedChild;
    /** The focus taken while the view had no parent (takeFocus until loseFocus). */
    boolean mOwnFocus;
    /** The child that had the focus before the focused one, which gets it back when that one goes. */
    View mPrevFocus;
    Window mWindow;
    int mId;
    boolean mVisible = true;
    boolean mEnabled = true;
    boolean mAcceptFocus;
    protected boolean mHasBorder;
    boolean mHasScrollbar;
    boolean mAutoResize;
    boolean mWantQuoteHack;
    int mBackgroundColor = -1;
    /** The event this view sends when it is used (setEvent); a null listener means the window. */
    Event mEvent;

    private String mText;
    private String mTitle;
    private int mValue;
    private Font mFont;
    private Bitmap mBitmap;

    public View() {
    }

    public View(Rect bounds) {
	setPosition(bounds.left, bounds.top);
	setSize(bounds.getWidth(), bounds.getHeight());
    }

    /* ---- resources ---- */

    /**
     * Reads the id (of a resource, or a child view's first value), the bounds of a view resource and
     * visible=false for a view that starts hidden; widgets read their own attributes as well.
     */
    void decode(ResourceDatabase db, ResourceDatabase.Node n) {
	mId = n.mId;
	if (mId == 0 && n.arg(0) != null) {
	    try {
		mId = Integer.parseInt(n.arg(0));
	    } catch (NumberFormatException e) {
	    }
	}
	setPosition(n.intAttr("x", mLeft), n.intAttr("y", mTop));
	setSize(n.intAttr("w", mWidth), n.intAttr("h", mHeight));
	if ("false".equals(n.attr("visible"))) {
	    mVisible = false;
	}
    }

    /** Called when the view and its children have been made from a resource. */
    public void onDecoded() {
    }

    /* ---- geometry ---- */

    public void setPosition(int left, int top) {
	if (left != mLeft || top != mTop) {
	    invalidate();
	    mLeft = left;
	    mTop = top;
	    invalidate();
	}
    }

    public void setSize(int width, int height) {
	if (width != mWidth || height != mHeight) {
	    mWidth = width;
	    mHeight = height;
	    invalidate();
	}
    }

    /** Sets the size of the content; a plain view's content is the view itself. */
    public void setActualSize(int width, int height) {
	setSize(width, height);
    }

    public void setWidth(int width) {
	setSize(width, mHeight);
    }

    public void setHeight(int height) {
	setSize(mWidth, height);
    }

    public void setLeft(int left) {
	setPosition(left, mTop);
    }

    public void setTop(int top) {
	setPosition(mLeft, top);
    }

    /** Moves the view so that its right edge (exclusive) is at right. */
    public void setRight(int right) {
	setPosition(right - mWidth, mTop);
    }

    public void setBottom(int bottom) {
	setPosition(mLeft, bottom - mHeight);
    }

    public int getWidth() {
	return mWidth;
    }

    public int getHeight() {
	return mHeight;
    }

    public int getLeft() {
	return mLeft;
    }

    public int getTop() {
	return mTop;
    }

    public int getRight() {
	return mLeft + mWidth;
    }

    /** The view's own rectangle in its own coordinates: 0, 0, width, height. */
    public Rect getBounds() {
	return getBounds(new Rect());
    }

    public Rect getBounds(Rect r) {
	r.left = 0;
	r.top = 0;
	r.right = mWidth;
	r.bottom = mHeight;
	return r;
    }

    /** The view's rectangle in its parent's coordinates. */
    public Rect getFrame() {
	Rect r = new Rect();
	getFrame(r);
	return r;
    }

    public void getFrame(Rect r) {
	r.left = mLeft;
	r.top = mTop;
	r.right = mLeft + mWidth;
	r.bottom = mTop + mHeight;
    }

    /** The offset added to the positions of the children (negative when scrolled down). */
    public void getOrigin(Point p) {
	p.h = mOriginX;
	p.v = mOriginY;
    }

    public int getOriginY() {
	return mOriginY;
    }

    /** Converts a rectangle from this view's coordinates to its window's. */
    public void localToWindow(Rect r) {
	for (View v = this; v.mParent != null; v = v.mParent) {
	    r.translate(v.mLeft + v.mParent.mOriginX, v.mTop + v.mParent.mOriginY);
	}
    }

    /** Converts a rectangle from this view's coordinates to the screen's. */
    Rect toScreen(Rect r) {
	View v = this;
	for (; v.mParent != null; v = v.mParent) {
	    r.translate(v.mLeft + v.mParent.mOriginX, v.mTop + v.mParent.mOriginY);
	}
	if (v instanceof Window) {
	    r.translate(v.mLeft, v.mTop);
	}
	return r;
    }

    /** Centres the view on the screen below the title bar (a window) or in its parent. */
    public void centerOnScreen() {
	int w, h, top = 0;
	if (mParent != null) {
	    w = mParent.mWidth;
	    h = mParent.mHeight;
	} else {
	    w = Screen.getWidth();
	    top = Screen.getTitleBarHeight();
	    h = Screen.getHeight() - top;
	}
	setPosition((w - mWidth) / 2, top + (h - mHeight) / 2);
    }

    /** Sizes the view to hold its visible children with the given margins around them. */
    public void snapToChildren(int left, int top, int right, int bottom) {
	int r = 0, b = 0;
	int n = childCount();
	for (int i = 0; i < n; i++) {
	    View c = getChildAt(i);
	    if (c.mVisible) {
		r = Math.max(r, c.mLeft + c.mWidth);
		b = Math.max(b, c.mTop + c.mHeight);
	    }
	}
	int dx = 0, dy = 0;
	for (int i = 0; i < n; i++) {
	    View c = getChildAt(i);
	    if (c.mVisible) {
		dx = Math.max(dx, left - c.mLeft);
		dy = Math.max(dy, top - c.mTop);
	    }
	}
	if (dx > 0 || dy > 0) {
	    for (int i = 0; i < n; i++) {
		View c = getChildAt(i);
		c.setPosition(c.mLeft + dx, c.mTop + dy);
	    }
	}
	setSize(r + dx + right, b + dy + bottom);
    }

    /** Moves the children below child by delta after child's height changed by delta, and grows with them. */
    public void reflowChildren(View child, int delta) {
	if (delta == 0) {
	    return;
	}
	int edge = child.mTop + child.mHeight - delta;
	int n = childCount();
	for (int i = 0; i < n; i++) {
	    View c = getChildAt(i);
	    if (c != child && c.mTop >= edge) {
		c.setPosition(c.mLeft, c.mTop + delta);
	    }
	}
	if (mAutoResize || !(this instanceof Window)) {
	    int oldHeight = mHeight;
	    setSize(mWidth, mHeight + delta);
	    if (mParent != null && mHeight != oldHeight) {
		mParent.reflowChildren(this, mHeight - oldHeight);
	    }
	}
    }

    /** Asks the ancestors to scroll so that rect (in view's coordinates) is visible; true when one did. */
    public boolean keepRectInView(View view, Rect rect) {
	if (mParent == null) {
	    return false;
	}
	Rect r = new Rect(rect);
	r.translate(mLeft + mParent.mOriginX, mTop + mParent.mOriginY);
	return mParent.keepRectInView(this, r);
    }

    /** The part of the view that should be kept visible, in the view's coordinates. */
    public Rect getInterestingRect() {
	return getInterestingRect(new Rect());
    }

    public Rect getInterestingRect(Rect r) {
	return getBounds(r);
    }

    /* ---- children ---- */

    public void addChild(View child) {
	if (child.mParent != null) {
	    child.mParent.removeChild(child);
	}
	if (mChildren == null) {
	    mChildren = new Vector();
	}
	mChildren.addElement(child);
	child.mParent = this;
	Window w = mWindow != null ? mWindow : (this instanceof Window ? (Window) this : null);
	if (w != null) {
	    child.setWindow(w);
	}
	if (child instanceof Container) {
	    ((Container) child).onAddedToParent();
	}
	invalidate();
    }

    public void removeChild(View child) {
	if (mChildren == null || !mChildren.removeElement(child)) {
	    return;
	}
	if (mPrevFocus == child) {
	    mPrevFocus = null;
	}
	if (mFocusedChild == child) {
	    child.loseFocus();
	    mFocusedChild = null;
	    View next = mPrevFocus != null && mPrevFocus.mParent == this && mPrevFocus.mVisible
		? mPrevFocus : firstFocusable(true);
	    if (next != null) {
		mFocusedChild = next;
		next.takeFocus(true);
	    }
	}
	child.mParent = null;
	child.setWindow(null);
	invalidate();
    }

    /** The items of a plain view are its children. */
    public void addItem(View item) {
	addChild(item);
    }

    /** Adds an item; a plain view takes views as children and has no menu items to return. */
    public MenuItem addItem(Object item) {
	if (item instanceof View) {
	    addChild((View) item);
	}
	return null;
    }

    public void removeItem(View item) {
	removeChild(item);
    }

    public void removeItem(int index) {
	if (index >= 0 && index < childCount()) {
	    removeChild(getChildAt(index));
	}
    }

    public void removeAllItems() {
	while (childCount() > 0) {
	    removeChild(getChildAt(childCount() - 1));
	}
    }

    public int childCount() {
	return mChildren == null ? 0 : mChildren.size();
    }

    /** The child at index, or null past the end. */
    public View getChildAt(int index) {
	return index >= 0 && index < childCount() ? (View) mChildren.elementAt(index) : null;
    }

    public int getChildIndex(View child) {
	return mChildren == null ? -1 : mChildren.indexOf(child);
    }

    /** The next child of this view's parent, or null. */
    public View getSibling() {
	return mParent == null ? null : mParent.getChildAt(mParent.getChildIndex(this) + 1);
    }

    public View getParent() {
	return mParent;
    }

    /** The window the view is in (the view itself for a window), or null. */
    public Window getWindow() {
	if (this instanceof Window) {
	    return (Window) this;
	}
	if (mWindow == null && mParent != null) {
	    return mParent.getWindow();
	}
	return mWindow;
    }

    /** Called when the view joins (or, with null, leaves) a window; passes it to the children. */
    public void setWindow(Window w) {
	mWindow = w;
	int n = childCount();
	for (int i = 0; i < n; i++) {
	    getChildAt(i).setWindow(w);
	}
    }

    /** This view or the first descendant (depth first) with the id, or null. */
    public Object getDescendantWithID(int id) {
	int n = childCount();
	for (int i = 0; i < n; i++) {
	    View c = getChildAt(i);
	    if (c.mId == id) {
		return c;
	    }
	    Object o = c.getDescendantWithID(id);
	    if (o != null) {
		return o;
	    }
	}
	return null;
    }

    /* ---- visibility and state ---- */

    public void show() {
	if (!mVisible) {
	    mVisible = true;
	    invalidate();
	}
    }

    public void hide() {
	if (mVisible) {
	    mVisible = false;
	    if (mParent != null && mParent.mFocusedChild == this) {
		View next = mParent.nextFocusable(this, true);
		if (next == null) {
		    next = mParent.nextFocusable(this, false);
		}
		loseFocus();
		mParent.mFocusedChild = next;
		if (next != null) {
		    next.takeFocus(true);
		}
	    }
	    invalidate();
	}
    }

    public boolean isVisible() {
	return mVisible;
    }

    public void enable() {
	if (!mEnabled) {
	    mEnabled = true;
	    invalidate();
	}
    }

    public void disable() {
	if (mEnabled) {
	    mEnabled = false;
	    invalidate();
	}
    }

    public boolean isEnabled() {
	return mEnabled;
    }

    /** Called when the application leaves the front with this view showing. */
    public void suspend() {
    }

    /* ---- focus ---- */

    public void setAcceptFocus(boolean accept) {
	mAcceptFocus = accept;
    }

    /** True when the wheel can move the focus here: shown, enabled and taking focus itself or in a child. */
    public boolean isFocusable() {
	if (!mVisible || !mEnabled) {
	    return false;
	}
	return mAcceptFocus || firstFocusable(true) != null;
    }

    /**
     * Makes child the focused child; a deeper descendant becomes focused along its whole path. A view
     * not added yet is remembered and takes the focus once it is added.
     */
    public void setFocusedChild(View child) {
	if (child != null && child.mParent != null && child.mParent != this) {
	    View p = child.mParent;
	    p.setFocusedChild(child);
	    while (p != null && p.mParent != this) {
		if (p.mParent == null) {
		    return;
		}
		p.mParent.setFocusedChild(p);
		p = p.mParent;
	    }
	    child = p;
	}
	if (mFocusedChild == child) {
	    return;
	}
	View old = mFocusedChild;
	mFocusedChild = child;
	if (old != null && old.mParent == this) {
	    mPrevFocus = old;
	    old.loseFocus();
	}
	if (child != null && child.mParent == this) {
	    child.takeFocus(true);
	}
	invalidate();
    }

    public View getFocusedChild() {
	return mFocusedChild;
    }

    /**
     * True when the view is on the focus path of its window and the window is in front; a control
     * that took the focus with no parent (one its owner paints or adds later) keeps it until loseFocus.
     */
    public boolean isFocused() {
	if (mParent == null) {
	    return this instanceof Window ? ((Window) this).isFront() : mOwnFocus;
	}
	return (mParent.mFocusedChild == this || mOwnFocus) && mParent.isFocused();
    }

    /** Called when the focus comes to this view; a view with children passes it on to one of them. */
    public void takeFocus(boolean forward) {
	mOwnFocus = mParent == null;
	if (mFocusedChild == null || mFocusedChild.mParent != this || !mFocusedChild.mVisible) {
	    View c = firstFocusable(forward);
	    if (c != null) {
		mFocusedChild = c;
	    }
	}
	if (mFocusedChild != null && mFocusedChild.mParent == this) {
	    mFocusedChild.takeFocus(forward);
	}
	invalidate();
    }

    /** Called when the focus leaves this view. */
    public void loseFocus() {
	mOwnFocus = false;
	if (mFocusedChild != null && mFocusedChild.mParent == this) {
	    mFocusedChild.loseFocus();
	}
	invalidate();
    }

    /** The first (or, backwards, the last) focusable child. */
    View firstFocusable(boolean forward) {
	int n = childCount();
	for (int i = 0; i < n; i++) {
	    View c = getChildAt(forward ? i : n - 1 - i);
	    if (c.isFocusable()) {
		return c;
	    }
	}
	return null;
    }

    /** The focusable child after (or before) from, or null. */
    View nextFocusable(View from, boolean forward) {
	int n = childCount();
	int i = getChildIndex(from);
	Rect visible = new Rect(-mOriginX, -mOriginY, mWidth - mOriginX, mHeight - mOriginY);
	for (i += forward ? 1 : -1; i >= 0 && i < n; i += forward ? 1 : -1) {
	    View c = getChildAt(i);
	    if (c.isFocusable()
		&& (!(c instanceof Container) || ((Container) c).willFocusWithin(new Rect(visible)))) {
		return c;
	    }
	}
	return null;
    }

    /** Moves the focus to the next (or previous) focusable child; false at the end. */
    boolean advanceFocus(boolean forward) {
	View from = mFocusedChild != null && mFocusedChild.mParent == this ? mFocusedChild : null;
	View next = from == null ? firstFocusable(forward) : nextFocusable(from, forward);
	if (next == null) {
	    return false;
	}
	setFocusedChild(next);
	next.keepVisible();
	return true;
    }

    /** Asks the parents to scroll this view into sight. */
    void keepVisible() {
	if (mParent != null) {
	    Rect r = getInterestingRect();
	    r.translate(mLeft + mParent.mOriginX, mTop + mParent.mOriginY);
	    mParent.keepRectInView(this, r);
	}
    }

    /* ---- events ---- */

    /** Maps the key and widget events to the event hooks. */
    public boolean receiveEvent(Event e) {
	switch (e.type) {
	case -9:
	    // pressed with the menu button held, the key is a shortcut rather than typed
	    if ((e.modifiers & 0x10) != 0 && e.what > ' ') {
		return eventShortcut((char) e.what);
	    }
	    return eventKeyDown((char) e.what, e);
	case -8:
	    // released with the menu button held, the key was a shortcut rather than typed
	    if ((e.modifiers & 0x10) != 0 && e.what > ' ') {
		return false;
	    }
	    return eventKeyUp((char) e.what, e);
	case -49:
	    return eventKeyRepeat((char) e.what, e);
	case -11:
	    return eventWidgetDown(e.what, e);
	case -10:
	    return eventWidgetUp(e.what, e);
	case -12:
	    return eventWidgetHeld(e.what, e);
	}
	return false;
    }

    public boolean eventKeyDown(char c, Event e) {
	return false;
    }

    public boolean eventKeyUp(char c, Event e) {
	return false;
    }

    public boolean eventKeyRepeat(char c, Event e) {
	return false;
    }

    /** A button or the wheel went down; a view with children moves its focus with the wheel. */
    public boolean eventWidgetDown(int widget, Event e) {
	if (childCount() > 0 && mEnabled) {
	    switch (widget) {
	    case -1:
	    case -8:
		return advanceFocus(true);
	    case -6:
		return advanceFocus(false);
	    }
	}
	return false;
    }

    /** A button came up; the wheel turning back moves the focus back. */
    public boolean eventWidgetUp(int widget, Event e) {
	if (widget == -1 && childCount() > 0 && mEnabled) {
	    return advanceFocus(false);
	}
	return false;
    }

    public boolean eventWidgetHeld(int widget, Event e) {
	return false;
    }

    /** A key pressed with the menu button held. */
    public boolean eventShortcut(char c) {
	return false;
    }

    /** Called about once a second for the views of the front window. */
    public boolean eventPeriodicPulse(int ticks) {
	return false;
    }

    public void setListener(Listener l) {
	if (mEvent == null) {
	    mEvent = new Event(l, 0);
	} else {
	    mEvent.setListener(l);
	}
    }

    /** The event the view sends when used: to l, of the type, with data and the argument. */
    public void setEvent(Listener l, int type, int data, Object argument) {
	mEvent = new Event(l, type, 0, data, argument);
    }

    public void setEvent(Listener l, int type) {
	mEvent = new Event(l, type);
    }

    /**
     * Sends the view's event (a copy), a frame button's even without a type (it closes the window);
     * see sendToWindow for one without a listener.
     */
    void sendViewEvent() {
	if (mEvent != null && (mEvent.type != 0 || mEvent.getListener() instanceof Window.FrameButtonTarget
			       || mEvent.getListener() != null)) {
	    sendToWindow(new Event(mEvent));
	}
    }

    /**
     * Queues an event for its listener; one without a listener goes where the view's window sends
     * its events: the window's listener, else its application (or the current application).
     */
    public void sendEventToWindow(Event e) {
	Window w = getWindow();
	if (e.getListener() == null && w != null && (w.mListener != null || w.app() != null)) {
	    e.setListener(w.mListener != null ? w.mListener : w.app());
	}
	sendToWindow(e);
    }

    /**
     * What a control, a menu or a list sends: an event without a listener goes to the view's
     * window (and what the window does not handle to its application), or to the current
     * application.
     */
    void sendToWindow(Event e) {
	if (e.getListener() == null) {
	    Window w = getWindow();
	    if (w != null) {
		e.setListener(w);
	    } else {
		e.setListener(Application.getCurrentApp());
	    }
	}
	e.sendToTarget();
    }

    /* ---- content ---- */

    public void setText(String text) {
	mText = text;
	invalidate();
    }

    public String getText() {
	return mText;
    }

    public void setTitle(String title) {
	mTitle = title;
	invalidate();
    }

    public String getTitle() {
	return mTitle;
    }

    public void setValue(int value) {
	if (value != mValue) {
	    mValue = value;
	    invalidate();
	}
    }

    public int getValue() {
	return mValue;
    }

    /** Sets the font: a Font, or a font name. */
    public void setFont(Object font) {
	mFont = font instanceof Font ? (Font) font : font instanceof String ? Font.findFont((String) font) : null;
	invalidate();
    }

    Font getViewFont() {
	return mFont != null ? mFont : Font.findSystemFont();
    }

    public void setBitmap(Bitmap bitmap) {
	mBitmap = bitmap;
	invalidate();
    }

    Bitmap getViewBitmap() {
	return mBitmap;
    }

    public void setHasBorder(boolean hasBorder) {
	mHasBorder = hasBorder;
	invalidate();
    }

    public void setHasScrollbar(boolean hasScrollbar) {
	mHasScrollbar = hasScrollbar;
	invalidate();
    }

    public boolean getHasScrollbar() {
	return mHasScrollbar;
    }

    public void setAutoResize(boolean autoResize) {
	mAutoResize = autoResize;
    }

    public void setWantQuoteHack(boolean want) {
	mWantQuoteHack = want;
    }

    /* ---- colours and painting ---- */

    public Style getStyle() {
	return mStyle;
    }

    /** Changes one colour of this view's style (the style is copied first). */
    public void setStyleColor(int which, int color) {
	if (mStyle.mShared) {
	    mStyle = new Style(mStyle);
	}
	mStyle.mColors[which] = color;
	invalidate();
    }

    public void setStyleFrameColor(int color) {
	setStyleColor(Style.kFrame, color);
    }

    public void setBackgroundColor(int color) {
	mBackgroundColor = color;
	invalidate();
    }

    /** The colour set for the view, else its parent's, else the style's background. */
    public int getBackgroundColor() {
	if (mBackgroundColor != -1) {
	    return mBackgroundColor;
	}
	return mParent != null ? mParent.getBackgroundColor() : mStyle.getBackgroundColor(true);
    }

    /** Fills the view with its background colour. */
    public void clear(Pen p) {
	p.setColor(getBackgroundColor());
	p.fillRect(-mOriginX, -mOriginY, mWidth - mOriginX, mHeight - mOriginY);
    }

    /** Clears the whole view when it is next painted. */
    public void clear() {
	invalidate();
    }

    /** Paints the view: its background, then its children; p's origin is the view's top left plus its origin. */
    public void paint(Pen p) {
	clear(p);
	paintChildren(p);
    }

    /** Paints the visible children in order, each clipped to its frame (p is moved by this view's origin). */
    public void paintChildren(Pen p) {
	int n = childCount();
	for (int i = 0; i < n; i++) {
	    View c = getChildAt(i);
	    if (c != null && c.mVisible && c.mWidth > 0 && c.mHeight > 0) {
		paintChild(p, c);
	    }
	}
    }

    void paintChild(Pen p, View c) {
	p.push();
	try {
	    int x = c.mLeft, y = c.mTop;
	    p.setClip(x, y, x + c.mWidth, y + c.mHeight);
	    if (!p.isClipEmpty()) {
		p.offset(x + c.mOriginX, y + c.mOriginY);
		c.paint(p);
	    }
	} finally {
	    p.pop();
	}
    }

    /** Marks the view for repainting; the screen is repainted after the current event. */
    public void invalidate() {
	WindowManager.invalidate();
    }
}
