/*
 * Drives the Phone's settings windows by sending their event numbers straight to the front window,
 * then polling until the Phone's own thread has acted. The General test first holds a real call so
 * that the phone odometer is non-zero and has been saved in the settings database. It then checks
 * the label that shows the odometer, resets it and types a number into the my-number dialog. The
 * second test fills in the Advice of Charge limit dialog, dismisses its refusal alert, and checks
 * which Call Forwarding view is visible once its settings have been read.
 */
package apps.telephone;

import static org.junit.Assert.*;

import danger.Sim;
import danger.app.Event;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.StandardAlertWindow;
import danger.ui.StaticText;
import danger.ui.TextField;
import danger.ui.Window;

import org.junit.Test;

/**
 * The settings windows: General counts the time calls were connected and resets it and offers
 * the my-number dialog; Advice of Charge shows the meters and reports a limit the SIM refused;
 * Call Forwarding shows the one view the read settings call for.
 */
public class TelephoneSettingsTest {

    /**
     * Wraps a bare event type in an Event and hands it to the window, so a step can open a
     * settings window without walking the menus with keys.
     */
    static void press(Window w, int event) {
	w.sendEvent(new Event(event));
    }

    @Test
    public void generalCallTimeAndMyNumber() throws Exception {
	PhoneWindow pw = TelephoneSim.front();
	TelephoneSim.dial("5551212");
	// The pause keeps the call connected 2.5 seconds after dial() returns, which the assertion
	// below expects to read as an odometer of at least 2.
	TelephoneSim.pause(2500);
	TelephoneSim.hangup();
	int odometer = Telephone.sMe.GetPhoneOdometer();
	assertTrue("odometer " + odometer, odometer >= 2);
	// The odometer is written to the settings database after the hangup, not during it, so the
	// test waits for the key to appear before it compares the stored value with the live one.
	Sim.waitFor("the call time kept", () -> Telephone.sMe.mSettingsDB.find("odometer") >= 0);
	assertEquals(odometer, Telephone.sMe.mSettingsDB.getIntValue("odometer"));

	press(pw, PhoneWindow.kEvent_SettingsGeneral);
	Sim.waitFor("General", () -> TelephoneSim.top() instanceof SettingsGeneralWindow);
	SettingsGeneralWindow g = (SettingsGeneralWindow) TelephoneSim.top();
	StaticText time = (StaticText) g.getDescendantWithID(5);
	// The label is string resource 196 followed by the formatted duration, so the expected text
	// must be built the same way.
	assertEquals(Telephone.sMe.getString(196) + danger.internal.PhoneUtils.formatDurationString(odometer), time.getText());
	press(g, TelephoneEvents.kEventResetCallTime);
	// Both the counter and the label are updated on the app's thread, so the test polls until the
	// counter is 0 and the text ends in "0:00".
	Sim.waitFor("reset", () -> Telephone.sMe.GetPhoneOdometer() == 0 && time.getText().endsWith("0:00"));

	press(g, TelephoneEvents.kEventEditNumberClicked);
	Sim.waitFor("the my-number dialog", () -> TelephoneSim.top() instanceof DialogWindow);
	DialogWindow d = (DialogWindow) TelephoneSim.top();
	assertTrue(d.getDescendantWithID(2) instanceof TextField);
	TelephoneSim.type("6505551234");
	// Confirms that the typed keys reached field 2, the dialog's focused text field.
	assertEquals("6505551234", ((TextField) d.getDescendantWithID(2)).getString());
	((Button) d.getDescendantWithID(3)).sendEvent();
	Sim.waitFor("the dialog closed", () -> TelephoneSim.top() == g);
	// Once the dialog has closed, the same widget that hangs up a call closes General and brings
	// back the phone window.
	Sim.widget(-3);
	Sim.waitFor("back on the phone", () -> TelephoneSim.top() == pw);
    }

    @Test
    public void adviceOfChargeAndCallForwarding() {
	PhoneWindow pw = TelephoneSim.front();
	press(pw, PhoneWindow.kEvent_SettingsAoC);
	Sim.waitFor("Advice of Charge", () -> TelephoneSim.top() instanceof AoCWindow);
	AoCWindow aoc = (AoCWindow) TelephoneSim.top();
	// The meter texts in fields 3 and 4 are filled in after the window opens, so the test polls
	// until both show the expected value.
	Sim.waitFor("the meters", () -> "65535".equals(((StaticText) aoc.getDescendantWithID(3)).getText())
		    && "65535".equals(((StaticText) aoc.getDescendantWithID(4)).getText()));
	press(aoc, TelephoneEvents.kEventSetMaxACMClicked);
	Sim.waitFor("the limit dialog", () -> TelephoneSim.top() instanceof DialogWindow);
	DialogWindow d = (DialogWindow) TelephoneSim.top();
	TelephoneSim.type("500");
	TelephoneSim.wheel();
	TelephoneSim.type("1234");
	// Field 5 holds only "1234", which shows that the wheel moved the focus off the field that
	// took "500".
	assertEquals("1234", ((TextField) d.getDescendantWithID(5)).getString());
	((Button) d.getDescendantWithID(1)).sendEvent();
	Sim.waitFor("the refusal alert", () -> TelephoneSim.top() instanceof StandardAlertWindow);
	// The refusal comes as a standard alert whose title must match the window's name.
	assertEquals("Advice of Charge", TelephoneSim.top().getTitle());
	Sim.widget(-2);
	Sim.waitFor("the alert closed", () -> TelephoneSim.top() == aoc);
	Sim.widget(-3);
	Sim.waitFor("back on the phone", () -> TelephoneSim.top() == pw);

	press(pw, PhoneWindow.kEvent_SettingsCallForwarding);
	// mCurrentView stays null until the forwarding settings have been read, so waiting only for
	// the window would race the read.
	Sim.waitFor("Call Forwarding read", () -> TelephoneSim.top() instanceof ForwardingWindow
		    && ((ForwardingWindow) TelephoneSim.top()).mCurrentView != null);
	ForwardingWindow fw = (ForwardingWindow) TelephoneSim.top();
	// Exactly one view may be shown: the custom view is current and visible, and the default and
	// forward-all views are hidden.
	assertSame(fw.mCustView, fw.mCurrentView);
	assertTrue(fw.mCustView.isVisible());
	assertFalse(fw.mDefaultView.isVisible());
	assertFalse(fw.mForwardAllView.isVisible());
	Sim.widget(-3);
	Sim.waitFor("back on the phone", () -> TelephoneSim.top() == pw);
    }
}
