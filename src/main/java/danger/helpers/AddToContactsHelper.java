package danger.helpers;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.ui.Menu;

/**
 * Adds people another application knows of (the senders of a message, a caller) to Contacts.
 * The helper holds entries of a name and a phone number (newPhoneInterface) or an email address
 * (newEmailInterface). show() hands the entry to the "Contacts" provider as a message of type
 * "add" (items "name" and "phone" or "email"); with several entries the user first picks one from
 * a menu. Contacts opens a new contact holding it, for the user to complete and save. The event
 * set with setOnAddEvent comes back (as the message's reply) once Contacts has taken the entry.
 */
public class AddToContactsHelper {
    static final int kPhone = 1;
    static final int kEmail = 2;

    int mKind;
    String[] mNames;
    String[] mOthers;
    Event mOnAddEvent;

    AddToContactsHelper(int kind, int count) {
	mKind = kind;
	mNames = new String[Math.max(0, count)];
	mOthers = new String[Math.max(0, count)];
    }

    /** A helper for count entries of a name and a phone number. */
    public static AddToContactsHelper newPhoneInterface(int count) {
	return new AddToContactsHelper(kPhone, count);
    }

    /** A helper for count entries of a name and an email address. */
    public static AddToContactsHelper newEmailInterface(int count) {
	return new AddToContactsHelper(kEmail, count);
    }

    /** The name of entry i. */
    public void setName(int i, String name) {
	mNames[i] = name;
    }

    /** The phone number or email address of entry i. */
    public void SetOther(int i, String other) {
	mOthers[i] = other;
    }

    /** The event sent back once Contacts has the entry. */
    public void setOnAddEvent(Event e) {
	mOnAddEvent = e;
    }

    /** Hands the entry to Contacts, letting the user pick one first when there are several. */
    public void show() {
	int n = mOthers.length;
	if (n <= 1) {
	    send(0);
	    return;
	}
	String title = ResourceDatabase.getSysString(-9507);
	Menu menu = new Menu(title, true);
	Listener picked = new Listener() {
	    public boolean receiveEvent(Event e) {
		send(e.data);
		return true;
	    }
	};
	for (int i = 0; i < n; i++) {
	    menu.addItem(label(i), 1, i, null, picked);
	}
	menu.enterMenu(true);
    }

    /** How entry i is shown in the menu: "Name <other>", or either alone. */
    String label(int i) {
	String name = mNames[i], other = mOthers[i];
	if (name == null || name.length() == 0) {
	    return other == null ? "" : other;
	}
	return other == null || other.length() == 0 ? name : name + " <" + other + ">";
    }

    void send(int i) {
	IPCMessage m = new IPCMessage();
	m.addItem("type", "add");
	if (i < mNames.length && mNames[i] != null) {
	    m.addItem("name", mNames[i]);
	}
	if (i < mOthers.length && mOthers[i] != null) {
	    m.addItem(mKind == kPhone ? "phone" : "email", mOthers[i]);
	}
	Registrar.sendMessage("Contacts", m, mOnAddEvent);
    }
}
