package danger.ui;

import danger.app.Event;

/**
 * A vertical list of views, each a row that takes the focus: the rows are stacked in the order
 * they were added, as wide as the list, and the wheel moves the focus from row to row. Select
 * (or Enter) sends the list's event with the focused row's index as its data; holding select
 * sends it with what -12, asking for the row's actions.
 */
public class ListContainer extends Container {
    int mGap;
    boolean mFitItems;

    /** A list with gap pixels between its rows; with fitItems its height follows its rows. */
    public ListContainer(int gap, boolean fitItems) {
	mGap = gap;
	mFitItems = fitItems;
    }

    /** Adds a row at the bottom. */
    public void addItem(View item) {
	item.setAcceptFocus(true);
	item.setPosition(0, rowsBottom());
	item.setSize(mWidth, item.getHeight());
	addChild(item);
	item.show();
	layoutItems();
    }

    public void removeItem(View item) {
	removeChild(item);
	layoutItems();
    }

    public void removeItem(int index) {
	removeItem(getChildAt(index));
    }

    public void removeAllItems() {
	removeAllChildren();
	layoutItems();
    }

    /** Where the next row goes. */
    int rowsBottom() {
	int n = childCount();
	if (n == 0) {
	    return 0;
	}
	View last = getChildAt(n - 1);
	return last.mTop + last.mHeight + mGap;
    }

    /** Stacks the rows again and fits the height to them. */
    void layoutItems() {
	int y = 0;
	for (int i = 0; i < childCount(); i++) {
	    View c = getChildAt(i);
	    c.setPosition(0, y);
	    y += c.mHeight + mGap;
	}
	if (mFitItems) {
	    int h = childCount() == 0 ? 0 : y - mGap;
	    if (h != mHeight) {
		int delta = h - mHeight;
		setSize(mWidth, h);
		if (mParent != null) {
		    mParent.reflowChildren(this, delta);
		}
	    }
	}
	invalidate();
    }

    /** The focused row, or the whole list. */
    public Rect getInterestingRect(Rect r) {
	View f = mFocusedChild;
	if (f != null && f.mParent == this) {
	    f.getFrame(r);
	    return r;
	}
	return getBounds(r);
    }

    /** Sends the list's event for the focused row; what tells how it was asked for. */
    boolean sendRowEvent(int what) {
	View f = mFocusedChild;
	if (mEvent == null || f == null || f.mParent != this || !isEnabled()) {
	    return false;
	}
	Event e = new Event(mEvent);
	e.what = what;
	e.data = getChildIndex(f);
	sendToWindow(e);
	return true;
    }

    public boolean eventWidgetUp(int widget, Event e) {
	if (widget == -2 && sendRowEvent(-10)) {
	    return true;
	}
	return super.eventWidgetUp(widget, e);
    }

    public boolean eventWidgetHeld(int widget, Event e) {
	if (widget == -2 && sendRowEvent(-12)) {
	    return true;
	}
	return super.eventWidgetHeld(widget, e);
    }

    public boolean eventKeyDown(char c, Event e) {
	if ((c == '\n' || c == '\r') && sendRowEvent(-9)) {
	    return true;
	}
	return super.eventKeyDown(c, e);
    }
}
