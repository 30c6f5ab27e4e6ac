/*
 * Supplies the sync framework with new transaction and EventRecord instances, reports storage
 * class ID 30, and passes Calendar.mProtocolVersion to the base constructor.
 */
package apps.calendar;

import danger.io.Storable;
import danger.io.SyncObject;
import danger.io.SyncObjectTransaction;

public class CalendarTransaction extends SyncObjectTransaction implements Storable
{
    protected SyncObjectTransaction newSyncObjectTransaction()
    {
        return new CalendarTransaction();
    }
    protected SyncObject newSyncObject()
    {
        return new EventRecord();
    }
    public int getClassID() 
    {
        return 30;
    }
    public CalendarTransaction()
    {
        super(Calendar.mProtocolVersion);
    }
}
