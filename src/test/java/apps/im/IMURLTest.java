package apps.im;

import static org.junit.Assert.*;

import danger.Sim;
import danger.app.Event;

import org.junit.Test;

/** An im: link (as Contacts opens one) opens the chat with the buddy; offline it signs on first. */
public class IMURLTest {

    @Test
    public void imLinkOpensTheChat() throws Exception {
	IM im = IMSim.front();
	IMSim.Buddy bob = new IMSim.Buddy("bob");
	IMSim.signedOn("alice");
	im.sendEvent(new Event(31, 0, 0, null));
	Sim.waitFor("the new buddy window", () -> IMSim.window() == IM.mNewBuddyWindow);
	Sim.type("bob");
	im.sendEvent(new Event(IM.mNewBuddyWindow, 31));
	Sim.waitFor("bob listed", () -> im.FindBuddyRecord("bob", true) != null);

	danger.net.URL.gotoURL("im:Bob");
	Sim.waitFor("the chat with bob", () -> IMSim.window() instanceof MessengerScreen
		    && ((MessengerScreen) IMSim.window()).Buddy() == im.FindBuddyRecord("bob", true));

	// offline, the link signs on with the name and password in the sign-on window
	IM.mBrowseWindow.sendEventToWindow(new Event(3));
	Sim.waitFor("signed off", () -> !IM.mLoggedOn);
	IM.mLogonWindow.mPasswordField.setText("pw-alice");
	danger.net.URL.gotoURL("im:Bob");
	Sim.waitFor("signed on", () -> IM.mLoggedOn);
    }
}
