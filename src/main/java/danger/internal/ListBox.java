package danger.internal;

import danger.app.Event;
import danger.ui.ListView;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Rect;

import java.util.Vector;

/**
 * A list whose lines can be checked: select checks the hilited line (and unchecks the others),
 * or toggles it when the list is multi-select. A box in front of each line shows its mark.
 */
public class ListBox extends ListView {
    boolean mMultiSelect;
    /** The checked lines' indexes, as Integers. */
    Vector mChecked = new Vector();

    public void setMultiSelect(boolean multi) {
	mMultiSelect = multi;
    }

    public void checkItem(int index) {
	if (!mMultiSelect) {
	    mChecked.removeAllElements();
	}
	if (!isItemChecked(index)) {
	    mChecked.addElement(Integer.valueOf(index));
	}
	invalidate();
    }

    public boolean isItemChecked(int index) {
	return mChecked.contains(Integer.valueOf(index));
    }

    public void removeAllItems() {
	mChecked.removeAllElements();
	super.removeAllItems();
    }

    /** Checks (or, multi-select, toggles) the hilited line. */
    boolean select() {
	if (mValue < 0 || mValue >= itemCount()) {
	    return false;
	}
	if (mMultiSelect && isItemChecked(mValue)) {
	    mChecked.removeElement(Integer.valueOf(mValue));
	    invalidate();
	} else {
	    checkItem(mValue);
	}
	return true;
    }

    public boolean eventWidgetUp(int widget, Event e) {
	return widget == -2 ? select() : super.eventWidgetUp(widget, e);
    }

    public boolean eventKeyDown(char c, Event e) {
	return c == '\n' || c == '\r' ? select() : super.eventKeyDown(c, e);
    }

    public void drawListItem(Pen p, MenuItem item, Rect r, boolean hilited) {
	int size = java.lang.Math.max(4, r.getHeight() - 6);
	int top = r.top + (r.getHeight() - size) / 2;
	p.drawRect(r.left + 1, top, r.left + 1 + size, top + size);
	int index = getItemIndex(item);
	if (isItemChecked(index)) {
	    p.fillRect(r.left + 3, top + 2, r.left + size - 1, top + size - 2);
	}
	super.drawListItem(p, item, new Rect(r.left + size + 2, r.top, r.right, r.bottom), hilited);
    }

    int getItemIndex(MenuItem item) {
	for (int i = 0; i < itemCount(); i++) {
	    if (getItem(i) == item) {
		return i;
	    }
	}
	return -1;
    }
}
