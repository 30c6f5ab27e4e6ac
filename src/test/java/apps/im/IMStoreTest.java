package apps.im;

import danger.ServiceStandInProcess;
import danger.Sim;
import danger.app.Event;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * What a restart of the device keeps: the saved screen name and password are written to the
 * device's store; the buddies come back from the service at the next sign-on; a sound of IM's own,
 * or none, chosen in the preferences is kept.
 */
public class IMStoreTest {

    @Test
    public void savedNameWrittenAndBuddiesBackAtSignOn() throws Exception {
	IM im = IMSim.front();
	IM.mLogonWindow.mSaveButton.setValue(1);
	IMSim.signedOn("alice");
	Sim.waitFor("the name and password written", () -> written("im_accounts", "alice") && written("im_accounts", "pw-alice")
		    && written("im_settings", "$lastscreenname$"));

	im.sendEvent(new Event(31, 0, 0, null));
	Sim.waitFor("the new buddy window", () -> IMSim.window() == IM.mNewBuddyWindow);
	Sim.type("bob");
	im.sendEvent(new Event(IM.mNewBuddyWindow, 31));
	Sim.waitFor("bob listed", () -> im.FindBuddyRecord("bob", true) != null);
	IM.mBrowseWindow.sendEventToWindow(new Event(3));
	Sim.waitFor("signed off, the list emptied", () -> !IM.mLoggedOn && im.FindBuddyRecord("bob", true) == null);

	// signing on again with the saved name and password
	im.sendEvent(new Event(IM.mLogonWindow, 18));
	Sim.waitFor("bob listed again", () -> IM.mLoggedOn && im.FindBuddyRecord("bob", true) != null);
    }

    @Test
    public void soundChosenInPreferencesIsKept() throws Exception {
	IM im = IMSim.front();
	// the list: none, the logon sound now (Door Open), then IM's other sounds
	chooseLogonSound(im, -11);
	Sim.waitFor("kept", () -> IMPrefs.GetLogonNotification().getID() != 1);
	java.lang.reflect.Method name = danger.ui.RingTonePicker.class.getDeclaredMethod("name", danger.audio.RingToneObject.class);
	name.setAccessible(true);
	assertEquals("Door Slam", name.invoke(null, IMPrefs.GetLogonNotification()));
	// up from the logon sound now to none, at the top of the list
	chooseLogonSound(im, -10);
	Sim.waitFor("none kept", () -> IMPrefs.GetLogonNotification().getID() == 0);
    }

    /** Opens the preferences, moves one step (-11 down, -10 up) in the logon sound's list, and leaves them. */
    static void chooseLogonSound(IM im, int step) {
	im.sendEvent(new Event(12, 0, 0, null));
	Sim.waitFor("the preferences", () -> IMSim.window() instanceof PrefsWindow);
	PrefsWindow w = (PrefsWindow) IMSim.window();
	for (int i = 0; i < 20 && !w.mView.mLogonPicker.isFocused(); i++) {
	    Sim.widget(-8);
	    Sim.handled();
	}
	Sim.widget(-2);
	Sim.waitFor("the list", () -> IMSim.window() != w);
	Sim.send(step, -1, 0);
	Sim.widget(-2);
	Sim.waitFor("chosen", () -> IMSim.window() == w);
	Sim.widget(-3);
	Sim.waitFor("closed", () -> IMSim.window() != w);
    }

    static boolean written(String db, String text) {
	try {
	    return ServiceStandInProcess.holds(Files.readAllBytes(Paths.get("FLASH.SettingsDB." + db + ".out")), text);
	} catch (java.io.IOException e) {
	    return false;
	}
    }
}
