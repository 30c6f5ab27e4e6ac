package apps.sms;

import static org.junit.Assert.*;

import danger.ModemStandIn;
import danger.Sim;
import danger.app.Event;
import danger.ui.StandardAlertWindow;
import danger.ui.Window;

import org.junit.Test;

/**
 * Messages written on the device reach the modem (AT+CMGS with the PDU): a new one, a reply and
 * a forward; with "Save sent messages" set in the settings screen they are stored on the SIM
 * first (AT+CMGW) and sent from there (AT+CMSS), kept in Sent and sent again from there; a full
 * SIM is reported.
 */
public class SMSSendTest {

    static SMSComposeWindow compose() {
	SMSSim.waitFor("the compose screen", 5000, () -> SMSSim.frontWindow() instanceof SMSComposeWindow);
	return (SMSComposeWindow) SMSSim.frontWindow();
    }

    /** Moves the focus on with the wheel (to the body, then to Send) and presses Send. */
    static void send() {
	SMSSim.pause();
	SMSSim.focus(SMSSim.frontWindow(), 5, 3);
	Sim.widget(-2);
	SMSSim.waitFor("the message list", 5000, () -> SMSSim.frontWindow() instanceof SMSBrowserWindow);
    }

    @Test
    public void aNewMessageIsSent() throws Exception {
	SMSSim.front();
	ModemStandIn modem = SMSSim.sModem;
	Sim.shortcut('n');
	compose();
	SMSSim.type("5550201");
	Sim.send(-11, -1, 0);
	SMSSim.type("Hi from the device");
	modem.mark();
	send();
	modem.waitFor("modem: sent SMS to 5550201: Hi from the device");
    }

    @Test
    public void aReplyAndAForwardAreSent() throws Exception {
	SMSSim.front();
	ModemStandIn modem = SMSSim.sModem;
	modem.console("sms 5550202 Question?");
	SMSMessageContainer m = SMSSim.message(SMSSim.folders().GetInboxFolder(), "Question?");

	SMSSim.read(m);
	Sim.shortcut('R');
	SMSComposeWindow c = compose();
	assertEquals("Reply", c.getTitle());
	assertEquals("555-0202", SMSSim.text(c, 2));
	assertEquals("", SMSSim.text(c, 3));
	SMSSim.type("Answer");
	modem.mark();
	send();
	modem.waitFor("modem: sent SMS to 5550202: Answer");

	SMSSim.read(m);
	Sim.shortcut('f');
	c = compose();
	assertEquals("Forward", c.getTitle());
	assertEquals("", SMSSim.text(c, 2));
	assertEquals("Fwd: Question?", SMSSim.text(c, 3));
	SMSSim.type("5550203");
	modem.mark();
	send();
	modem.waitFor("modem: sent SMS to 5550203: Fwd: Question?");
    }

    @Test
    public void savedSentMessagesAreStoredResentAndAFullSIMIsReported() throws Exception {
	SMSSim.front();
	ModemStandIn modem = SMSSim.sModem;

	// the settings screen: the check box is kept on Done (the back button), not on Cancel
	SMSSim.sBrowser.sendEvent(new Event(9));
	SMSSim.waitFor("the settings screen", 5000, () -> SMSSim.frontWindow() instanceof SMSSettingsWindow);
	Window settings = SMSSim.frontWindow();
	SMSSim.focus(settings, 5, 3);
	Sim.widget(-2);
	Sim.widget(-3);
	SMSSim.waitFor("saved", 5000, () -> SMSSettings.Instance().GetSaveOutgoingMessages() == 1);

	SMSSim.sBrowser.sendEvent(new Event(9));
	SMSSim.waitFor("the settings screen", 5000, () -> SMSSim.frontWindow() == settings);
	Sim.widget(-2);
	settings.sendEvent(new Event(25));
	SMSSim.waitFor("cancelled", 5000, () -> SMSSim.frontWindow() instanceof SMSBrowserWindow);
	assertEquals(1, SMSSettings.Instance().GetSaveOutgoingMessages());

	Sim.shortcut('n');
	compose();
	SMSSim.type("5550204");
	Sim.send(-11, -1, 0);
	SMSSim.type("Keep a copy");
	modem.mark();
	send();
	String stored = modem.waitFor("modem: stored SMS in slot ");
	modem.waitFor("modem: sent SMS to 5550204: Keep a copy");
	SMSMessageContainer m = SMSSim.message(SMSSim.folders().GetSentFolder(), "Keep a copy");
	assertEquals(Integer.parseInt(stored.substring(stored.lastIndexOf(' ') + 1)), m.GetSlot());
	SMSSim.waitFor("sent", 5000, () -> m.GetMode() == 3);

	// resend from Sent: the read screen's Reply button is Resend there
	Window r = SMSSim.read(m);
	SMSSim.focus(r, 10, 4);
	Sim.widget(-2);
	SMSComposeWindow c = compose();
	assertEquals("Keep a copy", SMSSim.text(c, 3));
	modem.mark();
	Sim.widget(-2);
	modem.waitFor("modem: sent SMS to 5550204: Keep a copy");

	// the SIM holds no more: storing the next one fails with +CMS ERROR: 322
	modem.console("simsize 2");
	modem.waitFor("modem: SIM holds 2 SMS");
	SMSSim.waitFor("the message list", 5000, () -> SMSSim.frontWindow() instanceof SMSBrowserWindow);
	Sim.shortcut('n');
	compose();
	SMSSim.type("5550205");
	Sim.send(-11, -1, 0);
	SMSSim.type("No room");
	SMSSim.focus(SMSSim.frontWindow(), 5, 3);
	Sim.widget(-2);
	SMSSim.waitFor("the SIM full alert", 10000, () -> SMSSim.frontWindow() instanceof StandardAlertWindow
		       && "SIM Card Full".equals(((StandardAlertWindow) SMSSim.frontWindow()).getTitle()));
	assertFalse(modem.printed("sent SMS to 5550205"));
	Sim.widget(-2);

	// as it was, for the other tests
	modem.console("simsize 10");
	SMSSettings.Instance().SetSaveOutgoingMessages(0);
    }
}
