package apps.telephone;

import static org.junit.Assert.*;

import danger.ModemStandIn;
import danger.Sim;
import danger.system.SystemPhoneTest;
import danger.ui.DialogWindow;

import org.junit.Test;

/**
 * A call that rings before the Phone was ever opened (on the modem stand-in): the Phone, launched
 * at boot behind the launcher, has its window under the call's alert, and the call is answered.
 */
public class TelephoneRingTest {
    @Test
    public void aCallRingsBeforeThePhoneWasOpened() throws Exception {
	ModemStandIn modem = SystemPhoneTest.modem();
	modem.console("ring 5559400");
	// the alert shows at once; the keys reach it once the Phone has come to the front (and resumed) on its thread
	Sim.waitFor("the incoming call alert", () -> Telephone.sMe != null && TelephoneSim.top() instanceof DialogWindow
		    && danger.ui.Screen.getFrontApplication() == Telephone.sMe);
	Sim.handled();
	assertNotNull("the Phone's window, which its resume() shows again", Telephone.sMe.mPhoneWindow);
	Sim.widget(-2);
	modem.waitFor("modem: answered call from 5559400");
	Sim.waitFor("the Phone's window in front", () -> TelephoneSim.top() == Telephone.sMe.mPhoneWindow);
	modem.console("hangup");
    }
}
