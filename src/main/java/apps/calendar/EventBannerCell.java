package apps.calendar;

import danger.internal.Date;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.util.StringUtils;

/*
EventBannerCell.java

Banner cell showing the date (or date range) and title of an event

*/
final class EventBannerCell
	{
	//
	// Member variables
	//

	// event for the cell
	EventRecord mEvent;

	// date text, includes end date if multi-day
	String mDateString;

	int mTitleWidth;
	String mTitle;
	Bitmap mIcon;

	final void Layout(int maxDrawWidth, Font font)
		{
		Date date = mEvent.StartDate();

		// Month and day without padding.
		mDateString = date.getMonth() + "/" + date.getDay();
		// now are we multi-day ?
		if (mEvent.mDuration > 86400)
			{
			date = mEvent.EndDate();
			mDateString = mDateString +
				" - " + date.getMonth() + '/' + date.getDay();
			}

		// leave room for the date string plus a gap
		mTitle = StringUtils.makeDisplayString(
			mEvent.Title(), maxDrawWidth - (font.getWidth(mDateString) + 4), font);
		mTitleWidth = font.getWidth(mTitle);
		// icon numbers start at 1, 0 means the default icon
		int iconIndex = mEvent.Icon();
		if (iconIndex > 0)
			mIcon = Calendar.GetIcon(iconIndex - 1);
		else
			mIcon = Calendar.mIcon_Small;
		}

	EventBannerCell(EventRecord event)
		{
		mEvent = event;
		}
	}
