package apps.sms;

import static org.junit.Assert.*;

import danger.ModemStandIn;
import danger.Sim;
import danger.app.Event;
import danger.ui.StandardAlertWindow;

import org.junit.Test;

/**
 * The folders: backspace moves a message to the Trash, Restore takes it back, backspace in the
 * Trash deletes it for good after asking (AT+CMGD for one kept on the SIM, no command for one
 * that never was), Empty Trash asks and deletes all; the sort order of the lists.
 */
public class SMSFolderTest {

    /**
     * Returns the text after the last space, so "stored incoming SMS in slot 3" gives "3"; a line
     * with no space is returned whole, because lastIndexOf gives -1.
     */
    static String slotOf(String stored) {
	return stored.substring(stored.lastIndexOf(' ') + 1);
    }

    /**
     * Waits up to 5000 ms for a standard alert with exactly this title in front, then confirms it.
     */
    static void alertAndConfirm(String title) {
	SMSSim.waitFor(title, 5000, () -> SMSSim.frontWindow() instanceof StandardAlertWindow
		       && title.equals(((StandardAlertWindow) SMSSim.frontWindow()).getTitle()));
	Sim.widget(-2);
    }

    @Test
    public void discardRestoreAndDeleteForGood() throws Exception {
	SMSSim.front();
	ModemStandIn modem = SMSSim.sModem;
	SMSMessageFolder inbox = SMSSim.folders().GetInboxFolder();
	SMSMessageFolder trash = SMSSim.folders().GetTrashFolder();
	modem.console("sms-sim 5550301 Throw me away");
	String slot = slotOf(modem.waitFor("stored incoming SMS in slot "));
	SMSMessageContainer kept = SMSSim.message(inbox, "Throw me away");
	modem.console("sms 5550302 Never on the SIM");
	SMSMessageContainer passing = SMSSim.message(inbox, "Never on the SIM");

	// The message is selected again before each key because the step before moved it to another
	// folder.
	SMSSim.select(kept);
	Sim.key('\b');
	SMSSim.message(trash, "Throw me away");
	assertFalse(SMSSim.contains(inbox, "Throw me away"));

	SMSSim.select(kept);
	// The event sent here brings the selected message back, as the checks below show: it is in the
	// inbox again and gone from the trash.
	SMSSim.sBrowser.sendEvent(new Event(18));
	SMSSim.message(inbox, "Throw me away");
	assertFalse(SMSSim.contains(trash, "Throw me away"));

	SMSSim.select(passing);
	Sim.key('\b');
	SMSSim.message(trash, "Never on the SIM");
	SMSSim.select(passing);
	modem.mark();
	// Backspace on a message that is already in the Trash asks for confirmation before deleting it
	// for good.
	Sim.key('\b');
	alertAndConfirm("Delete Message");
	SMSSim.waitFor("deleted", 5000, () -> !SMSSim.contains(trash, "Never on the SIM"));

	SMSSim.select(kept);
	Sim.key('\b');
	SMSSim.message(trash, "Throw me away");
	SMSSim.select(kept);
	Sim.key('\b');
	alertAndConfirm("Delete Message");
	// Only the SIM-held message has a slot to free, so its AT+CMGD carries the slot number read
	// from the log.
	modem.waitFor("< AT+CMGD=" + slot);
	assertFalse("the message that was on no SIM slot sent no delete", modem.printed("< AT+CMGD=0"));
	SMSSim.waitFor("deleted", 5000, () -> !SMSSim.contains(trash, "Throw me away"));
    }

    @Test
    public void emptyTheTrash() throws Exception {
	SMSSim.front();
	ModemStandIn modem = SMSSim.sModem;
	SMSMessageFolder inbox = SMSSim.folders().GetInboxFolder();
	SMSMessageFolder trash = SMSSim.folders().GetTrashFolder();
	modem.console("sms-sim 5550303 First to go");
	String slot = slotOf(modem.waitFor("stored incoming SMS in slot "));
	SMSMessageContainer a = SMSSim.message(inbox, "First to go");
	modem.console("sms 5550304 Second to go");
	SMSMessageContainer b = SMSSim.message(inbox, "Second to go");
	SMSSim.select(a);
	Sim.key('\b');
	SMSSim.select(b);
	Sim.key('\b');
	SMSSim.waitFor("both in the trash", 5000, () -> trash.numItems() == 2);

	modem.mark();
	// Empty Trash removes both messages, but only the one stored on the SIM produces an AT+CMGD
	// for its slot.
	SMSSim.sBrowser.sendEvent(new Event(40));
	alertAndConfirm("Empty Trash");
	SMSSim.waitFor("the trash emptied", 5000, () -> trash.numItems() == 0);
	modem.waitFor("< AT+CMGD=" + slot);
    }

    @Test
    public void newerAtTopOrAtBottom() throws Exception {
	SMSSim.front();
	ModemStandIn modem = SMSSim.sModem;
	SMSMessageFolder inbox = SMSSim.folders().GetInboxFolder();
	modem.console("sms 5550305 Older");
	SMSSim.message(inbox, "Older");
	// A pause of more than a second gives the two messages different receive times, so the sort
	// has an order to show.
	Thread.sleep(1100);
	modem.console("sms 5550306 Newer");
	SMSSim.message(inbox, "Newer");

	// These two events switch the sort setting between 1, newest last, and 0, newest first; each
	// wait checks both the setting and where "Newer" ends up in the list.
	SMSSim.sBrowser.sendEvent(new Event(34));
	SMSSim.waitFor("newer at the bottom", 5000, () -> SMSSettings.Instance().GetSortOrder() == 1
		       && inbox.GetMessage(inbox.numItems() - 1).GetBody().equals("Newer"));
	SMSSim.sBrowser.sendEvent(new Event(33));
	SMSSim.waitFor("newer at the top", 5000, () -> SMSSettings.Instance().GetSortOrder() == 0
		       && inbox.GetMessage(0).GetBody().equals("Newer"));
    }
}
