/*
 * Pairs an event with the time its next reminder is due and the occurrence time, ordered by due
 * time so entries can be kept in a sorted list.
 */
package apps.calendar;

import danger.internal.Date;

public class ReminderCacheEntry implements Comparable
{
	public String toString()
	{
		Date d = mEvent.StartDate();
		d.setUnixTimeLocal(mRemindTime);
		return new StringBuffer("Remind at ").append(d.getShortDateString()).append(' ').append(d.getTimeString()).append(" for ").append(mEvent.Title()).toString();
	}

	/**
	 * Equal due times compare as 0, whatever the events.
	 */
	public int compareTo(Object o)
	{
		ReminderCacheEntry e = (ReminderCacheEntry)o;
		
		int d = mRemindTime;
		int dd = e.mRemindTime;
		if (d < dd)
			return -1;
		else if (d > dd)
			return 1;
		return 0;
	}

	ReminderCacheEntry(EventRecord event, int remind_time, int event_time)
	{
		mEvent = event;
		mRemindTime = remind_time;
		mEventTime = event_time;
	}

	EventRecord mEvent;
	int mRemindTime;
	int mEventTime;
	Date mDate;
}
