package apps.calendar;

import danger.app.Event;
import danger.internal.Date;
import danger.ui.ScreenWindow;
import danger.util.LocaleUtils;

/*
apps.calendar.WeekGridView

The week view: seven DayViews side by side, one column a day from the first day of the week, with
the hours down the side. The wheel moves the selection in the focused day and otherwise scrolls the
hours; left and right move to the day before or after (into the next or previous week at the
ends). Select on a day without a selected event opens that day.

*/
public class WeekGridView extends EventGridView implements CalendarEvents
{
	static final int kDays = 7;

	// flags passed to day view init
	static final int kColumnFlags = DayView.kFlag_DayHeader | DayView.kFlag_AllDayBanners | DayView.kFlag_NowLine;

	public void Init(Date d)
	{
		super.Init(d);

		// add the seven columns; the first one carries the hour labels
		int width = getWidth() - 6;
		int column = (width - DayView.kGutterWidth) / kDays;
		int left = 0;
		for (int i = 0; i < kDays; ++i)
		{
			DayView dayView = new DayView();
			int w = column + ((i == 0) ? DayView.kGutterWidth : 0);
			dayView.setPosition(left, 0);
			dayView.setSize(w, DayView.kRowsPerDay);
			dayView.setAcceptFocus(true);
			addChild(dayView);
			dayView.Init(this, d, 360 * i, kColumnFlags | ((i == 0) ? DayView.kFlag_HourLabels : 0));
			dayView.show();
			left += w;
		}

		GotoDate(new Date(d));
	}

	// go to the week holding the date, focus its day
	public void GotoDate(Date dateIn)
	{
		Date day = new Date(dateIn);
		day.setTime(0);
		mViewDate = new Date(dateIn);

		// back to the first day of the week
		int first = LocaleUtils.getFirstDayOfWeek() - 1;
		int back = (day.getDayOfWeekFromSunday() - first + 7) % 7;
		int column = back;
		day.addDays(-back);
		mStartDate = new Date(day);
		Date end = new Date(day);
		end.addDays(kDays - 1);
		end.setTime(86400 - 1);
		mEndDate = end;

		ResetDayViews();

		// today scrolls to two hours before now, other weeks to 7:00
		Date now = new Date();
		int dn = 7;
		int diff = now.getDaysBetween(mStartDate);
		if (diff >= 0 && diff < kDays)
		{
			dn = now.getHours();
			if (dn > 4)
				dn -= 2;
		}
		int max = DayView.kRowsPerDay - getHeight();
		int y = dn * DayView.kPixelsPerHour;
		if (y > max)
			y = max;
		setOrigin(0, -y);

		DayView focus = ColumnAt(column);
		setFocusedChild(focus);
		focus.SelectFirstVisibleCell();
	}

	// rebuilds the event data and re-initialises the columns for the current week
	final void ResetDayViews()
	{
		UpdateEvents();
		CreateEventCells();
		CreateAllDayBanners(mStartDate.getUnixTimeLocal(), mEndDate.getUnixTimeLocal());

		Date day = new Date(mStartDate);
		int dayN = 0;
		for (DayView v = (DayView)getFirstChild(); v != null; v = (DayView)v.getSibling())
		{
			v.Init(this, day, dayN, v.mFlags);
			day.addDays(1);
			dayN += 360;
		}
		invalidate();
	}

	final DayView ColumnAt(int i)
	{
		return (DayView)getChildAt(i);
	}

	public void EventChanged(EventRecord event)
	{
		UpdateEvents();
		CreateEventCells();
		CreateAllDayBanners(mStartDate.getUnixTimeLocal(), mEndDate.getUnixTimeLocal());
		for (DayView v = (DayView)getFirstChild(); v != null; v = (DayView)v.getSibling())
			v.EventChanged(event);
		invalidate();
	}

	public void GoNext()
	{
		Date d = new Date(mStartDate);
		d.addDays(kDays);
		GotoDate(d);
	}

	public void GoPrevious()
	{
		Date d = new Date(mStartDate);
		d.addDays(-kDays);
		GotoDate(d);
	}

	public void SelectFirstVisibleEvent()
	{
		DayView v = (DayView)getFocusedChild();
		if (v != null)
			v.SelectFirstVisibleCell();
	}

	// the focused day at noon
	public Date GetSelectedDate()
	{
		DayView v = (DayView)getFocusedChild();
		if (v == null)
			return new Date(mStartDate);
		Date d = new Date(v.mStartDate);
		d.setHours(12);
		return d;
	}

	// scrolls the hours by a step of 15 pixels (an hour) per wheel click
	final boolean ScrollHours(int steps)
	{
		int y = -getOriginY() + steps * DayView.kPixelsPerHour;
		int max = DayView.kRowsPerDay - getHeight();
		if (y > max)
			y = max;
		if (y < 0)
			y = 0;
		if (y == -getOriginY())
			return false;
		setOrigin(0, -y);
		return true;
	}

	// moves the focus to another day, across into the next or previous week at the ends
	final void MoveFocus(int days)
	{
		DayView v = (DayView)getFocusedChild();
		int i = (v != null) ? getChildIndex(v) + days : 0;
		if (i < 0 || i >= kDays)
		{
			Date d = new Date(mStartDate);
			d.addDays(i);
			GotoDate(d);
			((ScreenWindow)getWindow()).setTitle(GetTitle());
			return;
		}
		DayView next = ColumnAt(i);
		setFocusedChild(next);
		next.SelectFirstVisibleCell();
		invalidate();
	}

	// the event being moved moves 15 minutes per wheel step within its day
	final boolean MoveEvent(int minutes)
	{
		if (mMoveCell == null)
			return false;
		EventRecord ev = mMoveCell.mEvent;
		int start = ev.StartTimeGMT() + minutes * 60;
		int local = ev.mStartTimeLocal + minutes * 60;
		if (local < mMoveStartTimeMin || local > mMoveStartTimeMax)
			return true;
		ev.StartTimeGMT(start);
		EventCellMoved(mMoveCell);
		invalidate();
		return true;
	}

	public boolean eventWidgetDown(int button, Event e)
	{
		switch (button)
		{
		case -1:
		case -8:
			if (!MoveEvent(15 * e.getWheelCount()))
				ScrollHours(e.getWheelCount());
			return true;
		case -6:
			if (!MoveEvent(-15))
				ScrollHours(-1);
			return true;
		case -5:
			if (!EventIsMoving())
				MoveFocus(-1);
			return true;
		case -7:
			if (!EventIsMoving())
				MoveFocus(1);
			return true;
		}
		return super.eventWidgetDown(button, e);
	}

	public boolean eventWidgetUp(int button, Event e)
	{
		switch (button)
		{
		case -1:
			if (!MoveEvent(-15 * e.getWheelCount()))
				ScrollHours(-e.getWheelCount());
			return true;
		case -5:
		case -6:
		case -7:
		case -8:
			return true;
		case -2:
			if (!EventIsMoving())
			{
				// a day without a selected event opens in the day view
				sendEventToWindow(new Event(35, 0, 40, GetSelectedDate()));
				return true;
			}
			break;
		}
		return super.eventWidgetUp(button, e);
	}

	public WeekGridView()
	{
		super();
	}
}
