package apps.calendar;

import danger.app.Event;
import danger.internal.Date;
import danger.ui.Point;
import danger.ui.ScreenWindow;

/*
apps.calendar.DayGridView

The view that displays a series of DayViews in the day view

*/
public class DayGridView extends EventGridView implements CalendarEvents {

//
// formal members
//

	// currently selected date
	// current visible day view in top half of screen
	DayView mCurView;

	// first visible day view to draw
	DayView mTopView;
	// last visible day view to draw
	DayView mBottomView;

	// the view whose date is displayed in the title
	// this is normally mCurView, but can be another day view when it is
	// the first one visible at the top of the screen
	DayView mTitleView;

	// scratch variables, don't use anywhere that event gets fired
	Point mWorkOrigin = new Point();
	/**
	 * Bounds of the reachable date range; mMin stays at time 0 and the constructor raises mMax to
	 * the largest int time.
	 */
	Date mMin = new Date(0);
	Date mMax = new Date(0);


//
// Initialise stuff
//

	public void Init(Date startDate)
	{
		super.Init(startDate);

		// Must run before GotoDate, which reads mTopView, mCurView and mBottomView as set here.
		Layout();

		// position the views on the start date
		GotoDate(mStartDate);
	}

	// adds the day views for the date range
	public final void Layout()
	{
		// add subviews to cover the entire range
		Date day = new Date(mStartDate);
		DayView dayView = null;
		// offset for dayN
		int dayN = 0;
		int top = 0;
		// flags passed to day view init
		int flags = 11;

		// Always exactly three views, each 2 pixels below the last, with dayN offsets of 0, 360
		// and 720.
		int i = 0;
		while (i < 3)
		{
			dayView = new DayView();
			dayView.setPosition(0, top);
			dayView.setAcceptFocus(true);
			addChild(dayView);
			dayView.Init(this, day, dayN, flags);
			dayView.show();
			day.addDays(1);

			int zHeight = dayView.getHeight();

			top += zHeight + 2;
			dayN += 360;
			i++;
		}

		// remember these
		mBottomView = dayView;
		// Relies on the child order matching the order added, so the first sibling of the top view
		// is the middle one.
		mTopView = (DayView)getFirstChild();
		// start out with the middle one
		mCurView = (DayView)mTopView.getSibling();
		// and we are showing the middle views title
		mTitleView = mCurView;

		// scroll to the current time if the middle view is today
		Date now = new Date();
		int dn;
		// today is scrolled to two hours before the current hour,
		// except in the first hours of the day
		if (now.getDaysBetween(mCurView.mStartDate) == 0)
		{
			dn = now.getHours();
			if (dn > 4)
				dn -= 2;
		}
		// otherwise scroll to 7:00
		else
			dn = 7;
		int yTop = mCurView.getTop();
		// Hours are 15 pixels tall. At 14:00 today dn is 12, so the origin is -(yTop + 180); hours
		// 0 to 4 are used unchanged.
		setOrigin(0, -(yTop + (dn * 15)));
		setFocusedChild(mCurView);
		mCurView.SelectFirstVisibleCell();
	}

	// rebuilds the event data and passes the change on to all the day views
	public void EventChanged(EventRecord event)
	{
		DayView view = (DayView)getFirstChild();
		// need to update all the actual data before building views
		UpdateEvents();
		CreateEventCells();
		CreateAllDayBanners(mStartDate.getUnixTimeLocal(), mEndDate.getUnixTimeLocal());
		// Every day view gets the change, top to bottom, after the shared cells were rebuilt.
		while (view != null)
		{
			view.EventChanged(event);
			view = (DayView)view.getSibling();
		}
		invalidate();
	}

	// scroll to adjacent days when the wheel moves past the current views range
	protected void HandlePostWheel()
	{
		int dn;

		DayView view = null;
		DayView nextView = (DayView)this.getFirstChild();
		this.getOrigin(mWorkOrigin);
		// The origin is negative when scrolled down, so this is the content y shown at the top of
		// the screen.
		int screenTop = -mWorkOrigin.v;
		int screenHeight = getHeight();
		int screenBottom = screenTop + screenHeight;

		//
		// Update the title date
		//

		// find the first view that is visible at the top of the screen
		view = mTopView;
		while (view != null)
		{
			int viewBottom = view.getTop() + view.getHeight();
			// Views wholly above the screen are skipped; the title is only set again when the
			// first visible view changes.
			if (viewBottom <= screenTop)
			{
				view = (DayView)view.getSibling();
			}
			else
			{
				if (mTitleView == null ||
					view != mTitleView)
				{
					mTitleView = view;
					((ScreenWindow)getWindow()).setTitle(GetTitle());
				}
				break;
			}
		}

		//
		// Check for a change in the current day view
		//

		view = mBottomView;
		// check for top of screen in the bottom view
		if (view.getTop() <= screenTop)
		{
			// skip if we're already at bottom most view
			if (mEndDate.getUnixTimeLocal() >= mMax.getUnixTimeLocal() - 86400)
				return;

			// compute offset over start of next view
			dn = screenTop - view.getTop();
			// remember seelction
			EventRecord saveEvent = mBottomView.GetSelectedEvent();
			// Both ends move by a day, so the span of the range stays the same.
			mStartDate.addDays(1);
			mEndDate.addDays(1);
			// update day views wiht w new date range
			ResetDayViews();
			int newTop = mCurView.getTop();
			// move to equivalent location in new views
			int yTop = newTop + dn;
			// The old bottom date is now in mCurView, so adding dn keeps the same time of day at
			// the top of the screen.
			setOrigin(0, -yTop);
			// re-establish focus in head
			setFocusedChild(mCurView, true);
			mCurView.SetSelectedEvent(saveEvent);
			invalidate();
		}
		else
		{
			view = mTopView;
			if (view.getTop() + view.getHeight() >= screenBottom)
			{
				// Backward scrolling stops once the range starts at or before time 0.
				if (mStartDate.getUnixTimeLocal() <= 0)
					return;

				// remember seelction
				EventRecord saveEvent = mTopView.GetSelectedEvent();
				mStartDate.addDays(-1);
				mEndDate.addDays(-1);
				ResetDayViews();
				int newTop = mCurView.getTop();
				// The top view sits at 0, so screenTop is already the offset into the old top
				// date, which is now in mCurView.
				int yTop = newTop + screenTop;
				// move to equivalent location in new views
				setOrigin(0, -yTop);
				// re-establish focus in head
				setFocusedChild(mCurView, false);
				mCurView.SetSelectedEvent(saveEvent);
				invalidate();
			}
		}
	}

	// rebuilds the event data and re-initialises the day views for the
	// current date range
	private final void ResetDayViews()
	{
		Date day = new Date(mStartDate);

		int dayNPos = 0;

		EventRecord workEvent = null;
		// CreateEventCells replaces the cells, so the moving event is kept here and its new cell
		// looked up afterwards.
		if (mMoveCell != null)
			workEvent = mMoveCell.mEvent;

		System.out.println("Calendar: DayView.ResetDayViews called");

		UpdateEvents();
		CreateEventCells();
		CreateAllDayBanners(mStartDate.getUnixTimeLocal(), mEndDate.getUnixTimeLocal());

		if (workEvent != null)
		{
			// the cells were rebuilt, so find the cell of the moving event again
			workEvent = FindRealEvent(workEvent);
			if (workEvent != null)
				mMoveCell = FindEventCell(workEvent);
		}

		// now move the dates to match
		DayView dayView = mTopView;
		while (dayView != null)
		{
			// Views are reused with their own flags; dates and dayN offsets follow the same
			// one-day, 360 step as Layout.
			dayView.Init(this, day, dayNPos, dayView.mFlags);
			dayView = (DayView)dayView.getSibling();
			day.addDays(1);
			dayNPos += 360;
		}
	}

	// swallow releases of the buttons handled in eventWidgetDown
	public boolean eventWidgetUp(int eventCode, Event event)
	{
		// Codes -8 and -6 are fully handled on press, so their releases stop here.
		switch (eventCode)
		{
		case -8:
		case -6:
			return true;
		}
		return super.eventWidgetUp(eventCode, event);
	}

	public boolean eventWidgetDown(int eventCode, Event event)
	{
		switch (eventCode)
		{
		// Passed to the superclass as code -1.
		case -8:
			// pass on as a plain press
			event.what = -1;
			super.eventWidgetDown(-1, event);
			return true;
		case -7:
			// Ignored while modifier 16 is active or an event is being moved, but consumed either
			// way.
			if (!event.modifierIsActive(16) && !EventIsMoving())
				sendEventToWindow(new Event(getWindow(), 95, 0, 0, null));
			return true;
		case -6:
			// pass on as a plain release
			event.type = -10;
			event.what = -1;
			super.eventWidgetUp(-1, event);
			return true;
		case -5:
			if (!event.modifierIsActive(16) && !EventIsMoving())
				sendEventToWindow(new Event(getWindow(), 100, 0, 0, null));
			return true;
		}
		return super.eventWidgetDown(eventCode, event);
	}

	// go to a new date and show the day view for that day
	public void GotoDate(Date dateIn)
	{
		// the title view is set again below
		mTitleView = null;

		// dateIn is changed in place; callers that need their date kept pass a copy.
		int yTop = -1;
		// near the start of the range the date goes in the top view
		if (dateIn.getUnixTimeLocal() <= 86400)
		{
			dateIn.setUnixTimeLocal(mMin.getUnixTimeLocal());
			mViewDate = new Date(dateIn);
			dateIn.setTime(0);
			mStartDate = new Date(dateIn);
			Date endDate = new Date(dateIn);
			// The last second of the day, 23:59:59.
			endDate.setTime(86400 - 1);
			endDate.addDays(3);
			mEndDate = endDate;
			yTop = 0;
			ResetDayViews();
			mTitleView = mTopView;
		}
		// near the end of the range the date goes in the bottom view
		else if (dateIn.getUnixTimeLocal() >= mMax.getUnixTimeLocal() - 86400)
		{
			// Dates in the last day are pinned to mMax, and the range starts two days earlier so
			// the date is in the bottom view.
			dateIn.setUnixTimeLocal(mMax.getUnixTimeLocal());
			mViewDate = new Date(dateIn);
			dateIn.setTime(0);
			dateIn.addDays(-2);
			mStartDate = new Date(dateIn);
			Date endDate = new Date(dateIn);
			endDate.setTime(86400 - 1);
			endDate.addDays(2);
			mEndDate = endDate;
			yTop = mBottomView.getTop();
			ResetDayViews();
			mTitleView = mBottomView;
		}
		// otherwise the date goes in the middle view
		else
		{
			// The range starts one day earlier so the date lands in mCurView.
			mViewDate = new Date(dateIn);
			dateIn.setTime(0);
			dateIn.addDays(-1);
			mStartDate = new Date(dateIn);
			Date endDate = new Date(dateIn);
			endDate.setTime(86400 - 1);
			endDate.addDays(3);
			mEndDate = endDate;
			yTop = mCurView.getTop();
			ResetDayViews();
		}

		int dn;
		Date now = new Date();
		// today is scrolled to two hours before the current hour,
		// except in the first hours of the day
		if (now.getDaysBetween(mCurView.mStartDate) == 0)
		{
			dn = now.getHours();
			if (dn > 4)
				dn -= 2;
		}
		// otherwise scroll to 7:00
		else
			dn = 7;
		// Same scroll rule as Layout, measured from the view holding the date.
		setOrigin(0, -(yTop + (dn * 15)));
	}

	// moves forward one day
	public void GoNext()
	{
		// bail if near end
		if (mStartDate.getUnixTimeLocal() >= 2147397247)
			return;

		// remember current date, we need to copy it
		Date now = new Date(mStartDate);
		// mStartDate is the day before the middle view, so two days on is the day after the
		// current one.
		now.addDays(2);
		GotoDate(now);
		mCurView.SelectFirstVisibleCell();
	}

	// moves back one day
	public void GoPrevious()
	{
		// bail if near start
		if (mStartDate.getUnixTimeLocal() < 86400)
			return;

		// mStartDate is already one day before the middle view, so it is passed unchanged.
		Date now = new Date(mStartDate);
		GotoDate(now);
		mCurView.SelectLastVisibleCell();
	}

	// return the title for the day shown at the top of the screen
	public String GetTitle()
	{
		Date date;
		// if we have one, its the one we want
		if (mTitleView != null)
			date = mTitleView.mStartDate;
		// otherwise use the current view
		else
			date = mCurView.mStartDate;
		String dayString = date.getDayString();
		// trucate to 3 chars
		dayString = dayString.substring(0, 3);
		// title is the short day name followed by the short date
		dayString = dayString + ' ' + date.getShortDateString();
		return dayString;
	}

	// select the first visible event of the current day view
	public void SelectFirstVisibleEvent()
	{
		mCurView.SelectFirstVisibleCell();
	}

	// moves the event being moved earlier by 15 minutes per step
	protected boolean HandleWheelUp(int speed)
	{
		if (mMoveCell == null)
			return false;

		EventRecord workEvent = mMoveCell.mEvent;

		int oldTime = workEvent.StartTimeGMT();
		// 900 seconds per step, so a speed of 2 moves 30 minutes.
		int newStart = oldTime - 900 * speed;
		// one hour below the top of the visible area
		int csTopTime = GetViewTopTime() + (60 * 60);

		int evDuration = workEvent.Duration();
		// keep the end of the event at least an hour below the view top
		if (newStart + evDuration < csTopTime)
			newStart = csTopTime - evDuration;
		// The clamp left the time unchanged, meaning the event is already at the top limit.
		if (newStart == oldTime)
		{
			// the event can't move within the view, so scroll first
			reverseFocusOrScroll(speed);
			// set new time based on top of our new view
			newStart = GetViewTopTime() + (60 * 60) - evDuration;
		}
		if (newStart < mMoveStartTimeMin)
			newStart = mMoveStartTimeMin;

		// Non-positive times leave the event unchanged, though the wheel step is still consumed.
		if (newStart > 0)
		{
			// just change GMT, we handle adjustment
			workEvent.StartTimeGMT(newStart);
			// The local start is held at mMoveStartTimeMin by adding the shortfall.
			if (workEvent.mStartTimeLocal < mMoveStartTimeMin)
				workEvent.StartTimeGMT(workEvent.StartTimeGMT() +
					(mMoveStartTimeMin - workEvent.mStartTimeLocal));
			EventCellMoved(mMoveCell);
		}
		getWindow().invalidate();
		return true;
	}

	// moves the event being moved later by 15 minutes per step
	protected boolean HandleWheelDown(int speed)
	{
		if (mMoveCell == null)
			return false;

		EventRecord workEvent = mMoveCell.mEvent;

		int oldTime = workEvent.StartTimeGMT();
		int newStart = oldTime + 900 * speed;
		int csBottom = GetViewBottomTime();
		// A negative bottom is replaced by an estimate of 240 seconds per pixel, matching 15
		// pixels per hour; 300 pixels gives 20 hours.
		if (csBottom < 0)
			csBottom = GetViewTopTime() +
				(getHeight() * 240);

		// limit to one hour from bottom of the visible area
		if (newStart > csBottom - (60 * 60))
			newStart = csBottom - (60 * 60);
		if (newStart == oldTime)
		{
			// the event can't move within the view, so scroll first
			advanceFocusOrScroll(speed);
			// set new time based on bottom of our new view
			newStart = GetViewBottomTime() - (60 * 60);
		}
		if (newStart > 0)
		{
			// just change GMT, we handle adjustment
			workEvent.StartTimeGMT(newStart);
			// The local start is held at mMoveStartTimeMax by taking off the excess.
			if (workEvent.mStartTimeLocal > mMoveStartTimeMax)
				workEvent.StartTimeGMT(workEvent.StartTimeGMT() -
					(workEvent.mStartTimeLocal - mMoveStartTimeMax));

			EventCellMoved(mMoveCell);
		}
		getWindow().invalidate();
		return true;
	}

	// select the last visible cell of the current day view
	protected void HandlePageUp()
	{
		mCurView.SelectLastVisibleCell();
	}

	// select the first visible cell of the current day view
	protected void HandlePageDown()
	{
		mCurView.SelectFirstVisibleCell();
	}

	// initialize for event move if we have an event to be moved
	public void EventMoveStart()
	{
		EventCell eCell = GetSelectedEventCell();
		if (eCell != null)
		{
			DayView dayView = (DayView)getFocusedChild();
			EventRecord moveEvent = eCell.mEvent;
			if (moveEvent.IsRepeating())
			{
				// repeating events can only move within their day
				mMoveStartTimeMin = moveEvent.mStartTimeLocal;
				// Rounds down to the start of the local day; the max is 22:59:59 that day, so the
				// event can't start in the last hour.
				mMoveStartTimeMin -= mMoveStartTimeMin % 86400;
				mMoveStartTimeMax = mMoveStartTimeMin +
					86400 - (3600 + 1);
			}
			else
			{
				// In int arithmetic 0xFFFFFFFF is -1, so this overflows to Integer.MIN_VALUE;
				// non-repeating events span the whole int range.
				mMoveStartTimeMin = 0x7FFFFFFF - 0xFFFFFFFF;
				mMoveStartTimeMax = 0x7FFFFFFF;
			}
			// remember start time
			mMoveStartTimeGMT = moveEvent.StartTimeGMT();
			mMoveCell = eCell;
			// Expects the focused child to be a DayView.
			mMoveCellIndex = dayView.mSelectedCellIndex;
			invalidate();
		}
	}

	void EventMoveCancel()
	{
		super.EventMoveCancel();

		// reset the views for the current scroll position
		HandlePostWheel();
	}

	void EventMoveFinish()
	{
		super.EventMoveFinish();

		// reset the views for the current scroll position
		HandlePostWheel();
	}

	// constructor setups up defaults
	public DayGridView()
	{
		// mMax becomes the largest int time; mMin stays 0.
		mMax.setUnixTimeLocal(0x7FFFFFFF);
	}
}
