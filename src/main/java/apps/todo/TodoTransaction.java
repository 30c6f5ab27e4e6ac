package apps.todo;

import danger.io.Storable;
import danger.io.SyncObject;
import danger.io.SyncObjectTransaction;

/**
 * Sync transaction whose objects are TodoRecords, versioned by Todo's protocol version.
 */
public class TodoTransaction extends SyncObjectTransaction implements Storable
{
    protected SyncObjectTransaction newSyncObjectTransaction()
    {
        return new TodoTransaction();
    }
    protected SyncObject newSyncObject()
    {
        return new TodoRecord();
    }
    public int getClassID()
    {
        // the id Todo registers its network handler under
        return 34;
    }
    public TodoTransaction()
    {
        super(Todo.mProtocolVersion);
    }
}
