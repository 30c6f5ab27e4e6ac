package apps.launcher;

import static apps.launcher.Panels.*;
import static org.junit.Assert.*;

import danger.Sim;
import danger.sleep.WrongPasscodeWindow;
import danger.system.Authentication;
import danger.system.GSMSecurity;
import danger.system.Security;
import danger.system.Settings;
import danger.ui.TextInputAlertWindow;

import org.junit.Test;

/**
 * The launcher's Security panel: the keyguard, the privacy lock with its passcode, the luggage tag
 * and the SIM's PIN lock (through the simulator's phone), checked in the files their stores keep.
 */
public class SecurityPanelTest {

    @Test
    public void keyguardDelayMessageAndLuggageTagAreKept() {
	SecurityWindow w = (SecurityWindow) open("Security", SecurityWindow.class);
	SecurityView v = w.mView;
	pick(v.mDelayPopup, 2);
	focusOn(v.mKeyGuardMessageTextField);
	Sim.type("Call me");
	focusOn(v.mLuggageTag.mLuggageTagField);
	Sim.type("Reward if found");
	Sim.widget(-3);
	waitTop(LauncherWindow.class);

	assertEquals("900000", pref("KEYGUARDDELAY"));
	assertEquals("1", pref("KEYGUARD"));
	assertEquals("Call me", pref("UMSG"));
	assertEquals("Reward if found", pref("LTAG"));
    }

    @Test
    public void privacyLockTakesAVerifiedPasscodeAndIsTurnedOffWithIt() {
	// the service lets a registered device use the privacy lock
	Settings.setBooleanValue("allow_privacy_lock", true);
	SecurityWindow w = (SecurityWindow) open("Security", SecurityWindow.class);
	SecurityView v = w.mView;
	focusOn(v.mPrivacyLockButton);
	Sim.widget(-2);
	PasscodeWindow p = (PasscodeWindow) waitTop(PasscodeWindow.class);

	// the two codes differ: the passcode is asked for again
	Sim.type("123");
	Sim.waitFor("verify", () -> p.mMode == PasscodeWindow.kMode_VerifyPasscode && top() == p);
	Sim.type("124");
	alert("Privacy Lock");
	Sim.widget(-2);
	Sim.waitFor("new passcode again", () -> p.mMode == PasscodeWindow.kMode_NewPasscode && top() == p);
	Sim.type("123");
	Sim.waitFor("verify", () -> p.mMode == PasscodeWindow.kMode_VerifyPasscode && top() == p);
	Sim.type("123");
	alert("Privacy Lock");
	Sim.widget(-2);
	assertTrue(Security.isSecurityEnabled());
	assertEquals("123", pref("PASSCODE"));

	// turning it off takes the passcode; a wrong one is refused
	waitTop(SecurityWindow.class);
	focusOn(v.mPrivacyLockButton);
	Sim.widget(-2);
	waitTop(PasscodeWindow.class);
	assertEquals(PasscodeWindow.kMode_UnlockPasscode, p.mMode);
	Sim.type("999");
	waitTop(WrongPasscodeWindow.class);
	assertTrue(Security.isSecurityEnabled());
	Sim.key('x');
	waitTop(PasscodeWindow.class);
	Sim.type("123");
	Sim.waitFor("privacy lock off", () -> pref("PASSCODE") == null);
	waitTop(SecurityWindow.class);
	Sim.widget(-3);
	waitTop(LauncherWindow.class);
    }

    @Test
    public void simLockIsTurnedOnItsPinChangedAndTheBlockedSimUnblockedWithThePuk() {
	SecurityWindow w = (SecurityWindow) open("Security", SecurityWindow.class);
	SecurityView v = w.mView;

	// the SIM lock on, with the SIM's PIN
	focusOn(v.mSIMLockButton);
	Sim.widget(-2);
	waitTop(TextInputAlertWindow.class);
	Sim.type("1111");
	Sim.widget(-2);
	alert("SIM Lock");
	Sim.waitFor("lock on", () -> GSMSecurity.isPINEnabled());
	Sim.widget(-2);
	assertEquals("1", setting("PINLOCKON"));

	// the SIM, now locked, unlocked with its PIN
	waitTop(SecurityWindow.class);
	assertEquals(Launcher.sMe.getString(15), v.mSIMChangePinButton.getTitle());
	focusOn(v.mSIMChangePinButton);
	Sim.widget(-2);
	alert("SIM PIN");
	Sim.type("1111");
	Sim.widget(-2);
	Sim.waitFor("SIM unlocked", () -> Authentication.isSIMUnlocked()
		    && Launcher.sMe.getString(127).equals(v.mSIMChangePinButton.getTitle()));

	// a new PIN: the old one, then the new one twice
	waitTop(SecurityWindow.class);
	focusOn(v.mSIMChangePinButton);
	Sim.widget(-2);
	waitTop(TextInputAlertWindow.class);
	Sim.type("1111");
	down();
	Sim.type("2222");
	down();
	Sim.type("2222");
	Sim.widget(-3);
	alert("PIN Changed");
	Sim.widget(-2);
	assertEquals("2222", setting("PINCODE"));

	// three wrong PINs block the SIM; its PUK unblocks it with a new PIN
	waitTop(SecurityWindow.class);
	focusOn(v.mSIMLockButton);
	Sim.widget(-2);
	alert("Disable SIM Lock");
	for (int i = 0; i < 4; i++) {
	    TextInputAlertWindow prompt = (TextInputAlertWindow) top();
	    Sim.type("0000");
	    Sim.widget(-2);
	    Sim.waitFor("PIN tried", () -> top() instanceof TextInputAlertWindow && top() != prompt);
	    pause(150);
	}
	alert("SIM Blocked");
	assertEquals(3, GSMSecurity.getSIMStatus());
	Sim.type("11111111");
	Sim.widget(-2);
	alert("New PIN");
	Sim.type("3333");
	down();
	Sim.type("3333");
	Sim.widget(-2);
	alert("SIM Unblocked");
	Sim.widget(-2);
	assertEquals("3333", setting("PINCODE"));
	assertEquals("0", setting("PINLOCKOUT"));
    }
}
