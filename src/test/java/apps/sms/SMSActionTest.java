package apps.sms;

import static org.junit.Assert.*;

import danger.ModemStandIn;
import danger.Sim;
import danger.app.Event;
import danger.ui.Screen;

import org.junit.Test;

/**
 * What a message leads to: calling its sender back and dialling a number found in it (the
 * telephone dials over the modem), and adding the sender to Contacts.
 */
public class SMSActionTest {

    @Test
    public void callBackAndDialANumberInTheText() throws Exception {
	SMSSim.front();
	ModemStandIn modem = SMSSim.sModem;
	modem.console("sms 5550401 Call me or 555-0499 today");
	SMSMessageContainer m = SMSSim.message(SMSSim.folders().GetInboxFolder(), "Call me or 555-0499 today");

	SMSSim.read(m);
	modem.mark();
	Sim.widget(-2);
	modem.waitFor("modem: dialing 5550401");
	modem.console("hangup");

	SMSSim.front();
	SMSReadWindow w = SMSSim.read(m);
	// The links view finds one number in the text, 555-0499, and its button is reached in at most
	// three wheel steps; the dial line then shows it without the dash.
	SMSLinksButtonView links = (SMSLinksButtonView) w.getDescendantWithID(8);
	assertEquals(1, links.GetLinkCount());
	for (int i = 0; i < 3 && SMSSim.focused(w) != links.getChildAt(0); i++) {
	    Sim.send(-11, -1, 0);
	    Sim.handled();
	}
	assertSame("the link's button", links.getChildAt(0), SMSSim.focused(w));
	modem.mark();
	Sim.widget(-2);
	modem.waitFor("modem: dialing 5550499");
	modem.console("hangup");
    }

    @Test
    public void addTheSenderToContacts() throws Exception {
	SMSSim.front();
	SMSSim.sModem.console("sms 5550402 Who am I");
	SMSMessageContainer m = SMSSim.message(SMSSim.folders().GetInboxFolder(), "Who am I");
	SMSSim.select(m);
	SMSSim.sBrowser.sendEvent(new Event(10));
	// This wait allows 10000 ms, twice the 5000 ms used elsewhere, for Contacts to reach the
	// front.
	SMSSim.waitFor("Contacts in front", 10000, () -> Screen.getFrontApplication() != null
		       && "apps.contacts".equals(Screen.getFrontApplication().getBundle().getName()));
    }
}
