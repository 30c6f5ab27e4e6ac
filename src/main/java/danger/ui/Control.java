package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.internal.Date;

import java.util.Vector;

/**
 * The base of the views the user works (buttons, boxes, sliders, text, menus, lists): a value with
 * its range, a list of items for the controls that have them, and the event the control sends when
 * it is used or its value is changed by the user. An event without a listener goes to the window,
 * then the application.
 */
public abstract class Control extends View {
    /** The control's value: on/off, position, or the index of the chosen item. */
    public int mValue;
    int mMinValue;
    int mMaxValue = 100;
    /** The items of a menu or a list, MenuItems in order. */
    Vector mItems = new Vector();
    boolean mHasFrame = true;
    /** The date of a date or time control, and the earliest it may be set to (or null). */
    Date mDate;
    Date mMinDate;

    public Control() {
	setAcceptFocus(true);
    }

    /** Reads the event (event=, data=), the value and its range (value=, min=, max=). */
    void decode(ResourceDatabase db, ResourceDatabase.Node n) {
	super.decode(db, n);
	if (n.attr("min") != null) {
	    mMinValue = n.intAttr("min", 0);
	}
	if (n.attr("max") != null) {
	    mMaxValue = n.intAttr("max", 0);
	}
	if (n.attr("value") != null) {
	    setValue(n.intAttr("value", 0));
	}
	if (n.attr("event") != null) {
	    mEvent = new Event((Listener) null, n.intAttr("event", 0), 0, n.intAttr("data", 0), null);
	}
    }

    /* ---- value ---- */

    public int getValue() {
	return mValue;
    }

    public void setValue(int value) {
	if (value != mValue) {
	    mValue = value;
	    invalidate();
	}
    }

    public void setMinValue(int min) {
	mMinValue = min;
	invalidate();
    }

    public void setMaxValue(int max) {
	mMaxValue = max;
	invalidate();
    }

    /** The smallest value (a number editor's minimum). */
    public void min(int min) {
	setMinValue(min);
	if (mValue < min) {
	    setValue(min);
	}
    }

    /** Sets the date a date or time control shows (a copy is kept). */
    public void setDate(Date date) {
	mDate = date == null ? null : new Date(date);
	if (mDate != null && mMinDate != null && mDate.compareTo(mMinDate) < 0) {
	    mDate.set(mMinDate);
	}
	invalidate();
    }

    /** The earliest date the control may be set to; a later date is moved up to it. */
    public void min(Date date) {
	mMinDate = date == null ? null : new Date(date);
	if (mDate != null && mMinDate != null && mDate.compareTo(mMinDate) < 0) {
	    mDate.set(mMinDate);
	    invalidate();
	}
    }

    /* ---- event ---- */

    /** The event the control sends: to listener, of the type, with what, data and the argument. */
    public void setEvent(View listener, int type, int what, int data, Object argument) {
	mEvent = new Event(listener, type, what, data, argument);
    }

    /** The event the control sends, as it is (its listener, or none for the window). */
    public void setEvent(Event e) {
	mEvent = e;
    }

    /* ---- look ---- */

    /** Whether the control draws its frame. */
    public void setHasFrame(boolean hasFrame) {
	mHasFrame = hasFrame;
	invalidate();
    }

    /** Sets the font the control draws with; the style slot (which) is the same one font here. */
    public void setStyleFont(int which, Font font) {
	setFont(font);
    }

    /* ---- items ---- */

    /** Adds an item that sends an event of the type, with the data and the argument, to listener. */
    public MenuItem addItem(String title, int type, int data, Object argument, Listener listener) {
	return addMenuItem(new MenuItem(title, type, data, argument, listener));
    }

    /** Adds an item whose event goes to listener (a list's form: title, listener, type, data, argument). */
    public void addItem(String title, View listener, int type, int data, Object argument) {
	addMenuItem(new MenuItem(title, type, data, argument, listener));
    }

    /** Adds a MenuItem as it is, or an item with a title (a String) that sends nothing. */
    public MenuItem addItem(Object item) {
	if (item instanceof MenuItem) {
	    return addMenuItem((MenuItem) item);
	}
	if (item instanceof View) {
	    return super.addItem(item);
	}
	return addMenuItem(new MenuItem(item == null ? null : item.toString()));
    }

    /** Appends item; the controls with items override it to keep their state. */
    MenuItem addMenuItem(MenuItem item) {
	mItems.addElement(item);
	invalidate();
	return item;
    }

    public MenuItem getItem(int index) {
	return index >= 0 && index < mItems.size() ? (MenuItem) mItems.elementAt(index) : null;
    }

    public int itemCount() {
	return mItems.size();
    }

    /** The title of the item at index, or null. */
    public String getItemText(int index) {
	MenuItem item = getItem(index);
	return item == null ? null : item.mTitle;
    }

    /** Removes the item at index. */
    public void removeItem(int index) {
	if (index >= 0 && index < mItems.size()) {
	    mItems.removeElementAt(index);
	    itemsChanged();
	}
    }

    public void removeAllItems() {
	mItems.removeAllElements();
	itemsChanged();
    }

    /** Called after items were removed, to keep the value and the hilite in range. */
    void itemsChanged() {
	invalidate();
    }

    /* ---- drawing ---- */

    /** The font the control draws with. */
    Font font() {
	return getViewFont();
    }

    /** Draws the frame around r (when the control has one), doubled when focused. */
    void drawFrame(Pen p, Rect r, boolean focused) {
	if (!mHasFrame) {
	    return;
	}
	p.setColor(mStyle.getFrameColor(isEnabled()));
	p.drawRect(r.left, r.top, r.right, r.bottom);
	if (focused) {
	    p.drawRect(r.left + 1, r.top + 1, r.right - 1, r.bottom - 1);
	}
    }

    /** Draws text with its baseline centred in a box top..bottom high. */
    static void drawTextCentredV(Pen p, Font f, int x, int top, int bottom, String text) {
	if (text == null) {
	    return;
	}
	p.setFont(f);
	p.drawText(x, baseline(f, top, bottom), text);
    }

    /** The baseline that centres a line of f between top and bottom. */
    static int baseline(Font f, int top, int bottom) {
	return top + (bottom - top + f.getAscent() - f.getDescent()) / 2;
    }

    /** A triangle pointing down, w wide, top edge at x, y (drawn in rows: polygons ignore the origin). */
    static void arrowDown(Pen p, int x, int y, int w) {
	for (int r = 0; r <= w / 2; r++) {
	    p.fillRect(x + r, y + r, x + w - r, y + r + 1);
	}
    }

    /** A triangle pointing up, w wide, with its tip at the middle of x..x+w and y. */
    static void arrowUp(Pen p, int x, int y, int w) {
	for (int r = 0; r <= w / 2; r++) {
	    p.fillRect(x + w / 2 - r, y + r, x + w / 2 + r + 1, y + r + 1);
	}
    }

    /** A triangle pointing right, h high, with its left edge at x, y. */
    static void arrowRight(Pen p, int x, int y, int h) {
	for (int c = 0; c <= h / 2; c++) {
	    p.fillRect(x + c, y + c, x + c + 1, y + h - c);
	}
    }

    /** text cut to fit width pixels, ending in "..." when it was cut. */
    static String ellipsize(Font f, String text, int width) {
	if (text == null || f.getWidth(text) <= width) {
	    return text;
	}
	int dots = f.getWidth("...");
	int n = text.length();
	while (n > 0 && f.getWidth(text.substring(0, n)) + dots > width) {
	    n--;
	}
	return text.substring(0, n) + "...";
    }
}
