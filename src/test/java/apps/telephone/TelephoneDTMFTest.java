package apps.telephone;

import static org.junit.Assert.*;

import danger.Sim;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.ui.StandardAlertWindow;
import danger.ui.Window;

import org.junit.Test;

/**
 * Tones: a number's post-dial part is sent once the call connects (',' pauses 3 seconds, ';'
 * waits for the user's OK), and keys typed during the call are sent as tones; the Phone shows
 * them after the number.
 */
public class TelephoneDTMFTest {

    @Test
    public void postDialPauseWaitAndTypedTones() {
	PhoneWindow pw = TelephoneSim.front();
	CallInfo ci = TelephoneSim.dial("5551212,1;2");
	assertEquals("5551212", ci.mDialedNumber);
	Sim.waitFor("the pause shown", () -> ",".equals(pw.mPrimaryPane.mEchoedDTMF));

	TelephoneSim.waitFor("the wait prompt", 6000, () -> TelephoneSim.top() instanceof StandardAlertWindow);
	assertEquals(",1", pw.mPrimaryPane.mEchoedDTMF);
	assertEquals(Telephone.sMe.getString(115), TelephoneSim.top().getTitle());
	Sim.widget(-2);
	Sim.waitFor("the rest sent", () -> ",12".equals(pw.mPrimaryPane.mEchoedDTMF));

	TelephoneSim.type("5#");
	assertEquals(",125#", pw.mPrimaryPane.mEchoedDTMF);
	TelephoneSim.hangup();
    }

    @Test
    public void aSecondWaitPromptGoesAwayWhenTheCallEnds() {
	TelephoneSim.front();
	TelephoneSim.dial("5551212;;2");
	TelephoneSim.waitFor("the wait prompt", 6000, () -> TelephoneSim.top() instanceof StandardAlertWindow);
	Window first = TelephoneSim.top();
	Sim.widget(-2);
	Sim.waitFor("the second wait prompt", () -> TelephoneSim.top() instanceof StandardAlertWindow
		    && TelephoneSim.top() != first);
	IPCMessage m = new IPCMessage();
	m.addItem("action", "hangup");
	Registrar.sendMessage("telephone", m, null);
	Sim.waitFor("no calls", () -> TelephoneSim.calls().isEmpty());
	Sim.waitFor("the prompt gone", () -> !(TelephoneSim.top() instanceof StandardAlertWindow));
    }
}
