package apps.notes;

import danger.io.Storable;
import danger.io.SyncObject;
import danger.io.SyncObjectTransaction;

/**
 * Sync transaction whose objects are NoteRecords, versioned by Notes' protocol version.
 */
public class NotesTransaction extends SyncObjectTransaction implements Storable
{
    protected SyncObjectTransaction newSyncObjectTransaction()
    {
        return new NotesTransaction();
    }
    protected SyncObject newSyncObject()
    {
        return new NoteRecord();
    }
    public int getClassID()
    {
        // the id Notes registers its network handler under
        return 32;
    }
    public NotesTransaction()
    {
        super(Notes.mProtocolVersion);
    }
}
