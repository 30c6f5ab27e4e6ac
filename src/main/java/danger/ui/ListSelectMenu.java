package danger.ui;

import danger.app.Event;

import java.util.Vector;

/**
 * The list of completions a TypeAheadTextField shows below itself. The field's finder fills it
 * through updateMenuContents, and it is open while it has items. Picking an item sends the
 * item's event to the item's listener; an item without a listener or event puts its title (and
 * its user data) into the field. A character typed while the list is open goes on into the field.
 */
public class ListSelectMenu extends Menu {
    EditText mField;

    public ListSelectMenu(EditText field) {
	super(null);
	mField = field;
    }

    /**
     * Makes the items the completions: a Vector of MenuItems, a MenuItem[] or null (none). The
     * list opens below the field when there are some and closes when there are none.
     */
    public void updateMenuContents(Object contents) {
	removeAllItems();
	if (contents instanceof Vector) {
	    Vector v = (Vector) contents;
	    for (int i = 0; i < v.size(); i++) {
		addItem(v.elementAt(i));
	    }
	} else if (contents instanceof MenuItem[]) {
	    MenuItem[] a = (MenuItem[]) contents;
	    for (int i = 0; i < a.length; i++) {
		addItem(a[i]);
	    }
	}
	Window w = mField.getWindow();
	if (itemCount() == 0 || w == null || !w.isVisible()) {
	    close();
	    return;
	}
	setWindow(w);
	Rect r = mField.toScreen(mField.getBounds());
	setPosition(r.left, r.bottom);
	open(true);
    }

    void menuInput(Event e) {
	if ((e.type == -9 || e.type == -49) && e.what != '\n' && e.what != '\r' && (e.modifiers & 0x10) == 0) {
	    close();
	    mField.receiveEvent(e);
	    return;
	}
	super.menuInput(e);
    }

    void sendItemEvent(MenuItem item, Menu root) {
	Event e = item.mEvent;
	if (e != null && e.getListener() != null) {
	    new Event(e).sendToTarget();
	} else if (e != null && e.type != 0) {
	    super.sendItemEvent(item, root);
	} else {
	    String t = item.mTitle == null ? "" : item.mTitle;
	    mField.setText(t);
	    mField.setInsertionPoint(t.length());
	    if (mField instanceof TypeAheadTextField) {
		((TypeAheadTextField) mField).setUserData(item.getUserData());
	    }
	}
    }
}
