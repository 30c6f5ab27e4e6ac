/*
 * Plays the part of the other applications. It builds IPC messages of the shapes they send,
 * delivers them to the "Contacts" provider through Registrar, and checks the replies or the
 * windows Contacts opens. ask makes the round trip by passing a one-off Listener as the reply
 * event and polling until that listener fills a one-slot array. query builds the common message of
 * type, queryfield, query and addfields. Contacts are made first with ContactsSim so each lookup
 * has something to find. The last test registers a Catcher as the "telephone" provider to see the
 * dial message Contacts sends.
 */
package apps.contacts;

import static org.junit.Assert.*;

import danger.Sim;
import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.helpers.AddToContactsHelper;
import danger.internal.DialTextField;
import danger.ui.Screen;
import danger.ui.WindowManager;

import org.junit.Test;

/**
 * The "Contacts" provider as the other applications use it: Telephone looks up a caller by number
 * and its phone book by name, Email finds addresses, Telephone opens a contact by number, the
 * add-to-contacts helper and a vCard make new contacts; and Contacts' own actions on a contact
 * dial through the "telephone" provider and open SMS's compose screen through its "sms:" URLs.
 */
public class ContactsServicesTest {

    /** Sends a message to "Contacts" as the other applications do and waits for the reply. */
    static IPCMessage ask(IPCMessage m) {
	// A one-element array, because an anonymous class can capture only effectively final locals
	// but can still set an element of one.
	final IPCMessage[] reply = new IPCMessage[1];
	Listener l = new Listener() {
	    public boolean receiveEvent(Event e) {
		reply[0] = (IPCMessage) e.argument;
		return true;
	    }
	};
	// A zero result is taken to mean that no Contacts provider got the message. The reply arrives
	// later as the listener's event, with the IPCMessage as its argument.
	assertTrue("a Contacts provider", Registrar.sendMessage("Contacts", m, new Event(l, 1)) != 0);
	Sim.waitFor("the reply", () -> reply[0] != null);
	return reply[0];
    }

    static IPCMessage query(String type, String field, String query, String[] add) {
	IPCMessage m = new IPCMessage();
	m.addItem("type", type);
	m.addItem("queryfield", field);
	m.addItem("query", query);
	// add may be null, as it is for the goto messages.
	m.addItem("addfields", add);
	return m;
    }

    @Test
    public void telephoneFindsTheCaller() {
	ContactsSim.front();
	ContactsSim.makeContact("Ada", "Lovelace", "(650) 555-0101");

	String[] add = { "displaystring", "phone-label", "phone-ring", "icon" };
	// The query number has no punctuation and the stored one does, so the phone lookup must match
	// on the digits alone.
	IPCMessage[] r = ask(query("full", "phone", "6505550101", add)).findMessageArray("results");
	assertEquals(1, r.length);
	assertEquals("Ada Lovelace", r[0].findString("displaystring"));
	// The labels come back under the plural key "phone-labels", though "phone-label" was asked
	// for. A number saved without a label reads Unlabeled.
	assertEquals("Unlabeled", r[0].findStringArray("phone-labels")[0]);

	// A number that matches no contact gives an empty results array, not a missing one.
	assertEquals(0, ask(query("full", "phone", "5559999", add)).findMessageArray("results").length);
    }

    @Test
    public void findersFindByNameEmailAndCompany() {
	ContactsSim.front();
	CardWindow card = ContactsSim.newCard("Grace", "Hopper");
	ContactsSim.addItem(card, 0, "5550120");
	ContactsSim.addItem(card, 1, "grace@navy.example");
	ContactsSim.command(card, 9, 0);
	ContactsSim.waitTop(BaseEditWindow.class);
	Sim.type("Navy");
	Sim.widget(-3);
	ContactsSim.waitTop(CardWindow.class);
	ContactsSim.closeCard();

	// the telephone's phone book: every contact with its numbers
	String[] book = { "phone", "phone-label", "firstname", "lastname", "nickname" };
	// An empty startswith query on displaystring returns every contact, which is how the phone
	// book lists them all.
	IPCMessage[] all = ask(query("startswith", "displaystring", "", book)).findMessageArray("results");
	boolean found = false;
	for (int i = 0; i < all.length; i++) {
	    // The requested phone field comes back as the plural array "phones", and only its first
	    // entry is checked.
	    found |= "Hopper".equals(all[i].findString("lastname"))
		&& "5550120".equals(all[i].findStringArray("phones")[0]);
	}
	assertTrue("in the phone book", found);

	// the email finder
	IPCMessage m = new IPCMessage();
	m.addItem("type", "startswith");
	m.addItem("queryfields", new String[] { "name", "email", "company" });
	// The query is matched against the name, email and company fields, and nameformat "first" puts
	// the first name first in the returned name.
	m.addItem("query", "gra");
	m.addItem("addfields", new String[] { "name" });
	m.addItem("nameformat", "first");
	m.addItem("usenickname", "false");
	IPCMessage[] r = ask(m).findMessageArray("results");
	assertEquals(1, r.length);
	assertEquals("Grace Hopper", r[0].findString("name"));
	// The address is lowercased before the compare, so the case it was stored or returned in does
	// not matter.
	assertEquals("grace@navy.example", r[0].findStringArray("emails")[0].toLowerCase());

	// the company field of Contacts itself
	r = ask(query("startswith", "company", "Na", new String[0])).findMessageArray("results");
	assertEquals("Navy", r[0].findString("company"));
    }

    @Test
    public void telephoneOpensTheContactOfANumber() {
	ContactsSim.front();
	ContactCacheItem item = ContactsSim.makeContact("Alan", "Turing", "5550102");
	// goto with the number of a known contact opens that contact's card; the dash in the query
	// does not stop the match.
	IPCMessage m = query("goto", "phone", "555-0102", null);
	Registrar.sendMessage("Contacts", m, null);
	CardWindow card = (CardWindow) ContactsSim.waitTop(CardWindow.class);
	assertSame(item, card.mCacheItem);
	ContactsSim.closeCard();

	// An unknown number opens the new-contact editor instead, and back from it leaves a card with
	// that number already filled in.
	Registrar.sendMessage("Contacts", query("goto", "phone", "5550177", null), null);
	ContactsSim.waitTop(BaseEditWindow.class);
	Sim.widget(-3);
	CardWindow fresh = (CardWindow) ContactsSim.waitTop(CardWindow.class);
	assertEquals("5550177", fresh.mContact.mPhoneNumbers[0].mPhoneNumber);
	ContactsSim.closeCard();
    }

    @Test
    public void helperAndVCardMakeContacts() {
	Contacts c = ContactsSim.front();
	AddToContactsHelper helper = AddToContactsHelper.newEmailInterface(1);
	// The helper takes one full name and one email address; the asserts show the name split into
	// first and last name on the card.
	helper.setName(0, "Bob Kahn");
	helper.SetOther(0, "bob@example.net");
	helper.show();
	ContactsSim.waitTop(BaseEditWindow.class);
	Sim.widget(-3);
	CardWindow card = (CardWindow) ContactsSim.waitTop(CardWindow.class);
	assertEquals("Bob", card.mContact.mFirstName);
	ContactsSim.closeCard();
	assertEquals("bob@example.net", ContactsSim.stored(ContactsSim.find("Bob", "Kahn")).mEmailAddresses[0].mAddress);

	IPCMessage m = new IPCMessage();
	m.addItem("type", "importvcard");
	// The vCard is passed as raw bytes. Its N line gives the family name before the given name,
	// which is why find takes them the other way round.
	m.addItem("vcard", ("BEGIN:VCARD\r\nVERSION:2.1\r\nN:Cerf;Vint\r\nORG:Internet\r\n"
			    + "TEL;WORK:555-0130\r\nEMAIL:vint@example.net\r\nEND:VCARD\r\n").getBytes());
	Registrar.sendMessage("Contacts", m, null);
	Sim.waitFor("imported", () -> ContactsSim.find("Vint", "Cerf") != null);
	ContactRecord r = ContactsSim.stored(ContactsSim.find("Vint", "Cerf"));
	assertEquals("Internet", r.mCompany);
	assertEquals("555-0130", r.mPhoneNumbers[0].mPhoneNumber);
    }

    /** A provider that keeps the last message it got. */
    static class Catcher extends Listener {
	/**
	 * Set by receiveEvent and read in the test's waitFor loop; volatile makes a write from another
	 * thread visible there.
	 */
	volatile IPCMessage mMessage;

	public boolean receiveEvent(Event e) {
	    mMessage = ((IPCIncoming) e.argument).getMessage();
	    return true;
	}
    }

    @Test
    public void actionsOpenURLsAndDial() {
	Contacts c = ContactsSim.front();
	ContactCacheItem item = ContactsSim.makeContact("Radia", "Perlman", "5550140");

	// the card's phone number: Send SMS, which SMS opens addressed to the number
	ContactsSim.select(item);
	Sim.widget(-2);
	CardWindow card = (CardWindow) ContactsSim.waitTop(CardWindow.class);
	for (int i = 0; i < 4; i++) {
	    ContactsSim.down(true);
	}
	Sim.waitFor("the number focused", () -> card.mPhoneListView.getFocusedChild() != null
		    && card.mPhoneListView.isFocused());
	// With the number focused, this card command opens SMS's compose screen. The check finds that
	// screen by the DialTextField with ID 2 that holds the number.
	ContactsSim.command(card, 81, 2);
	Sim.waitFor("SMS's compose screen to the number", () -> {
	    Object to = WindowManager.getFrontWindow(Screen.getFrontApplication()).getDescendantWithID(2);
	    return to instanceof DialTextField && "5550140".equals(((DialTextField) to).getPhoneNumber());
	});
	// Contacts must be in front again, with the card on top, before closeCard is called.
	Sim.bringToFront("apps.contacts", () -> Screen.getFrontApplication() == c && ContactsSim.top() == card);
	ContactsSim.closeCard();

	// the list's Contact submenu: Call, through the "telephone" provider
	Catcher phone = new Catcher();
	// stand is true only if the Catcher took the "telephone" role, and it decides which outcome is
	// checked below.
	boolean stand = Registrar.registerProvider("telephone", phone, 0);
	ContactBrowser b = Contacts.mBrowseWindow;
	b.adjustActionMenuState();
	// The action menu state is adjusted before the argument of the context menu's first item is
	// read and sent to the browser as the Call event.
	b.sendEvent(new Event(b, 21, 0, 0, b.mContextMenu.getItem(0).getEvent().argument));
	if (stand) {
	    Sim.waitFor("dialled", () -> phone.mMessage != null);
	    assertEquals("dial", phone.mMessage.findString("action"));
	    assertEquals("5550140", phone.mMessage.findString("number"));
	} else {
	    // Without the Catcher, the telephone application takes the dial and comes to the front.
	    Sim.waitFor("the phone up", () -> danger.ui.Screen.getFrontApplication().getBundle()
			== danger.app.Bundle.findByName("apps.telephone"));
	}
    }
}
