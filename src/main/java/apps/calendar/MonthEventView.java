/*
 * Draws one month as a seven-column grid of day cells under a row of day names, tracks a focused
 * day, and marks the days that have events. GotoMonth sets the month bounds, allocates the per-day
 * flag array and fills it through UpdateEvents, so it must run (via Init or GotoDate) before paint
 * or EventChanged. Keys and widget codes move the focus by days or weeks through Increment and
 * Decrement. When the focus runs past either end of the month, they hand a date in the
 * neighbouring month to the window.
 */
package apps.calendar;

import danger.app.Event;
import danger.internal.Date;
import danger.ui.Font;
import danger.ui.Pen;

import java.util.Vector;

public class MonthEventView extends EventView implements CalendarEvents
{
	public void Init(Date today)
	{
		GotoDate(new Date(today));
	}
	
	public void paint(Pen p)
	{
		int idate = 1;

		int x, y;
		int w = getWidth();
		int h = getHeight();
		
		Font bf = Font.findBoldSystemFont();
		Date today = new Date();
		
		boolean focused = isFocused();
			
		Date dt = mStartDate;
		int wom = dt.getDayOfWeek();
		
		// Rows needed are ceil((leading blank cells + days) / 7); a 31-day month whose first
		// weekday is 3 needs 34 cells, so 5 rows.
		int gridRows = (wom + dt.getDaysInMonth()) / 7;
		if ((wom + dt.getDaysInMonth()) % 7 > 0)
			++gridRows;
			
		// end comes out as the month's day count, and the cell loops stop once idate passes it.
		int end = wom + dt.getDaysInMonth();
		end -= wom;

		int fheight = bf.getAscent();
		
		p.setFont(bf);
		p.setColor(mStyle.getBackgroundColor(false));
		p.fillRect(0,0,w+1,h+1);
		
		/* Fixed point, 16 bits */
		int ycell = (h - mHeaderHeight) << 16;
		// Row height is kept in 16.16 fixed point and y accumulates it, so leftover pixels spread
		// over the rows: with 100 px and 6 rows, the rows start 0, 16, 33, 49, 66 and 83 px below
		// the header.
		ycell /= gridRows;
		int xcell = w / 7;
		y = 0;
		
		// Half the width left over after seven whole columns becomes a left margin, centring the
		// grid.
		x = (w % 7) >> 1;
		for (int i = 0; i < 7; ++i) {
			final String name = Date.getShortDayString(i);
			final int nwidth = bf.getWidth(name);
	
			p.setColor(0x5868b0);
			p.fillRect(1 + x, y, x + xcell - 1, y + mHeaderHeight - 2);
			p.setColor(mStyle.getLabelColor(true));
			// Day names are right-aligned within their header cell.
			p.drawText(x + xcell - nwidth - 1, y + fheight, name);
			x += xcell;
		}


		int td = -1;
		int year = mStartDate.getYear();
		int mon = mStartDate.getMonth();
		
		// td stays -1 unless the shown month contains today, so no cell matches it otherwise.
		if ((year == today.getYear()) && (mon == today.getMonth()) )
			td = today.getDay();
			
		x = (w % 7) >> 1;
		// The first row begins at the column of the month's first weekday; wom is reset to 0 after
		// that row.
		x += xcell * wom;
		y = mHeaderHeight << 16;

		for (int r = 0; r < gridRows; r++) {
			if (idate > end)
				break;
			for (int c = wom; c < 7; c++) {
				if (idate > end)
					break;
					
				final boolean focus = (idate == mFocusDay) ? true : false;
				final boolean today_focus = ((idate == td) && focus) ? true : false;
									
				final int x1 = x;
				final int y1 = y >> 16;
					
				if (focus) {	
					p.setColor(0x1c48);
					p.fillRect(x1, y1, x1+xcell,y1+(ycell>>16));
				} else if (idate == td ) {
					p.setColor(0xffff99);
					p.fillRect(x1, y1, x1+xcell,y1+(ycell>>16));
				}
				
				// When the focused day is also today, the cell keeps the focus fill and gets an
				// outline and number in the today colour.
				if (today_focus) {
					p.setColor(0xffff99);
					p.drawRect(x1 + 1, y1 + 1, x1 + xcell, y1 + (ycell >> 16));
				}
				p.setColor(today_focus ? 0xffff99  :  mStyle.getLabelColor(focus) );
				p.drawText(x1+3, y1+fheight+2, String.valueOf(idate));

				p.setColor(0x9caeff);
			
				p.drawLine(x1,y1, x1+xcell-2, y1);
				p.drawLine(x1,y1, x1, y1+(ycell >> 16)-2);
				
				// mark days which have events
				
				if (mDayEventFlags[idate-1] == 1)
				{
					// A small square in the cell's lower-right corner marks a day flagged by
					// UpdateEvents; idate-1 indexes the flag array from zero.
					int ybottom = y1 + (ycell>>16);
					p.setColor(today_focus ? 0xffff99 :  mStyle.getTextColor(focus));
					p.fillRect(x1 + xcell - 6, ybottom - 6, x1 + xcell - 2, ybottom - 2);
				}
	
				idate++;
				x += xcell;
			}
			wom = 0;
			x = (w % 7) >> 1;
			y += ycell;
		}
	}

	/* Refresh the event markers and repaint when an event changes */
	
	public void EventChanged(EventRecord event)
	{
		UpdateEvents();
		invalidate();
	}

	public void EventDiscarded(EventRecord event)
	{
		EventChanged(event);
	}


	public Date GetSelectedDate()
	{
		Date date = new Date(mStartDate);
		date.setDay(mFocusDay);
		// The result is a copy set to the focused day at 12 o'clock; mStartDate is left unchanged.
		date.setHours(12);
		return date;
	}

	public String GetTitle()
	{
		return new StringBuffer().append(mStartDate.getMonthString()).append(' ').append(mStartDate.getYear()).toString();
	}

	public boolean eventKeyUp(char key, Event event)
	{
		switch(key) {
			case '\n':
			case '\r':
				SelectDay();
				return true;
		}
		return false;
	}

	public boolean eventKeyDown(char key, Event event)
	{
		switch(key) {
			case '@':
				HandlePageUp();
				return true;
			case ' ':
				HandlePageDown();
				return true;
		}
		return false;
	}

	public boolean eventKeyRepeat(char key, Event event)
	{
		switch(key) {
			case '@':
				HandlePageUp();
				return true;
			case ' ':
				HandlePageDown();
				return true;
		}
		return false;
	}

	public boolean eventWidgetUp(int key, Event param)
	{
		switch(key) {
			case -1:
			case -10:
				// Codes -1 and -10 step the focus back by the event's wheel count; -11 pages up
				// but still falls through to the superclass handler.
				Decrement(param.getWheelCount());
				return true;
				
			case -2:
				SelectDay();
				return true;

			case -11:
				HandlePageUp();
				break;
		}

		return super.eventWidgetUp(key, param);
	}

	public boolean eventWidgetDown(int key, Event event)
	{
		switch(key) {
			case -5:
				// Unless modifier 16 is active, -5 and -7 move the focus by one day; otherwise the
				// superclass gets the key.
				if (!event.modifierIsActive(16))
				{
					Decrement(1);
					return true;
				}
				break;

			case -1:
			case -10:
				Increment(event.getWheelCount());
				return true;
				
			case -6:
				Decrement(7);
				return true;

			case -7:
				if (!event.modifierIsActive(16))
				{
					Increment(1);
					return true;
				}
				break;
			case -8:
				Increment(7);
				return true;
			
			case -12:
				HandlePageDown();
				break;
			
		}
		return super.eventWidgetDown(key, event);
	}

	void Increment(int wheel_count)
	{
		// Past the month's end the overflow carries into the next month: day 28 of a 30-day month
		// plus 7 gives 35 % 30 = 5, the 5th of next month. A remainder of 0 maps to mDayCount.
		mFocusDay += wheel_count;
		
		if (mFocusDay > mDayCount) {
			mWorkDate.set(
				mStartDate.getYear(), 
				mStartDate.getMonth() + 1, 1
			);
			int dim = mWorkDate.getDaysInMonth();
			mFocusDay = mFocusDay % mDayCount;
			if (mFocusDay == 0)
				mFocusDay = mDayCount;
			mWorkDate.setDay(mFocusDay);
			((CalendarWindow)getWindow()).GotoDate(mWorkDate);
		}

		invalidate();
	}

	void Decrement(int wheel_count)
	{
		// Before the 1st, the shortfall is counted back from the previous month's end: day 3 minus
		// 7 is -4, and with a 31-day previous month 31 - 4 gives 27. A result of 0 gives the last
		// day.
		mFocusDay -= wheel_count;
	
		if (mFocusDay < 1) {
			// goto previous month
			mWorkDate.set(
				mStartDate.getYear(), 
				mStartDate.getMonth() - 1, 1
			);
			int dim = mWorkDate.getDaysInMonth();
			mFocusDay = dim - ((-mFocusDay) % dim);
			if (mFocusDay < 1)
				mFocusDay = 1;
			mWorkDate.setDay(mFocusDay);
			((CalendarWindow)getWindow()).GotoDate(mWorkDate);
		}

		invalidate();
	}

	void HandlePageUp() {
		Decrement(7);
	}

	void HandlePageDown() {
		Increment(7);
	}

	void SelectDay()
	{
		Date date = new Date(mStartDate);
		date.setDay(mFocusDay);
		sendEventToWindow(new Event(35, 0, 42, date));
	}

	public void GotoDate(Date d)
	{
		// The focus day is read before GotoMonth moves the date to the 1st; GotoMonth then clamps
		// it to the month length.
		mFocusDay = d.getDay();
		GotoMonth(d);
	}
	
	void GotoMonth(Date date)
	{
		// Dates outside mMin..mMax are pulled to the nearest bound before the month is derived.
		int ut = date.getUnixTimeLocal();
		if (ut < mMin.getUnixTimeLocal())
			date.setUnixTimeLocal(mMin.getUnixTimeLocal());
		else if (ut > mMax.getUnixTimeLocal())
			date.setUnixTimeLocal(mMax.getUnixTimeLocal());
		
		// The passed Date is changed in place and kept as mStartDate, so callers must not reuse
		// it; Init passes a copy.
		date.setDay(1);
		date.setTime(0);
		
		mStartDate = date;

		mDayCount = date.getDaysInMonth();

		Date edate = new Date(mStartDate);
		int days = edate.getDaysInMonth();
		// mEndDate is 23:59:59 on the month's last day, closing the range passed to GetEventRange.
		edate.setTime(60 * 60 * 24 - 1);
		edate.setDay(days);
		
		mEndDate = edate;
		
		// A new flag array, sized to this month, which UpdateEvents fills and paint reads.
		mDayEventFlags = new int[days];

		if (mFocusDay > days)
			mFocusDay = days;

		UpdateEvents();
	}
	
	public void GoNext()
	{
		mStartDate.addMonths(1);
		mStartDate.setDay(1);
		GotoMonth(mStartDate);
	}

	public void GoPrevious()
	{
		mStartDate.addMonths(-1);
		// Starting from the previous month's last day means the mMin comparison in GotoMonth
		// checks that month's end.
		mStartDate.setDay(mStartDate.getDaysInMonth());
		GotoMonth(mStartDate);
	}

	
	final void UpdateEvents()
	{
		Vector events = new Vector();
		int days = mStartDate.getDaysInMonth();
		// The loop below makes a single pass through the events, so it needs them ordered by start
		// time.
		Calendar.GetEventRange(events, mStartDate, mEndDate, Category());

		int remaining = events.size();
		int first = mStartDate.getUnixTimeLocal();
		int last = first + (60 * 60 * 24) - 1;
		int i = 0;
		int day = 0;
		while (day < days) {
			mDayEventFlags[day] = 0;
			// Events ending at or before the day's start are skipped for good. An event that
			// reaches into the day flags it without advancing i, so a multi-day event also flags
			// the days that follow.
			while (i < remaining) { // go through this day's events
				EventRecord record = (EventRecord)events.elementAt(i);
				if (record.mStartTimeLocal >= last)
					break;
				if ( (record.mStartTimeLocal + record.mDuration) > first) {		// this day's event.
					mDayEventFlags[day] = 1; // flag day as having an event
					break;
				}
				
				++i;		// advance to next event
			}
			first += 60 * 60 * 24;
			last += 60 * 60 * 24;
			day++;
		}
	}
	
	public MonthEventView() {
		super();
		mHeaderHeight = Font.findBoldSystemFont().getAscent() + 4;
		mWorkDate = new Date(0, (String)null);
		mMin = new Date(0);
		mMax = new Date(0);
		mMax.setUnixTimeLocal(0x7fffffff);
	}

	Date mStartDate;
	Date mEndDate;
	Date mWorkDate;
	Date mMin;
	Date mMax;
	int [] mDayEventFlags;
	int mFocusDay;
	int mDayCount;
	int mHeaderHeight;
}
