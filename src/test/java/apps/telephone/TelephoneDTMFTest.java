package apps.telephone;

import static org.junit.Assert.*;

import danger.Sim;
import danger.ui.StandardAlertWindow;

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
}
