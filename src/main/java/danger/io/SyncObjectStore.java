package danger.io;

import danger.app.DataStore;
import danger.app.Event;
import danger.app.Listener;
import danger.util.DEBUG;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

/**
 * The device's side of keeping an application's SyncObjects in step with the service.
 *
 * The application adds the objects it restores from its own data (addObject) and reports the
 * changes its user makes (addAndUpdateObject, updateObject, moveToTrash, retrieveFromTrash,
 * removeObjects). Each change becomes a transaction for the service in mPending, oldest first;
 * a later change of the same object is folded into the one waiting. The waiting transactions are
 * kept in the data store "$sync-CLASSID-ID$" (CLASSID of the application's transaction, ID of the
 * store), that is in a file, so changes made offline wait there across restarts until the service
 * acknowledges them. While the device is logged in to the service each change is sent as it is
 * queued or refreshed, and all the waiting ones, in order, each time the connection comes up,
 * followed by -1002, which asks for all objects; a store that holds objects gives the application
 * only what differs in the answer (handleNetworkUpdateAll). The changes the service sends reach
 * the application through handleNetworkEvent (from its networkEvent) as events on its thread.
 *
 * Commands (mCommand) and payloads (mBytes, in the ObjectOutputStream layout); an object is what
 * its writeToStream writes, which starts with its UID:
 * <pre>
 *  -1000 service: preferred protocol version: int         event -1000, data = version
 *  -1006 both:    add: object                              event -1006, argument = the object
 *  -1001 both:    update: object                           event -1001, argument = the store's object, updated
 *  -1002 service: all objects: int count, objects          event -1002, argument = Vector of the objects
 *        device:  asks for all objects (no payload)
 *  -1003 both:    delete: int UID                          event -1003, argument = the store's object
 *  -1004 service: delete all                               event -1004
 *  -1007 both:    trash: int UID, int 1 (in) or 0 (out)    event -1007, argument = the store's object, data = flag
 *                 (the service's adds int service time; one no later than the object's is not news)
 *  -1009 service: done: int command, int UID, int new UID (0: same), int service time (0: none);
 *                 the oldest waiting change of that command and UID is taken off the queue
 * </pre>
 * The store gives the application the very instance it holds (the one the application added),
 * updated in place. Transactions with other commands are left to the application.
 */
public class SyncObjectStore
{
    static final int kCmd_VersionPref = -1000;
    static final int kCmd_Update = -1001;
    static final int kCmd_UpdateAll = -1002;
    static final int kCmd_Delete = -1003;
    static final int kCmd_DeleteAll = -1004;
    static final int kCmd_Add = -1006;
    static final int kCmd_SetTrash = -1007;
    static final int kCmd_Done = -1009;

    /** The objects in the store. */
    protected Vector mObjects = new Vector();
    /** The changes waiting for the service (SyncObjectTransaction), oldest first. */
    protected Vector mPending = new Vector();

    Listener mListener;
    SyncObjectTransaction mTransaction;
    String mAppName = "SyncObjectStore";
    /** Keeps mPending: record i holds transaction i (UID = its object, flags = its command). */
    DataStore mQueue;

    /**
     * A store for the listener's objects; transaction gives the kind of objects and transactions.
     * The changes still waiting from earlier runs are read back.
     */
    public SyncObjectStore(int id, Listener listener, SyncObjectTransaction transaction)
    {
        mListener = listener;
        mTransaction = transaction;
        mQueue = DataStore.createDataStore("$sync-" + transaction.getClassID() + "-" + id + "$");
        for (int i = 0; i < mQueue.getRecordCount(); i++) {
            try {
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(mQueue.getRecordData(i)));
                SyncObjectTransaction t = newTransaction();
                t.mVersion = in.readInt();
                t.mCommand = mQueue.getRecordFlags(i);
                t.mBytes = in.readBinary();
                mPending.addElement(t);
            } catch (RuntimeException e) {
                dp("dropping unreadable change " + i + ": " + e);
                mQueue.removeRecord(i--);
            }
        }
        NetworkObject.noteClass(transaction.getClassID(), transaction.getClass());
        Service.sStores.addElement(this);
    }

    /** Names the application in the console output. */
    public void debugAppName(String name)
    {
        mAppName = name;
    }

    /** Prints a line about this store on the console. */
    protected void dp(String s)
    {
        DEBUG.p(mAppName + " sync: " + s);
    }

    /** A new transaction of the application's kind. */
    protected SyncObjectTransaction newTransaction()
    {
        return mTransaction.newSyncObjectTransaction();
    }

    /**
     * Begins keeping in step at the given protocol version: the waiting changes are brought up to
     * the objects as they are now. Offline they stay queued for the service.
     */
    public synchronized void start(int version)
    {
        for (int i = 0; i < mPending.size(); i++) {
            refresh(i);
        }
        dp("started at version " + version + ", " + mPending.size() + " change(s) waiting for the service");
        if (Service.isUp()) {
            sendPending();
        }
    }

    /**
     * The connection is up: sends the waiting changes in order, then asks for all objects, which
     * brings what the user's other devices changed meanwhile.
     */
    synchronized void sendPending()
    {
        for (int i = 0; i < mPending.size(); i++) {
            Service.send(pending(i));
        }
        askAll();
    }

    /** Asks the service for all objects (-1002). */
    protected void askAll()
    {
        SyncObjectTransaction t = newTransaction();
        t.mCommand = kCmd_UpdateAll;
        Service.send(t);
    }

    // Objects

    /** Index of the object with that UID, or -1. */
    public synchronized int findObjectByID(int uid)
    {
        for (int i = 0; i < mObjects.size(); i++) {
            if (((SyncObject)mObjects.elementAt(i)).mUID == uid) {
                return i;
            }
        }
        return -1;
    }

    /** Adds an object the application restored; the service is not told. */
    public synchronized void addObject(SyncObject object)
    {
        if (!mObjects.contains(object)) {
            mObjects.addElement(object);
        }
        SyncObject.noteUID(object.mUID);
        for (int i = 0; i < mPending.size(); i++) {
            if (uidOf(pending(i)) == object.mUID) {
                refresh(i);
            }
        }
    }

    /** Adds a new object and queues it for the service. */
    public synchronized void addAndUpdateObject(SyncObject object)
    {
        if (!mObjects.contains(object)) {
            mObjects.addElement(object);
        }
        int i = findPending(kCmd_Add, object.mUID);
        if (i != -1) {
            refresh(i);
        } else {
            queue(kCmd_Add, objectBytes(object));
        }
    }

    /** Queues the object's present state for the service. */
    public synchronized void updateObject(SyncObject object)
    {
        int i = findPending(kCmd_Add, object.mUID);
        if (i == -1) {
            i = findPending(kCmd_Update, object.mUID);
        }
        if (i != -1) {
            refresh(i);
        } else {
            queue(kCmd_Update, objectBytes(object));
        }
    }

    public synchronized void moveToTrash(SyncObject object)
    {
        setTrash(object, 1);
    }

    public synchronized void retrieveFromTrash(SyncObject object)
    {
        setTrash(object, 0);
    }

    /** Removes the objects; the service is told of those it has been sent. */
    public synchronized void removeObjects(Vector objects)
    {
        for (int n = 0; n < objects.size(); n++) {
            SyncObject object = (SyncObject)objects.elementAt(n);
            int i = mObjects.indexOf(object);
            if (i != -1) {
                mObjects.removeElementAt(i);
            }
            boolean known = findPending(kCmd_Add, object.mUID) == -1;
            dropPending(object.mUID, 0);
            if (known) {
                queue(kCmd_Delete, ints(object.mUID, 0, 1));
            }
        }
    }

    // From the service

    /**
     * Handles a transaction of the application's kind with one of the store's commands; false
     * for anything else, which the application then handles itself.
     */
    public synchronized boolean handleNetworkEvent(Object event)
    {
        if (event == null || event.getClass() != mTransaction.getClass()) {
            return false;
        }
        SyncObjectTransaction t = (SyncObjectTransaction)event;
        switch (t.mCommand) {
        case kCmd_VersionPref:
        case kCmd_Update:
        case kCmd_UpdateAll:
        case kCmd_Delete:
        case kCmd_DeleteAll:
        case kCmd_Add:
        case kCmd_SetTrash:
        case kCmd_Done:
            break;
        default:
            return false;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(t.mBytes == null ? new byte[0] : t.mBytes));
            switch (t.mCommand) {
            case kCmd_VersionPref:
                post(kCmd_VersionPref, in.readInt(), null);
                break;
            case kCmd_Add:
            case kCmd_Update:
                networkUpdate(readObject(in, t.mVersion));
                break;
            case kCmd_UpdateAll:
                handleNetworkUpdateAll(in, t.mVersion);
                break;
            case kCmd_Delete: {
                int uid = in.readInt();
                int i = findObjectByID(uid);
                if (i != -1) {
                    SyncObject local = (SyncObject)mObjects.elementAt(i);
                    mObjects.removeElementAt(i);
                    dropPending(uid, 0);
                    post(kCmd_Delete, 0, local);
                }
                break;
            }
            case kCmd_DeleteAll:
                mObjects.removeAllElements();
                while (mPending.size() > 0) {
                    removePending(mPending.size() - 1);
                }
                post(kCmd_DeleteAll, 0, null);
                break;
            case kCmd_SetTrash: {
                int uid = in.readInt();
                int flag = in.readInt();
                int time = in.readInt();
                int i = findObjectByID(uid);
                SyncObject local = (i == -1) ? null : (SyncObject)mObjects.elementAt(i);
                if (local != null && time > local.mServiceLastMod) {
                    dropPending(uid, kCmd_SetTrash);
                    // the field only: the application may not have stored an object just added
                    local.mServiceLastMod = time;
                    post(kCmd_SetTrash, flag, local);
                }
                break;
            }
            case kCmd_Done:
                networkDone(in.readInt(), in.readInt(), in.readInt(), in.readInt());
                break;
            }
        } catch (Exception e) {
            dp("cannot read command " + t.mCommand + ": " + e);
        }
        return true;
    }

    /**
     * The service's objects (int count, then the objects), less those with a change still waiting
     * for the service, which stay as the store has them. A store with no objects yet takes them all
     * and gives them to the application at once (-1002). Otherwise the application gets only what
     * differs, as single changes from the service: the store's confirmed objects the service no
     * longer has are deleted, and those it has with a later service time, or not at all, are
     * updated or added.
     */
    protected void handleNetworkUpdateAll(ObjectInputStream s, int svrID) throws IOException
    {
        Vector objects = new Vector();
        for (int n = s.readInt(); n > 0; n--) {
            try {
                SyncObject object = readObject(s, svrID);
                if (findPending(0, object.mUID) == -1) {
                    objects.addElement(object);
                }
            } catch (ObjectFormatException e) {
                throw new IOException(e.toString());
            }
        }
        if (mObjects.isEmpty() && !objects.isEmpty()) {
            for (int i = 0; i < objects.size(); i++) {
                mObjects.addElement(objects.elementAt(i));
                SyncObject.noteUID(((SyncObject)objects.elementAt(i)).mUID);
            }
            post(kCmd_UpdateAll, 0, objects);
            return;
        }
        for (int i = mObjects.size() - 1; i >= 0; i--) {
            SyncObject local = (SyncObject)mObjects.elementAt(i);
            if (local.isConfirmed() && indexOf(objects, local.mUID) == -1 && findPending(0, local.mUID) == -1) {
                mObjects.removeElementAt(i);
                post(kCmd_Delete, 0, local);
            }
        }
        for (int n = 0; n < objects.size(); n++) {
            SyncObject object = (SyncObject)objects.elementAt(n);
            int i = findObjectByID(object.mUID);
            if (i == -1 || ((SyncObject)mObjects.elementAt(i)).mServiceLastMod < object.mServiceLastMod) {
                networkUpdate(object);
            }
        }
    }

    // internals

    /** An added or updated object from the service: the store's object takes it over, else it is added. */
    void networkUpdate(SyncObject object)
    {
        int i = findObjectByID(object.mUID);
        if (i == -1) {
            mObjects.addElement(object);
            SyncObject.noteUID(object.mUID);
            post(kCmd_Add, 0, object);
        } else {
            SyncObject local = (SyncObject)mObjects.elementAt(i);
            local.update(object);
            post(kCmd_Update, 0, local);
        }
    }

    /** The service took a change: off the queue; the object may get its UID and service time. */
    void networkDone(int command, int uid, int newUID, int serviceLastMod)
    {
        int p = findPending(command, uid);
        if (p != -1) {
            removePending(p);
        }
        int i = findObjectByID(uid);
        SyncObject local = (i == -1) ? null : (SyncObject)mObjects.elementAt(i);
        if (newUID != 0 && newUID != uid) {
            if (local != null) {
                local.updateUID(newUID);
            }
            for (p = 0; p < mPending.size(); p++) {
                SyncObjectTransaction t = pending(p);
                if (uidOf(t) == uid) {
                    byte[] bytes = t.mBytes.clone();
                    System.arraycopy(ints(newUID, 0, 1), 0, bytes, 0, 4);
                    t.mBytes = bytes;
                    mQueue.setRecordUID(p, newUID);
                    mQueue.setRecordData(p, record(t));
                }
            }
        }
        if (serviceLastMod != 0 && local != null) {
            local.updateServiceLastMod(serviceLastMod);
        }
    }

    SyncObject readObject(ObjectInputStream in, int version) throws IOException, ObjectFormatException
    {
        int uid = in.readInt();
        SyncObject object = mTransaction.newSyncObject();
        object.mUID = uid;
        object.readFromStream(in, version);
        return object;
    }

    static int indexOf(Vector objects, int uid)
    {
        for (int i = 0; i < objects.size(); i++) {
            if (((SyncObject)objects.elementAt(i)).mUID == uid) {
                return i;
            }
        }
        return -1;
    }

    void post(int type, int data, Object argument)
    {
        mListener.sendEvent(new Event(type, 0, data, argument));
    }

    void setTrash(SyncObject object, int flag)
    {
        int i = findPending(kCmd_Add, object.mUID);
        if (i != -1) {
            // The service has not had the object yet; it gets it as it is.
            refresh(i);
            return;
        }
        dropPending(object.mUID, kCmd_SetTrash);
        queue(kCmd_SetTrash, ints(object.mUID, flag, 2));
    }

    SyncObjectTransaction pending(int i)
    {
        return (SyncObjectTransaction)mPending.elementAt(i);
    }

    /** The UID a queued change is about: the first int of its payload (0 when there is none). */
    static int uidOf(SyncObjectTransaction t)
    {
        byte[] b = t.mBytes;
        if (b == null || b.length < 4) {
            return 0;
        }
        return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
    }

    /** Index of the oldest waiting change of that command (0: any) and UID, or -1. */
    int findPending(int command, int uid)
    {
        for (int i = 0; i < mPending.size(); i++) {
            SyncObjectTransaction t = pending(i);
            if ((command == 0 || t.mCommand == command) && uidOf(t) == uid) {
                return i;
            }
        }
        return -1;
    }

    /** Takes the waiting changes of a UID off the queue: all of them, or those of one command. */
    void dropPending(int uid, int command)
    {
        for (int i = mPending.size() - 1; i >= 0; i--) {
            SyncObjectTransaction t = pending(i);
            if (uidOf(t) == uid && (command == 0 || t.mCommand == command)) {
                removePending(i);
            }
        }
    }

    void queue(int command, byte[] bytes)
    {
        SyncObjectTransaction t = newTransaction();
        t.mCommand = command;
        t.mBytes = bytes;
        mPending.addElement(t);
        mQueue.addRecord(record(t), command, uidOf(t));
        if (Service.isUp()) {
            Service.send(t);
        }
    }

    void removePending(int i)
    {
        mPending.removeElementAt(i);
        mQueue.removeRecord(i);
    }

    /** Writes an add or update again from the object as it is now, if the store holds it. */
    void refresh(int i)
    {
        SyncObjectTransaction t = pending(i);
        if (t.mCommand != kCmd_Add && t.mCommand != kCmd_Update) {
            return;
        }
        int o = findObjectByID(uidOf(t));
        if (o == -1) {
            return;
        }
        byte[] bytes = objectBytes((SyncObject)mObjects.elementAt(o));
        if (!Arrays.equals(bytes, t.mBytes)) {
            t.mBytes = bytes;
            mQueue.setRecordData(i, record(t));
            if (Service.isUp()) {
                Service.send(t);
            }
        }
    }

    /** A queued change as its queue record: int version, binary payload. */
    static byte[] record(SyncObjectTransaction t)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.put(t.mVersion);
        out.writeBinary(t.mBytes);
        return bytes.toByteArray();
    }

    byte[] objectBytes(SyncObject object)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            object.writeToStream(new ObjectOutputStream(bytes));
        } catch (IOException e) {
            dp("cannot write object " + object.mUID + ": " + e);
        }
        return bytes.toByteArray();
    }

    /** The first count of the two ints as a payload. */
    static byte[] ints(int a, int b, int count)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.put(a);
        if (count > 1) {
            out.put(b);
        }
        return bytes.toByteArray();
    }
}
