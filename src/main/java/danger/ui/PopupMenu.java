package danger.ui;

import danger.app.ResourceDatabase;

/**
 * A menu shown as a box in a window: closed, it shows the chosen item (its value is that item's
 * index); select or Enter opens the list over the box with the chosen item hilited, and picking an
 * item makes it the chosen one and sends the item's event, or, when the item has none, the popup's
 * own event. onEnter and onExit are called as the list opens and closes.
 */
public class PopupMenu extends Menu {

    public PopupMenu(String title) {
	super(title);
	Font f = font();
	// As wide as its title and the arrow; the callers widen it for the items' titles.
	setSize(f.getWidth(title == null ? "" : title) + 20, f.getAscent() + f.getDescent() + 4);
    }

    /** A popup for a resource; its title comes from text= and its items from menu= (a menu resource). */
    public PopupMenu() {
	this(null);
    }

    void decode(ResourceDatabase db, ResourceDatabase.Node n) {
	super.decode(db, n);
	if (n.attr("text") != null) {
	    setTitle(n.attr("text"));
	} else if (n.attr("title") != null) {
	    setTitle(n.attr("title"));
	}
	if (n.intAttr("menu", 0) != 0) {
	    addFromResource(db, n.intAttr("menu", 0), null);
	}
    }

    /* ---- value ---- */

    /** The resource id of the chosen item, or -1. */
    public int getValueAsItemID() {
	MenuItem item = getItem(mValue);
	return item == null ? -1 : item.mId;
    }

    /** Chooses the item with the resource id (the value is unchanged when there is none). */
    public void setValueWithItemID(int id) {
	for (int i = 0; i < mItems.size(); i++) {
	    MenuItem item = (MenuItem) mItems.elementAt(i);
	    if (item.mId == id && !item.mDivider) {
		setValue(i);
		return;
	    }
	}
    }

    /** Chooses the enabled item whose shortcut is c and sends its event; false when none has it. */
    public boolean matchAndDispatchShortcut(char c) {
	for (int i = 0; i < mItems.size(); i++) {
	    MenuItem item = (MenuItem) mItems.elementAt(i);
	    if (selectable(item) && item.matchesShortcut(c)) {
		choose(i);
		sendItemEvent(item, this);
		return true;
	    }
	}
	return false;
    }

    /* ---- opening ---- */

    /** Called as the list opens, before it takes the value as its hilite. */
    protected void onEnter() {
    }

    /** Called when the list has closed. */
    protected void onExit() {
    }

    void open(boolean reset) {
	if (mItems.isEmpty() || isOpen()) {
	    return;
	}
	onEnter();
	mHilite = selectable(getItem(mValue)) ? mValue : defaultHilite();
	mFirst = 0;
	super.open(false);
    }

    void close() {
	boolean wasOpen = isOpen();
	super.close();
	if (wasOpen) {
	    onExit();
	}
    }

    void choose(int index) {
	super.choose(index);
	setValue(index);
    }

    /** The item's own event, else the popup's event. */
    void sendItemEvent(MenuItem item, Menu root) {
	if (item.mEvent != null && (item.mEvent.type != 0 || item.mEvent.getListener() != null)) {
	    super.sendItemEvent(item, root);
	} else {
	    sendViewEvent();
	}
    }

    /** The list opens over the box, the chosen item on the box where the screen allows. */
    Rect listRect() {
	int w = Math.max(measureWidth(), mWidth);
	int h = measureHeight();
	Rect r = toScreen(getBounds());
	int x = r.left;
	int y = r.top - 1 - kMargin - titleHeight() - rowsHeight(0, Math.max(0, mHilite));
	x = Math.max(0, Math.min(x, Screen.getWidth() - w));
	y = Math.max(Screen.getTitleBarHeight(), Math.min(y, Screen.getHeight() - h));
	return new Rect(x, y, x + w, y + h);
    }

    void layoutPopup() {
	Rect r = listRect();
	mPopup.setPosition(r.left, r.top);
	mPopup.setSize(r.getWidth(), r.getHeight());
	scrollToHilite();
	mPopup.invalidate();
    }

    int listHeight() {
	return (mPopup != null ? mPopup.mHeight : measureHeight()) - 2 - 2 * kMargin - titleHeight();
    }

    /* ---- events ---- */

    public boolean eventWidgetUp(int widget, danger.app.Event e) {
	if (widget == -2 && isEnabled()) {
	    open(false);
	    return true;
	}
	return super.eventWidgetUp(widget, e);
    }

    public boolean eventKeyDown(char c, danger.app.Event e) {
	if ((c == '\n' || c == '\r') && isEnabled()) {
	    open(false);
	    return true;
	}
	return super.eventKeyDown(c, e);
    }

    /* ---- painting ---- */

    public void paint(Pen p) {
	drawClosedMenu(p);
    }

    /** Draws the closed popup: a box with the chosen item's title (the popup's title when none is chosen). */
    public void drawClosedMenu(Pen p) {
	boolean focused = isFocused();
	Rect r = getBounds();
	p.setColor(focused ? mStyle.getBackgroundColor(true, true) : getBackgroundColor());
	p.fillRect(r.left, r.top, r.right, r.bottom);
	drawFrame(p, r, false);
	String text = getItemText(mValue);
	if (text == null) {
	    text = getTitle();
	}
	Font f = font();
	int arrow = mWidth - 4 - kArrowWidth;
	p.setColor(mStyle.getLabelColor(isEnabled(), focused));
	drawTextCentredV(p, f, 4, 0, mHeight, ellipsize(f, text, arrow - 6));
	arrowDown(p, arrow, mHeight / 2 - 2, kArrowWidth);
    }
}
