/*
 * Base container for editors that exchange a start date and a duration in seconds.
 */
package apps.calendar;

import danger.internal.Date;
import danger.ui.Container;

public abstract class DateAndDurationEditor extends Container
{
    public abstract void SetDateAndDuration(Date date,int duration);
    public abstract Date GetDate();
    public abstract int GetDuration();
}
