/*
 * Edits an event's repeat as a DateRepeater through a popup of common repeats, an "until" date and
 * a dialog for custom repeats. SetRepeater copies the given repeat, maps it to a popup item with
 * ItemForRepeater and records what the controls first showed. GetRepeater later rebuilds a repeat
 * from the controls, using FillRepeater for a popup item or mOtherRepeater for "Other". The dialog
 * returns its repeat to the view as a kEvent_ShowRepeatWindow event. onDecoded must run before
 * SetRepeater, which must run before GetRepeater, since each uses the fields the previous one
 * sets.
 */
package apps.calendar;

import danger.app.Event;
import danger.internal.Date;
import danger.ui.CheckBox;
import danger.ui.Container;
import danger.ui.DatePicker;
import danger.ui.DateTimeEditor;
import danger.ui.DialogWindow;
import danger.ui.GroupBox;
import danger.ui.NumberEditor;
import danger.ui.PopupMenu;
import danger.ui.Rect;
import danger.ui.StaticText;
import danger.ui.View;

/*
apps.calendar.RepeatView

The repeat part of the event editor (ID 35 of screen 186, inside the repeat group box): a popup of
the usual repeats (menu 182) and an "until" group with a date. "Other..." opens a dialog for
repeats at a fixed interval or on specific days. The view is enabled (the repeat is on) while the
group box around it is checked.

*/
public class RepeatView extends Container implements CalendarEvents, Resources
{
	// popup events
	static final int kEvent_RepeatPopup = 5100;
	/**
	 * Sent by the until date picker; receiveEvent copies its date into the date editor.
	 */
	static final int kEvent_UntilChanged = 5101;
	static final int kEvent_OtherKind = 5102;

	// items of the repeat popup (menu 182)
	static final int kItem_Daily = 1;
	static final int kItem_Weekdays = 2;
	static final int kItem_Sundays = 3;		// 3 to 9: Sundays to Saturdays
	static final int kItem_MWF = 10;
	static final int kItem_TuTh = 11;
	/**
	 * Monthly on date uses the start's day of the month; monthly on weekday uses the start's
	 * weekday and which week of the month it falls in.
	 */
	static final int kItem_MonthlyOnDate = 12;
	static final int kItem_MonthlyOnWeekday = 13;
	static final int kItem_Yearly = 14;
	static final int kItem_Other = 15;

	PopupMenu mRepeatPopup;
	GroupBox mUntilGroup;
	DateTimeEditor mUntilDateEditor;
	DatePicker mUntilDatePicker;

	// the repeat being edited, as given to SetRepeater
	DateRepeater mRepeater;
	// the repeat set in the "other" dialog
	DateRepeater mOtherRepeater;
	// the event's start
	Date mStartDate;
	// what the controls showed for mRepeater, to tell whether the user changed it
	int mInitialItem;
	int mInitialUntil;
	int mInitialUntilTime;

	public void onDecoded()
	{
		// The controls are found by ID in the decoded layout, and each cast assumes that ID holds
		// that kind of control.
		mRepeatPopup = (PopupMenu)getDescendantWithID(37);
		mRepeatPopup.setEvent(this, kEvent_RepeatPopup);
		mUntilGroup = (GroupBox)getDescendantWithID(38);
		mUntilDateEditor = (DateTimeEditor)getDescendantWithID(40);
		mUntilDatePicker = (DatePicker)getDescendantWithID(41);
		mUntilDatePicker.setEvent(this, kEvent_UntilChanged);
	}

	// the check box of the group box around the view turns the repeat on and off
	public void onAddedToParent()
	{
		// Makes the group box's check box send kEvent_UpdateRepeat here, so toggling it re-runs
		// UpdateEnabled.
		if (getParent() instanceof GroupBox)
			getParent().setEvent(this, kEvent_UpdateRepeat);
	}

	// the repeat is on while the group box around the view is checked
	public boolean isEnabled()
	{
		View parent = getParent();
		if (parent instanceof GroupBox)
			return parent.getValue() != 0;
		return super.isEnabled();
	}

	// enabled (reachable by the focus) while the group box around the view is checked
	final void UpdateEnabled()
	{
		if (isEnabled())
			enable();
		else
			disable();
	}

	public void SetRepeater(DateRepeater r, Date eventStart)
	{
		mRepeater = new DateRepeater();
		mRepeater.CopyRepeatInfo(r);
		// Exceptions are added one at a time from the first mExceptionCount entries of r, so
		// GetRepeater can pass them on.
		for (int i = 0; i < r.mExceptionCount; ++i)
			mRepeater.AddRepeatException(r.mExceptions[i]);
		mStartDate = new Date(eventStart);
		mOtherRepeater = null;

		int item = ItemForRepeater(r, mStartDate);
		if (item == kItem_Other)
		{
			// Only a repeat no popup item can show is kept here, for the "Other" item's title and
			// as the dialog's starting point.
			mOtherRepeater = new DateRepeater();
			mOtherRepeater.CopyRepeatInfo(r);
		}
		SetPopupItem(item);
		mInitialItem = item;

		// until: the end of the repeat, else a month after the start
		Date until = new Date(mStartDate);
		// A repeat with an end date turns the until group on with that date; otherwise the group
		// is off and offers the start plus one month.
		if (r.IsRepeating() && !r.IsRepeatForever())
		{
			until.setUnixTimeGMT(r.mRepeatEndRefTime);
			mUntilGroup.setValue(1);
		}
		else
		{
			until.addMonths(1);
			mUntilGroup.setValue(0);
		}
		mUntilDateEditor.setDate(until);
		mUntilDatePicker.setDate(until);
		// These baselines let GetRepeater tell whether the user changed anything.
		mInitialUntil = mUntilGroup.getValue();
		mInitialUntilTime = UntilTime();
		UpdateEnabled();
		invalidate();
	}

	public DateRepeater GetRepeater()
	{
		int item = mRepeatPopup.getValueAsItemID();
		int untilOn = mUntilGroup.getValue();
		DateRepeater r = new DateRepeater();
		r.CopyRepeatInfo(mRepeater);
		for (int i = 0; i < mRepeater.mExceptionCount; ++i)
			r.AddRepeatException(mRepeater.mExceptions[i]);

		// When nothing changed, the unaltered copy is returned, so fields the popup cannot show
		// survive. A non-repeating original always falls through: checking its group box gives a
		// weekly repeat on the start's weekday.
		if (mRepeater.IsRepeating() && item == mInitialItem && item != kItem_Other &&
			untilOn == mInitialUntil && (untilOn == 0 || UntilTime() == mInitialUntilTime))
			return r;

		if (item == kItem_Other)
		{
			// If "Other" is chosen but no dialog result is held, r keeps the original repeat info.
			if (mOtherRepeater != null)
				r.CopyRepeatInfo(mOtherRepeater);
		}
		else
			FillRepeater(r, item, mStartDate);

		if (untilOn != 0)
			r.SetRepeatUntilTime(UntilTime());
		else
			r.SetRepeatForever();
		return r;
	}

	// last second of the until day, GMT
	final int UntilTime()
	{
		// Example: an until date of the 10th gives 23:59:59 on the 10th (86399 seconds into the
		// day), converted to GMT seconds.
		Date d = mUntilDateEditor.getDate();
		d.setTime(86400 - 1);
		return d.getUnixTimeGMT();
	}

	// the popup item that shows a repeat
	static int ItemForRepeater(DateRepeater r, Date start)
	{
		// An interval of 0 counts as 1.
		int interval = (r.mInterval > 0) ? r.mInterval : 1;
		switch (r.mRepeatType)
		{
		case DateRepeater.kRepeatNone:
			// No repeat maps to the weekly item for the start's weekday, e.g. a weekday index of 3
			// gives item 6.
			return kItem_Sundays + start.getDayOfWeekFromSunday();
		case DateRepeater.kRepeatEveryDay:
			// Every-day repeats keep their day count in mPrimary (see MakeRepeater), so "every 2
			// days" shows as Other.
			return (r.mPrimary <= 1) ? kItem_Daily : kItem_Other;
		case DateRepeater.kRepeatEveryWeekOnWeekdays:
			if (interval != 1)
				return kItem_Other;
			if (r.mWeekDays == DateRepeater.kRepeatEveryWeekdayBits)
				return kItem_Weekdays;
			if (r.mWeekDays == DateRepeater.kRepeatEveryMWFBits)
				return kItem_MWF;
			if (r.mWeekDays == DateRepeater.kRepeatEveryTuThBits)
				return kItem_TuTh;
			// A single day bit d maps to item 3 + d; e.g. mWeekDays 4 (bit 2) gives item 5.
			for (int d = 0; d < 7; ++d)
				if (r.mWeekDays == (1 << d))
					return kItem_Sundays + d;
			return kItem_Other;
		case DateRepeater.kRepeatEveryMonthOnDate:
			return (interval == 1) ? kItem_MonthlyOnDate : kItem_Other;
		case DateRepeater.kRepeatEveryMonthOnOrdinalWeekday:
			return (interval == 1) ? kItem_MonthlyOnWeekday : kItem_Other;
		case DateRepeater.kRepeatEveryYearOnDate:
			return (interval == 1) ? kItem_Yearly : kItem_Other;
		}
		return kItem_Other;
	}

	// sets the repeat of a popup item, for an event starting at start
	static void FillRepeater(DateRepeater r, int item, Date start)
	{
		// Interval, primary and weekdays are reset first, so the yearly case sets only the type.
		int dow = start.getDayOfWeekFromSunday();
		r.mInterval = 1;
		r.mPrimary = 0;
		r.mWeekDays = 0;
		switch (item)
		{
		case kItem_Daily:
			r.mRepeatType = DateRepeater.kRepeatEveryDay;
			r.mPrimary = 1;
			break;
		case kItem_Weekdays:
			r.mRepeatType = DateRepeater.kRepeatEveryWeekOnWeekdays;
			r.mWeekDays = DateRepeater.kRepeatEveryWeekdayBits;
			break;
		case kItem_MWF:
			r.mRepeatType = DateRepeater.kRepeatEveryWeekOnWeekdays;
			r.mWeekDays = DateRepeater.kRepeatEveryMWFBits;
			break;
		case kItem_TuTh:
			r.mRepeatType = DateRepeater.kRepeatEveryWeekOnWeekdays;
			r.mWeekDays = DateRepeater.kRepeatEveryTuThBits;
			break;
		case kItem_MonthlyOnDate:
			r.mRepeatType = DateRepeater.kRepeatEveryMonthOnDate;
			r.mPrimary = start.getDay();
			break;
		case kItem_MonthlyOnWeekday:
			r.mRepeatType = DateRepeater.kRepeatEveryMonthOnOrdinalWeekday;
			r.mWeekDays = 1 << dow;
			// Which week of the month: day 15 gives (15 - 1) / 7 + 1 = 3, the third such weekday.
			r.mPrimary = (start.getDay() - 1) / 7 + 1;
			break;
		case kItem_Yearly:
			r.mRepeatType = DateRepeater.kRepeatEveryYearOnDate;
			break;
		default:
			r.mRepeatType = DateRepeater.kRepeatEveryWeekOnWeekdays;
			// Items 3 to 9 give their own weekday; any other item keeps the start's weekday.
			if (item >= kItem_Sundays && item < kItem_Sundays + 7)
				dow = item - kItem_Sundays;
			r.mWeekDays = 1 << dow;
			break;
		}
	}

	final void SetPopupItem(int item)
	{
		mRepeatPopup.setValueWithItemID(item);
		// The "Other" item's title shows the custom repeat's text while it is selected, else app
		// string 112.
		danger.ui.MenuItem other = mRepeatPopup.getItemFromID(kItem_Other);
		if (other != null)
		{
			if (item == kItem_Other && mOtherRepeater != null)
				other.setTitle(mOtherRepeater.GetRepetitionString());
			else
				other.setTitle(Calendar.GetAppString(112));
		}
		mRepeatPopup.invalidate();
	}

	public boolean receiveEvent(Event e)
	{
		switch (e.type)
		{
		case kEvent_RepeatPopup:
			// Choosing "Other" opens the dialog; the repeat it builds comes back as
			// kEvent_ShowRepeatWindow.
			if (mRepeatPopup.getValueAsItemID() == kItem_Other)
				new OtherRepeatDialog(this).show();
			else
				SetPopupItem(mRepeatPopup.getValueAsItemID());
			return true;
		case kEvent_UpdateRepeat:
			UpdateEnabled();
			return true;
		case kEvent_UntilChanged:
			if (e.argument instanceof Date)
				mUntilDateEditor.setDate((Date)e.argument);
			// Picking a date also checks the until group.
			mUntilGroup.setValue(1);
			return true;
		case kEvent_ShowRepeatWindow:
			if (e.argument instanceof DateRepeater)
			{
				// The dialog's result is shown as a plain popup item when one matches, e.g. every
				// 1 week on Mondays only, and is then dropped in favour of that item.
				mOtherRepeater = (DateRepeater)e.argument;
				SetPopupItem(ItemForRepeater(mOtherRepeater, mStartDate));
				if (mRepeatPopup.getValueAsItemID() != kItem_Other)
					mOtherRepeater = null;
			}
			return true;
		}
		return super.receiveEvent(e);
	}

	/*
	The "other" repeat window: every n days, weeks, months or years (menus 183 and 184), or every
	n weeks on the days checked. Done sends kEvent_ShowRepeatWindow with the repeat to the view.
	*/
	static class OtherRepeatDialog extends DialogWindow implements CalendarEvents, Resources
	{
		RepeatView mView;
		PopupMenu mKindPopup;
		NumberEditor mInterval;
		PopupMenu mUnitPopup;
		CheckBox[] mDays = new CheckBox[7];

		OtherRepeatDialog(RepeatView view)
		{
			super(Calendar.GetAppString(75));
			mView = view;
			danger.app.ResourceDatabase db = Calendar.mMe.getResources();
			Rect c = getContentRect();
			int x = c.left + 4;
			int y = c.top + 4;

			// Controls are laid out top to bottom, y advancing past each row plus a margin.
			mKindPopup = new PopupMenu(Calendar.GetAppString(75));
			mKindPopup.addFromResource(db, 183, null);
			mKindPopup.setEvent(this, kEvent_RepeatPopup);
			mKindPopup.setPosition(x, y);
			mKindPopup.setWidth(150);
			addChild(mKindPopup);
			y += mKindPopup.getHeight() + 6;

			StaticText every = new StaticText(Calendar.GetAppString(116));
			every.setPosition(x, y + 2);
			addChild(every);
			mInterval = new NumberEditor();
			mInterval.setMinValue(1);
			mInterval.setMaxValue(99);
			mInterval.setPosition(x + every.getWidth() + 4, y);
			addChild(mInterval);
			mUnitPopup = new PopupMenu(Calendar.GetAppString(75));
			mUnitPopup.addFromResource(db, 184, null);
			mUnitPopup.setPosition(mInterval.getLeft() + mInterval.getWidth() + 4, y);
			mUnitPopup.setWidth(c.right - 4 - mUnitPopup.getLeft());
			addChild(mUnitPopup);
			y += mUnitPopup.getHeight() + 6;

			PopupMenu days = new PopupMenu((String)null);
			days.addFromResource(db, 185, null);
			int dx = x;
			for (int d = 0; d < 7; ++d)
			{
				mDays[d] = new CheckBox(days.getItemText(d));
				// Day check boxes wrap to a new row when the next would pass the content's right
				// edge.
				if (dx + mDays[d].getWidth() > c.right - 2)
				{
					dx = x;
					y += mDays[d].getHeight() + 2;
				}
				mDays[d].setPosition(dx, y);
				addChild(mDays[d]);
				dx += mDays[d].getWidth() + 4;
			}
			y += mDays[0].getHeight() + 4;

			addBottomFrameButton(danger.system.Strings.get(-9071), kEvent_Done, 0, null, 0);
			addBottomFrameButton(danger.system.Strings.get(-9026), 0, 0, null, 0);
			// The content height is the total of the rows placed above.
			setContentSize(c.getWidth(), y - c.top);

			// start from the repeat the view shows
			DateRepeater r = view.mOtherRepeater;
			// Without a custom repeat the dialog starts from the popup's current item.
			if (r == null)
			{
				r = new DateRepeater();
				FillRepeater(r, view.mRepeatPopup.getValueAsItemID(), view.mStartDate);
			}
			int interval = (r.mInterval > 0) ? r.mInterval : 1;
			// Unit item IDs follow this switch: 1 days, 2 weeks (the default), 3 monthly on date,
			// 4 monthly on weekday, 5 yearly.
			int unit = 2;
			switch (r.mRepeatType)
			{
			case DateRepeater.kRepeatEveryDay:
				unit = 1;
				// Every-day repeats hold their count in mPrimary rather than mInterval.
				interval = (r.mPrimary > 0) ? r.mPrimary : 1;
				break;
			case DateRepeater.kRepeatEveryMonthOnDate:
				unit = 3;
				break;
			case DateRepeater.kRepeatEveryMonthOnOrdinalWeekday:
				unit = 4;
				break;
			case DateRepeater.kRepeatEveryYearOnDate:
				unit = 5;
				break;
			}
			// Only the low seven bits are counted: a weekly repeat with one day is a fixed
			// interval in weeks, while MWF's three bits make it specific days.
			boolean specific = r.mRepeatType == DateRepeater.kRepeatEveryWeekOnWeekdays &&
				Integer.bitCount(r.mWeekDays & 127) != 1;
			mKindPopup.setValueWithItemID(specific ? kMenuItem_RepeatSpecificDays : kMenuItem_RepeatFixedInterval);
			mUnitPopup.setValueWithItemID(unit);
			mInterval.setValue(interval);
			// For non-weekly repeats only the start's weekday is checked.
			int bits = (r.mRepeatType == DateRepeater.kRepeatEveryWeekOnWeekdays) ? r.mWeekDays :
				(1 << view.mStartDate.getDayOfWeekFromSunday());
			for (int d = 0; d < 7; ++d)
				mDays[d].setValue(((bits >> d) & 1));
			ShowKind();
		}

		final void ShowKind()
		{
			boolean specific = mKindPopup.getValueAsItemID() == kMenuItem_RepeatSpecificDays;
			for (int d = 0; d < 7; ++d)
			{
				if (specific)
					mDays[d].show();
				else
					mDays[d].hide();
			}
			if (specific)
			{
				// Specific days always repeat in weeks, so the unit is set to weeks and locked.
				mUnitPopup.setValueWithItemID(2);
				mUnitPopup.disable();
			}
			else
				mUnitPopup.enable();
			invalidate();
		}

		public boolean receiveEvent(Event e)
		{
			switch (e.type)
			{
			case kEvent_RepeatPopup:
				ShowKind();
				return true;
			case kEvent_Done:
				hide();
				// The repeat goes back to the view as an event instead of by a direct call;
				// receiveEvent there updates the popup.
				mView.sendEvent(new Event(mView, kEvent_ShowRepeatWindow, 0, 0, MakeRepeater()));
				return true;
			}
			return super.receiveEvent(e);
		}

		final DateRepeater MakeRepeater()
		{
			DateRepeater r = new DateRepeater();
			Date start = mView.mStartDate;
			int n = mInterval.getValue();
			if (n < 1)
				n = 1;
			r.mInterval = n;
			if (mKindPopup.getValueAsItemID() == kMenuItem_RepeatSpecificDays)
			{
				r.mRepeatType = DateRepeater.kRepeatEveryWeekOnWeekdays;
				for (int d = 0; d < 7; ++d)
					if (mDays[d].getValue() != 0)
						r.mWeekDays |= 1 << d;
				// If no day is checked, the start's weekday is used so the repeat has at least one
				// day.
				if (r.mWeekDays == 0)
					r.mWeekDays = 1 << start.getDayOfWeekFromSunday();
				return r;
			}
			switch (mUnitPopup.getValueAsItemID())
			{
			case 1:
				r.mRepeatType = DateRepeater.kRepeatEveryDay;
				// Every n days is stored as mPrimary n with interval 1, matching what
				// ItemForRepeater and the dialog read back.
				r.mPrimary = n;
				r.mInterval = 1;
				break;
			case 3:
				FillRepeater(r, kItem_MonthlyOnDate, start);
				// FillRepeater resets mInterval to 1, so n is set again after each call.
				r.mInterval = n;
				break;
			case 4:
				FillRepeater(r, kItem_MonthlyOnWeekday, start);
				r.mInterval = n;
				break;
			case 5:
				FillRepeater(r, kItem_Yearly, start);
				r.mInterval = n;
				break;
			default:
				// Weeks: weekly on the start's weekday, every n weeks.
				FillRepeater(r, kItem_Sundays + start.getDayOfWeekFromSunday(), start);
				r.mInterval = n;
				break;
			}
			return r;
		}
	}
}
