package apps.contacts;

import danger.Sim;
import danger.app.DataStore;
import danger.app.Event;
import danger.ui.Screen;
import danger.ui.Window;
import danger.ui.WindowManager;

/** Test helper: boots the simulator, brings Contacts to the front as the launcher does, and drives it. */
class ContactsSim {

    static Contacts front() {
	Sim.boot();
	Sim.waitFor("Contacts started", () -> Contacts.mMe != null && Contacts.mBrowseWindow != null);
	Contacts c = Contacts.mMe;
	Sim.bringToFront("apps.contacts", () -> inFront(c));
	return c;
    }

    static boolean inFront(Contacts c) {
	pause(250);
	return Screen.getFrontApplication() == c && top() == Contacts.mBrowseWindow;
    }

    static void pause(int ms) {
	try {
	    Thread.sleep(ms);
	} catch (InterruptedException e) {
	    throw new AssertionError(e);
	}
    }

    /** The window Contacts shows in front. */
    static Window top() {
	return WindowManager.getFrontWindow(Contacts.mMe);
    }

    /** Waits for the front window to be of a class, and returns it. */
    static Window waitTop(Class cls) {
	Sim.waitFor(cls.getName() + " in front", () -> cls.isInstance(top()));
	return top();
    }

    /** The d-pad down (or, with false, up) arrow: moves the focus in a window. */
    static void down(boolean down) {
	Sim.send(-11, down ? -8 : -6, 0);
	Sim.send(-10, down ? -8 : -6, 0);
    }

    /** Sends an event the way a menu item or button of the window sends it, and lets it run. */
    static void command(Window w, int type, int data) {
	w.sendEvent(new Event(w, type, 0, data, null));
    }

    /** New Contact from the browser's menu: the name typed into the identity editor, then its back. */
    static CardWindow newCard(String first, String last) {
	Sim.shortcut('n');
	waitTop(BaseEditWindow.class);
	Sim.type(first);
	down(true);
	down(true);
	Sim.type(last);
	Sim.widget(-3);
	return (CardWindow) waitTop(CardWindow.class);
    }

    /** Adds an item to the card with its Add button; the value is typed and the editor's back keeps it. */
    static void addItem(CardWindow card, int listIndex, String value) {
	command(card, 60, listIndex);
	waitTop(ItemEditWindow.class);
	Sim.type(value);
	Sim.widget(-3);
	waitTop(CardWindow.class);
    }

    /** Closes the card with back, which saves it, and waits for the list. */
    static void closeCard() {
	Sim.widget(-3);
	Sim.waitFor("back in the list", () -> top() == Contacts.mBrowseWindow);
    }

    /** A new contact with a phone number, saved. */
    static ContactCacheItem makeContact(String first, String last, String phone) {
	CardWindow card = newCard(first, last);
	if (phone != null) {
	    addItem(card, 0, phone);
	}
	closeCard();
	return find(first, last);
    }

    /** The active contact of that name, or null. */
    static ContactCacheItem find(String first, String last) {
	String name = last.length() > 0 ? last + ", " + first : first;
	java.util.Vector v = Contacts.mMe.mContacts;
	for (int i = 0; i < v.size(); i++) {
	    ContactCacheItem item = (ContactCacheItem) v.elementAt(i);
	    if (name.equals(item.mDisplayLastString)) {
		return item;
	    }
	}
	return null;
    }

    /** The record of the item as it is stored in the Contacts data store. */
    static ContactRecord stored(ContactCacheItem item) {
	DataStore ds = DataStore.findDataStore("Contacts:Base");
	ContactRecord r = new ContactRecord();
	r.ReadDataRecord(ds.getRecordData(item.mIndex));
	return r;
    }

    /** Moves the list's selection to the item with the wheel. */
    static void select(ContactCacheItem item) {
	ContactBrowser b = Contacts.mBrowseWindow;
	for (int i = 0; i < 40 && b.currentSelection() != item; i++) {
	    int at = b.mDisplayList.indexOf(item), now = b.mCurrentSelection;
	    Sim.send(at > now ? -11 : -10, -1, 0);
	    Sim.handled();
	}
	Sim.waitFor("selected", () -> b.currentSelection() == item);
    }
}
