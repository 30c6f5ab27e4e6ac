package apps.contacts;

import static org.junit.Assert.*;

import danger.Sim;
import danger.app.DataStore;
import danger.app.Event;

import org.junit.Test;

/**
 * Contacts' list from the launcher: the wheel and the page keys move the selection, typing finds
 * contacts, the View menu shows a category, and the sort window orders the list by first name;
 * the shown category and the sort are kept in the settings store.
 */
public class ContactsBrowseTest {

    /** Adds contacts the way the SIM import hands them to Contacts. */
    static void add(Contacts c, int n, String last) {
	int count = c.mContacts.size();
	for (int i = 0; i < n; i++) {
	    ContactRecord r = new ContactRecord();
	    r.mFirstName = "P" + (char) ('a' + i / 26) + (char) ('a' + i % 26);
	    r.mLastName = last;
	    c.sendEvent(new Event(c, 2, 0, 0, r));
	}
	Sim.waitFor("added", () -> c.mContacts.size() == count + n);
    }

    /** A byte of the saved settings record, or 1 while it is not there (Contacts empties the store before it writes it). */
    static int setting(int i) {
	DataStore ds = DataStore.findDataStore("Contacts:SettingsV2");
	byte[] data = ds == null ? null : ds.getRecordData(0);
	return data == null ? 1 : data[i];
    }

    @Test
    public void wheelAndPageKeysMoveTheSelection() {
	Contacts c = ContactsSim.front();
	add(c, 30, "Page");
	ContactBrowser b = Contacts.mBrowseWindow;
	int size = b.mDisplayList.size();
	int lines = b.mNumDisplayLines;

	ContactsSim.select((ContactCacheItem) b.mDisplayList.elementAt(0));
	Sim.send(-11, -1, 0);
	Sim.waitFor("the wheel moves down", () -> b.mCurrentSelection == 1);
	Sim.send(-10, -1, 0);
	Sim.waitFor("and up", () -> b.mCurrentSelection == 0);

	// page forward from the top, page back from the end
	Sim.send(-11, -12, 0);
	Sim.waitFor("a page down", () -> b.mCurrentSelection == lines / 2 + lines - 1);
	ContactsSim.select((ContactCacheItem) b.mDisplayList.elementAt(size - 2));
	Sim.send(-10, -11, 0);
	Sim.waitFor("a page up", () -> b.mCurrentSelection != size - 2);
	assertEquals("a page up from the end", size - lines / 2 - (lines - 1), b.mCurrentSelection);
    }

    @Test
    public void typingFindsContacts() {
	Contacts c = ContactsSim.front();
	ContactsSim.makeContact("Ada", "Lovelace", "5550101");
	ContactsSim.makeContact("Alan", "Turing", "5550102");
	ContactBrowser b = Contacts.mBrowseWindow;

	Sim.type("lov");
	Sim.waitFor("the find field open", () -> b.mFindFieldOpen && "lov".equalsIgnoreCase(b.mFindField.getString()));
	Sim.waitFor("only Lovelace", () -> b.mDisplayList.size() == 1);
	assertEquals("Lovelace, Ada", ((ContactCacheItem) b.mDisplayList.elementAt(0)).mDisplayLastString);

	// a phone number is found anywhere in it, and shown
	Sim.key('\b');
	Sim.key('\b');
	Sim.key('\b');
	Sim.type("0102");
	Sim.waitFor("Turing by number", () -> b.mDisplayList.size() == 1
		    && "5550102".equals(((ContactCacheItem) b.mDisplayList.elementAt(0)).mDisplayInfoString));

	Sim.widget(-3);
	Sim.waitFor("back closes the field", () -> !b.mFindFieldOpen && b.mDisplayList.size() == c.mContacts.size());
    }

    @Test
    public void findWithNoMatchShowsAnEmptyList() {
	ContactsSim.front();
	ContactsSim.makeContact("Emmy", "Noether", null);
	ContactBrowser b = Contacts.mBrowseWindow;

	Sim.type("noe");
	Sim.waitFor("only Noether", () -> b.mDisplayList.size() == 1);
	Sim.type("q");
	Sim.waitFor("nothing found", () -> b.mDisplayList.isEmpty());
	Sim.handled();
	assertNull("no row shown", ((ContactView) b.mContactViewList.elementAt(0)).mCacheItem);

	// the wheel and the page key up select nothing in the empty list
	Sim.send(-10, -1, 0);
	Sim.handled();
	assertEquals(-1, b.mCurrentSelection);
	Sim.send(-10, -11, 0);
	Sim.handled();
	assertEquals(-1, b.mCurrentSelection);

	Sim.widget(-3);
	Sim.waitFor("back closes the field", () -> !b.mFindFieldOpen);
    }

    @Test
    public void viewMenuShowsTheTrashAndTheChoiceIsKept() {
	Contacts c = ContactsSim.front();
	ContactBrowser b = Contacts.mBrowseWindow;
	ContactCacheItem item = ContactsSim.makeContact("Trashed", "Person", "5550199");
	ContactsSim.select(item);
	c.sendEvent(new Event(c, 3));
	Sim.waitFor("discarded", () -> c.mTrash.contains(item));

	c.sendEvent(new Event(c, 11, 0, -1, null));
	Sim.waitFor("the trash shown", () -> b.mCategory == -1 && b.mDisplayList.contains(item)
		    && b.mDisplayList.size() == c.mTrash.size());
	assertEquals("Trash", b.mCategoryLabel.getText());
	Sim.waitFor("the choice kept", () -> setting(2) == -1);

	c.sendEvent(new Event(c, 11, 0, -2, null));
	Sim.waitFor("all shown", () -> b.mCategory == -2 && b.mDisplayList.size() == c.mContacts.size());
    }

    @Test
    public void sortWindowSortsByFirstName() {
	Contacts c = ContactsSim.front();
	ContactsSim.makeContact("Zed", "Adams", null);
	ContactsSim.makeContact("Abe", "Zimmer", null);
	c.sendEvent(new Event(c, 16));
	SortWindow w = (SortWindow) ContactsSim.waitTop(SortWindow.class);
	// the "sort by" popup has the focus: open it, go up to First Name, pick it; back is Done
	Sim.widget(-2);
	Sim.send(-10, -1, 0);
	Sim.widget(-2);
	Sim.waitFor("First Name chosen", () -> w.mSortByPopup.getValue() == 0);
	Sim.widget(-3);
	Sim.waitFor("sorted by first name", () -> c.mSortType == 0 && c.mComparator instanceof FirstNameComparator);
	ContactBrowser b = Contacts.mBrowseWindow;
	Sim.waitFor("Abe before Zed", () -> b.mDisplayList.indexOf(ContactsSim.find("Abe", "Zimmer"))
		    < b.mDisplayList.indexOf(ContactsSim.find("Zed", "Adams")));
	Sim.waitFor("the sort kept", () -> setting(0) == 0);
    }
}
