package apps.sms;

import static org.junit.Assert.*;

import danger.ModemStandIn;
import danger.Sim;
import danger.app.Event;
import danger.system.Hardware;
import danger.ui.StandardAlertWindow;

import org.junit.Test;

/**
 * Messages coming in over the modem: those already on the SIM at start (AT+CMGL), one delivered
 * at once (+CMT with its PDU), one stored on the SIM first (+CMTI, then AT+CMGR), a class 0
 * message (shown in an alert, not kept), the voice mail waiting indication, and the preview the
 * launcher shows of the unread messages.
 */
public class SMSReceiveTest {

    static SMS front() throws Exception {
	return SMSSim.front("sms-sim 5550101 Waiting on the SIM");
    }

    @Test
    public void theSIMsMessagesAreInTheInboxAtStartAndOneIsRead() throws Exception {
	front();
	SMSMessageContainer m = SMSSim.message(SMSSim.folders().GetInboxFolder(), "Waiting on the SIM");
	assertEquals(1, m.GetSlot());
	assertTrue(m.IsUnread());

	SMSReadWindow w = SMSSim.read(m);
	assertEquals("Waiting on the SIM", SMSSim.text(w, 7));
	assertEquals("555-0101", SMSSim.text(w, 3));
	SMSSim.waitFor("marked read", 5000, () -> !m.IsUnread());
	SMSSim.back();
    }

    @Test
    public void aMessageDeliveredAtOnceAndOneStoredOnTheSIMReachTheInbox() throws Exception {
	front();
	ModemStandIn modem = SMSSim.sModem;
	modem.console("sms 5550102 Hello device");
	SMSMessageContainer m = SMSSim.message(SMSSim.folders().GetInboxFolder(), "Hello device");
	assertEquals("5550102", m.GetPhoneNumber());
	assertEquals("in no SIM slot", -1, m.GetSlot());

	modem.console("sms-sim +15550103 Stored first");
	String stored = modem.waitFor("stored incoming SMS in slot ");
	String slot = stored.substring(stored.lastIndexOf(' ') + 1);
	modem.waitFor("< AT+CMGR=" + slot);
	SMSMessageContainer s = SMSSim.message(SMSSim.folders().GetInboxFolder(), "Stored first");
	assertEquals(Integer.parseInt(slot), s.GetSlot());
	assertEquals("+15550103", s.GetPhoneNumber());
    }

    /** The launcher's preview of SMS (its splash screen), as painted for the launcher. */
    static long preview(SMS sms) {
	sms.sendEvent(new Event(-33969));
	SMSSim.pause();
	SMSSim.pause();
	danger.ui.Bitmap b = sms.getBundle().getPreviewScreen();
	long sum = 0;
	for (int y = 40; y < b.getHeight(); y++) {
	    for (int x = 0; x < b.getWidth(); x++) {
		sum = sum * 31 + b.getPoint(x, y);
	    }
	}
	return sum;
    }

    @Test
    public void thePreviewListsANewUnreadMessage() throws Exception {
	SMS sms = front();
	long before = preview(sms);
	assertEquals("unchanged", before, preview(sms));
	SMSSim.sModem.console("sms 5550105 Seen in the preview");
	SMSSim.message(SMSSim.folders().GetInboxFolder(), "Seen in the preview");
	assertNotEquals(before, preview(sms));
    }

    @Test
    public void aClass0MessageIsShownAndNotKept() throws Exception {
	SMS sms = front();
	SMSSim.sModem.console("flash 5550104 Look now");
	SMSSim.waitFor("the message alert", 10000, () -> SMSSim.frontWindow() instanceof StandardAlertWindow
		       && "Message".equals(((StandardAlertWindow) SMSSim.frontWindow()).getTitle()));
	assertFalse(SMSSim.contains(SMSSim.folders().GetInboxFolder(), "Look now"));
	Sim.widget(-2);
	SMSSim.waitFor("the alert closed", 5000, () -> SMSSim.frontWindow() instanceof SMSBrowserWindow);
    }

    @Test
    public void voiceMailWaitingIsShownAndCallsTheVoiceMailbox() throws Exception {
	front();
	ModemStandIn modem = SMSSim.sModem;
	modem.console("voicemail on");
	SMSSim.waitFor("the voice mail alert", 10000, () -> SMSSim.frontWindow() instanceof StandardAlertWindow
		       && "Voice Mail".equals(((StandardAlertWindow) SMSSim.frontWindow()).getTitle()));
	assertTrue(Hardware.getPhoneInterface().getMessageWaitingFlag());

	// its first button dials the voice mailbox (the number the modem keeps, AT+CSVM?)
	Sim.widget(-2);
	modem.waitFor("modem: dialing 5550199");
	modem.console("hangup");

	modem.console("voicemail off");
	SMSSim.waitFor("no voice mail waiting", 10000, () -> !Hardware.getPhoneInterface().getMessageWaitingFlag());
    }
}
