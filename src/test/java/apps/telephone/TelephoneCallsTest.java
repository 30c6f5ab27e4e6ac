/*
 * Builds two calls at once on one PhoneWindow and follows how the window's primary and secondary
 * slots and each CallInfo's mCallState change. These change as the second call arrives, as the
 * calls are swapped and as they are merged. PhoneController is read for mute and for the
 * multi-party call. The final hangup is checked against CallLog's outgoing list, which must hold
 * both dialed calls.
 */
package apps.telephone;

import static org.junit.Assert.*;

import danger.Sim;
import danger.app.Event;

import org.junit.Test;

/**
 * Two calls on the stub modem: mute from the menu, a new call puts the first on hold, Switch
 * swaps them, Conference joins them, and the phone button ends them all.
 */
public class TelephoneCallsTest {

    @Test
    public void muteHoldSwapConferenceAndEndAll() {
	PhoneWindow pw = TelephoneSim.front();
	PhoneController pc = PhoneController.GetPhoneController();
	CallInfo a = TelephoneSim.dial("5550001");

	Sim.shortcut('M');
	Sim.waitFor("muted", () -> pc.IsMuted());

	Sim.shortcut('N');
	Sim.waitFor("the first call moved down", () -> pw.mPrimaryCall == null && pw.mSecondaryCall == a);
	TelephoneSim.type("5550002");
	Sim.widget(-2);
	Sim.waitFor("two calls", () -> TelephoneSim.calls().size() == 2);
	// The order of the calls vector is not assumed: b is whichever element is not a.
	CallInfo b = (CallInfo) (TelephoneSim.calls().elementAt(0) == a ? TelephoneSim.calls().elementAt(1)
				 : TelephoneSim.calls().elementAt(0));
	TelephoneSim.connected(b);
	assertFalse("a new call unmutes", pc.IsMuted());
	// The wait labels state 3 as held. The Resume event below must flip a and b between states 2
	// and 3 and move a back into the primary slot.
	Sim.waitFor("the first call held", () -> a.mCallState == 3 && pw.mPrimaryCall == b && pw.mSecondaryCall == a);

	pw.mSecondaryPane.sendEvent(new Event(SecondaryPane.kEventResume));
	Sim.waitFor("swapped", () -> a.mCallState == 2 && b.mCallState == 3 && pw.mPrimaryCall == a);

	pw.sendEvent(new Event(PhoneWindow.kEventConference));
	Sim.waitFor("joined", () -> a.IsMemberOfMultiParty() && b.IsMemberOfMultiParty()
		    && b.mCallState == 2 && pw.mPrimaryCall == pc.GetMultiPartyCall());
	assertTrue(pw.mMultiPartyPane.isVisible());

	TelephoneSim.hangup();
	assertEquals(4, a.mCallState);
	assertEquals(4, b.mCallState);
	assertEquals(2, CallLog.GetCallLog().GetOutgoingCalls().size());
    }
}
