package apps.calendar;

import static org.junit.Assert.*;

import danger.Sim;
import danger.internal.Date;
import danger.system.Hardware;
import danger.ui.Screen;
import danger.ui.StandardAlertWindow;

import org.junit.Test;

/**
 * A reminder set in the editor fires its alert when the device clock reaches it, over whichever
 * application is in front; Snooze brings it back five minutes later, and View opens the event.
 */
public class CalendarReminderTest {

    static StandardAlertWindow alert() {
	Sim.waitFor("the reminder", () -> CalendarSim.top() instanceof StandardAlertWindow
		    && CalendarSim.top().isVisible() && "Reminder".equals(((StandardAlertWindow) CalendarSim.top()).getTitle()));
	CalendarSim.pause(150);
	return (StandardAlertWindow) CalendarSim.top();
    }

    /** Whether the reminder list holds e's reminder at time (local seconds). */
    static boolean listed(Calendar cal, EventRecord e, int time) {
	Object[] all = cal.mReminderManager.mReminders.toArray();
	for (int i = 0; i < all.length; i++) {
	    ReminderCacheEntry r = (ReminderCacheEntry) all[i];
	    if (r.mEvent == e && r.mRemindTime == time) {
		return true;
	    }
	}
	return false;
    }

    @Test
    public void theReminderFiresAndCanBeSnoozedAndViewed() {
	Calendar cal = CalendarSim.front();
	Date now = new Date(2033, 3, 14);
	now.setHours(8);
	CalendarSim.setClock(now);
	CalendarSim.day(now);

	// a new event at 10:00 today with the editor's reminder, 15 minutes before
	EventRecord e = CalendarSim.withReminder("Call mom", -1);
	assertEquals(10, e.StartDate().getHours());
	assertEquals(900, e.ReminderSecondsPrior(0));

	// in the launcher when the time comes
	Sim.widget(-9);
	Sim.waitFor("the launcher in front", Sim::launcherInFront);
	Date due = new Date(now);
	due.setTime(9 * 3600 + 45 * 60 - 2);
	Hardware.setDate(due.getUnixTimeGMT());
	alert();

	// snoozed for five minutes
	CalendarSim.down();
	Sim.widget(-2);
	Sim.waitFor("gone", () -> !(CalendarSim.top() instanceof StandardAlertWindow) || !CalendarSim.top().isVisible());
	Sim.waitFor("snoozed", () -> listed(cal, e, e.mStartTimeLocal - 10 * 60));
	Hardware.setDate(due.getUnixTimeGMT() + 5 * 60 + 2);
	alert();

	// View opens it in the editor
	Sim.widget(-2);
	EventEditWindow v = (EventEditWindow) CalendarSim.waitTop(EventEditWindow.class);
	assertSame(cal, Screen.getFrontApplication());
	assertEquals("Call mom", v.mTitleEditText.getString());
	Sim.widget(-3);
    }

    @Test
    public void aDailyEventWhoseReminderHasPassedRemindsTheNextDay() {
	Calendar cal = CalendarSim.front();
	Date now = new Date(2033, 7, 11);
	now.setHours(8);
	CalendarSim.setClock(now);
	CalendarSim.day(now);
	EventRecord e = CalendarSim.withReminder("Standup", 0);
	assertTrue(e.IsRepeating());

	// five minutes before it starts, today's reminder is past
	Date later = new Date(now);
	later.setUnixTimeLocal(e.mStartTimeLocal - 5 * 60);
	CalendarSim.setClock(later);
	int tomorrow = e.mStartTimeLocal + 86400 - 15 * 60;
	Sim.waitFor("tomorrow's reminder", () -> listed(cal, e, tomorrow));
    }
}
