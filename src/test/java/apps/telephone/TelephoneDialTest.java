package apps.telephone;

import static org.junit.Assert.*;

import danger.Sim;
import danger.app.Bundle;
import danger.app.DataStore;
import danger.app.Registrar;
import danger.ui.Screen;

import org.junit.Test;

/**
 * A number typed in the launcher dials in the Phone: the call connects (the stub modem answers
 * after 5 seconds), the phone button hangs it up, and it is kept in the call log's store, from
 * which it reads back as it was.
 */
public class TelephoneDialTest {

    @Test
    public void numberTypedInLauncherDialsConnectsHangsUpAndIsLogged() throws Exception {
	Sim.boot();
	Sim.waitFor("Phone started", () -> Telephone.sMe != null);
	Bundle launcher = Bundle.findByName("apps.launcher");
	Registrar.bringToForeground(launcher);
	Sim.waitFor("the launcher in front", Sim::launcherInFront);

	TelephoneSim.type("5551212");
	Sim.waitFor("the Phone in front with the number",
		    () -> Screen.getFrontApplication() == Telephone.sMe
		    && "555-1212".equals(Telephone.sMe.mPhoneWindow.mPrimaryPane.GetEntryFieldContents()));

	Sim.widget(-2);
	CallInfo ci = TelephoneSim.call();
	assertEquals(1, ci.mCallState);
	assertEquals("5551212", ci.mDialedNumber);
	TelephoneSim.connected(ci);
	assertSame(ci, Telephone.sMe.mPhoneWindow.mPrimaryCall);
	TelephoneSim.pause(1200);

	TelephoneSim.hangup();
	// the line is freed at once; the call is marked ended when the phone reports it
	Sim.waitFor("the call ended", () -> ci.mCallState == 4);
	assertEquals(4, ci.mCallState);
	assertEquals(1, ci.mHangupReason);

	DataStore store = DataStore.findDataStore("CallLogStore");
	Sim.waitFor("the call logged", () -> store.getRecordCount() == 1);
	CallInfo logged = CallInfo.Unserialize(store.getRecordData(0));
	assertEquals("555-1212", logged.mPhoneNumber);
	assertTrue(logged.IsOutgoing());
	assertTrue(logged.mLengthSeconds >= 1);
    }
}
