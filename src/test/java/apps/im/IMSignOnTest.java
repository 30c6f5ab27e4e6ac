package apps.im;

import static org.junit.Assert.*;

import danger.Sim;
import danger.app.Event;
import danger.ui.StandardAlertWindow;

import java.util.Arrays;

import org.junit.Test;

/**
 * Signing on to the stand-in's messaging service: a wrong password gets the sign-on alert; a
 * right one shows the buddy list and saves the screen name; an aim: link adds a buddy; signing
 * off tells the users who list the name; Remove Saved Names drops it and leaves the sign-on window.
 */
public class IMSignOnTest {

    @Test
    public void wrongPasswordAlertThenSignOnAndOff() throws Exception {
	IM im = IMSim.front();
	IMSim.Buddy carol = new IMSim.Buddy("carol");
	carol.send(-501, "alice", "Buddies");

	// carol's name is taken, with another password
	IMSim.signOn("carol", "wrong");
	Sim.waitFor("the sign-on alert", () -> IMSim.window() instanceof StandardAlertWindow
		    && im.getString(198).equals(IMSim.window().getTitle()));
	IMSim.window().hide();

	IMSim.signedOn("alice");
	assertTrue(Arrays.asList(IMPrefs.GetUserNames()).contains("alice"));
	assertEquals("alice", carol.receive(-502)[0]);

	// an aim: link (as the browser passes it on) opens the new buddy window with the name
	danger.net.URL.gotoURL("aim:addbuddy?screenname=dave");
	Sim.waitFor("the new buddy window for dave", () -> IMSim.window() == IM.mNewBuddyWindow
		    && "dave".equals(IM.mNewBuddyWindow.mBuddyName.getString()));
	IMSim.window().hide();

	// Sign Off in the list's menu
	IM.mBrowseWindow.sendEventToWindow(new Event(3));
	assertEquals("alice", carol.receive(-504)[0]);
	Sim.waitFor("the sign-on window", () -> !IM.mLoggedOn && IMSim.window() == IM.mLogonWindow);

	// Remove Saved Names (in the names popup): Remove, then Done
	IM.mLogonWindow.sendEvent(new Event(IM.mLogonWindow, 21));
	Sim.waitFor("the remove names window", () -> IMSim.window() instanceof RemoveNamesWindow);
	Sim.widget(-2);
	Sim.widget(-3);
	Sim.waitFor("alice removed", () -> IMPrefs.GetUserNames() == null
		    || !Arrays.asList(IMPrefs.GetUserNames()).contains("alice"));
	Thread.sleep(500);
	assertSame(IM.mLogonWindow, IMSim.window());
    }
}
