/*
 * Edits an all-day event's start date and its length in whole days, converting to and from the
 * seconds-based duration of the base editor. onDecoded must run first, since it binds the editor
 * fields to child views.
 */
package apps.calendar;

import danger.internal.Date;
import danger.ui.DatePicker;
import danger.ui.DateTimeEditor;
import danger.ui.NumberEditor;

public class AllDayDateAndDurationEditor extends DateAndDurationEditor
    implements CalendarEvents, Resources
{
    DateTimeEditor  mStartDateEditor;
    DatePicker      mStartDatePicker;
    DateTimeEditor  mStartTimeEditor;
    NumberEditor    mDurationEditor;
    
    public void onDecoded()
    {
        mStartDateEditor = (DateTimeEditor)getDescendantWithID(28);
        mStartDatePicker = (DatePicker)getDescendantWithID(29);
        mDurationEditor = (NumberEditor)getDescendantWithID(31);
    }
    
    public void SetDateAndDuration(Date d,int duration)
    {
        d = new Date(d);
        d.setTime(0);   // an all-day event starts at midnight
        mStartDateEditor.setDate(d);
        mStartDatePicker.setDate(d);
        // Seconds become days by truncating division, so 172800 gives 2 and 100000 gives 1.
        mDurationEditor.setValue(duration/(24*3600));
    }
    
    public Date GetDate()
    {
        return mStartDateEditor.getDate();
    }
    
    public int GetDuration()
    {
        // Days become seconds again, so 3 gives 259200.
        return mDurationEditor.getValue() * 24*3600;
    }
}
