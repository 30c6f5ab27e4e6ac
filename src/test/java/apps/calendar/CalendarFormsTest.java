package apps.calendar;

import static org.junit.Assert.*;

import danger.Sim;
import danger.internal.Date;
import danger.ui.CheckBox;
import danger.ui.NumberEditor;
import danger.ui.PopupMenu;

import java.util.Vector;

import org.junit.Test;

/**
 * The event editor's forms: the time popup switches between start and end, start and duration
 * and all day (an all-day event is saved as such); the repeat group makes the event come back on
 * the days its repeat names, until the date set.
 */
public class CalendarFormsTest {

    @Test
    public void theTimePopupMakesAnAllDayEvent() {
	Calendar cal = CalendarSim.front();
	CalendarSim.day(new Date(2032, 4, 6));
	Sim.shortcut('N');
	EventEditWindow w = (EventEditWindow) CalendarSim.waitTop(EventEditWindow.class);
	CalendarSim.focusOn(w.mTitleEditText);
	Sim.type("Holiday");
	CalendarSim.pick(w.mDateAndDurationEditorPopup, 0);
	Sim.waitFor("start and end", () -> w.mActiveDateAndDurationEditor instanceof StartAndEndDateEditor
		    && w.getDescendantWithID(9) == w.mActiveDateAndDurationEditor
		    && ((danger.ui.View) w.getDescendantWithID(9)).isVisible()
		    && !((danger.ui.View) w.getDescendantWithID(18)).isVisible());
	CalendarSim.pick(w.mDateAndDurationEditorPopup, 2);
	Sim.waitFor("all day", () -> ((danger.ui.View) w.getDescendantWithID(26)).isVisible()
		    && !((danger.ui.View) w.getDescendantWithID(9)).isVisible());
	Sim.widget(-3);
	Sim.waitFor("saved", () -> CalendarSim.find("Holiday") != null);
	EventRecord e = CalendarSim.find("Holiday");
	assertEquals(2, e.Type());
	assertEquals(86400, e.Duration());
	assertEquals(0, e.StartDate().getTime());
    }

    @Test
    public void aRepeatComesBackUntilItsEnd() {
	Calendar cal = CalendarSim.front();
	Date d = new Date(2032, 8, 2);
	CalendarSim.day(d);
	Sim.shortcut('N');
	EventEditWindow w = (EventEditWindow) CalendarSim.waitTop(EventEditWindow.class);
	CalendarSim.focusOn(w.mTitleEditText);
	Sim.type("Class");
	CalendarSim.focusOn((CheckBox) w.getDescendantWithID(34));
	Sim.widget(-2);
	// Monday, Wednesday and Friday, until the date offered: a month on
	CalendarSim.pick((PopupMenu) w.getDescendantWithID(37), 9);
	CalendarSim.focusOn((CheckBox) w.getDescendantWithID(39));
	Sim.widget(-2);
	Sim.widget(-3);
	CalendarSim.waitTop(CalendarWindow.class);
	Sim.waitFor("saved", () -> CalendarSim.find("Class") != null);
	EventRecord e = CalendarSim.find("Class");
	assertEquals(DateRepeater.kRepeatEveryWeekOnWeekdays, e.RepeatType());
	assertEquals(0x2A, e.RepeatWeekDays());

	Date end = new Date(d);
	end.addDays(40);
	Vector all = Calendar.GetEventRange(d, end, 0);
	int count = 0;
	for (int i = 0; i < all.size(); i++) {
	    EventRecord o = (EventRecord) all.elementAt(i);
	    if ("Class".equals(o.Title())) {
		count++;
		int dow = o.StartDate().getDayOfWeekFromSunday();
		assertTrue(dow == 1 || dow == 3 || dow == 5);
		assertTrue(o.StartDate().getMonth() == 8 || o.StartDate().getDay() <= 2);
	    }
	}
	// August 2 (a Monday) to September 2
	assertEquals(14, count);
    }
}
