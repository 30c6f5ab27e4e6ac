package danger.app;

import danger.io.ConnectionStatus;
import danger.io.NetworkObject;
import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.SyncObject;
import danger.io.SyncObjectStore;
import danger.io.SyncObjectTransaction;

import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

/**
 * An auto-sync DataStore's link with the service: a SyncObjectStore whose objects are the store's
 * records (Entry: UID, index, flags, bytes) and whose transactions (class id 62) start with the
 * store's name, so that the service keeps each store of a user apart. It works on the thread of
 * the store's notifyee. While the device is logged in, the records made here (negative UIDs) or
 * changed since (DataStore.mChangedUIDs) and the UIDs removed (mDeletedUIDs) go to the service as
 * they change, in the store's order, each with its index; the stores of one notifyee go in the
 * order they joined, and one whose changes the service has not all taken holds back the later
 * ones, whose records may hold its ids (a bookmark holds its folder's); each time the connection
 * comes up a store asks for all the service's records once its changes are sent. The service's
 * records are put at their index, the UIDs it gives replace the store's own (in a CategoryDB's
 * store the notifyee gets -31, what the old id, data the new one), and after a transaction of the
 * service that changed the store the notifyee gets -30 with the store's name.
 */
class AutoSync extends SyncObjectStore
{
    static final int kClassID = 62;

    /** The stores joined, in the order they joined. */
    static Vector sJoined = new Vector();
    /** Whether the device is logged in to the service, as the connection's changes tell. */
    static boolean sUp;

    DataStore mStore;
    /** On the notifyee's thread: event 0 a transaction of the service, 1 send, others the store's. */
    Listener mWorker;
    boolean mSendQueued;
    /** The service changed the store since the notifyee was last told. */
    boolean mChanged;
    /** The connection came up: all records are asked for once the store's changes are sent. */
    boolean mAskAll;

    /** Joins an auto-sync store to the service. */
    static AutoSync join(DataStore store, Listener notifyee)
    {
        if (sJoined.isEmpty()) {
            NetworkObject.registerListener(kClassID, new Listener(null) {
                public boolean receiveEvent(Event e)
                {
                    received(e.argument);
                    return true;
                }
            });
        }
        Worker worker = new Worker(notifyee.mDispatcher);
        AutoSync sync = new AutoSync(store, worker, new Transaction(store.mName));
        worker.mSync = sync;
        sJoined.addElement(sync);
        sync.start(1);
        sync.changed();
        return sync;
    }

    AutoSync(DataStore store, Worker worker, Transaction transaction)
    {
        super(store.mName.hashCode(), worker, transaction);
        transaction.mSync = this;
        mStore = store;
        mWorker = worker;
        debugAppName(store.mName);
        for (int i = 0; i < store.getRecordCount(); i++) {
            if (store.getRecordUID(i) > 0) {
                addObject(take(new Entry(this, store.getRecordUID(i)), i));
            }
        }
    }

    /** On the reader's thread: hands a transaction to its store's thread; notes the connection. */
    static void received(Object o)
    {
        if (o instanceof ConnectionStatus) {
            sUp = ((ConnectionStatus)o).mConnectionStatus == 1;
        }
        for (int i = 0; i < sJoined.size(); i++) {
            AutoSync s = (AutoSync)sJoined.elementAt(i);
            if (o instanceof ConnectionStatus) {
                s.changed();
            } else if (s.mStore.mName.equals(((Transaction)o).mName)) {
                s.mWorker.sendEvent(new Event(0, 0, 0, o));
            }
        }
    }

    /** The store changed (or the connection came up): a send is due. */
    void changed()
    {
        if (!mSendQueued) {
            mSendQueued = true;
            mWorker.sendEvent(new Event(1));
        }
    }

    protected void askAll()
    {
        mAskAll = true;
        changed();
    }

    /** Runs the link's work on the notifyee's thread. */
    static class Worker extends Listener
    {
        AutoSync mSync;

        Worker(Dispatcher dispatcher)
        {
            super(dispatcher);
        }

        public boolean receiveEvent(Event e)
        {
            mSync.work(e);
            return true;
        }
    }

    void work(Event e)
    {
        switch (e.type) {
        case 0:
            handleNetworkEvent(e.argument);
            // after the events that handling posted
            mWorker.sendEvent(new Event(1));
            break;
        case 1:
            mSendQueued = false;
            if (mChanged) {
                mChanged = false;
                mStore.mAutoSyncNotifyee.sendEvent(new Event(-30, 0, 0, mStore.mName));
            }
            sendAll();
            break;
        case -1006:
        case -1001:
            put((Entry)e.argument);
            break;
        case -1003:
            remove(((Entry)e.argument).mUID);
            break;
        case -1002:
            replace((Vector)e.argument);
            break;
        }
    }

    /** Sends the changes of the stores of this one's notifyee, in the order they joined. */
    void sendAll()
    {
        for (int i = 0; i < sJoined.size() && sUp; i++) {
            AutoSync s = (AutoSync)sJoined.elementAt(i);
            if (s.mStore.mAutoSyncNotifyee == mStore.mAutoSyncNotifyee) {
                s.send();
                if (!s.mPending.isEmpty()) {
                    return;
                }
            }
        }
    }

    /** Sends what the service has not had of the store, then asks for all records when due. */
    void send()
    {
        Vector gone = new Vector();
        synchronized (mStore) {
            for (int n = 0; n < mStore.mDeletedUIDs.size(); n++) {
                int uid = ((Integer)mStore.mDeletedUIDs.elementAt(n)).intValue();
                int at = findObjectByID(uid);
                gone.addElement(at != -1 ? mObjects.elementAt(at) : new Entry(this, uid));
            }
            for (int n = 0; n < mObjects.size(); n++) {
                Entry o = (Entry)mObjects.elementAt(n);
                if (o.mUID < 0 && mStore.getRecordIndexByUID(o.mUID) == -1) {
                    gone.addElement(o);
                }
            }
            for (int i = 0; i < mStore.getRecordCount(); i++) {
                DataStore.Record r = mStore.record(i);
                int at = findObjectByID(r.mUID);
                Entry o = at == -1 ? new Entry(this, r.mUID) : (Entry)mObjects.elementAt(at);
                if (at == -1) {
                    addAndUpdateObject(take(o, i));
                } else if (r.mUID > 0 ? mStore.mChangedUIDs.contains(Integer.valueOf(r.mUID))
                           : o.mFlags != r.mFlags || !Arrays.equals(o.mData, r.mData)) {
                    updateObject(take(o, i));
                }
            }
            mStore.mChangedUIDs.removeAllElements();
            mStore.mDeletedUIDs.removeAllElements();
            mStore.save();
        }
        removeObjects(gone);
        if (mAskAll) {
            mAskAll = false;
            super.askAll();
        }
    }

    /** The entry, set to the record at index i. */
    Entry take(Entry o, int i)
    {
        DataStore.Record r = mStore.record(i);
        o.mIndex = i;
        o.mFlags = r.mFlags;
        o.mData = DataStore.copy(r.mData);
        return o;
    }

    /** A record of the service's, at its index. */
    void put(Entry o)
    {
        synchronized (mStore) {
            int i = mStore.getRecordIndexByUID(o.mUID);
            if (i != -1) {
                mStore.mRecords.removeElementAt(i);
            }
            mStore.mRecords.insertElementAt(new DataStore.Record(DataStore.copy(o.mData), o.mFlags, o.mUID),
                                            Math.min(o.mIndex, mStore.mRecords.size()));
            mStore.noteUID(o.mUID);
            mStore.save();
        }
        mChanged = true;
    }

    void remove(int uid)
    {
        synchronized (mStore) {
            int i = mStore.getRecordIndexByUID(uid);
            if (i != -1) {
                mStore.mRecords.removeElementAt(i);
                mStore.save();
            }
        }
        mChanged = true;
    }

    /** All the service's records, in its order; those not yet sent stay at their index. */
    void replace(Vector objects)
    {
        synchronized (mStore) {
            Vector records = new Vector();
            for (int n = 0; n < objects.size(); n++) {
                Entry o = (Entry)objects.elementAt(n);
                if (o.mUID > 0) {
                    records.addElement(new DataStore.Record(DataStore.copy(o.mData), o.mFlags, o.mUID));
                    mStore.noteUID(o.mUID);
                }
            }
            for (int i = 0; i < mStore.mRecords.size(); i++) {
                DataStore.Record r = mStore.record(i);
                if (r.mUID < 0) {
                    records.insertElementAt(r, Math.min(i, records.size()));
                }
            }
            mStore.mRecords = records;
            mStore.save();
        }
        mChanged = true;
    }

    /** The service gave a record made here its UID; a change not sent yet is kept for it. */
    void renumber(Entry o, int newUID)
    {
        int i = mStore.getRecordIndexByUID(o.mUID);
        if (i != -1) {
            mStore.setRecordUID(i, newUID);
            if (o.mFlags != mStore.record(i).mFlags || !Arrays.equals(o.mData, mStore.record(i).mData)) {
                mStore.noteChanged(newUID);
            }
        } else {
            mStore.mDeletedUIDs.addElement(Integer.valueOf(newUID));
        }
        if (mStore.mCategoryIDs) {
            mStore.mAutoSyncNotifyee.sendEvent(new Event(-31, o.mUID, newUID));
        }
        mChanged = true;
    }

    /** A record as the service has it: UID and times, then int index, int flags, binary bytes. */
    static class Entry extends SyncObject
    {
        AutoSync mSync;
        int mIndex;
        int mFlags;
        byte[] mData;

        Entry(AutoSync sync, int uid)
        {
            mSync = sync;
            mUID = uid;
        }

        public int getClassID()
        {
            return kClassID;
        }

        public int getClassVersion()
        {
            return 1;
        }

        public void update(SyncObject other)
        {
            super.update(other);
            Entry o = (Entry)other;
            mIndex = o.mIndex;
            mFlags = o.mFlags;
            mData = o.mData;
        }

        public void updateUID(int uid)
        {
            mSync.renumber(this, uid);
            super.updateUID(uid);
        }

        public void writeToStream(ObjectOutputStream out) throws IOException
        {
            super.writeToStream(out);
            out.writeInt(mIndex);
            out.writeInt(mFlags);
            out.writeBinary(mData);
        }

        public void readFromStream(ObjectInputStream in, int classVersion) throws IOException, ObjectFormatException
        {
            super.readFromStream(in, classVersion);
            mIndex = in.readInt();
            mFlags = in.readInt();
            mData = in.readBinary();
        }
    }

    /** A transaction of an auto-sync store: its stream starts with the store's name. */
    static class Transaction extends SyncObjectTransaction
    {
        String mName;
        AutoSync mSync;

        Transaction()
        {
            super(1);
        }

        Transaction(String name)
        {
            super(1);
            mName = name;
        }

        protected SyncObject newSyncObject()
        {
            return new Entry(mSync, 0);
        }

        protected SyncObjectTransaction newSyncObjectTransaction()
        {
            return new Transaction(mName);
        }

        public int getClassID()
        {
            return kClassID;
        }

        public void writeToStream(ObjectOutputStream out) throws IOException
        {
            out.writeString(mName);
            super.writeToStream(out);
        }

        public void readFromStream(ObjectInputStream in, int classVersion) throws IOException, ObjectFormatException
        {
            mName = in.readString();
            super.readFromStream(in, classVersion);
        }
    }
}
