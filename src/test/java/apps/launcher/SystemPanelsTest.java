/*
 * Drives the launcher's settings panels through the simulator the way a user would, opening each
 * from the menu with the helpers imported from Panels, then asserting on the setting or preference
 * the panel wrote. Every step waits for the expected front window or value before the next input,
 * because key and widget events are handled asynchronously and input sent early would reach the
 * wrong window. The locale and radio tests set what they changed back at the end.
 */
package apps.launcher;

import static apps.launcher.Panels.*;
import static org.junit.Assert.*;

import danger.Sim;
import danger.app.Bundle;
import danger.app.HotKeyManager;
import danger.system.Hardware;
import danger.system.Settings;
import danger.ui.DialogWindow;
import danger.ui.PopupMenu;
import danger.ui.RadioButton;
import danger.ui.TextField;
import danger.ui.View;

import org.junit.Test;

/**
 * The launcher's network, locale, jump shortcut, system info and wireless panels, opened from its
 * menu; what they change is checked in the files of Settings and Preferences.
 */
public class SystemPanelsTest {

    @Test
    public void networkIsChosenByHandOrAutomaticallyAndKeepsItsBand() {
	NetworkWindow w = (NetworkWindow) open("Network", NetworkWindow.class);

	// by hand: the operators the phone finds, then one of them
	menu(w, "Select Network Manually...");
	// The operator picker is a plain DialogWindow, so it is recognised by its title through
	// isDialog rather than by class.
	Sim.waitFor("operator list", () -> isDialog(top(), "Select Network"));
	DialogWindow choose = (DialogWindow) top();
	PopupMenu operators = (PopupMenu) choose.getDescendantWithID(2);
	assertEquals("Network One", operators.getItemText(0));
	// The first item is an operator the phone found, while the last one is the launcher's string
	// 167, so the two ends are checked separately.
	assertEquals(Launcher.sMe.getString(167), operators.getItemText(operators.itemCount() - 1));
	pick(operators, 0);
	down();
	Sim.widget(-2);
	// Waits until the network panel is front again and its selection-type label reports the manual
	// choice.
	Sim.waitFor("chosen by hand", () -> top() == w && w.m_networkSelectionTypeText.getText().endsWith("manually"));

	// automatically again, with the panel's button
	focusOn(w.m_autoButton);
	// The automatic button first brings up a "Network" alert, which needs its own confirmation
	// before the label turns back to automatic.
	Sim.widget(-2);
	alert("Network");
	Sim.widget(-2);
	Sim.waitFor("chosen automatically", () -> top() == w
		    && w.m_networkSelectionTypeText.getText().endsWith("automatically"));

	// the band
	menu(w, "Change Band...");
	ChangeNetworkBandDialog band = (ChangeNetworkBandDialog) waitTop(ChangeNetworkBandDialog.class);
	// Index 1 of the band menu is the choice that the assertion below expects to be stored as
	// "918".
	pick(band.m_bandMenu, 1);
	down();
	Sim.widget(-2);
	alert("Network Band");
	Sim.widget(-2);
	assertEquals("918", setting("networkband"));

	// the defaults
	waitTop(NetworkWindow.class);
	// The band dialog and its alert must be gone and the network panel front again before its menu
	// is used.
	menu(w, "Restore Defaults...");
	alert("Restore Defaults");
	Sim.widget(-2);
	// Restoring defaults puts the band back to "19"; the panel is then left and the launcher must
	// come to the front.
	Sim.waitFor("default band", () -> "19".equals(setting("networkband")));
	Sim.widget(-3);
	waitTop(LauncherWindow.class);
    }

    @Test
    public void hiddenPanelsKeepTheAccessPointDnsServersAndAccount() {
	open("System Info", SystemInfoWindow.class);
	Sim.shortcut('A');
	waitTop(APNWindow.class);
	// Erases exactly as many characters as the default access point name holds, so the field is
	// empty before the new name is typed.
	erase(APNWindow.kDefaultAPN.length());
	Sim.type("Internet.example");
	// leaving the panel (here for System Info) saves it
	open("System Info", SystemInfoWindow.class);
	assertEquals("Internet.example", setting("apn"));

	// The System Info panel's shortcuts A, N and U open the access point, DNS and account panels
	// checked in turn here.
	Sim.shortcut('N');
	waitTop(DNSWindow.class);
	erase(DNSWindow.kDefaultDNSAddr.length());
	Sim.type("192.0.2.1");
	down();
	// Moving down must land on a text field that still holds the default address, the backup
	// server field, before it too is erased.
	Sim.waitFor("second field", () -> {
	    View f = top().getFocusedChild();
	    return f instanceof TextField && ((TextField) f).getString().equals(DNSWindow.kDefaultDNSAddr);
	});
	erase(DNSWindow.kDefaultDNSAddr.length());
	Sim.type("192.0.2.2");
	open("System Info", SystemInfoWindow.class);
	assertEquals("192.0.2.1", setting("dnsDefault"));
	assertEquals("192.0.2.2", setting("dnsBackup"));

	Sim.shortcut('U');
	waitTop(UserPassWindow.class);
	Sim.type("Jo");
	// Down moves from the user name field to the password field.
	down();
	Sim.type("Secret7");
	open("System Info", SystemInfoWindow.class);
	assertEquals("Jo", setting("network_username"));
	assertEquals("Secret7", setting("network_password"));
	Sim.widget(-3);
    }

    @Test
    public void cancelAfterDefaultsKeepsTheSavedAccessPoint() {
	open("System Info", SystemInfoWindow.class);
	Sim.shortcut('A');
	waitTop(APNWindow.class);
	erase(30);
	Sim.type("Access.example");
	open("System Info", SystemInfoWindow.class);
	assertEquals("Access.example", setting("apn"));

	Sim.shortcut('A');
	APNWindow again = (APNWindow) waitTop(APNWindow.class);
	// Restore Defaults and then Cancel are sent straight to the panel as command events;
	// afterwards the name saved earlier is still the stored one, so the reset was not written.
	again.sendEvent(new danger.app.Event(APNWindow.kCmd_RestoreDefaults));
	again.sendEvent(new danger.app.Event(APNWindow.kCmd_Cancel));
	Sim.waitFor("cancelled", () -> top() != again);
	open("System Info", SystemInfoWindow.class);
	assertEquals("Access.example", setting("apn"));
    }

    @Test
    public void localeChosenIsKeptForTheRestart() {
	LocaleWindow w = (LocaleWindow) open("Locale", LocaleWindow.class);
	assertTrue("locales of the bundles", w.mLocales.itemCount() > 1);
	pick(w.mLocales, 1);
	// the samples are redrawn in the chosen locale's formats
	Sim.waitFor("24-hour sample", () -> !w.mSampleTime.getText().endsWith("M"));
	Sim.widget(-3);
	waitTop(LauncherWindow.class);
	// Item 1 of the locale list is expected to be en_GB; the locale is then set back to en_US.
	assertEquals("en_GB", setting("locale"));
	Settings.setLocale("en_US");
    }

    @Test
    public void jumpShortcutsAreAssignedTakenOverRemovedAndRestored() {
	JumpShortcutsWindow w = (JumpShortcutsWindow) open("Jump Shortcuts", JumpShortcutsWindow.class);
	focusOn(w.mListView);
	// The selected row's event argument is a JumpInfo whose app is the bundle the shortcut will
	// belong to.
	Bundle first = ((JumpInfo) w.mListView.getSelectedItem().getEvent().argument).app;
	Sim.widget(-2);
	waitTop(ShortcutAssignWindow.class);
	Sim.key('q');
	Sim.waitFor("key assigned", () -> HotKeyManager.hotKeyForApp(first) == 'q');
	// The preference HOTKEY.<bundle name> holds the key's character code in decimal, so 'q' is
	// stored as "113".
	assertEquals(String.valueOf((int) 'q'), pref("HOTKEY." + first.getName()));

	// the same key for the next application: confirmed, it moves
	waitTop(JumpShortcutsWindow.class);
	// One wheel step moves the selection; the wait makes sure another application's row is
	// selected before it is read.
	wheel(true);
	Sim.waitFor("next row", () -> ((JumpInfo) w.mListView.getSelectedItem().getEvent().argument).app != first);
	Bundle second = ((JumpInfo) w.mListView.getSelectedItem().getEvent().argument).app;
	Sim.widget(-2);
	waitTop(ShortcutAssignWindow.class);
	Sim.key('q');
	// Giving a second application a key already in use brings up the Shortcut in Use alert;
	// confirming moves the key, leaving the first application's preference at "0".
	alert("Shortcut in Use");
	Sim.widget(-2);
	Sim.waitFor("key moved", () -> HotKeyManager.hotKeyForApp(second) == 'q');
	assertEquals("0", pref("HOTKEY." + first.getName()));
	assertEquals(String.valueOf((int) 'q'), pref("HOTKEY." + second.getName()));

	// delete takes it away
	waitTop(JumpShortcutsWindow.class);
	// Backspace on the selected row clears its key, which is stored as "0" rather than removed.
	Sim.key('\b');
	Sim.waitFor("key removed", () -> "0".equals(pref("HOTKEY." + second.getName())));

	menu(w, "Restore Defaults");
	// Restore Defaults removes both preferences entirely, so pref returns null instead of "0".
	Sim.waitFor("defaults", () -> pref("HOTKEY." + first.getName()) == null
		    && pref("HOTKEY." + second.getName()) == null);
	menu(w, "Done");
	waitTop(LauncherWindow.class);
    }

    @Test
    public void systemInfoShowsVersionsAndClearsWhatItIsAskedTo() {
	launcher();
	// Sign-in and proxy values are seeded first so that each erase below has something to clear.
	Settings.setStringValue("PASSWORD", "pw");
	Settings.setIntValue("USERID", 7);
	Settings.setStringValue("webproxy_host", "proxy.example");
	SystemInfoWindow w = (SystemInfoWindow) open("System Info", SystemInfoWindow.class);
	String shown = texts(w);
	// The panel's text, gathered by texts and also used as the failure message, must contain the
	// launcher's string 163 and the launcher's name.
	assertTrue(shown, shown.contains(Launcher.sMe.getString(163)));
	assertTrue(shown, shown.contains("Launcher"));

	Sim.shortcut('R');
	alert("Erase Sign-In Information");
	Sim.widget(-2);
	Sim.waitFor("sign-in erased", () -> setting("PASSWORD") == null && setting("USERID") == null);
	Sim.shortcut('W');
	alert("Clear Browser Information");
	Sim.widget(-2);
	Sim.waitFor("browser information cleared", () -> setting("webproxy_host") == null);
	// networkband is set again just before Erase Settings, so its removal shows that this erase
	// ran.
	Settings.setStringValue("networkband", "918");
	Sim.shortcut('X');
	alert("Erase Settings");
	Sim.widget(-2);
	Sim.waitFor("settings erased", () -> setting("networkband") == null);

	waitTop(SystemInfoWindow.class);
	menu(w, "Done");
	waitTop(LauncherWindow.class);
    }

    /**
     * Gives false for null or any other window type, because instanceof fails before the title is
     * compared.
     */
    static boolean isDialog(danger.ui.Window w, String title) {
	return w instanceof DialogWindow && title.equals(((DialogWindow) w).getTitle());
    }

    @Test
    public void wirelessOptionsKeepDataRoamingAndTurnTheRadioOff() {
	launcher();
	// The wireless panel is reached through two menu levels, named by the launcher's strings 6 and
	// 11.
	WirelessOptionsWindow w = (WirelessOptionsWindow) openFrom(Launcher.sMe.getString(6),
								   Launcher.sMe.getString(11), WirelessOptionsWindow.class);
	down();
	// Focus starts on Done; one step down must reach the on/off group before the focus is moved to
	// the roaming box.
	Sim.waitFor("down from Done to the radio", () -> w.mOnOff.isFocused());
	focusOn(w.mRoamCheckbox);
	Sim.widget(-2);
	Sim.waitFor("roaming checked", () -> w.mRoamCheckbox.getValue() == 1);
	Sim.widget(-3);
	waitTop(LauncherWindow.class);
	// Leaving the panel stores roaming as "1" and leaves the radio on.
	assertEquals("1", setting("data_roaming"));
	assertTrue(Hardware.isRadioEnabled());

	WirelessOptionsWindow off = (WirelessOptionsWindow) openFrom(Launcher.sMe.getString(6),
								     Launcher.sMe.getString(11), WirelessOptionsWindow.class);
	assertEquals(1, off.mRoamCheckbox.getValue());
	// Child 1 of the on/off group turns the radio off: the roaming box is disabled at once, and
	// the radio is found off after the panel is left.
	focusOn((RadioButton) off.mOnOff.getChildAt(1));
	Sim.widget(-2);
	Sim.waitFor("roaming disabled", () -> !off.mRoamCheckbox.isEnabled());
	Sim.widget(-3);
	Sim.waitFor("radio off", () -> !Hardware.isRadioEnabled());
	Hardware.enableRadio(true);
    }
}
