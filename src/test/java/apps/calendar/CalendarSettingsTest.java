/*
 * Each test opens the settings window from the menu, changes a popup or presses a button, then
 * checks the settings data store, the stored event titles, or a new event. press confirms the
 * alert a discard button raises and waits until settings is back on top. make creates dated events
 * through the Calendar provider message, as another application would.
 */
package apps.calendar;

import static org.junit.Assert.*;

import danger.Sim;
import danger.app.DataRecord;
import danger.app.DataStore;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.internal.Date;
import danger.ui.Button;
import danger.ui.PopupMenu;
import danger.ui.StandardAlertWindow;

import java.util.Vector;

import org.junit.Test;

/**
 * Calendar's settings screen: a default duration chosen there is kept in the settings data store
 * and given to new events; Discard Old and Discard All ask first, then remove exactly the events
 * they name from the data store.
 */
public class CalendarSettingsTest {

    static SettingsWindow settings(Calendar cal) {
	CalendarSim.choose(cal.mCalendarWindow, "Settings...");
	return (SettingsWindow) CalendarSim.waitTop(SettingsWindow.class);
    }

    /** An event made through the "Calendar" provider, days from now. */
    static void make(String title, int days) {
	Date d = new Date();
	d.addDays(days);
	IPCMessage m = new IPCMessage();
	m.addItem("action", "new");
	m.addItem("title", title);
	m.addItem("start", d.getUnixTimeGMT());
	m.addItem("duration", 3600);
	Registrar.sendMessage("Calendar", m, null);
	Sim.waitFor(title + " made", () -> CalendarSim.find(title) != null);
    }

    static void press(SettingsWindow w, int id) {
	Button b = (Button) w.getDescendantWithID(id);
	// A discard button can be disabled, so press waits until this one is enabled. The same widget
	// then confirms the alert.
	Sim.waitFor("enabled", () -> b.isEnabled());
	CalendarSim.focusOn(b);
	Sim.widget(-2);
	CalendarSim.waitTop(StandardAlertWindow.class);
	Sim.widget(-2);
	CalendarSim.waitTop(SettingsWindow.class);
    }

    @Test
    public void theDefaultDurationIsKeptAndUsed() {
	Calendar cal = CalendarSim.front();
	SettingsWindow w = settings(cal);
	CalendarSim.pick((PopupMenu) w.getDescendantWithID(8), 5);
	Sim.widget(-3);
	CalendarSim.waitTop(CalendarWindow.class);
	DataStore ds = DataStore.findDataStore("Settings");
	// Polls until the first settings record holds 7200 seconds, which the next new event must then
	// take as its duration.
	Sim.waitFor("kept", () -> new DataRecord(ds.getRecordData(0), 2).getInt(1, 1) == 7200);

	CalendarSim.day(new Date(2034, 2, 2));
	assertEquals(7200, CalendarSim.newEvent("Workshop").Duration());
    }

    @Test
    public void theDefaultReminderIsGivenToANewEvent() {
	Calendar cal = CalendarSim.front();
	SettingsWindow w = settings(cal);
	CalendarSim.pick((PopupMenu) w.getDescendantWithID(11), 1);
	Sim.widget(-3);
	CalendarSim.waitTop(CalendarWindow.class);
	// 15 * 3600 is 54000 seconds, and the saved event's first reminder must carry this same value.
	Sim.waitFor("kept", () -> Settings.GetDefaultReminder() == 15 * 3600);

	CalendarSim.day(new Date(2034, 3, 3));
	Sim.shortcut('N');
	EventEditWindow e = (EventEditWindow) CalendarSim.waitTop(EventEditWindow.class);
	Sim.waitFor("title field", () -> e.mTitleEditText.isFocused());
	Sim.type("Remind me");
	CalendarSim.focusOn((danger.ui.CheckBox) e.getDescendantWithID(43));
	Sim.widget(-2);
	Sim.widget(-3);
	Sim.waitFor("saved", () -> CalendarSim.find("Remind me") != null);
	assertEquals(15 * 3600, CalendarSim.find("Remind me").ReminderAt(0).GetSecondsPrior());
    }

    @Test
    public void theReminderRingIsShownByItsName() throws Exception {
	Calendar cal = CalendarSim.front();
	SettingsWindow w = settings(cal);
	danger.ui.RingTonePicker picker = (danger.ui.RingTonePicker) w.getDescendantWithID(3);
	// name is a private static method, so it is invoked with a null receiver after setAccessible.
	java.lang.reflect.Method name = danger.ui.RingTonePicker.class.getDeclaredMethod("name", danger.audio.RingToneObject.class);
	name.setAccessible(true);
	assertEquals("Reminder", name.invoke(null, picker.getRingTone()));
	Sim.widget(-3);
	CalendarSim.waitTop(CalendarWindow.class);
    }

    @Test
    public void discardOldThenAll() {
	Calendar cal = CalendarSim.front();
	// stored in this order, so that the older event comes first by date but not in the store
	make("Last week", -10);
	make("Older one", -50);
	make("Old one", -40);
	make("Next week", 7);

	SettingsWindow w = settings(cal);
	// Button 15 is expected to remove the events 40 and 50 days back and keep those 10 days back
	// and 7 ahead, whatever order they were stored in.
	press(w, 15);
	Vector titles = CalendarSim.storedTitles();
	assertTrue(titles.contains("Last week") && titles.contains("Next week"));
	assertFalse(titles.contains("Old one") || titles.contains("Older one"));
	assertNull(CalendarSim.find("Old one"));

	// Button 18 must empty both the data store and the in-memory event list.
	press(w, 18);
	assertEquals(0, CalendarSim.storedTitles().size());
	assertEquals(0, cal.mEvents.size());
	Sim.widget(-3);
    }
}
