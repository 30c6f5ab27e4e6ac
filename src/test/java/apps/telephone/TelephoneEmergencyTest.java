/*
 * Opens the Phone's emergency flow in two ways, by sending event -35 straight to the Telephone
 * application and through the keyguard screen. It checks the list, the dialed number and the way
 * back. The first test ends its call on the emergency dial screen, and the second leaves keyguard
 * mode by unlocking.
 */
package apps.telephone;

import static org.junit.Assert.*;

import danger.Sim;
import danger.app.Event;
import danger.system.SysApp;
import danger.ui.AlertWindow;
import danger.ui.Screen;
import danger.ui.WindowManager;

import org.junit.Test;

/**
 * The emergency screen (event -35, as the lock screen sends it) lists the emergency numbers;
 * choosing one calls it on the emergency dial screen.
 */
public class TelephoneEmergencyTest {

    @Test
    public void emergencyNumberIsListedAndDialed() {
	TelephoneSim.front();
	Telephone.sMe.sendEvent(new Event(-35));
	Sim.waitFor("the emergency screen", () -> TelephoneSim.top() instanceof EmergencyScreen);
	EmergencyScreen es = (EmergencyScreen) TelephoneSim.top();
	// The widget press that follows acts on this first item, so the call it starts is expected to
	// dial 911.
	assertEquals("911 - Emergency", es.mListView.getItem(0).getTitle());

	Sim.widget(-2);
	CallInfo ci = TelephoneSim.call();
	assertEquals("911", ci.mDialedNumber);
	Sim.waitFor("the dial screen", () -> TelephoneSim.top() instanceof EmergencyDialScreen);
	TelephoneSim.connected(ci);
	// On the dial screen the same widget press ends the call. The wait needs both an empty call
	// list and state 4.
	Sim.widget(-2);
	Sim.waitFor("ended", () -> TelephoneSim.calls().isEmpty() && ci.mCallState == 4);
    }

    @Test
    public void theKeyguardsMenuOpensTheEmergencyScreenAndBackReturns() {
	TelephoneSim.front();
	SysApp.enterKeyGuardMode();
	Sim.waitFor("the keyguard screen", () -> WindowManager.getFrontWindow(Screen.getFrontApplication()) instanceof AlertWindow);
	Sim.widget(-4);
	Sim.waitFor("the emergency screen", () -> Screen.getFrontApplication() == Telephone.sMe
		    && TelephoneSim.top() instanceof EmergencyScreen);
	// Leaving the emergency screen must return to the keyguard screen, still in keyguard mode,
	// rather than to the Phone.
	Sim.widget(-3);
	Sim.waitFor("the keyguard again", () -> WindowManager.getFrontWindow(Screen.getFrontApplication()) instanceof AlertWindow);
	assertTrue(SysApp.inKeyGuardMode());
	Sim.widget(-2);
	Sim.waitFor("unlocked", () -> !SysApp.inKeyGuardMode());
    }
}
