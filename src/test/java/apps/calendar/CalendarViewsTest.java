/*
 * Drives Calendar through CalendarSim and checks each view against one made event, and the title
 * each view shows. Each test brings Calendar to the front and goes to a day view with
 * CalendarSim.day, then makes or discards an event or steps through the views. hasCell and listed
 * search a view's cells or list rows for a given record. Every check polls with Sim.waitFor,
 * because a view changes only once the keys and events sent to it have been handled.
 */
package apps.calendar;

import static org.junit.Assert.*;

import danger.Sim;
import danger.app.Event;
import danger.internal.Date;

import org.junit.Test;

/**
 * Calendar's views from the launcher: an event made in the editor shows in the upcoming, day, week,
 * month and year views, and each view's next and previous step through the days, weeks, months
 * and years.
 */
public class CalendarViewsTest {

    /**
     * Scans only the first mCellCount entries of mEventCells, the cells the grid holds now. It
     * matches by mUID, not by reference, so a cell built from another record object of the same
     * event still counts.
     */
    static boolean hasCell(EventGridView v, EventRecord e) {
	for (int i = 0; i < v.mCellCount; i++) {
	    if (v.mEventCells[i].mEvent.mUID == e.mUID) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Children that are not EventListItem are skipped. The match is by reference, so the exact
     * record newEvent returned must be the one listed.
     */
    static boolean listed(UpcomingView v, EventRecord e) {
	for (int i = 0; i < v.childCount(); i++) {
	    if (v.getChildAt(i) instanceof EventListItem && ((EventListItem) v.getChildAt(i)).mEvent == e) {
		return true;
	    }
	}
	return false;
    }

    @Test
    public void anEventShowsInEveryView() {
	Calendar cal = CalendarSim.front();
	Date tomorrow = new Date();
	tomorrow.addDays(1);
	CalendarSim.day(tomorrow);
	EventRecord e = CalendarSim.newEvent("Team lunch");
	// The editor gave the new event a start hour of 11. The view checks below look only at the
	// day, not the hour.
	assertEquals(11, e.StartDate().getHours());

	UpcomingView up = (UpcomingView) CalendarSim.show('0', UpcomingView.class);
	Sim.waitFor("listed in upcoming", () -> listed(up, e));
	DayGridView day = (DayGridView) CalendarSim.show('9', DayGridView.class);
	Sim.waitFor("a cell in the day view", () -> hasCell(day, e));
	WeekGridView week = (WeekGridView) CalendarSim.show('8', WeekGridView.class);
	Sim.waitFor("a cell in the week view", () -> hasCell(week, e));
	MonthEventView month = (MonthEventView) CalendarSim.show('7', MonthEventView.class);
	// The month and year views keep one flag per day, indexed from zero, so the day of the month
	// minus one picks tomorrow's entry. A flag of 1 marks a day that has an event.
	Sim.waitFor("marked in the month view", () -> month.mDayEventFlags[tomorrow.getDay() - 1] == 1);
	YearView year = (YearView) CalendarSim.show('6', YearView.class);
	Sim.waitFor("marked in the year view",
		    () -> year.mDayEventFlags[tomorrow.getMonth() - 1][tomorrow.getDay() - 1] == 1);
    }

    @Test
    public void nextAndPreviousStepEachView() {
	Calendar cal = CalendarSim.front();
	CalendarWindow w = cal.mCalendarWindow;
	Date d = new Date(2030, 6, 12);
	CalendarSim.day(d);
	// Each view sets the window title to the span it shows, and the test reads the title to tell
	// which day, week, month or year that is.
	Sim.waitFor("the day", () -> "Wed 6/12/30".equals(w.getTitle()));
	CalendarSim.command(w, CalendarEvents.kEvent_GoNext, 0, null);
	Sim.waitFor("next day", () -> "Thu 6/13/30".equals(w.getTitle()));

	CalendarSim.show('8', WeekGridView.class);
	// Switching views keeps the current date: the week title starts on the Sunday of the week that
	// holds the day reached by GoNext, and GoNext then moves the week on seven days.
	Sim.waitFor("week of the day", () -> "Week of 6/9/30".equals(w.getTitle()));
	CalendarSim.command(w, CalendarEvents.kEvent_GoNext, 0, null);
	Sim.waitFor("next week", () -> "Week of 6/16/30".equals(w.getTitle()));

	CalendarSim.show('7', MonthEventView.class);
	// The month view opens on the month of the week shown, GoPrevious steps back one month, and
	// the year view then shows the year of that month.
	Sim.waitFor("month of the week", () -> "June 2030".equals(w.getTitle()));
	CalendarSim.command(w, CalendarEvents.kEvent_GoPrevious, 0, null);
	Sim.waitFor("previous month", () -> "May 2030".equals(w.getTitle()));

	CalendarSim.show('6', YearView.class);
	Sim.waitFor("year of the month", () -> "2030".equals(w.getTitle()));
	CalendarSim.command(w, CalendarEvents.kEvent_GoNext, 0, null);
	Sim.waitFor("next year", () -> "2031".equals(w.getTitle()));
    }

    @Test
    public void aDiscardedEventLeavesTheMonthView() {
	Calendar cal = CalendarSim.front();
	CalendarSim.day(new Date(2034, 2, 20));
	EventRecord e = CalendarSim.newEvent("Dinner");
	MonthEventView month = (MonthEventView) CalendarSim.show('7', MonthEventView.class);
	// Day 20 of the month is flag index 19.
	Sim.waitFor("marked", () -> month.mDayEventFlags[19] == 1);

	// opened in the editor as an upcoming item or the reminder opens it, and discarded there
	new Event(cal, CalendarEvents.kEvent_EditEvent, 0, 0, e).sendToTarget();
	EventEditWindow w = (EventEditWindow) CalendarSim.waitTop(EventEditWindow.class);
	// the editor's Discard
	CalendarSim.command(w, 20, 0, null);
	CalendarSim.waitTop(CalendarWindow.class);
	// The month view held from before the discard must clear its own flag once the record is in
	// the trash, without being shown again.
	Sim.waitFor("trashed", () -> e.InTrash());
	Sim.waitFor("the mark gone", () -> month.mDayEventFlags[19] == 0);
    }
}
