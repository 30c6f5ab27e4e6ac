/*
 * Builds contacts through the card window the way a user does: ContactsSim opens cards and item
 * editors, and the wheel moves the focus between fields. Every test that saves a contact ends the
 * card with ContactsSim.closeCard, which stores it. Only after that does it read
 * ContactsSim.stored, so the asserts cover the stored record and not just the card in memory.
 * count tallies active list entries by their display name.
 */
package apps.contacts;

import static org.junit.Assert.*;

import danger.Sim;
import danger.system.Strings;
import danger.ui.Button;
import danger.ui.CheckBox;
import danger.ui.StandardAlertWindow;
import danger.ui.TextField;

import org.junit.Test;

/**
 * A contact made from the launcher's Contacts: New Contact, its identity, its phone number, email
 * address, web page and street address, saved by closing the card, is in the Contacts data store;
 * its personal info is edited; its items are edited and removed; an incomplete card warns; a card
 * is duplicated and discarded.
 */
public class ContactsCardTest {

    @Test
    public void newContactWithItemsIsStored() {
	ContactsSim.front();
	CardWindow card = ContactsSim.newCard("Ada", "Lovelace");
	ContactsSim.addItem(card, 0, "5550101");
	ContactsSim.addItem(card, 1, "ada@example.com");
	ContactsSim.addItem(card, 3, "www.example.org");
	// A street address has several fields, unlike the one-line items that addItem adds, so its
	// editor is opened here and driven field by field.
	ContactsSim.command(card, 60, 4);
	ItemEditWindow address = (ItemEditWindow) ContactsSim.waitTop(ItemEditWindow.class);
	// Done has the focus: the wheel goes on to the label and the street
	ContactsSim.down(true);
	ContactsSim.down(true);
	Sim.waitFor("the street focused", () -> address.mStreetField.isFocused());
	Sim.type("12 Analytical Row");
	// One more wheel step moves from the street field to the city field.
	ContactsSim.down(true);
	Sim.type("London");
	Sim.widget(-3);
	ContactsSim.waitTop(CardWindow.class);
	ContactsSim.closeCard();

	ContactCacheItem item = ContactsSim.find("Ada", "Lovelace");
	assertNotNull("in the list", item);
	// The list row's info string shows the contact's phone number.
	assertEquals("the list shows the number", "5550101", item.mDisplayInfoString);
	ContactRecord r = ContactsSim.stored(item);
	assertEquals("Ada", r.mFirstName);
	assertEquals("Lovelace", r.mLastName);
	assertEquals("5550101", r.mPhoneNumbers[0].mPhoneNumber);
	assertEquals("ada@example.com", r.mEmailAddresses[0].mAddress);
	assertEquals("www.example.org", r.mURLs[0].mURL);
	assertEquals("12 Analytical Row", r.mStreetAddresses[0].mStreet);
	assertEquals("London", r.mStreetAddresses[0].mCity);
    }

    @Test
    public void personalInfoIsEdited() {
	ContactsSim.front();
	CardWindow card = ContactsSim.newCard("Grace", "Hopper");
	ContactsSim.command(card, 9, 0);
	BaseEditWindow edit = (BaseEditWindow) ContactsSim.waitTop(BaseEditWindow.class);
	// The editor opens with the company field focused. Each wheel step moves to the next field:
	// the title, then the birthday check box, which select toggles.
	Sim.type("Navy");
	ContactsSim.down(true);
	Sim.type("Admiral");
	ContactsSim.down(true);
	Sim.widget(-2);
	Sim.waitFor("birthday checked", () -> edit.mDateCheckBox.getValue() == 1);
	Sim.widget(-3);
	ContactsSim.waitTop(CardWindow.class);
	// The card's company line updates as soon as the editor returns, before the card is saved.
	assertEquals("the card shows the company", "Navy", card.mCompanyView.getText());
	ContactsSim.closeCard();

	ContactRecord r = ContactsSim.stored(ContactsSim.find("Grace", "Hopper"));
	assertEquals("Navy", r.mCompany);
	assertEquals("Admiral", r.mTitle);
	assertTrue("a birthday", r.HasBirthDate());
    }

    @Test
    public void itemsAreEditedAndRemoved() {
	ContactsSim.front();
	CardWindow card = ContactsSim.newCard("Alan", "Turing");
	ContactsSim.addItem(card, 0, "5550102");
	ContactsSim.addItem(card, 0, "5550103");

	// the wheel goes down the card to the first number; select edits it
	for (int i = 0; i < 4; i++) {
	    ContactsSim.down(true);
	}
	// Both the list and its first row must have the focus, since the phone list keeps its own
	// focused child.
	Sim.waitFor("the first number focused", () -> card.mPhoneListView.isFocused()
		    && card.mPhoneListView.getFocusedChild() == card.mPhoneListView.getChildAt(0));
	Sim.widget(-2);
	ItemEditWindow edit = (ItemEditWindow) ContactsSim.waitTop(ItemEditWindow.class);
	// The key is added to the end of the number. As the assert shows, the number comes back with a
	// dash put into it.
	Sim.key('9');
	Sim.widget(-3);
	ContactsSim.waitTop(CardWindow.class);
	assertEquals("555-01029", card.mContact.mPhoneNumbers[0].mPhoneNumber);

	// Delete in the editor of the second number removes it
	ContactsSim.down(true);
	Sim.waitFor("the second number focused",
		    () -> card.mPhoneListView.getFocusedChild() == card.mPhoneListView.getChildAt(1));
	Sim.widget(-2);
	ItemEditWindow second = (ItemEditWindow) ContactsSim.waitTop(ItemEditWindow.class);
	// The loop stops as soon as a Button has the focus. It gives up after 8 steps, so a changed
	// layout fails at the title check below instead of hanging.
	for (int i = 0; i < 8 && !(second.getFocusedChild() instanceof Button); i++) {
	    ContactsSim.down(true);
	    Sim.handled();
	}
	// The expected title comes from the string table rather than from a literal.
	assertEquals("the wheel goes on to Delete", Strings.get(-9061), ((Button) second.getFocusedChild()).getTitle());
	Sim.widget(-2);
	ContactsSim.waitTop(CardWindow.class);
	Sim.waitFor("one number left", () -> card.mContact.GetPhoneNumberCount() == 1);
	ContactsSim.closeCard();

	ContactRecord r = ContactsSim.stored(ContactsSim.find("Alan", "Turing"));
	assertEquals(1, r.GetPhoneNumberCount());
	assertEquals("555-01029", r.mPhoneNumbers[0].mPhoneNumber);
    }

    @Test
    public void incompleteContactWarnsAndStaysOpen() {
	Contacts c = ContactsSim.front();
	// The count is taken before the blank card is made, so the end can show that Don't Save added
	// nothing.
	int count = c.mContacts.size();
	Sim.shortcut('n');
	ContactsSim.waitTop(BaseEditWindow.class);
	// Back from the name editor with nothing typed leaves an empty card open.
	Sim.widget(-3);
	CardWindow card = (CardWindow) ContactsSim.waitTop(CardWindow.class);
	// Closing the empty card raises an alert, and the card stays open.
	ContactsSim.command(card, 20, 0);
	StandardAlertWindow alert = (StandardAlertWindow) ContactsSim.waitTop(StandardAlertWindow.class);
	assertTrue("the card stays", card.isVisible());

	// Don't Save closes the card without a contact
	Sim.widget(-2);
	Sim.waitFor("back in the list", () -> ContactsSim.top() == Contacts.mBrowseWindow);
	assertFalse(alert.isVisible());
	assertEquals(count, c.mContacts.size());
    }

    @Test
    public void duplicateAndDiscard() {
	Contacts c = ContactsSim.front();
	ContactCacheItem item = ContactsSim.makeContact("Edsger", "Dijkstra", "5550104");
	ContactsSim.select(item);
	Sim.widget(-2);
	CardWindow card = (CardWindow) ContactsSim.waitTop(CardWindow.class);
	ContactsSim.command(card, 61, 0);
	// Duplicating turns the open card into a new contact with no original, so closing it stores a
	// second copy.
	Sim.waitFor("the card is a new contact", () -> card.mOriginalContact == null);
	ContactsSim.closeCard();
	Sim.waitFor("two of them", () -> count(c, "Dijkstra, Edsger") == 2);

	ContactsSim.select(item);
	Sim.widget(-2);
	CardWindow card2 = (CardWindow) ContactsSim.waitTop(CardWindow.class);
	ContactsSim.command(card2, 3, 0);
	// Discarding from the card moves the original item to the trash, leaves one active copy, and
	// marks the stored record as trash.
	Sim.waitFor("one in the trash", () -> c.mTrash.contains(item) && count(c, "Dijkstra, Edsger") == 1);
	assertTrue("stored as trash", ContactsSim.stored(item).InTrash());
    }

    /**
     * Counts only the contacts in mContacts, so a discarded contact drops out of the count, as
     * duplicateAndDiscard relies on.
     */
    static int count(Contacts c, String name) {
	int n = 0;
	for (int i = 0; i < c.mContacts.size(); i++) {
	    if (name.equals(((ContactCacheItem) c.mContacts.elementAt(i)).mDisplayLastString)) {
		n++;
	    }
	}
	return n;
    }
}
