package apps.calendar;

import danger.app.Event;
import danger.internal.Date;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.View;

/*
apps.calendar.DayView

One day of an EventGridView: 15 pixels per hour from midnight at the top (one pixel per 240-second
row of the grid's cells), with the grid's event cells of that day drawn over the hour lines. The
day owns the rows dayN..dayN+360 of the grid; the wheel moves the selection among its cells and
select or Enter opens the selected event.

*/
public class DayView extends View implements CalendarEvents, Resources
{
	// flags passed to Init
	// hour labels in a gutter at the left
	static final int kFlag_HourLabels = 1;
	// all-day events as banners at the top of the visible part
	static final int kFlag_AllDayBanners = 2;
	// the weekday and date over the top of the visible part
	static final int kFlag_DayHeader = 4;
	// a line at the current time when the day is today
	static final int kFlag_NowLine = 8;

	static final int kRowsPerDay = 360;
	static final int kPixelsPerHour = 15;
	static final int kGutterWidth = 20;

	// grid the day belongs to
	EventGridView mGrid;
	// local midnight of the day
	Date mStartDate;
	int mFlags;
	// first row of the day in the grid's cells
	int mDayN;
	// selected cell, an index into mGrid.mEventCells, or -1
	int mSelectedCellIndex = -1;
	// range of mGrid.mEventCells that reaches into this day
	int mCellStartIndex;
	int mCellEndIndex;

	// scratch rectangle, don't use anywhere that an event gets fired
	Rect mWorkRect = new Rect();

	static Font sLabelFont;

//
// Initialise stuff
//

	public void Init(EventGridView grid, Date day, int dayN, int flags)
	{
		mGrid = grid;
		mStartDate = new Date(day);
		mStartDate.setTime(0);
		mDayN = dayN;
		mFlags = flags;
		if (getWidth() == 0)
			setSize(grid.getWidth() - 6, kRowsPerDay);
		else
			setHeight(kRowsPerDay);
		EventRecord selected = GetSelectedEvent();
		mSelectedCellIndex = -1;
		EventChanged(selected);
	}

	// re-seats the day on the grid's rebuilt cells, keeping the selection on ev when it is here
	public void EventChanged(EventRecord ev)
	{
		EventCell[] cells = mGrid.mEventCells;
		int count = mGrid.mCellCount;
		EventRecord selected = (ev != null) ? ev : GetSelectedEvent();

		mCellStartIndex = count;
		mCellEndIndex = count;
		int first = -1;
		int last = -1;
		for (int i = 0; i < count; ++i)
		{
			if (IsCellInDay(cells[i]))
			{
				if (first < 0)
					first = i;
				last = i;
			}
		}
		if (first >= 0)
		{
			mCellStartIndex = first;
			mCellEndIndex = last + 1;
		}
		mSelectedCellIndex = -1;
		if (selected != null)
			SetSelectedEvent(selected);
		invalidate();
	}

	final boolean IsCellInDay(EventCell ec)
	{
		return ec != null && ec.mTop < mDayN + kRowsPerDay && ec.mBottom >= mDayN;
	}

//
// Selection
//

	public EventCell GetSelectedEventCell()
	{
		if (mSelectedCellIndex < mCellStartIndex || mSelectedCellIndex >= mCellEndIndex)
			return null;
		if (mGrid.mEventCells == null || mSelectedCellIndex >= mGrid.mCellCount)
			return null;
		return mGrid.mEventCells[mSelectedCellIndex];
	}

	public EventRecord GetSelectedEvent()
	{
		EventCell ec = GetSelectedEventCell();
		return ec != null ? ec.mEvent : null;
	}

	// selects the cell of the event: the same record, or the same event at the same start
	public void SetSelectedEvent(EventRecord ev)
	{
		mSelectedCellIndex = -1;
		if (ev == null)
			return;
		int uid = (ev.mRootEvent != null) ? ev.mRootEvent.mUID : ev.mUID;
		for (int i = mCellStartIndex; i < mCellEndIndex; ++i)
		{
			EventCell ec = mGrid.mEventCells[i];
			if (!IsCellInDay(ec))
				continue;
			EventRecord e = ec.mEvent;
			int eUid = (e.mRootEvent != null) ? e.mRootEvent.mUID : e.mUID;
			if (e == ev || (eUid == uid && e.mStartTimeLocal == ev.mStartTimeLocal))
			{
				mSelectedCellIndex = i;
				break;
			}
		}
		invalidate();
	}

	public boolean IsSelectionVisible()
	{
		EventCell ec = GetSelectedEventCell();
		return ec != null && IsCellVisible(ec, 0);
	}

	// true when some of the cell, less padding at both ends, shows in the grid
	public boolean IsCellVisible(EventCell ec, int padding)
	{
		Rect r = CellRect(ec, mWorkRect);
		int top = getTop() + r.top;
		int bottom = getTop() + r.bottom;
		int visTop = -mGrid.getOriginY() + padding;
		int visBottom = -mGrid.getOriginY() + mGrid.getHeight() - padding;
		return top < visBottom && bottom > visTop;
	}

	public void SelectFirstVisibleCell()
	{
		mSelectedCellIndex = -1;
		for (int i = mCellStartIndex; i < mCellEndIndex; ++i)
		{
			EventCell ec = mGrid.mEventCells[i];
			if (IsCellInDay(ec) && IsCellVisible(ec, 0))
			{
				mSelectedCellIndex = i;
				break;
			}
		}
		invalidate();
	}

	public void SelectLastVisibleCell()
	{
		mSelectedCellIndex = -1;
		for (int i = mCellEndIndex - 1; i >= mCellStartIndex; --i)
		{
			EventCell ec = mGrid.mEventCells[i];
			if (IsCellInDay(ec) && IsCellVisible(ec, 0))
			{
				mSelectedCellIndex = i;
				break;
			}
		}
		invalidate();
	}

	// moves the selection to the next (or previous) visible cell of the day; false when there is none
	final boolean StepSelection(boolean forward)
	{
		int i = mSelectedCellIndex;
		if (i < mCellStartIndex || i >= mCellEndIndex)
			i = forward ? mCellStartIndex - 1 : mCellEndIndex;
		for (i += forward ? 1 : -1; i >= mCellStartIndex && i < mCellEndIndex; i += forward ? 1 : -1)
		{
			EventCell ec = mGrid.mEventCells[i];
			if (IsCellInDay(ec) && IsCellVisible(ec, 0))
			{
				mSelectedCellIndex = i;
				invalidate();
				return true;
			}
		}
		return false;
	}

//
// Geometry
//

	// left edge of the event cells
	final int CellAreaLeft()
	{
		return ((mFlags & kFlag_HourLabels) != 0) ? kGutterWidth : 1;
	}

	// the rectangle of a cell in this view: rows below the day's first, widths in 65536ths
	final Rect CellRect(EventCell ec, Rect r)
	{
		int left = CellAreaLeft();
		int width = getWidth() - left - 2;
		r.left = left + (int)(((long)ec.mLeft * width) >> 16);
		r.right = left + (int)(((long)ec.mRight * width) >> 16);
		if (r.right > left + width)
			r.right = left + width;
		if (r.right - r.left < 3)
			r.right = r.left + 3;
		r.top = ec.mTop - mDayN;
		r.bottom = ec.mBottom - mDayN + 1;
		if (r.top < 0)
			r.top = 0;
		if (r.bottom > kRowsPerDay)
			r.bottom = kRowsPerDay;
		return r;
	}

	public Rect GetCellRect(int cellIndex, Rect r)
	{
		if (r == null)
			r = new Rect();
		return CellRect(mGrid.mEventCells[cellIndex], r);
	}

	// seconds from the start of the day at y, or -1 outside the day
	public int GetTimeFromYCoordinate(int y)
	{
		if (y < 0 || y >= kRowsPerDay)
			return -1;
		return y * 240;
	}

//
// Events
//

	public boolean eventWidgetDown(int widget, Event e)
	{
		if (mGrid.EventIsMoving())
			return false;
		switch (widget)
		{
		case -1:
		case -8:
			return StepSelection(true);
		case -6:
			return StepSelection(false);
		}
		return super.eventWidgetDown(widget, e);
	}

	public boolean eventWidgetUp(int widget, Event e)
	{
		if (mGrid.EventIsMoving())
			return false;
		switch (widget)
		{
		case -1:
			return StepSelection(false);
		case -2:
			return OpenSelectedEvent();
		}
		return super.eventWidgetUp(widget, e);
	}

	public boolean eventKeyDown(char c, Event e)
	{
		if ((c == '\n' || c == '\r') && !mGrid.EventIsMoving())
			return OpenSelectedEvent();
		return super.eventKeyDown(c, e);
	}

	final boolean OpenSelectedEvent()
	{
		EventRecord ev = GetSelectedEvent();
		if (ev == null || !IsSelectionVisible())
			return false;
		mGrid.OpenEvent(ev);
		return true;
	}

//
// Painting
//

	public void paint(Pen p)
	{
		int w = getWidth();
		int h = getHeight();
		int left = CellAreaLeft();
		boolean focused = isFocused();
		Date now = new Date();
		boolean today = now.getDaysBetween(mStartDate) == 0;

		if (sLabelFont == null)
			sLabelFont = Font.findSystemFont();
		Font labelFont = sLabelFont;

		// the part of the day that shows in the grid
		int visTop = -mGrid.getOriginY() - getTop();
		int visBottom = visTop + mGrid.getHeight();
		if (visTop < 0)
			visTop = 0;
		if (visBottom > h)
			visBottom = h;

		p.setColor(0xffffff);
		p.fillRect(0, 0, w, h);

		// core hours are lighter than the rest of the day
		int core = Settings.GetCoreHours();
		p.setColor(today ? Calendar.kColor_CurrentDay : 0xffffff);
		p.fillRect(left, core * kPixelsPerHour, w, (core + 8) * kPixelsPerHour);
		p.setColor(0xeeeeee);
		p.fillRect(left, 0, w, core * kPixelsPerHour);
		p.fillRect(left, (core + 8) * kPixelsPerHour, w, h);

		// hour lines and labels
		p.setFont(labelFont);
		for (int hour = 0; hour < 24; ++hour)
		{
			int y = hour * kPixelsPerHour;
			p.setColor(focused ? Calendar.kColor_FocusedGridLine : 0xc0c0c0);
			p.drawLine(left, y, w, y);
			if ((mFlags & kFlag_HourLabels) != 0)
			{
				int h12 = hour % 12;
				String label = String.valueOf(h12 == 0 ? 12 : h12);
				if (hour == 0 || hour == 12)
					label = label + (hour < 12 ? "a" : "p");
				p.setColor(0x000000);
				p.drawText(left - 2 - labelFont.getWidth(label), y + labelFont.getAscent() + 1, label);
			}
		}
		// the edges of the day
		p.setColor(Calendar.kColor_Heading);
		p.drawLine(0, 0, w, 0);
		p.drawLine(left - 1, 0, left - 1, h);

		// the day's name in its first hour, so the days can be told apart while scrolling
		if ((mFlags & kFlag_HourLabels) != 0)
		{
			String name = mStartDate.getDayString().substring(0, 3) + ' ' + mStartDate.getShortDateString();
			Font bold = Font.findBoldSystemFont();
			p.setFont(bold);
			p.setColor(Calendar.kColor_Heading);
			p.drawText(w - bold.getWidth(name) - 3, bold.getAscent() + 1, name);
		}

		// the event cells
		Font cellFont = Font.findSystemFont();
		p.setFont(cellFont);
		for (int i = mCellStartIndex; i < mCellEndIndex; ++i)
		{
			EventCell ec = mGrid.mEventCells[i];
			if (!IsCellInDay(ec))
				continue;
			Rect r = CellRect(ec, new Rect());
			if (r.bottom < visTop || r.top > visBottom)
				continue;
			boolean selected = (i == mSelectedCellIndex) && focused;
			if (ec == mGrid.mMoveCell)
				selected = true;
			p.setFont(cellFont);
			ec.Paint(p, mStyle, r, Calendar.kColor_EventBox, 0x000000, selected);
		}

		// the current time
		if ((mFlags & kFlag_NowLine) != 0 && today)
		{
			int y = now.getTime() / 240;
			p.setColor(0x000000);
			p.drawLine(left, y, w, y);
		}

		// the all-day events over the top of the visible part
		int top = visTop + 1;
		if ((mFlags & kFlag_DayHeader) != 0)
		{
			Font bold = Font.findBoldSystemFont();
			String name = mStartDate.getDayString().substring(0, 1) + mStartDate.getDay();
			int hh = bold.getAscent() + bold.getDescent() + 1;
			// the focused day's header is dark, today's light
			p.setColor(focused ? 0x000000 : today ? Calendar.kColor_CurrentDay : Calendar.kColor_Heading);
			p.fillRect(0, visTop, w, visTop + hh);
			p.setFont(bold);
			p.setColor((today && !focused) ? 0x000000 : 0xffffff);
			p.drawText((w - bold.getWidth(name)) / 2, visTop + bold.getAscent(), name);
			top = visTop + hh + 1;
		}
		if ((mFlags & kFlag_AllDayBanners) != 0 && mGrid.mAllDayBanners != null)
		{
			Font bold = Font.findBoldSystemFont();
			int bh = bold.getAscent() + bold.getDescent() + 2;
			int dayStart = mStartDate.getUnixTimeLocal();
			for (int i = 0; i < mGrid.mAllDayBanners.length; ++i)
			{
				EventBannerCell banner = mGrid.mAllDayBanners[i];
				if (banner == null)
					continue;
				EventRecord ev = banner.mEvent;
				if (ev.mStartTimeLocal >= dayStart + 86400 || ev.mStartTimeLocal + ev.mDuration <= dayStart)
					continue;
				if (top + bh > visBottom)
					break;
				int bw = w - left - 2;
				banner.Layout(bw - 20, bold);
				p.setColor(Calendar.kColor_EventBoxFrame);
				p.fillRect(left, top, left + bw, top + bh);
				p.setColor(Calendar.kColor_Heading);
				p.drawRect(left, top, left + bw, top + bh);
				if (banner.mIcon != null)
					p.drawBitmap(left + 2, top + (bh - banner.mIcon.getHeight()) / 2, banner.mIcon);
				p.setFont(bold);
				p.setColor(0x000000);
				p.drawText(left + 20, top + bold.getAscent() + 1, banner.mTitle);
				p.drawText(left + bw - 2 - bold.getWidth(banner.mDateString), top + bold.getAscent() + 1, banner.mDateString);
				top += bh + 1;
			}
		}
	}
}
