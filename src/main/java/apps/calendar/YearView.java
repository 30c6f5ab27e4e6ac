/*
 * Draws one year as twelve miniature month grids, four across and three down, and moves a focused
 * month across them. GotoDate clamps the date to mMin..mMax, stores the focused month and day,
 * rewinds mStartDate to January 1 and rebuilds mDayEventFlags through UpdateEvents; paint reads
 * those flags for every day cell. Wheel and arrow events all go to MoveFocus, which changes
 * mFocusMonth inside the year or calls GotoDate to cross into a neighbouring year. mDayEventFlags
 * is only filled by UpdateEvents, so GotoDate (through Init) must run before the first paint.
 */
package apps.calendar;

import danger.app.Event;
import danger.internal.Date;
import danger.ui.Font;
import danger.ui.Pen;

import java.util.Vector;

/*
apps.calendar.YearView

The year view: the twelve months of a year as small month grids, four across and three down, with
the days that have events marked. The wheel moves the focus a month, left and right a month, up
and down a row; select or Enter opens the focused month in the month view.

*/
public class YearView extends EventView implements CalendarEvents
{
	static final int kColumns = 4;
	static final int kRows = 3;

	// January 1 of the year shown
	Date mStartDate;
	// the focused month, 1 to 12
	int mFocusMonth;
	// the day kept while moving between months
	int mFocusDay;
	// per month, per day: 1 when the day has an event
	int[][] mDayEventFlags;
	Date mMin;
	Date mMax;

	public void Init(Date today)
	{
		GotoDate(new Date(today));
	}

	/**
	 * The date is clamped before its month and day are read, so a date past mMax focuses mMax's
	 * own month and day. mFocusDay keeps the day even if other months are shorter; GetSelectedDate
	 * caps it.
	 */
	public void GotoDate(Date d)
	{
		int ut = d.getUnixTimeLocal();
		Date date = new Date(d);
		if (ut < mMin.getUnixTimeLocal())
			date.setUnixTimeLocal(mMin.getUnixTimeLocal());
		else if (ut > mMax.getUnixTimeLocal())
			date.setUnixTimeLocal(mMax.getUnixTimeLocal());
		mFocusMonth = date.getMonth();
		mFocusDay = date.getDay();
		date.setTime(0);
		date.setDay(1);
		date.setMonth(1);
		mStartDate = date;
		UpdateEvents();
		invalidate();
	}

	/**
	 * The date built from mStartDate falls on day 1, so GotoDate resets mFocusDay to 1. The year
	 * check keeps the step within mMin..mMax.
	 */
	public void GoNext()
	{
		if (mStartDate.getYear() >= mMax.getYear())
			return;
		Date d = new Date(mStartDate);
		d.setYear(d.getYear() + 1);
		d.setMonth(mFocusMonth);
		GotoDate(d);
	}

	public void GoPrevious()
	{
		if (mStartDate.getYear() <= mMin.getYear())
			return;
		Date d = new Date(mStartDate);
		d.setYear(d.getYear() - 1);
		d.setMonth(mFocusMonth);
		GotoDate(d);
	}

	public String GetTitle()
	{
		return String.valueOf(mStartDate.getYear());
	}

	// the focused month, on the day kept (or its last day) at noon
	public Date GetSelectedDate()
	{
		Date date = new Date(mStartDate);
		date.setMonth(mFocusMonth);
		int day = mFocusDay;
		// For example, mFocusDay 31 with February focused gives that February's last day.
		if (day > date.getDaysInMonth())
			day = date.getDaysInMonth();
		date.setDay(day);
		date.setHours(12);
		return date;
	}

	public void EventChanged(EventRecord event)
	{
		UpdateEvents();
		invalidate();
	}

	public void EventDiscarded(EventRecord event)
	{
		EventChanged(event);
	}

	public void Category(int category)
	{
		super.Category(category);
		EventChanged(null);
	}

	// marks the days of the year that have events
	final void UpdateEvents()
	{
		// The range runs from January 1 at 00:00 to the last second of December 31, local time.
		Date end = new Date(mStartDate);
		end.setMonth(12);
		end.setDay(31);
		end.setTime(86400 - 1);
		Vector events = new Vector();
		Calendar.GetEventRange(events, mStartDate, end, Category());

		mDayEventFlags = new int[12][31];
		int yearStart = mStartDate.getUnixTimeLocal();
		Date day = new Date(mStartDate);
		for (int i = 0, n = events.size(); i < n; ++i)
		{
			EventRecord ev = (EventRecord)events.elementAt(i);
			// first and last are day offsets from January 1. An event starting 36000 seconds in
			// with mDuration 86400 gives last = (36000 + 86399) / 86400 = 1, so days 0 and 1 are
			// marked; a zero duration marks only its start day.
			int first = (ev.mStartTimeLocal - yearStart) / 86400;
			int last = (ev.mStartTimeLocal + (ev.mDuration > 0 ? ev.mDuration - 1 : 0) - yearStart) / 86400;
			if (ev.mStartTimeLocal < yearStart)
				first = 0;
			// 365 is the last offset of a leap year; in other years the year check below stops at
			// that offset.
			if (last > 365)
				last = 365;
			for (int d = first; d <= last; ++d)
			{
				// day is rebuilt from mStartDate each pass because addDays moves relative to its
				// current value.
				day.set(mStartDate);
				day.addDays(d);
				if (day.getYear() != mStartDate.getYear())
					break;
				mDayEventFlags[day.getMonth() - 1][day.getDay() - 1] = 1;
			}
		}
	}

	final void MoveFocus(int months)
	{
		// Outside 1 to 12, m is counted from January of this year: focus 2 moved by -4 gives m =
		// -2, and addMonths(-3) lands on October 1 of the year before. Years outside mMin..mMax
		// leave the focus unchanged, and the title is reset because the year changed.
		int m = mFocusMonth + months;
		if (m < 1 || m > 12)
		{
			Date d = new Date(mStartDate);
			d.addMonths(m - 1);
			if (d.getYear() < mMin.getYear() || d.getYear() > mMax.getYear())
				return;
			GotoDate(d);
			mFocusDay = 1;
			((CalendarWindow)getWindow()).setTitle(GetTitle());
		}
		else
			mFocusMonth = m;
		invalidate();
	}

	final void SelectMonth()
	{
		sendEventToWindow(new Event(42, 0, 45, GetSelectedDate()));
	}

	public boolean eventKeyUp(char key, Event event)
	{
		switch (key)
		{
		case '\n':
		case '\r':
			SelectMonth();
			return true;
		}
		return false;
	}

	public boolean eventWidgetUp(int key, Event event)
	{
		switch (key)
		{
		case -1:
			MoveFocus(-event.getWheelCount());
			return true;
		case -2:
			SelectMonth();
			return true;
		// Consumed on release so the superclass does not also act on keys handled on press.
		case -5:
		case -6:
		case -7:
		case -8:
			return true;
		}
		return super.eventWidgetUp(key, event);
	}

	public boolean eventWidgetDown(int key, Event event)
	{
		switch (key)
		{
		case -1:
			MoveFocus(event.getWheelCount());
			return true;
		case -5:
			if (!event.modifierIsActive(16))
			{
				MoveFocus(-1);
				return true;
			}
			break;
		case -7:
			if (!event.modifierIsActive(16))
			{
				MoveFocus(1);
				return true;
			}
			break;
		// Up and down move by kColumns, one row of months.
		case -6:
			MoveFocus(-kColumns);
			return true;
		case -8:
			MoveFocus(kColumns);
			return true;
		}
		return super.eventWidgetDown(key, event);
	}

	public void paint(Pen p)
	{
		int w = getWidth();
		int h = getHeight();
		Font bf = Font.findBoldSystemFont();
		Date today = new Date();
		boolean thisYear = today.getYear() == mStartDate.getYear();
		boolean focused = isFocused();

		p.setColor(mStyle.getBackgroundColor(false));
		p.fillRect(0, 0, w + 1, h + 1);

		// dayW fits seven columns into the cell less 4 pixels and rowH splits the rest into six
		// week rows. With w 240, cw is 60, dayW is 8 and the grid starts 2 pixels in.
		int cw = w / kColumns;
		int ch = h / kRows;
		int dayW = (cw - 4) / 7;
		int headerH = bf.getAscent() + bf.getDescent();
		int rowH = (ch - headerH - 2) / 6;
		Date month = new Date(mStartDate);

		for (int m = 1; m <= 12; ++m)
		{
			int x0 = ((m - 1) % kColumns) * cw;
			int y0 = ((m - 1) / kColumns) * ch;
			boolean focus = (m == mFocusMonth);

			month.set(mStartDate);
			month.setMonth(m);

			// month name
			if (focus)
			{
				p.setColor(focused ? 0x1c48 : 0x5868b0);
				p.fillRect(x0 + 1, y0 + 1, x0 + cw - 1, y0 + ch - 1);
			}
			p.setFont(bf);
			p.setColor(focus ? 0xffffff : 0x5868b0);
			String name = month.getMonthString().substring(0, 3);
			p.drawText(x0 + (cw - bf.getWidth(name)) / 2, y0 + bf.getAscent(), name);

			// days: a small block each, filled for the days with events, framed for today
			int col = month.getDayOfWeekFromSunday();
			int row = 0;
			int dim = month.getDaysInMonth();
			int gridLeft = x0 + (cw - 7 * dayW) / 2;
			for (int d = 1; d <= dim; ++d)
			{
				int x = gridLeft + col * dayW;
				int y = y0 + headerH + 2 + row * rowH;
				boolean isToday = thisYear && today.getMonth() == m && today.getDay() == d;
				int fg = focus ? 0xffffff : 0x000000;
				p.setColor(fg);
				// Days with events get a full block, other days a small dot.
				if (mDayEventFlags[m - 1][d - 1] != 0)
					p.fillRect(x + 1, y, x + dayW - 1, y + rowH - 1);
				else
					p.fillRect(x + dayW / 2 - 1, y + rowH / 2 - 1, x + dayW / 2 + 1, y + rowH / 2);
				if (isToday)
				{
					p.setColor(Calendar.kColor_CurrentDay);
					p.drawRect(x, y - 1, x + dayW, y + rowH);
				}
				if (++col == 7)
				{
					col = 0;
					++row;
				}
			}
			p.setColor(0x9caeff);
			p.drawRect(x0, y0, x0 + cw, y0 + ch);
		}
	}

	public YearView()
	{
		super();
		mStartDate = new Date();
		// These bounds limit GotoDate, GoNext, GoPrevious and MoveFocus.
		mMin = new Date(1970, 1, 1);
		mMax = new Date(2037, 12, 31);
	}
}
