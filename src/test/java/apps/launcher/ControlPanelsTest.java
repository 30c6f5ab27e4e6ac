package apps.launcher;

import static apps.launcher.Panels.*;
import static org.junit.Assert.*;

import danger.Sim;
import danger.audio.ProfileGallery;
import danger.internal.Date;
import danger.internal.DangerLicenseWindow;
import danger.system.Hardware;
import danger.ui.StandardAlertWindow;
import danger.util.ShortcutDictionary;
import danger.util.ShortcutRules;

import org.junit.Test;

/**
 * The launcher's control panels in the default (gray) colour space, each opened from the launcher's
 * menu and worked with the keys; what a panel changes is checked in the file its store keeps, which
 * is what the simulator reads again when it is started next.
 */
public class ControlPanelsTest {

    @Test
    public void aboutScrollsTheCreditsShowsTheLicenceAndPlaysTheSnowGame() {
	AboutBox about = (AboutBox) open("Copyright & Credits", AboutBox.class);
	int start = about.adjust;
	Sim.waitFor("credits scrolling", () -> about.adjust < start - 3);

	menu(about, "View License");
	DangerLicenseWindow licence = (DangerLicenseWindow) waitTop(DangerLicenseWindow.class);
	assertTrue("licence text shown", texts(licence).contains("licensed to you"));
	Sim.widget(-3);
	waitTop(AboutBox.class);

	Sim.shortcut('*');
	SnowWindow snow = (SnowWindow) waitTop(SnowWindow.class);
	Sim.send(-11, -2, 0);
	Sim.waitFor("skiing", () -> snow.mView.mScore > 10);
	Sim.send(-10, -2, 0);
	Sim.widget(-3);
	waitTop(AboutBox.class);
	Sim.key('x');
	waitTop(LauncherWindow.class);
    }

    /** The index of the named profile in the gallery (and in the profile popups). */
    static int profile(String name) {
	for (int i = 0; i < ProfileGallery.getSize(); i++) {
	    if (name.equals(ProfileGallery.get(i).getName())) {
		return i;
	    }
	}
	throw new AssertionError("no profile " + name);
    }

    @Test
    public void batteryPanelKeepsPowerSavingContrastAndBacklight() {
	BatteryDisplayWindow w = (BatteryDisplayWindow) open("Battery & Backlight", BatteryDisplayWindow.class);
	assertFalse("gray screen 245", w.m_colorDevice);
	assertEquals("Charge: " + Hardware.getBatteryLevel() / 10 + "%", w.mBatteryPercent.getText());

	// power saving off, then on again with a deep sleep after 30 minutes
	focusOn((danger.ui.View) w.getDescendantWithID(5));
	Sim.widget(-2);
	Sim.waitFor("power saving off", () -> "0".equals(pref("DSEN")));
	Sim.widget(-2);
	pick(w.mIdleTime, 3);
	Sim.waitFor("deep sleep delay kept", () -> "1800".equals(pref("DSDL")));
	assertEquals("1", pref("DSEN"));

	// contrast two steps up
	int contrast = Hardware.getContrast();
	focusOn(w.mContrastSlider);
	Sim.widget(-2);
	Sim.send(-10, -1, 0);
	Sim.send(-10, -1, 0);
	Sim.widget(-2);
	Sim.waitFor("contrast set", () -> Hardware.getContrast() == contrast + 2);

	// backlight off after a minute
	pick(w.mBacklightTime, 2);
	menu(w, "Done");
	waitTop(LauncherWindow.class);

	assertEquals(String.valueOf(contrast + 2), setting("contrast"));
	assertEquals("60", pref("BACKLIGHTDELAY"));
	assertEquals("1", pref("AUTOBACKLIGHT"));
    }

    @Test
    public void soundsPanelKeepsProfilePendingRingAndSchedule() {
	SoundWindow w = (SoundWindow) open("Sounds", SoundWindow.class);
	pick(w.mProfilePopup, profile("Loud"));
	Sim.waitFor("profile switched", () -> "Loud".equals(ProfileGallery.getCurrent().getName()));

	// pending message ring: the first tone, every 5 minutes
	focusOn(w.mPendingRingtonePicker);
	Sim.widget(-2);
	Sim.waitFor("tone list open", () -> top() != w);
	wheel(true);
	Sim.widget(-2);
	Sim.waitFor("tone chosen", () -> w.mPendingRingtonePicker.getRingTone().isEnabled());
	pick(w.mPendingRingSecondsPopup, 2);

	// every day switch to Quiet at 9 PM; every week on weekends
	pick(w.mSwitchToProfilePopup, profile("Quiet"));
	focusOn(w.mSwitchToTimeEditor);
	Sim.widget(-2);
	wheel(true);
	Sim.widget(-3);
	Sim.waitFor("time changed", () -> w.mSwitchToTimeEditor.getDate().getTime() == 21 * 3600);
	focusOn((danger.ui.View) w.getDescendantWithID(31));
	Sim.widget(-2);
	focusOn((danger.ui.View) w.getDescendantWithID(37));
	Sim.widget(-2);

	Sim.widget(-3);
	waitTop(LauncherWindow.class);
	assertEquals("Loud", pref("PROFILECURRENT"));
	assertEquals(String.valueOf(w.mPendingRingtonePicker.getRingTone().getID()), pref("PENDINGRING"));
	assertEquals("300", pref("PENDINGRINGSECONDS"));
	assertEquals("Quiet", pref("SWITCHTOPROFILE"));
	assertEquals(String.valueOf(21 * 3600), pref("SWITCHTOTIME"));
	assertEquals("1", pref("WEEKSCHEDENABLED"));
	assertEquals("1", pref("WEEKSCHEDVALUE"));
    }

    @Test
    public void soundsCancelAfterDefaultsKeepsTheSchedule() {
	danger.system.Preferences.setBooleanValue("SWITCHTOENABLED", true);
	SoundWindow w = (SoundWindow) open("Sounds", SoundWindow.class);
	int at = w.mSwitchToTimeEditor.getDate().getTime();
	w.sendEvent(new danger.app.Event(32806));
	w.sendEvent(new danger.app.Event(32807));
	Sim.waitFor("cancelled", () -> top() != w);
	// leaving the panel (here for another) saves it
	open("Sounds", SoundWindow.class);
	assertEquals("1", pref("SWITCHTOENABLED"));
	assertEquals(String.valueOf(at), pref("SWITCHTOTIME"));
    }

    @Test
    public void editProfilesMakesDiscardsRestoresAndMovesProfiles() {
	SoundWindow sounds = (SoundWindow) open("Sounds", SoundWindow.class);
	focusOn(sounds.mEditButton);
	Sim.widget(-2);
	ProfileEditWindow w = (ProfileEditWindow) waitTop(ProfileEditWindow.class);
	int count = ProfileGallery.getSize();

	menu(w, "New Profile");
	Sim.waitFor("profile made", () -> ProfileGallery.getSize() == count + 1);
	assertEquals("Profile 1", ProfileGallery.get(count).getName());

	// a name in use is refused
	focusOn(w.mNameTextField);
	for (int i = 0; i < 12; i++) {
	    Sim.key('\b');
	}
	Sim.type("Loud");
	menu(w, "Done");
	StandardAlertWindow alert = (StandardAlertWindow) waitTop(StandardAlertWindow.class);
	assertEquals("Name in Use", alert.getTitle());
	assertEquals("Profile 1", ProfileGallery.get(count).getName());
	Sim.widget(-2);
	waitTop(SoundWindow.class);

	// discard it
	focusOn(sounds.mEditButton);
	Sim.widget(-2);
	waitTop(ProfileEditWindow.class);
	pick(w.mProfilePopup, count);
	menu(w, "Delete");
	Sim.waitFor("profile discarded", () -> ProfileGallery.getSize() == count && ProfileGallery.get("Profile 1") == null);

	// back to the built-in profiles, then the second moved to the top
	menu(w, "Restore Defaults");
	waitTop(StandardAlertWindow.class);
	Sim.widget(-2);
	waitTop(ProfileEditWindow.class);
	Sim.waitFor("defaults back", () -> "Normal".equals(ProfileGallery.get(0).getName()));
	focusOn(w.mProfilePopup);
	down();
	Sim.widget(-2);
	ProfileMoveWindow move = (ProfileMoveWindow) waitTop(ProfileMoveWindow.class);
	for (int i = 0; i < 5 && move.mListView.getValue() != 1; i++) {
	    wheel(move.mListView.getValue() < 1);
	    Sim.handled();
	}
	Sim.waitFor("second row selected", () -> move.mListView.getValue() == 1);
	Sim.widget(-2);
	Sim.waitFor("moving", () -> move.mMoveMode);
	wheel(false);
	Sim.waitFor("moved up", () -> "Loud".equals(ProfileGallery.get(0).getName()));
	Sim.widget(-3);
	waitTop(ProfileEditWindow.class);
	menu(w, "Done");
	waitTop(SoundWindow.class);

	Sim.widget(-3);
	waitTop(LauncherWindow.class);
	assertEquals("5", pref("PROFILECOUNT"));
	assertTrue(pref("PROFILE0").endsWith(" Loud"));
	assertTrue(pref("PROFILE1").endsWith(" Normal"));
    }

    @Test
    public void dateAndTimeSetTheClockAndTheZone() {
	DateTimeWindow w = (DateTimeWindow) open("Date & Time", DateTimeWindow.class);
	int year = new Date().getYear();
	int zone = Hardware.getTimeZoneOffset();

	// a year later (month, day, then the year field), in the zone one hour ahead of GMT
	focusOn(w.mDateEditor);
	Sim.widget(-2);
	Sim.widget(-2);
	Sim.widget(-2);
	Sim.send(-10, -1, 0);
	Sim.widget(-3);
	pick(w.mZoneMenu, (3600 - DateTimeWindow.kMinZoneOffset) / DateTimeWindow.kZoneStep);
	assertEquals("GMT +1:00", w.mZoneMenu.getItemText(w.mZoneMenu.getValue()));
	menu(w, "Done");
	waitTop(LauncherWindow.class);

	assertEquals(year + 1, new Date().getYear());
	assertEquals(3600, Hardware.getTimeZoneOffset());
	assertEquals("3600", setting("timezone_offset"));
	// the next boot sets the clock as far from the host's clock as it is now
	int host = (int) (System.currentTimeMillis() / 1000);
	assertTrue(Math.abs(host + Integer.parseInt(setting("clock_offset")) - Hardware.getDate()) < 5);

	// back to the host's clock and zone for the other panels
	Hardware.setDate(host);
	Hardware.setTimeZoneOffset(zone);
    }

    @Test
    public void onlyTheDateChangedSetsTheClockOnBack() {
	DateTimeWindow w = (DateTimeWindow) open("Date & Time", DateTimeWindow.class);
	int host = (int) (System.currentTimeMillis() / 1000);
	focusOn(w.mDateEditor);
	Sim.widget(-2);
	Sim.widget(-2);
	Sim.send(-10, -1, 0);
	Sim.widget(-3);
	Sim.widget(-3);
	waitTop(LauncherWindow.class);
	pause(1000);
	int moved = Hardware.getDate() - host;
	Hardware.setDate(host);
	assertTrue("a whole number of days: " + moved, moved != 0 && Math.abs(moved % 86400) < 70);
    }

    @Test
    public void keyboardKeepsRepeatDelayAndRate() {
	KeyboardControlWindow w = (KeyboardControlWindow) open("Keyboard", KeyboardControlWindow.class);
	focusOn(w.mRepeatDelaySlider);
	Sim.widget(-2);
	Sim.send(-10, -1, 0);
	Sim.widget(-2);
	Sim.waitFor("delay set", () -> Hardware.getKeyRepeatDelay() == 3);
	focusOn(w.mRepeatRateSlider);
	Sim.widget(-2);
	Sim.send(-10, -1, 0);
	Sim.widget(-2);
	Sim.waitFor("rate set", () -> Hardware.getKeyRepeatRate() == 15);
	menu(w, "Done");
	waitTop(LauncherWindow.class);
	assertEquals("3", pref("KDLY"));
	assertEquals("15", pref("KRAT"));
    }

    @Test
    public void autoTextAddsReplacesAndDeletesRules() {
	AutoTextWindow w = (AutoTextWindow) open("Auto Text", AutoTextWindow.class);

	// a new rule: its key is kept in lower case, even where a sentence would start
	Sim.shortcut('n');
	AddReplacementRuleWindow add = (AddReplacementRuleWindow) waitTop(AddReplacementRuleWindow.class);
	Sim.type("brb");
	focusOn(add.mEditRule.mReplaceWithTextBox);
	Sim.type("be right back");
	Sim.widget(-3);
	Sim.waitFor("rule added", () -> ShortcutDictionary.getInstance().get("brb") != null);
	assertEquals("be right back", ShortcutDictionary.getInstance().get("brb"));

	// the same key again replaces the rule once that is confirmed
	Sim.shortcut('n');
	add = (AddReplacementRuleWindow) waitTop(AddReplacementRuleWindow.class);
	Sim.type("brb");
	focusOn(add.mEditRule.mReplaceWithTextBox);
	Sim.type("back soon");
	Sim.widget(-3);
	StandardAlertWindow alert = (StandardAlertWindow) waitTop(StandardAlertWindow.class);
	assertEquals("Rule Exists", alert.getTitle());
	Sim.widget(-2);
	Sim.waitFor("rule replaced", () -> "back soon".equals(ShortcutDictionary.getInstance().get("brb")));

	// the selected rule deleted
	waitTop(AutoTextWindow.class);
	focusOn(w.mListView);
	String gone = w.mListView.getItemText(w.mListView.getValue());
	Sim.key('\b');
	waitTop(StandardAlertWindow.class);
	Sim.widget(-2);
	Sim.waitFor("rule deleted", () -> ShortcutDictionary.getInstance().get(gone) == null);

	// no capitals at the start of sentences
	waitTop(AutoTextWindow.class);
	focusBackOn(w.mCapitalize);
	Sim.widget(-2);
	Sim.waitFor("capitalization off", () -> !ShortcutRules.getInstance().getAutoCapitalization());

	menu(w, "Done");
	waitTop(LauncherWindow.class);
	assertEquals("0", pref("AUTOCAP"));
	String rules = "\0" + pref("AUTOTEXT");
	assertTrue(rules.contains("\0brb\0back soon\0"));
	assertFalse(rules.contains("\0" + gone + "\0"));
	// the switch back on for the other panels
	ShortcutRules.getInstance().setAutoCapitalization(true);
	ShortcutRules.getInstance().save();
    }

    @Test
    public void autoTextEditsARuleAndRestoresTheDefaults() {
	AutoTextWindow w = (AutoTextWindow) open("Auto Text", AutoTextWindow.class);
	focusOn((danger.ui.View) w.mAutoReplaceBox.getChildAt(0));
	Sim.widget(-2);
	Sim.waitFor("replace off", () -> !ShortcutRules.getInstance().getAutoReplace());

	focusOn(w.mListView);
	String key = w.mListView.getItemText(w.mListView.getValue());
	Sim.widget(-2);
	waitTop(EditReplacementRuleWindow.class);
	Sim.type("!");
	Sim.widget(-3);
	Sim.waitFor("rule edited", () -> String.valueOf(ShortcutDictionary.getInstance().get(key)).endsWith("!"));

	// the rules back to the built-in ones
	waitTop(AutoTextWindow.class);
	menu(w, "Restore Defaults...");
	waitTop(StandardAlertWindow.class);
	Sim.widget(-2);
	Sim.waitFor("defaults back", () -> ShortcutDictionary.getInstance().get("adn") != null
		    && !String.valueOf(ShortcutDictionary.getInstance().get(key)).endsWith("!"));
	menu(w, "Done");
	waitTop(LauncherWindow.class);
	assertEquals("0", pref("AUTOREPLACE"));
	assertTrue(("\0" + pref("AUTOTEXT")).contains("\0adn\0and\0"));
	assertFalse(pref("AUTOTEXT").contains("!\0"));
	// the switch back on for the other panels
	ShortcutRules.getInstance().setAutoReplace(true);
	ShortcutRules.getInstance().save();
    }
}
