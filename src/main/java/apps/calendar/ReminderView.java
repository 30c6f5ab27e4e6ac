package apps.calendar;

import danger.app.Event;
import danger.app.Listener;
import danger.ui.Container;
import danger.ui.NumberEditor;
import danger.ui.PopupMenu;

public class ReminderView extends Container implements CalendarEvents, Resources
{
	static final int kEvent_PriorPopup = 700;
	
	/**
	 * Splits the seconds into a count and a unit, as ReminderRecord.ToString does; popup index 2,
	 * 1 or 0 means days, hours or minutes. A null reminder shows the default reminder as a device
	 * alert.
	 */
	public void SetReminder(ReminderRecord reminder)
	{
		int factor;
		int popup;
		int value;
		
		mReminder = reminder;
		
		// Without a reminder, the default reminder chosen in Settings is shown, as a device alert.
		int seconds = reminder != null ? reminder.GetSecondsPrior() : Settings.GetDefaultReminder();
		int factor2 = (seconds % (60 * 60 * 24));
		int factor3 = (seconds % (60 * 60));
		
		if (factor2 == 0) {
			factor = 60 * 60 * 24;
			value = seconds / factor;
			popup = 2;
		} else if (factor3 == 0) {
			factor = 60 * 60;
			value = seconds / factor;
			popup = 1;
		} else {
			factor = 60;
			value = seconds / factor;
			popup = 0;
		}
		
		mType = reminder != null ? reminder.mType : ReminderRecord.kTypeDeviceAlert;
		mPriorFactor = factor;
		
		if (mPriorEditor == null)
			mPriorEditor = (NumberEditor)getDescendantWithID(46);
		mPriorEditor.setValue(value);
		
		// Menu items are wired once. Each item's event carries its unit in seconds, which
		// receiveEvent stores as mPriorFactor.
		if (mPriorPopup == null) {
			mPriorPopup = (PopupMenu)getDescendantWithID(47);
			
			mPriorPopup.getItemFromID(1).setEvent(this, kEvent_PriorPopup,60,null);

			mPriorPopup.getItemFromID(2).setEvent(this, kEvent_PriorPopup,60*60,null);

			mPriorPopup.getItemFromID(3).setEvent(this, kEvent_PriorPopup,60*60*24,null);
		}
		mPriorPopup.setValue(popup);
		
		invalidate();
	}
	
	public boolean receiveEvent (Event event )
	{
		if (event.type == kEvent_PriorPopup) {
			mPriorFactor = event.data;
		}
		
		return super.receiveEvent(event);
	}
	
    final ReminderRecord GetReminder()
    {
    	// The record passed to SetReminder is changed in place, not copied.
    	ReminderRecord reminder = mReminder;

    	if (reminder == null)
    		reminder = new ReminderRecord();

		reminder.mType = (short)mType;
		// Count times unit in seconds; e.g. 3 with hours selected gives 10800.
		reminder.mSecondsPrior = (mPriorEditor.getValue() * mPriorFactor);
    	
    	mReminder = reminder;
    	return mReminder;
    }
	
	ReminderRecord mReminder;
	int mIndex;
	Listener mListener;
	int mType;
	int mPriorFactor;
	PopupMenu mPriorPopup;
	NumberEditor mPriorEditor;
	int mEventType;
}
