/*
 * Works the launcher's jobs with simulated keys, wheel turns and menu picks from LauncherSim, then
 * checks their effect in the registrar, the settings, the hardware and the launcher window's
 * private fields read by reflection. Before each test, boot() and home() bring up the launcher and
 * keep its Launcher in mLauncher. A check that depends on the launcher reacting waits on a
 * condition through Sim.waitFor; a check that nothing changed uses a fixed pause instead. The
 * passcode and the reorder flag, both global, are set back before their tests end.
 */
package apps.launcher;

import static apps.launcher.LauncherSim.*;
import static org.junit.Assert.*;

import danger.Sim;
import danger.app.Application;
import danger.app.Bundle;
import danger.app.HotKeyManager;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.system.Authentication;
import danger.system.Hardware;
import danger.system.Security;
import danger.system.Settings;
import danger.system.SoundControlsWindow;
import danger.system.SysApp;
import danger.ui.AlertWindow;
import danger.ui.Button;
import danger.ui.FlashAlert;
import danger.ui.Menu;
import danger.ui.Screen;
import danger.ui.TextInputAlertWindow;
import danger.ui.View;
import danger.ui.Window;
import danger.ui.WindowManager;

import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * The launcher's jobs, each from the program's start and driven with the device's keys: the ring,
 * launching, the menu's system items, the telephone from the launcher, sign-in and the SIM, the
 * system upgrade offer and the control panels by name.
 */
public class LauncherJobsTest {
    /**
     * Used for the launcher's strings, its bundle and bringToForeground.
     */
    Launcher mLauncher;

    /**
     * Runs before every test, so each one starts from the launcher that boot() and home() leave in
     * front.
     */
    @Before
    public void toTheLauncher() {
	mLauncher = boot();
	home();
    }

    /** Polls the ring's animation for a while; true when a frame of it was seen. */
    static boolean animationSeen(int ms) {
	long end = System.currentTimeMillis() + ms;
	while (System.currentTimeMillis() < end) {
	    // A value above -1 in either frame field counts as a frame seen.
	    if (((Integer) field(window(), "mIconFrame")).intValue() > -1
		|| ((Integer) field(window(), "mRingFrame")).intValue() > -1) {
		return true;
	    }
	    // The loop returns false once ms has passed with no frame, so a 50 ms call is a quick
	    // check that the ring is still.
	    pause(2);
	}
	return false;
    }

    @Test
    public void browsesTheRingWithTheWheelAndThePageKeys() {
	Vector ring = ring();
	// Starting on the first app makes the expected indexes below fixed.
	select((Bundle) ring.elementAt(0));
	wheel(1);
	assertTrue("the ring animates", animationSeen(1000));
	Sim.waitFor("the second app selected", () -> selected() == ring.elementAt(1));
	// Waits until one 50 ms probe sees no frame, so the keys below act on a ring at rest.
	Sim.waitFor("the animation over", () -> !animationSeen(50));

	Sim.send(-11, -8, 0);
	Sim.waitFor("d-pad down: the third app", () -> selected() == ring.elementAt(2));
	Sim.send(-11, -6, 0);
	Sim.waitFor("d-pad up: the second app", () -> selected() == ring.elementAt(1));
	// A page is seven apps, capped at the last: from index 1 with 5 apps the target is min(8, 4) =
	// 4.
	Sim.send(-11, -12, 0);
	int page = Math.min(1 + 7, ring.size() - 1);
	Sim.waitFor("a page on", () -> selected() == ring.elementAt(page));
	// Back a page is seven apps, but not below 0: from 8 it gives 1, from 4 it gives 0.
	Sim.send(-10, -11, 0);
	Sim.waitFor("a page back", () -> selected() == ring.elementAt(Math.max(page - 7, 0)));
	// Turning back by the whole ring's size would pass the first app, so the wait checks the
	// selection stops at index 0 and does not wrap.
	wheel(-ring.size());
	Sim.waitFor("the first app, and no further", () -> selected() == ring.elementAt(0));
    }

    @Test
    public void launchesTheSelectedAppWithSelectOrEnter() {
	Bundle app = someApp();
	select(app);
	// -2 is select; the second launch below expects the selection kept after home().
	Sim.widget(-2);
	Sim.waitFor(app.getName() + " in front", () -> Registrar.currentBundle() == app);
	home();
	Sim.key('\r');
	Sim.waitFor(app.getName() + " in front again", () -> Registrar.currentBundle() == app);
    }

    @Test
    public void launchesAnAppFromTheMenuList() {
	Bundle app = someApp();
	pick(app.getDisplayName());
	Sim.waitFor(app.getName() + " in front", () -> Registrar.currentBundle() == app);
    }

    @Test
    public void launchesAnAppByItsJumpKey() {
	Bundle app = someApp();
	// With z as its jump key, one key press in the launcher launches the app.
	HotKeyManager.assignHotKey(app, 'z');
	Sim.key('z');
	Sim.waitFor(app.getName() + " in front", () -> Registrar.currentBundle() == app);
    }

    @Test
    public void jumpGoesBackToTheLauncherAndToTheDefaultApp() {
	Bundle app = someApp();
	select(app);
	Sim.widget(-2);
	Sim.waitFor(app.getName() + " in front", () -> Registrar.currentBundle() == app);
	// -9 is jump: from an app it returns to the launcher, and pressed again in the launcher it
	// selects the default ring app.
	Sim.widget(-9);
	Sim.waitFor("the launcher in front", () -> Registrar.currentBundle() == mLauncher.getBundle());
	Sim.widget(-9);
	String name = Settings.getStringValue("chooser_default_ring_app");
	// The default is the chooser_default_ring_app setting, or apps.telephone when that is null or
	// empty.
	Bundle dflt = Bundle.findByName(name == null || name.length() == 0 ? "apps.telephone" : name);
	Sim.waitFor("the default app selected", () -> selected() == dflt);
    }

    @Test
    public void movesAGalleryApp() {
	Vector g = gallery();
	Bundle last = (Bundle) g.lastElement();
	// The gallery neighbour serves as the reference for where the move puts the last app.
	Bundle before = (Bundle) g.elementAt(g.size() - 2);
	select(last);

	// back cancels the move
	pick(16, 83);
	// The menu pick starts a move of the selected app, which the window keeps in mReorderApp until
	// select or back.
	Sim.waitFor("moving", () -> field(window(), "mReorderApp") == last);
	wheel(-1);
	Sim.widget(-3);
	// Back clears mReorderApp and puts the app after its neighbour again in the window's ring
	// copy.
	Sim.waitFor("move cancelled", () -> field(window(), "mReorderApp") == null
		    && ((Vector) field(window(), "sRingApps")).indexOf(last) > ((Vector) field(window(), "sRingApps")).indexOf(before));
	assertTrue(ring().indexOf(last) > ring().indexOf(before));

	// select puts it where the wheel took it, for good
	pick(16, 83);
	Sim.waitFor("moving", () -> field(window(), "mReorderApp") == last);
	wheel(-1);
	Sim.widget(-2);
	Sim.waitFor("moved one place up", () -> ring().indexOf(last) == ring().indexOf(before) - 1);
	// The saved order is comma-separated names, so the moved app's name must come right before its
	// neighbour's.
	assertTrue(Settings.getStringValue("chooser_ring_order").indexOf(last.getName() + "," + before.getName()) >= 0);
	Sim.waitFor("the ring shown in the new order", () -> ((Vector) field(window(), "sRingApps")).indexOf(last) < ((Vector) field(window(), "sRingApps")).indexOf(before));
    }

    @Test
    public void cancellingAMoveOfTwoPlacesPutsTheRingBack() {
	// A copy, because the window's own vector changes during the move and is compared against this
	// after the cancel.
	Vector before = new Vector((Vector) field(window(), "sRingApps"));
	Bundle app = (Bundle) before.elementAt(2);
	select(app);
	// Set back to true in finally, even when a wait fails, so later tests see the usual value.
	LauncherWindow.sWithReorderOnlyGallery = false;
	try {
	    pick(16, 83);
	    Sim.waitFor("moving", () -> field(window(), "mReorderApp") == app);
	    wheel(-1);
	    // Each wheel step moves the app up one index in sRingApps: 2, then 1, then 0.
	    Sim.waitFor("one place up", () -> ((Vector) field(window(), "sRingApps")).indexOf(app) == 1);
	    wheel(-1);
	    Sim.waitFor("two places up", () -> ((Vector) field(window(), "sRingApps")).indexOf(app) == 0);
	    Sim.widget(-3);
	    Sim.waitFor("move cancelled", () -> field(window(), "mReorderApp") == null);
	    // A cancel after two steps must give back the whole order, not just undo the last step.
	    assertEquals(before, field(window(), "sRingApps"));
	} finally {
	    LauncherWindow.sWithReorderOnlyGallery = true;
	}
    }

    @Test
    public void debugSubmenuSettings() {
	Bundle app = (Bundle) gallery().firstElement();
	select(app);
	pick(16, "Set auto launch on boot app");
	Sim.waitFor("auto boot app kept", () -> app.getName().equals(Settings.getStringValue("chooser_auto_boot_app")));
	pick(16, "Clear Auto Boot App");
	// Clearing leaves an empty string, not null.
	Sim.waitFor("auto boot app cleared", () -> "".equals(Settings.getStringValue("chooser_auto_boot_app")));

	pick(16, "Set default jump app");
	Sim.waitFor("default jump app kept", () -> app.getName().equals(Settings.getStringValue("chooser_default_ring_app")));
	wheel(-1);
	Sim.waitFor("another app selected", () -> selected() != app);
	Sim.widget(-9);
	Sim.waitFor("jump selects the new default", () -> selected() == app);

	pick(16, "Toggle chooser ring animation");
	// The default false lets the wait pass only once the setting is stored as true; the check
	// below uses true for the reverse.
	Sim.waitFor("animation off", () -> Settings.getBooleanValue("no_animation", false));
	wheel(-1);
	// 300 ms of polling after a wheel turn must see no frame while animation is off.
	assertFalse("no animation", animationSeen(300));
	select(app);
	pick(16, "Toggle chooser ring animation");
	Sim.waitFor("animation on", () -> !Settings.getBooleanValue("no_animation", true));
	wheel(1);
	assertTrue("animation again", animationSeen(1000));
    }

    /** The telephone's entry field contents, as it shows them. */
    static String telephoneNumber() throws Exception {
	Application tel = Screen.getFrontApplication();
	// The field is found by class name in the telephone's front window, as it is not reachable
	// through a public type here.
	View entry = find(WindowManager.getFrontWindow(tel), "apps.telephone.EntryField");
	// GetContents is looked up on the field's own class and made accessible before the call.
	Method m = entry.getClass().getDeclaredMethod("GetContents");
	m.setAccessible(true);
	return (String) m.invoke(entry);
    }

    /**
     * Depth-first search that returns the first view whose class name matches exactly; a subclass
     * does not match, and null means none was found.
     */
    static View find(View v, String className) {
	if (v.getClass().getName().equals(className)) {
	    return v;
	}
	for (int i = 0; i < v.childCount(); i++) {
	    View f = find(v.getChildAt(i), className);
	    if (f != null) {
		return f;
	    }
	}
	return null;
    }

    @Test
    public void digitsAndHeldKeysGoToTheTelephone() throws Exception {
	Bundle tel = Bundle.findByName("apps.telephone");
	Sim.key('5');
	Sim.waitFor("the telephone in front", () -> Registrar.currentBundle() == tel);
	// Before the telephone's field exists, find returns null and telephoneNumber throws; that
	// counts as not yet, so waitFor keeps polling.
	Sim.waitFor("the digit in its entry field", () -> {
	    try {
		return "5".equals(telephoneNumber());
	    } catch (Exception e) {
		return false;
	    }
	});

	home();
	hold('2');
	Sim.waitFor("a held digit: the telephone's speed dial", () -> Registrar.currentBundle() == tel);

	home();
	Sim.send(-12, -2, 0);
	// The telephone answers with a popup whose class name ends in Menu$Popup, and its items are
	// read from its mMenu field.
	Sim.waitFor("the telephone's answer as a menu", () -> front().getClass().getName().endsWith("Menu$Popup"));
	Menu menu = (Menu) field(front(), "mMenu");
	Vector titles = new Vector();
	for (int i = 0; i < menu.itemCount(); i++) {
	    titles.addElement(menu.getItem(i).getTitle());
	}
	// Both launcher strings 3 and 4 must be among the items; choosing 4 is expected to open the
	// call log.
	assertTrue(titles.toString(), titles.contains(mLauncher.getString(3)) && titles.contains(mLauncher.getString(4)));
	choose(menu, mLauncher.getString(4));
	Sim.waitFor("the telephone's call log", () -> Registrar.currentBundle() == tel);
    }

    @Test
    public void mirrorAndFlashlightShortcuts() {
	Sim.shortcut('m');
	// The mirror both fills the screen and sets mMirror, and back must undo both.
	Sim.waitFor("mirror: the whole screen", () -> window().isFullScreen() && ((Boolean) field(window(), "mMirror")).booleanValue());
	Sim.widget(-3);
	Sim.waitFor("back leaves the mirror", () -> !window().isFullScreen() && !((Boolean) field(window(), "mMirror")).booleanValue());

	Sim.shortcut('f');
	Sim.waitFor("flashlight on", () -> ((Boolean) field(window(), "mFlashlight")).booleanValue());
	// The same shortcut switches the flashlight off; it is expected to leave no window over the
	// launcher's.
	Sim.shortcut('f');
	Sim.waitFor("flashlight off", () -> !((Boolean) field(window(), "mFlashlight")).booleanValue());
	assertSame(window(), front());
    }

    @Test
    public void keyguardHoldsTheKeysUntilSelect() {
	Bundle sel = selected();
	pick(8);
	Sim.waitFor("the keyguard screen", () -> SysApp.inKeyGuardMode() && front() instanceof AlertWindow);
	Window keyguard = front();
	// Wheel, back and jump while locked must all be ignored: the same alert stays in front and the
	// selection does not move.
	wheel(1);
	Sim.widget(-3);
	Sim.widget(-9);
	// A fixed pause rather than a wait, because the check is that nothing changed.
	pause(300);
	assertSame("keys held", keyguard, front());
	assertSame(sel, selected());
	Sim.widget(-2);
	Sim.waitFor("unlocked", () -> !SysApp.inKeyGuardMode() && front() == window());
	wheel(1);
	Sim.waitFor("the wheel works again", () -> selected() != sel);

	// locked with the privacy passcode (as the telephone locks after an emergency call)
	Security.enableSecurity("123");
	// With a passcode set, select alone and a wrong code leave the device locked, and only the
	// right code opens it.
	SysApp.enterLockMode();
	Sim.waitFor("the keyguard screen", () -> SysApp.inKeyGuardMode() && front() instanceof AlertWindow);
	Sim.widget(-2);
	Sim.type("124");
	pause(300);
	assertTrue("select and a wrong passcode leave it locked", SysApp.inKeyGuardMode());
	Sim.type("123");
	Sim.waitFor("the passcode unlocks", () -> !SysApp.inKeyGuardMode() && front() == window());
	// The passcode is turned off so later tests start without it.
	Security.disableSecurity();
    }

    @Test
    public void powerOffNetStatAndDisplayControls() {
	pick(7);
	Sim.waitFor("power off asked", () -> front() instanceof AlertWindow);
	Sim.widget(-3);
	Sim.waitFor("cancelled", () -> front() == window());

	pick(10);
	Sim.waitFor("network status", () -> front() instanceof AlertWindow);
	Sim.widget(-2);
	Sim.waitFor("OK closes it", () -> front() == window());

	int contrast = Hardware.getContrast();
	// Each select in display controls lowers the contrast by one in both the hardware and the
	// stored setting, e.g. 12 to 11, and the controls come back after it, so back closes them.
	pick(6, 13);
	Sim.waitFor("display controls", () -> front() instanceof AlertWindow);
	Sim.widget(-2);
	Sim.waitFor("lighter", () -> Hardware.getContrast() == contrast - 1 && Settings.getIntValue("contrast", 0) == contrast - 1);
	Sim.waitFor("the controls again", () -> front() instanceof AlertWindow);
	Sim.widget(-3);
	Sim.waitFor("done", () -> front() == window());
    }

    @Test
    public void soundControlsAndWirelessOptions() {
	pick(6, 12);
	Sim.waitFor("sound controls", () -> SoundControlsWindow.isActive());
	Sim.widget(-3);
	Sim.waitFor("closed", () -> !SoundControlsWindow.isActive() && front() == window());

	// Saved to compare against, as the select below is expected to switch data roaming.
	boolean roaming = Settings.isDataRoamingEnabled();
	pick(6, 11);
	Sim.waitFor("wireless options", () -> front() instanceof WirelessOptionsWindow);
	// -6 moves up one row before select toggles it; the radio must stay on.
	Sim.send(-11, -6, 0);
	Sim.widget(-2);
	Sim.widget(-3);
	Sim.waitFor("data roaming switched, done", () -> Settings.isDataRoamingEnabled() != roaming && front() == window());
	assertTrue(Hardware.isRadioEnabled());
    }

    @Test
    public void fifteenHintPages() {
	pick(9);
	Sim.waitFor("the first hint", () -> front() instanceof HintWindow);
	HintWindow hints = (HintWindow) front();
	// String array 1 holds the hint titles, fifteen of them.
	String[] titles = mLauncher.getStringArray(1);
	assertEquals(15, titles.length);
	assertTrue(hints.getTitle(), hints.getTitle().startsWith(titles[0]));
	// Twenty presses are more than the fourteen needed, so the wait also checks paging stops at
	// the last hint, whose title carries 15.
	for (int i = 0; i < 20; i++) {
	    Sim.send(-11, -8, 0);
	}
	Sim.waitFor("the last hint", () -> hints.getTitle().startsWith(titles[14]) && hints.getTitle().indexOf("15") > 0);
	Sim.widget(-3);
	Sim.waitFor("closed", () -> front() == window());
    }

    @Test
    public void unlocksTheSIMAndSignsIn() {
	// With PINLOCKON set, the SIM starts locked and the menu asks for its PIN.
	Settings.setIntValue("PINLOCKON", 1);
	assertFalse(Authentication.isSIMUnlocked());
	pick(15);
	Sim.waitFor("the PIN asked", () -> front() instanceof TextInputAlertWindow);
	Sim.type("1111");
	Sim.widget(-2);
	Sim.waitFor("the SIM unlocked", () -> Authentication.isSIMUnlocked());
	// the 2 s polling goes on from the SIM to the sign-in
	Sim.waitFor("polling the sign-in", () -> ((Integer) field(field(field(mLauncher, "mAuthTimer"), "mArgument"), "mType")).intValue() == 2);

	pick(14);
	Sim.waitFor("the password asked", () -> front() instanceof TextInputAlertWindow);
	Sim.type("secret");
	// -8 moves down from the text field before select.
	Sim.send(-11, -8, 0);
	Sim.widget(-2);
	Sim.waitFor("the password kept", () -> "secret".equals(Settings.getPassword()));
    }

    /**
     * Counts only visible Buttons among the window's direct children; buttons nested deeper are
     * not counted.
     */
    static int buttons(Window w) {
	int n = 0;
	for (int i = 0; i < w.childCount(); i++) {
	    if (w.getChildAt(i) instanceof Button && w.getChildAt(i).isVisible()) {
		n++;
	    }
	}
	return n;
    }

    @Test
    public void systemUpgradeOffer() {
	IPCMessage offer = new IPCMessage();
	offer.addItem("SystemUpgradeLabel", "Upgrade 2.0");
	Registrar.offerSystemUpgrade(offer);
	Sim.waitFor("the offer", () -> front() instanceof AlertWindow && "Upgrade 2.0".equals(((AlertWindow) front()).getTitle()));
	// An offer with a label is expected to show three buttons and take back as later.
	assertEquals("now, later, in a day", 3, buttons(front()));
	Sim.widget(-3);
	Sim.waitFor("later", () -> front() == window());

	IPCMessage forced = new IPCMessage();
	forced.addItem("ForceSystemUpgrade", 1);
	Registrar.offerSystemUpgrade(forced);
	Sim.waitFor("the forced offer", () -> front() instanceof AlertWindow);
	// A forced offer is expected to leave only the now button.
	assertEquals("now only", 1, buttons(front()));
	Sim.widget(-2);
	Sim.waitFor("installing", () -> front() instanceof FlashAlert);
	Sim.waitFor("nothing to install here: done", () -> front() == window());
	// With nothing to install, the offer closes and AutoUpgradeDone stays unset.
	assertNull(Settings.getStringValue("AutoUpgradeDone"));
    }

    @Test
    public void opensAControlPanelByName() {
	String name = mLauncher.getString(159);
	// Launcher string 159 is a panel name, picked by that title in menu 5.
	pick(5, name);
	Sim.waitFor("the panel from the menu", () -> front() instanceof SystemInfoWindow);
	Sim.widget(-3);
	Sim.waitFor("closed", () -> front() == window());

	Bundle app = someApp();
	select(app);
	Sim.widget(-2);
	Sim.waitFor(app.getName() + " in front", () -> Registrar.currentBundle() == app);
	// Called by name while another app is in front, it is expected to bring the launcher back with
	// that panel on top.
	mLauncher.bringToForeground(name);
	Sim.waitFor("the launcher with the panel", () -> Registrar.currentBundle() == mLauncher.getBundle()
		    && front() instanceof SystemInfoWindow);
	Sim.widget(-3);
	Sim.waitFor("closed", () -> front() == window());
    }

    @Test
    public void ringAppsPaintTheirPreviewsForTheLauncher() {
	Vector apps = launchable();
	assertFalse(apps.isEmpty());
	for (int i = 0; i < apps.size(); i++) {
	    Bundle b = (Bundle) apps.elementAt(i);
	    // Each launchable bundle is waited for in turn, so a slow preview only delays the test and
	    // a missing one fails it.
	    Sim.waitFor(b.getName() + "'s preview painted", () -> b.getPreviewScreen() != null);
	}
    }
}
