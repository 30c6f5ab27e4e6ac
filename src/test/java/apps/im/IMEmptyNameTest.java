package apps.im;

import static org.junit.Assert.*;

import danger.Sim;
import danger.app.Event;

import org.junit.Test;

/** An empty screen name is refused: Sign On stays disabled, and a sign-on asked for anyway sends nothing. */
public class IMEmptyNameTest {

    @Test
    public void emptyScreenNameIsRefused() throws Exception {
	IM im = IMSim.front();
	LogonWindow w = IM.mLogonWindow;
	w.mPasswordField.setText("pw");
	// the name typed in its field (focused first) and taken back
	Sim.type("a");
	Sim.waitFor("Sign On enabled", () -> w.mSignOnButton.isEnabled());
	Sim.key('\b');
	Sim.waitFor("Sign On disabled", () -> !w.mSignOnButton.isEnabled());

	// the sign-on the window's Sign On asks IM for (as an im: link does while offline): sent, the
	// service's refusal would show the sign-on alert
	im.sendEvent(new Event(11));
	Thread.sleep(1500);
	assertSame(w, IMSim.window());
    }
}
