/*
 * Drives Contacts' trash through the simulator with ContactsSim's helpers. Each test makes its own
 * contacts through the UI, selects them with the wheel and discards them with the backspace key.
 * It then checks the application's mContacts and mTrash vectors and, where it matters, the records
 * in the "Contacts:Base" data store. Tests that leave contacts in the trash empty it at their end,
 * because discardRetrieveAndEmpty expects emptying to remove exactly one stored record.
 */
package apps.contacts;

import static org.junit.Assert.*;

import danger.Sim;
import danger.app.DataStore;
import danger.app.Event;
import danger.ui.Button;
import danger.ui.StandardAlertWindow;

import org.junit.Test;

/**
 * Contacts' trash: Delete discards the selected contact, Retrieve brings it back, Empty Trash asks
 * first (alert 113) and removes the trashed contacts from the data store; at the contact limit a
 * new contact is refused with alert 114, whose Empty Trash button empties the trash and goes on.
 */
public class ContactsTrashTest {

    @Test
    public void discardRetrieveAndEmpty() {
	Contacts c = ContactsSim.front();
	ContactBrowser b = Contacts.mBrowseWindow;
	ContactCacheItem item = ContactsSim.makeContact("Kurt", "Goedel", "5550110");
	ContactsSim.select(item);
	Sim.key('\b');
	// Backspace on the selected row moves the contact from mContacts to mTrash; both membership
	// checks confirm the move rather than a copy.
	Sim.waitFor("discarded", () -> c.mTrash.contains(item) && !c.mContacts.contains(item));

	// Event 11 with data -1 switches the browser to the trash, seen as mCategory -1; the same
	// event with -2 later returns to all contacts.
	c.sendEvent(new Event(c, 11, 0, -1, null));
	Sim.waitFor("the trash shown", () -> b.mCategory == -1);
	ContactsSim.select(item);
	c.sendEvent(new Event(c, 12));
	Sim.waitFor("retrieved", () -> c.mContacts.contains(item) && !c.mTrash.contains(item));
	// Retrieval must also rewrite the stored record, so the record is read back from the data
	// store and its trash flag checked.
	Sim.waitFor("stored as not trashed", () -> !ContactsSim.stored(item).InTrash());

	c.sendEvent(new Event(c, 11, 0, -2, null));
	ContactsSim.select(item);
	Sim.key('\b');
	Sim.waitFor("discarded again", () -> c.mTrash.contains(item));
	// Taken just before emptying: with only this contact in the trash, emptying must drop the
	// count by exactly one.
	int records = DataStore.findDataStore("Contacts:Base").getRecordCount();
	c.sendEvent(new Event(c, 13));
	ContactsSim.waitTop(StandardAlertWindow.class);
	Sim.widget(-2);
	Sim.waitFor("emptied", () -> c.mTrash.isEmpty());
	assertEquals(records - 1, DataStore.findDataStore("Contacts:Base").getRecordCount());
    }

    @Test
    public void discardingNearTheEndRedrawsTheShorterList() {
	Contacts c = ContactsSim.front();
	ContactBrowser b = Contacts.mBrowseWindow;
	ContactsSim.makeContact("Anna", "Zeta", null);
	ContactsSim.makeContact("Bert", "Zeta", null);
	ContactCacheItem last = ContactsSim.makeContact("Carl", "Zeta", null);
	ContactsSim.select(last);
	// The selected row must be neither of the first two nor of the last two visible lines; with 10
	// display lines that allows slots 2 to 7.
	assertTrue("a slot inside the window", b.mSelectedSlot > 1 && b.mSelectedSlot < b.mNumDisplayLines - 2);
	Sim.key('\b');
	Sim.waitFor("discarded", () -> c.mTrash.contains(last));
	// After the last of the three Zeta contacts goes, the list must be drawn to its end, so
	// mLastVisibleEntry equals the shorter list's size.
	Sim.waitFor("the list shown to its end", () -> b.mDisplayList.size() == b.mLastVisibleEntry);
	// the trash left empty for the other tests
	c.sendEvent(new Event(c, 13));
	ContactsSim.waitTop(StandardAlertWindow.class);
	Sim.widget(-2);
	Sim.waitFor("emptied", () -> c.mTrash.isEmpty());
    }

    @Test
    public void trashIsShownInNameOrder() {
	Contacts c = ContactsSim.front();
	ContactBrowser b = Contacts.mBrowseWindow;
	ContactCacheItem last = ContactsSim.makeContact("Yves", "Ytter", null);
	ContactCacheItem first = ContactsSim.makeContact("Abel", "Aarons", null);
	ContactsSim.select(last);
	Sim.key('\b');
	Sim.waitFor("discarded", () -> c.mTrash.contains(last));
	ContactsSim.select(first);
	Sim.key('\b');
	Sim.waitFor("discarded", () -> c.mTrash.contains(first));

	c.sendEvent(new Event(c, 11, 0, -1, null));
	Sim.waitFor("the trash shown", () -> b.mCategory == -1 && b.mDisplayList.contains(first));
	// Worked out while the trash is shown but asserted only after the trash is emptied, so a wrong
	// order still leaves the trash empty for later tests.
	boolean inOrder = b.mDisplayList.indexOf(first) < b.mDisplayList.indexOf(last);

	c.sendEvent(new Event(c, 11, 0, -2, null));
	Sim.waitFor("all shown", () -> b.mCategory == -2);
	// the trash left empty for the other tests
	c.sendEvent(new Event(c, 13));
	ContactsSim.waitTop(StandardAlertWindow.class);
	Sim.widget(-2);
	Sim.waitFor("emptied", () -> c.mTrash.isEmpty());
	assertTrue("Aarons before Ytter", inOrder);
    }

    @Test
    public void limitAlertEmptiesTheTrashAndGoesOn() {
	Contacts c = ContactsSim.front();
	ContactCacheItem item = ContactsSim.makeContact("Old", "Timer", "5550111");
	ContactsSim.select(item);
	Sim.key('\b');
	Sim.waitFor("discarded", () -> c.mTrash.contains(item));

	// fill the device up to its limit
	java.util.Vector fakes = new java.util.Vector();
	// Unstored fake items with index -1 pad mContacts until contacts plus trash reach
	// kLimit_ContactCount; the one trashed contact counts toward the limit.
	while (c.mContacts.size() + c.mTrash.size() < Contacts.kLimit_ContactCount) {
	    ContactRecord r = new ContactRecord();
	    r.mFirstName = "Fill";
	    ContactCacheItem fake = new ContactCacheItem(-1, r);
	    fake.mRecord = r.WriteDataRecord();
	    fakes.addElement(fake);
	    c.mContacts.addElement(fake);
	}

	// Event 1 starts a new contact; at the limit it brings the refusal alert instead of the
	// editor.
	c.sendEvent(new Event(c, 1));
	StandardAlertWindow alert = (StandardAlertWindow) ContactsSim.waitTop(StandardAlertWindow.class);
	// The alert's last child is taken as the Empty Trash button; its title is checked before it is
	// used.
	Button empty = (Button) alert.getChildAt(alert.childCount() - 1);
	assertEquals("the trash can be emptied", "Empty Trash", empty.getTitle());
	// Each down press moves the focus one button; after five presses the wait fails if the button
	// never took the focus.
	for (int i = 0; i < 5 && !empty.isFocused(); i++) {
	    ContactsSim.down(true);
	    Sim.handled();
	}
	Sim.waitFor("Empty Trash focused", () -> empty.isFocused());
	Sim.widget(-2);
	ContactsSim.waitTop(BaseEditWindow.class);
	// The editor having opened shows the new contact went ahead once the trash was emptied.
	assertTrue("the trash emptied", c.mTrash.isEmpty());
	// The fakes leave mContacts before the new contact is finished, so nothing after this test
	// sees them.
	c.mContacts.removeAll(fakes);
	Sim.widget(-3);
	CardWindow card = (CardWindow) ContactsSim.waitTop(CardWindow.class);
	// Event 10 to the card ends it and returns to the list.
	ContactsSim.command(card, 10, 0);
	Sim.waitFor("back in the list", () -> ContactsSim.top() == Contacts.mBrowseWindow);
    }
}
