package danger.ui;

import danger.app.Event;
import danger.app.ResourceDatabase;

/**
 * A scrolling list of items, one per line, with one hilited (the value, -1 when empty). The wheel
 * and the d-pad move the hilite (at either end the focus moves on); select or Enter sends the
 * hilited item's event (to its listener, or to the window and then the application), or the
 * list's own event for an item without one. Subclasses draw the lines with drawListItem.
 */
public class ListView extends Control {
    public Font mFont;
    public int mTopMargin = 2;
    public int mBottomMargin = 2;
    public int mLeftMargin = 2;
    /** The first line shown. */
    int mFirst;
    /** Whether the height follows the number of items (autoResize). */
    boolean mFitItems;
    boolean mInsertSorted;

    public ListView() {
	mValue = -1;
	setHasBorder(true);
	mFont = getViewFont();
	mLineHeight = mFont.getAscent() + mFont.getDescent() + 2;
	setSize(100, 3 * mLineHeight + mTopMargin + mBottomMargin);
    }

    void decode(ResourceDatabase db, ResourceDatabase.Node n) {
	super.decode(db, n);
	if (n.attr("border") != null) {
	    setHasBorder(!"false".equals(n.attr("border")));
	}
    }

    public void setFont(Object font) {
	super.setFont(font);
	mFont = getViewFont();
	mLineHeight = mFont.getAscent() + mFont.getDescent() + 2;
	recalcDisplayArea();
	fitItems();
    }

    /** Works out the line height and the lines shown after the font changed; subclasses may change both. */
    protected void recalcDisplayArea() {
	mNumDisplayLines = visibleLines();
    }

    public void setLineHeight(int height) {
	mLineHeight = Math.max(1, height);
	fitItems();
	invalidate();
    }

    /* ---- items ---- */

    /** Adds an item that sends an event of the type, with the data and argument, to the window. */
    public void addItem(String title, int type, int data, Object argument) {
	addItem(title, type, data, argument, null);
    }

    /** Replaces the item at index. */
    public void setItem(int index, String title, int type, int data, Object argument) {
	if (index >= 0 && index < mItems.size()) {
	    mItems.setElementAt(new MenuItem(title, type, data, argument, null), index);
	    invalidate();
	}
    }

    MenuItem addMenuItem(MenuItem item) {
	int at = mItems.size();
	if (mInsertSorted) {
	    at = 0;
	    while (at < mItems.size() && compare((MenuItem) mItems.elementAt(at), item) <= 0) {
		at++;
	    }
	}
	mItems.insertElementAt(item, at);
	if (mValue < 0) {
	    mValue = 0;
	} else if (at <= mValue && mItems.size() > 1) {
	    mValue++;
	}
	fitItems();
	invalidate();
	return item;
    }

    static int compare(MenuItem a, MenuItem b) {
	String x = a.mTitle == null ? "" : a.mTitle, y = b.mTitle == null ? "" : b.mTitle;
	return x.compareToIgnoreCase(y);
    }

    void itemsChanged() {
	if (mValue >= mItems.size()) {
	    mValue = mItems.size() - 1;
	}
	if (mValue < 0 && !mItems.isEmpty()) {
	    mValue = 0;
	}
	if (mFirst >= mItems.size()) {
	    mFirst = Math.max(0, mItems.size() - 1);
	}
	fitItems();
	invalidate();
    }

    /** Sorts the items by title, keeping the hilited item hilited. */
    public void sort() {
	MenuItem sel = getSelectedItem();
	for (int i = 1; i < mItems.size(); i++) {
	    MenuItem item = (MenuItem) mItems.elementAt(i);
	    int j = i;
	    while (j > 0 && compare((MenuItem) mItems.elementAt(j - 1), item) > 0) {
		mItems.setElementAt(mItems.elementAt(j - 1), j);
		j--;
	    }
	    mItems.setElementAt(item, j);
	}
	if (sel != null) {
	    mValue = mItems.indexOf(sel);
	}
	scrollToHilite();
	invalidate();
    }

    /** Whether items are added in title order. */
    public void setInsertSorted(boolean sorted) {
	mInsertSorted = sorted;
    }

    public MenuItem getSelectedItem() {
	return getItem(mValue);
    }

    /** Hilites the item at index. */
    public void setSelection(int index) {
	setValue(index);
    }

    public void setValue(int value) {
	super.setValue(Math.max(-1, Math.min(value, mItems.size() - 1)));
	scrollToHilite();
    }

    /* ---- size ---- */

    /** Whether the list's height follows the number of its items. */
    public void autoResize(boolean fit) {
	mFitItems = fit;
	fitItems();
    }

    /** Makes the height hold a whole number of lines. */
    public void snapHeight() {
	int lines = Math.max(1, visibleLines());
	setHeight(lines * mLineHeight + mTopMargin + mBottomMargin);
    }

    void fitItems() {
	if (mFitItems) {
	    int h = Math.max(1, mItems.size()) * mLineHeight + mTopMargin + mBottomMargin;
	    if (h != mHeight) {
		int delta = h - mHeight;
		setSize(mWidth, h);
		if (mParent != null) {
		    mParent.reflowChildren(this, delta);
		}
	    }
	}
    }

    int visibleLines() {
	return Math.max(1, (mHeight - mTopMargin - mBottomMargin) / Math.max(1, mLineHeight));
    }

    void scrollToHilite() {
	if (mValue < 0) {
	    mFirst = 0;
	    return;
	}
	if (mValue < mFirst) {
	    mFirst = mValue;
	} else if (mValue >= mFirst + visibleLines()) {
	    mFirst = mValue - visibleLines() + 1;
	}
    }

    /* ---- hilite ---- */

    /** Moves the hilite step items down; false when it is already on the last. */
    protected boolean advanceHilite(int step) {
	int to = Math.min(mValue + step, mItems.size() - 1);
	if (to <= mValue) {
	    return false;
	}
	setValue(to);
	return true;
    }

    /** Moves the hilite step items up; false when it is already on the first. */
    protected boolean reverseHilite(int step) {
	int to = Math.max(mValue - step, 0);
	if (to >= mValue || mItems.isEmpty()) {
	    return false;
	}
	setValue(to);
	return true;
    }

    /** Sends the hilited item's event (or the list's own for an item without one). */
    boolean activate() {
	MenuItem item = getSelectedItem();
	if (item == null || !item.mEnabled || !isEnabled()) {
	    return false;
	}
	if (item.mEvent != null && (item.mEvent.type != 0 || item.mEvent.getListener() != null)) {
	    sendToWindow(new Event(item.mEvent));
	} else {
	    sendViewEvent();
	}
	return true;
    }

    public boolean eventWidgetDown(int widget, Event e) {
	switch (widget) {
	case -1:
	case -8:
	    return advanceHilite(1);
	case -6:
	    return reverseHilite(1);
	case -12:
	    return advanceHilite(visibleLines());
	case -11:
	    return reverseHilite(visibleLines());
	}
	return super.eventWidgetDown(widget, e);
    }

    public boolean eventWidgetUp(int widget, Event e) {
	switch (widget) {
	case -1:
	    return reverseHilite(1);
	case -2:
	    return activate();
	}
	return super.eventWidgetUp(widget, e);
    }

    public boolean eventKeyDown(char c, Event e) {
	if (c == '\n' || c == '\r') {
	    return activate();
	}
	return super.eventKeyDown(c, e);
    }

    /* ---- painting ---- */

    /** Draws one line: the item's icon and title. */
    public void drawListItem(Pen p, MenuItem item, Rect r, boolean hilited) {
	p.setColor(mStyle.getLabelColor(isEnabled() && item.mEnabled, hilited));
	int x = r.left + 2;
	if (item.mIcon != null) {
	    p.drawBitmap(x, r.top + (r.getHeight() - item.mIcon.getHeight()) / 2, item.mIcon, hilited);
	    x += item.mIcon.getWidth() + 2;
	}
	String t = item.mTitle == null ? "" : ellipsize(mFont, item.mTitle, r.right - x - 1);
	drawTextCentredV(p, mFont, x, r.top, r.bottom, t);
    }

    /** Draws the list's background (r is the whole list) before its lines; by default nothing. */
    protected void drawBackground(Pen p, Rect r) {
    }

    /** Draws one line, in r; by default with drawListItem. */
    protected void drawItem(Pen p, Rect r, MenuItem item, boolean hilited) {
	drawListItem(p, item, r, hilited);
    }

    /** Draws the box that marks the hilited line while the list does not have the focus. */
    public void drawIdleBox(Pen p, Rect r, boolean rounded) {
	p.setColor(mStyle.getFrameColor(isEnabled()));
	if (rounded) {
	    p.drawRoundRect(r, 6, 6);
	} else {
	    p.drawRect(r.left, r.top, r.right, r.bottom);
	}
    }

    public void paint(Pen p) {
	clear(p);
	drawBackground(p, getBounds());
	boolean focused = isFocused();
	if (mHasBorder) {
	    p.setColor(mStyle.getFrameColor(isEnabled()));
	    p.drawRect(0, 0, mWidth, mHeight);
	}
	int lines = visibleLines();
	boolean scroll = mItems.size() > lines;
	int right = mWidth - (mHasBorder ? 1 : 0) - (scroll ? 4 : 0);
	int y = mTopMargin;
	for (int i = mFirst; i < mItems.size() && i < mFirst + lines; i++) {
	    MenuItem item = (MenuItem) mItems.elementAt(i);
	    Rect r = new Rect(mLeftMargin, y, right - 1, y + mLineHeight);
	    boolean hilite = i == mValue && focused;
	    if (hilite) {
		p.setColor(mStyle.getBackgroundColor(true, true));
		p.fillRect(r.left, r.top, r.right, r.bottom);
	    }
	    p.setFont(mFont);
	    p.setColor(mStyle.getLabelColor(isEnabled() && item.mEnabled, hilite));
	    p.push();
	    drawItem(p, r, item, hilite);
	    p.pop();
	    if (i == mValue && !focused) {
		drawIdleBox(p, r, false);
	    }
	    y += mLineHeight;
	}
	if (scroll) {
	    int track = mHeight - mTopMargin - mBottomMargin;
	    int top = mTopMargin + track * mFirst / mItems.size();
	    int h = Math.max(3, track * lines / mItems.size());
	    p.setColor(mStyle.getFrameColor(true));
	    p.fillRect(mWidth - 4, top, mWidth - 2, Math.min(top + h, mHeight - mBottomMargin));
	}
    }
}
