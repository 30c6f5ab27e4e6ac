package apps.contacts;

import static org.junit.Assert.*;

import danger.Sim;
import danger.app.DataStore;
import danger.app.Event;
import danger.ui.TextInputAlertWindow;

import org.junit.Test;

/**
 * Contacts' settings and SIM import: a category and a label are made in their editors and kept in
 * their data stores, the label is offered for a phone number; Import SIM Contacts adds the SIM's
 * phone book entries as contacts.
 */
public class ContactsSettingsTest {

    /** New in the editor's menu, the name typed into the alert, and its OK. */
    static void newItem(String name) {
	ContactsSim.waitTop(CategoryEditor.class);
	Sim.shortcut('n');
	ContactsSim.waitTop(TextInputAlertWindow.class);
	Sim.type(name);
	Sim.widget(-2);
	ContactsSim.waitTop(CategoryEditor.class);
    }

    @Test
    public void categoryAndLabelAreMadeAndKept() {
	Contacts c = ContactsSim.front();
	c.sendEvent(new Event(c, 23));
	newItem("Work");
	Sim.waitFor("a category", () -> c.mCategories.size() == 1
		    && "Work".equals(((IDString) c.mCategories.elementAt(0)).mString));
	Sim.widget(-3);
	Sim.waitFor("back in the list", () -> ContactsSim.top() == Contacts.mBrowseWindow);

	c.sendEvent(new Event(c, 19));
	newItem("Home");
	Sim.waitFor("a label", () -> Contacts.mLabels.size() == 1);
	Sim.widget(-3);
	Sim.waitFor("back in the list", () -> ContactsSim.top() == Contacts.mBrowseWindow);

	assertEquals("Work", ((IDString) kept(c, "Contacts:Categories").elementAt(0)).mString);
	assertEquals("Home", ((IDString) kept(c, "Contacts:Labels").elementAt(0)).mString);

	// the label is offered for a phone number
	CardWindow card = ContactsSim.newCard("Label", "User");
	ContactsSim.command(card, 60, 0);
	ItemEditWindow edit = (ItemEditWindow) ContactsSim.waitTop(ItemEditWindow.class);
	assertEquals("Home", edit.mLabelPopup.getItemText(1));
	Sim.widget(-3);
	ContactsSim.waitTop(CardWindow.class);
	ContactsSim.closeCard();
    }

    /** A list of categories or labels as its data store holds it. */
    static java.util.Vector kept(Contacts c, String store) {
	DataStore ds = DataStore.findDataStore(store);
	assertNotNull(store + " kept", ds);
	return c.RestoreIDStringsFromDataStore(ds, 10);
    }

    @Test
    public void simPhoneBookIsImported() {
	Contacts c = ContactsSim.front();
	int count = c.mContacts.size();
	Contacts.mBrowseWindow.sendEvent(new Event(Contacts.mBrowseWindow, 22));
	ImportStatusWindow w = (ImportStatusWindow) ContactsSim.waitTop(ImportStatusWindow.class);
	long end = System.currentTimeMillis() + 10000;
	while (c.mContacts.size() < count + 5 && System.currentTimeMillis() < end) {
	    ContactsSim.pause(100);
	}
	assertEquals(count + 5, c.mContacts.size());
	ContactCacheItem jane = ContactsSim.find("Jane", "Doe");
	assertNotNull("\"Doe, Jane\" is split", jane);
	assertEquals("555-0103", ContactsSim.stored(jane).mPhoneNumbers[0].mPhoneNumber);
	Sim.waitFor("the count shown", () -> "Contacts imported: 5".equals(w.mStatusText.getText()));
	Sim.widget(-2);
	Sim.waitFor("closed", () -> ContactsSim.top() == Contacts.mBrowseWindow);
    }
}
