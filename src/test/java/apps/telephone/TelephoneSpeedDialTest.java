/*
 * Runs one speed-dial entry from creation to deletion, using the entry table from
 * SpeedDialInfo.GetInfos() as the record of what the app kept. The entry is added through the
 * settings dialog and then called by holding its digit. A dial-voicemail request sent through the
 * Registrar must then place a voicemail call, and finally the entry is deleted through the
 * confirming alert. Every call is hung up before the next step, because TelephoneSim.call() waits
 * for exactly one call in progress.
 */
package apps.telephone;

import static org.junit.Assert.*;

import danger.Sim;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.system.Preferences;
import danger.ui.StandardAlertWindow;

import org.junit.Test;

/**
 * Speed dial and voicemail: an entry added in the speed dial settings is kept and selected,
 * holding its digit calls it, the launcher's dial-voicemail request calls the voicemail number,
 * and the entry is deleted after the confirming alert.
 */
public class TelephoneSpeedDialTest {

    @Test
    public void addDialVoicemailAndDelete() {
	PhoneWindow pw = TelephoneSim.front();
	pw.sendEvent(new Event(PhoneWindow.kEvent_SettingsSpeedDial));
	Sim.waitFor("the speed dial settings", () -> TelephoneSim.top() instanceof SpeedDialSettingsWindow);
	SpeedDialSettingsWindow w = (SpeedDialSettingsWindow) TelephoneSim.top();

	w.mAddButton.sendEvent();
	Sim.waitFor("the new entry dialog", () -> TelephoneSim.top() instanceof SpeedDialDialog);
	TelephoneSim.wheel();
	TelephoneSim.type("Bob");
	TelephoneSim.wheel();
	TelephoneSim.type("5550100");
	Sim.widget(-3);
	// The first free slot is index 1, which the assertions below tie to shortcut '2'; the test
	// waits for both the slot and the return to the list.
	Sim.waitFor("the entry added", () -> TelephoneSim.top() == w && SpeedDialInfo.GetInfos()[1] != null);
	SpeedDialInfo bob = SpeedDialInfo.GetInfos()[1];
	assertEquals("Bob", bob.mFavoriteLabel);
	assertEquals('2', bob.mShortcut);
	assertEquals("5550100", bob.GetPhoneNumber());
	assertNotNull(Preferences.getByteValue("SPEEDDIAL"));
	Sim.waitFor("the new entry selected", () -> w.mListView.getValue() == 1);
	Sim.widget(-3);
	Sim.waitFor("back on the phone", () -> TelephoneSim.top() == pw);

	// A held key repeats, unlike a typed one, and holding '2' must dial the number saved in slot
	// 1.
	TelephoneSim.hold('2');
	CallInfo ci = TelephoneSim.call();
	assertEquals("5550100", ci.mDialedNumber);
	TelephoneSim.connected(ci);
	TelephoneSim.hangup();

	IPCMessage m = new IPCMessage();
	m.addItem("action", "dial-voicemail");
	// A message whose "action" item is dial-voicemail, sent to "telephone", must place a call
	// flagged as voicemail.
	Registrar.sendMessage("telephone", m, null);
	CallInfo vm = TelephoneSim.call();
	assertTrue(vm.mIsVoiceMail);
	assertEquals("221", vm.mDialedNumber);
	TelephoneSim.hangup();

	pw.sendEvent(new Event(PhoneWindow.kEvent_SettingsSpeedDial));
	Sim.waitFor("the speed dial settings", () -> TelephoneSim.top() instanceof SpeedDialSettingsWindow);
	SpeedDialSettingsWindow w2 = (SpeedDialSettingsWindow) TelephoneSim.top();
	TelephoneSim.wheel();
	// The wheel moves the focus into the list, and backspace only asks to delete once Bob, at
	// index 1, is both focused and selected.
	Sim.waitFor("Bob selected", () -> w2.mListView.isFocused() && w2.mListView.getValue() == 1);
	Sim.key('\b');
	Sim.waitFor("the delete alert", () -> TelephoneSim.top() instanceof StandardAlertWindow);
	Sim.widget(-2);
	// Confirming the alert must clear slot 1 and leave one row in the list.
	Sim.waitFor("the entry deleted", () -> SpeedDialInfo.GetInfos()[1] == null && w2.mListView.itemCount() == 1);
    }
}
