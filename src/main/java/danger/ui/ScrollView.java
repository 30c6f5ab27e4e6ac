package danger.ui;

import danger.app.Event;

/**
 * A container taller inside than it shows: its children scroll vertically (the origin is minus
 * the offset scrolled), with a scroll bar at the right. The wheel moves the focus among the
 * children while the next one is in sight, and otherwise scrolls; the focused view is kept in
 * sight, and the page keys scroll by a page.
 */
public class ScrollView extends Container {
    static final int kScrollbarWidth = 5;

    int mScrollDelta = 20;

    public ScrollView() {
    }

    public ScrollView(int left, int top, int width, int height) {
	super(left, top, width, height);
    }

    /* ---- origin ---- */

    public void setOrigin(int h, int v) {
	if (h != mOriginX || v != mOriginY) {
	    mOriginX = h;
	    mOriginY = v;
	    invalidate();
	}
    }

    public Point getOrigin() {
	return new Point(mOriginX, mOriginY);
    }

    /** How far one wheel step scrolls where there is no view to move the focus to. */
    public void setScrollDelta(int delta) {
	mScrollDelta = Math.max(1, delta);
    }

    /** Width left for the children beside the scroll bar. */
    public int getContentWidth() {
	return mWidth - kScrollbarWidth - 1;
    }

    /** The bottom of the lowest child. */
    int contentHeight() {
	int b = 0;
	for (int i = 0; i < childCount(); i++) {
	    View c = getChildAt(i);
	    if (c.mVisible) {
		b = Math.max(b, c.mTop + c.mHeight);
	    }
	}
	return b;
    }

    /** Scrolls back up where the content ends above the bottom of the view. */
    public void calcBottom() {
	int min = Math.min(0, mHeight - contentHeight());
	if (mOriginY < min) {
	    setOrigin(mOriginX, min);
	}
    }

    /** Scrolls down by dy (up when negative) as far as the content goes; false when it did not move. */
    boolean scrollBy(int dy) {
	int min = Math.min(0, mHeight - contentHeight());
	int v = Math.max(min, Math.min(0, mOriginY - dy));
	if (v == mOriginY) {
	    return false;
	}
	setOrigin(mOriginX, v);
	return true;
    }

    public void pageUp() {
	offsetOriginAndSelect(-Math.max(mScrollDelta, mHeight - mScrollDelta));
    }

    public void pageDown() {
	offsetOriginAndSelect(Math.max(mScrollDelta, mHeight - mScrollDelta));
    }

    /** Scrolls by dy and, when the focused view went out of sight, focuses the first one in sight. */
    public void offsetOriginAndSelect(int dy) {
	scrollBy(dy);
	View f = mFocusedChild != null && mFocusedChild.mParent == this ? mFocusedChild : null;
	if (f == null || !inSight(f)) {
	    for (int i = 0; i < childCount(); i++) {
		View c = getChildAt(i);
		if (c.isFocusable() && inSight(c)) {
		    setFocusedChild(c);
		    break;
		}
	    }
	}
    }

    /** True when some of child shows. */
    boolean inSight(View child) {
	int top = child.mTop + mOriginY;
	return top < mHeight && top + child.mHeight > 0;
    }

    /* ---- children and focus ---- */

    public View getFirstChild() {
	return getChildAt(0);
    }

    /** Adds child at index among the children (at the end when past it). */
    public void addChildAt(View child, int index) {
	addChild(child);
	mChildren.removeElement(child);
	mChildren.insertElementAt(child, Math.max(0, Math.min(index, mChildren.size())));
    }

    /** Focuses child; with keepInSight, scrolls it into sight. */
    public void setFocusedChild(View child, boolean keepInSight) {
	setFocusedChild(child);
	if (keepInSight && child != null) {
	    child.keepVisible();
	}
    }

    /**
     * Moves the children below child (all of them for null) by delta after child's height changed
     * by delta. The scroll view keeps its size: its content scrolls.
     */
    public void reflowChildren(View child, int delta) {
	if (delta == 0) {
	    return;
	}
	int edge = child == null ? 0 : child.mTop + child.mHeight - delta;
	for (int i = 0; i < childCount(); i++) {
	    View c = getChildAt(i);
	    if (c != child && c.mTop >= edge) {
		c.setPosition(c.mLeft, c.mTop + delta);
	    }
	}
	calcBottom();
    }

    public void advanceFocus() {
	advanceFocus(true);
    }

    public void reverseFocus() {
	advanceFocus(false);
    }

    /** Moves the focus to the next view when it is within delta of sight, else scrolls down by delta. */
    public void advanceFocusOrScroll(int delta) {
	focusOrScroll(true, delta);
    }

    public void reverseFocusOrScroll(int delta) {
	focusOrScroll(false, delta);
    }

    boolean focusOrScroll(boolean forward, int delta) {
	View from = mFocusedChild != null && mFocusedChild.mParent == this ? mFocusedChild : null;
	View next = from == null ? firstFocusable(forward) : nextFocusable(from, forward);
	if (next != null) {
	    int top = next.mTop + mOriginY;
	    boolean near = forward ? top < mHeight + delta : top + next.mHeight > -delta;
	    if (near || !scrollBy(forward ? delta : -delta)) {
		setFocusedChild(next);
		next.keepVisible();
	    }
	    return true;
	}
	return scrollBy(forward ? delta : -delta);
    }

    /** Scrolls so that rect (in this view's coordinates, origin applied) is in sight. */
    public boolean keepRectInView(View view, Rect rect) {
	int dy = 0;
	if (rect.bottom > mHeight) {
	    dy = rect.bottom - mHeight;
	}
	if (rect.top - dy < 0) {
	    dy = rect.top;
	}
	int before = mOriginY;
	if (dy != 0) {
	    scrollBy(dy);
	}
	Rect r = new Rect(rect);
	r.translate(0, mOriginY - before);
	return super.keepRectInView(view, r) || mOriginY != before;
    }

    /* ---- events ---- */

    public boolean eventWidgetDown(int widget, Event e) {
	switch (widget) {
	case -1:
	case -8:
	    return focusOrScroll(true, mScrollDelta);
	case -6:
	    return focusOrScroll(false, mScrollDelta);
	case -12:
	    pageDown();
	    return true;
	case -11:
	    pageUp();
	    return true;
	}
	return super.eventWidgetDown(widget, e);
    }

    public boolean eventWidgetUp(int widget, Event e) {
	if (widget == -1) {
	    return focusOrScroll(false, mScrollDelta);
	}
	return super.eventWidgetUp(widget, e);
    }

    /* ---- painting ---- */

    public void paint(Pen p) {
	clear(p);
	paintChildren(p);
	int content = contentHeight();
	if (content > mHeight && mHeight > 0) {
	    // the bar stays where the view shows: the pen is moved by the origin
	    p.offset(-mOriginX, -mOriginY);
	    int x = mWidth - kScrollbarWidth;
	    p.setColor(getBackgroundColor());
	    p.fillRect(x, 0, mWidth, mHeight);
	    p.setColor(mStyle.getFrameColor(true));
	    p.drawRect(x, 0, mWidth, mHeight);
	    int track = mHeight - 2;
	    int top = (int) ((long) track * -mOriginY / content);
	    int size = Math.max(3, (int) ((long) track * mHeight / content));
	    top = 1 + Math.min(top, track - size);
	    p.fillRect(x + 1, top, mWidth - 1, top + size);
	}
    }
}
