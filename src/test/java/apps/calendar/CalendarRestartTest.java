package apps.calendar;

import static org.junit.Assert.*;

import danger.Sim;
import danger.app.DataRecord;
import danger.app.DataStore;
import danger.internal.Date;
import danger.ui.PopupMenu;

import java.util.Hashtable;

import org.junit.Test;

/**
 * What is made in Calendar is in its files after a restart: the events with their repeat and
 * reminder, the settings, and the changes waiting for the service.
 */
public class CalendarRestartTest {

    @Test
    public void eventsAndSettingsAreReadBackAfterARestart() throws Exception {
	Calendar cal = CalendarSim.front();
	CalendarSim.day(new Date(2036, 3, 3));
	CalendarSim.withReminder("Piano", 1);

	CalendarSim.choose(cal.mCalendarWindow, "Settings...");
	SettingsWindow s = (SettingsWindow) CalendarSim.waitTop(SettingsWindow.class);
	CalendarSim.pick((PopupMenu) s.getDescendantWithID(6), 1);
	Sim.widget(-3);
	CalendarSim.waitTop(CalendarWindow.class);

	// a restart forgets what is open: the stores are read back from their files
	java.lang.reflect.Field open = DataStore.class.getDeclaredField("sStores");
	open.setAccessible(true);
	((Hashtable) open.get(null)).clear();

	DataStore events = DataStore.findDataStore("Events-1");
	EventRecord piano = null;
	for (int i = 0; i < events.getRecordCount(); i++) {
	    EventRecord e = new EventRecord(i, events.getRecordData(i));
	    if ("Piano".equals(e.Title())) {
		piano = e;
	    }
	}
	assertNotNull(piano);
	assertEquals(DateRepeater.kRepeatEveryWeekOnWeekdays, piano.RepeatType());
	assertEquals(0x3E, piano.RepeatWeekDays());
	assertEquals(1, piano.ReminderCount());
	assertEquals(11, piano.StartDate().getHours());
	assertEquals(1, new DataRecord(DataStore.findDataStore("Settings").getRecordData(0), 2).getInt(1, 0));
	assertTrue(DataStore.findDataStore("$sync-30-1$").getRecordCount() > 0);
    }
}
