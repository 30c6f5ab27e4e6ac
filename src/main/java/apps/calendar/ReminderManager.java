package apps.calendar;

import danger.app.Alarm;
import danger.app.Event;
import danger.audio.RingToneObject;
import danger.internal.Date;
import danger.internal.TimeZone;
import danger.ui.IconGallery;
import danger.ui.NotificationManager;
import danger.ui.StandardAlertWindow;
import danger.util.VectorUtils;

import java.util.Vector;

public class ReminderManager implements CalendarEvents, Resources
{
	static final boolean TRACE = false;
	static final int kDefaultSnoozeInterval = 60 * 5;
	
	/* Forget the current reminder list, generate a new one
	 * from the supplied list of events. */
	
	void UpdateReminders(Vector events)
	{
		Date today = GetReminderWorkDate();
		int now = today.getUnixTimeLocal();
		
		mReminders.removeAllElements();
		
		if (mReminderAlarm != null) {
			mReminderAlarm.deactivate();
			mReminderAlarm = null;
		}
		
		int count = events.size();
	
		for (int i = 0; i < count; i++) {
			EventRecord event = (EventRecord)events.elementAt(i);
			
			// Skip past events, unless repeating event.
			if ((event.mStartTimeLocal < now) && !event.IsRepeating())
				continue;
			
			// Skip events without reminders
			if (event.ReminderCount() <= 0)
				continue;
			
			// 0 means no reminder is due, and the event gets no entry.
			int time = event.GetNextReminderDue(now, today);

			if (time != 0) {
				ReminderCacheEntry e = new ReminderCacheEntry(event, time,today.getUnixTimeLocal());
				
				// The list stays sorted by mRemindTime, so element 0 is always the next reminder
				// due.
				VectorUtils.insertSorted(mReminders, e);
			}
		}
		
		ResetReminderAlarm();
	}
	
	/* Check lowest time alarm in list vs. clock time.
	 * Issue reminder event for this record */	
	
	void CheckReminders ()
	{
		Date date = GetReminderWorkDate();
		int now = date.getUnixTimeLocal();
		
		int count = mReminders.size();
		
		// Fires every overdue entry in time order, taking each off the list before firing it.
		while (count > 0) {
			ReminderCacheEntry entry = (ReminderCacheEntry)mReminders.elementAt(0);
			
			if (entry.mRemindTime > now)
				break;
			mReminders.removeElementAt(0);
			FireEventReminder(entry);
			count--;
		}
		
		ResetReminderAlarm();
	}
	
	/* Resets "mReminderAlarm" to the next event in the reminder list */
	
	void ResetReminderAlarm ( )
	{
		int now = GetReminderWorkDate().getUnixTimeLocal();
		
		int due_time = 0;
		
		// Dispose current alarm
		
		if (mReminderAlarm != null) {
			mReminderAlarm.deactivate();
			mReminderAlarm = null;
		}
		
		// If we have a reminder reset reminder alarm to this time.
		
		if (mReminders.size() > 0) {
			ReminderCacheEntry entry = (ReminderCacheEntry)mReminders.elementAt(0);
			due_time = entry.mRemindTime;
			int delay = due_time - now;
			// An overdue reminder is scheduled with no delay.
			if (delay < 0)
				delay = 0;
			mReminderAlarm = new Alarm(delay, Calendar.mMe, 0, null);
			mReminderAlarm.activate();
		}
	}
	

	Date GetReminderWorkDate ( )
	{
		Date d;
		
		// Every call returns the same instance refreshed to now, so a Date kept from an earlier
		// call changes too.
		if (mReminderDate == null) {
			d = new Date();
			mReminderDate = d;
		} else {  
			d = mReminderDate;
			d.setToday(TimeZone.getDefault());
		}
		
		return d;
	}
	
	/* Add event to reminder list, reseting reminder timer if necessary.
	 */
	
	void AddReminder(EventRecord record)
	{
		Date today = GetReminderWorkDate();
		int now = today.getUnixTimeLocal();
		
		// Skip past events, unless repeating event.
		if ((record.mStartTimeLocal < now) && !record.IsRepeating())
			return;

		// Skip events without reminders
		if (record.ReminderCount() <= 0)
			return;
			
		// No reminders for events in trash
		if (record.InTrash())
			return;
			
		int time = record.GetNextReminderDue(now, today);

		if (time != 0) {
			ReminderCacheEntry e = new ReminderCacheEntry(record, time, today.getUnixTimeLocal());
			
			int where = VectorUtils.insertSorted(mReminders, e);
			
			// If we are the first reminder, reset reminder alarm,
			
			if (where <= 1)
				ResetReminderAlarm();
		}
	}
	

	/* Remove event from reminder list, reseting reminder timer if necessary */
	
	void RemoveReminder(EventRecord record)
	{
		int count = mReminders.size();
		int i;
		
		for (i = 0; i < count; i++) {
			ReminderCacheEntry e = (ReminderCacheEntry)mReminders.elementAt(i);
			
			// Matched by mUID; only the first matching entry is removed.
			if (e.mEvent.mUID == record.mUID) {
				mReminders.removeElementAt(i);
				// if this is first reminder in queue, reposition reminder alarm
				if (i == 0)
					ResetReminderAlarm();
				break;
			}
		}
	}

	/* Update (insert/remove/modify) event in reminder list */

	void UpdateReminder(EventRecord record)
	{
		Date today = GetReminderWorkDate();
		int now = today.getUnixTimeLocal();
		
		int count = mReminders.size();
		
		for (int i = 0; i < count; i++) {
			ReminderCacheEntry e = (ReminderCacheEntry)mReminders.elementAt(i);
			
			if (e.mEvent.mUID == record.mUID) {
				mReminders.removeElementAt(i);
				break;
			}
		}
		
		// Skip past events unless repeating, events without reminders and events in trash
		
		if (((record.mStartTimeLocal >= now) || record.IsRepeating())
				&& (record.ReminderCount() > 0)
				&& !record.InTrash()) {
			int time = record.GetNextReminderDue(now, today);

			if (time != 0) {
				ReminderCacheEntry e = new ReminderCacheEntry(record, time, today.getUnixTimeLocal());
				
				VectorUtils.insertSorted(mReminders, e);
			}
		}
		
		// Always re-armed, because the removed entry may have been the first one.
		ResetReminderAlarm();
	}

	void FireEventReminder ( ReminderCacheEntry entry )
	{
		EventRecord event = entry.mEvent;
		Date event_date = event.StartDate();
		Date today = GetReminderWorkDate();
		final int now = today.getUnixTimeLocal();
		StandardAlertWindow alert = Calendar.mMe.getAlert(206, Calendar.mMe);
		
		event_date.setUnixTimeLocal(entry.mEventTime);
		String day;

		// Today and tomorrow use app strings; other days show the date.
		switch (event_date.getDaysBetween(today)) {
			case 0:
				day = Calendar.GetAppString(132); break;
			case 1:
				day = Calendar.GetAppString(133); break;
			default:
				day = event_date.getShortDateString(); break;
		}

		alert.setMessageFormatText(day, event_date.getTimeString(), event.Title());
		
		if (event.Icon() != 0)
			alert.setBitmap(IconGallery.getIcon(1, 1, event.Icon() - 1));
			
		// For an occurrence after the base start, the alert carries a record built for that
		// occurrence.
		if(event.IsRepeating() && (event.mStartTimeLocal != event_date.getUnixTimeLocal())) {
			EventRecord new_record = event.CreateRepeatEvent(event_date);
			event = new_record;
		}
		alert.setEventForControlWithID(1, new Event(300,0,0, event));
		
		// Snooze is offered only until the event time has passed.
		if (now <= entry.mEventTime) {
			alert.addBottomFrameButton(Calendar.GetAppString(146), 305, 0, entry, 0);
		}
		
		alert.addBottomFrameButton(Calendar.GetAppString(145), 0, 0, null, 0);
		
		RingToneObject ring = Settings.GetReminderRingTone();
		if (ring != null)
			NotificationManager.notify( ring );
		else
			NotificationManager.notify( 1879048394 ); 
			
		NotificationManager.systemAlarmNotify( alert );
	}
	
	void HandleReminderSnooze(ReminderCacheEntry entry)
	{
		
		EventRecord event = entry.mEvent;
		
		// No snooze for events that no longer have reminders or are in the trash.
		if ((event.ReminderCount() == 0) || event.InTrash())
			return;
			
		Date today = GetReminderWorkDate();
		int now = today.getUnixTimeLocal();
		
		// Rounds now down to the minute, then adds 5 minutes; e.g. now 1000 gives 960 + 300 =
		// 1260.
		int new_remind_time = now - (now % 60) + kDefaultSnoozeInterval;

		entry.mRemindTime = new_remind_time;
		// The same entry is reinserted after its time changes, so the list stays sorted.
		VectorUtils.insertSorted(mReminders, entry);
		ResetReminderAlarm();
	}

	Vector mReminders = new Vector();
	Date mReminderDate;
	Alarm mReminderAlarm;
}
