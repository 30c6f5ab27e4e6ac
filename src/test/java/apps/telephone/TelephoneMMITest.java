package apps.telephone;

import static org.junit.Assert.*;

import danger.Sim;
import danger.system.Hardware;
import danger.ui.StandardAlertWindow;
import danger.ui.View;
import danger.ui.Window;

import org.junit.Test;

/**
 * Service codes typed in the Phone: *#06# shows the IMEI and a PIN change runs as soon as its
 * code is typed; other codes run on Send (call forwarding query, barring password change) and
 * show their results.
 */
public class TelephoneMMITest {

    /** The message of the MessageDialog in front, once one is. */
    static String message() {
	Sim.waitFor("a result dialog", () -> TelephoneSim.top() instanceof MessageDialog);
	Window w = TelephoneSim.top();
	String text = null;
	for (int i = 0; i < w.childCount(); i++) {
	    View v = w.getChildAt(i);
	    if (v instanceof danger.ui.StaticTextBox) {
		text = v.getText();
	    }
	}
	return text;
    }

    static void dismiss() {
	Window w = TelephoneSim.top();
	Sim.widget(-2);
	Sim.waitFor("the dialog closed", () -> TelephoneSim.top() != w);
    }

    @Test
    public void typedCodesRunAtOnce() throws Exception {
	TelephoneSim.front();
	TelephoneSim.type("*#06#");
	Sim.waitFor("the IMEI alert", () -> TelephoneSim.top() instanceof StandardAlertWindow);
	assertEquals("IMEI", TelephoneSim.top().getTitle());
	assertEquals("", Telephone.sMe.mPhoneWindow.mPrimaryPane.GetEntryFieldContents());
	Sim.widget(-3);
	Sim.waitFor("the alert closed", () -> TelephoneSim.top() == Telephone.sMe.mPhoneWindow);

	TelephoneSim.type("**04*1111*2468*2468#");
	TelephoneSim.waitFor("the PIN changed", 5000, () -> TelephoneSim.top() instanceof MessageDialog);
	assertEquals(Telephone.sMe.getString(117), message());
	dismiss();
	Hardware.getPhoneInterface().changePIN("2468", "1111");

	// the PUK2 code unblocks the PIN2, not the PIN
	TelephoneSim.type("**052*87654321*3579*3579#");
	TelephoneSim.waitFor("the PIN2 unblocked", 5000, () -> TelephoneSim.top() instanceof MessageDialog);
	assertEquals(Telephone.sMe.getString(119), message());
	dismiss();
	assertTrue(TelephoneSim.calls().isEmpty());
    }

    @Test
    public void codesSentWithSendShowTheirResults() {
	TelephoneSim.front();
	TelephoneSim.type("*#21#");
	Sim.widget(-2);
	assertEquals(Telephone.sMe.getString(149).replace("%1", Telephone.sMe.getString(144)).replace("%2", "+18005551212"),
		     message());
	assertEquals(Telephone.sMe.getString(138), TelephoneSim.top().getTitle());
	dismiss();

	TelephoneSim.type("**03*330*1234*4321*4321#");
	Sim.widget(-2);
	assertEquals(Telephone.sMe.getString(132), message());
	dismiss();

	// a PIN change without its new PIN is sent, refused, and the wait ends
	TelephoneSim.type("**04*1111#");
	Sim.widget(-2);
	assertEquals(Telephone.sMe.getString(130), message());
	dismiss();
	Sim.waitFor("the wait over", () -> Telephone.sMe.mPleaseWaitCount == 0);
	assertTrue(TelephoneSim.calls().isEmpty());
    }
}
