package danger.app;

import danger.util.DEBUG;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A named, ordered list of records (bytes with a flags word and a UID) that survives a restart:
 * each store is kept in the file FLASH.DataStore.NAME.out in the simulator's working directory,
 * written again after every change, as SimSettingsImpl keeps FLASH.Settings.out. Stores are
 * shared by name across applications.
 *
 * An auto-sync store is one the service keeps in step by itself: records it made here get
 * negative UIDs (not yet synced), and the UIDs of synced records that are changed or removed are
 * kept, with the file, for the service. Once its notifyee is set it joins the service (AutoSync).
 */
public class DataStore
{
    static final String kFilePrefix = "FLASH.DataStore.";
    static final String kFileSuffix = ".out";
    static final int kFileMagic = 0x44535431;   // "DST1"

    /** The open stores by name. */
    static Hashtable sStores = new Hashtable();

    String mName;
    boolean mAutoSync;
    int mVersion;
    /** Magnitude of the next UID given by addRecord(byte[]) and insertRecord. */
    int mNextUID = 1;
    /** Of Record. */
    Vector mRecords = new Vector();
    /** Auto-sync: UIDs (Integer) of synced records changed, and of synced records removed. */
    Vector mChangedUIDs = new Vector();
    Vector mDeletedUIDs = new Vector();
    Listener mAutoSyncNotifyee;
    /** Auto-sync: its link with the service, once the notifyee is set. */
    AutoSync mSync;
    /** Auto-sync: its UIDs are a CategoryDB's ids, whose changes the notifyee hears of (-31). */
    boolean mCategoryIDs;

    static class Record
    {
        byte[] mData;
        int mFlags;
        int mUID;

        Record(byte[] data, int flags, int uid)
        {
            mData = data;
            mFlags = flags;
            mUID = uid;
        }
    }

    DataStore(String name, boolean autoSync)
    {
        mName = name;
        mAutoSync = autoSync;
    }

    // Opening

    /** The store of that name, read from its file if it is not open yet; null if there is none. */
    public static synchronized DataStore findDataStore(String name)
    {
        DataStore ds = (DataStore)sStores.get(name);
        if (ds == null) {
            File file = fileFor(name);
            if (file.exists()) {
                ds = new DataStore(name, false);
                ds.load(file);
                sStores.put(name, ds);
            }
        }
        return ds;
    }

    /** The store of that name, made (empty, and written out) if it does not exist. */
    public static DataStore createDataStore(String name)
    {
        return createDataStore(name, false, false);
    }

    public static DataStore createDataStore(String name, boolean autoSync)
    {
        return createDataStore(name, autoSync, false);
    }

    /**
     * As createDataStore(name, autoSync); the last flag is passed false by every caller and has
     * no effect here.
     */
    public static synchronized DataStore createDataStore(String name, boolean autoSync, boolean flag)
    {
        DataStore ds = findDataStore(name);
        if (ds == null) {
            ds = new DataStore(name, autoSync);
            sStores.put(name, ds);
            ds.save();
        }
        return ds;
    }

    // Store properties

    public synchronized void setVersion(int version)
    {
        mVersion = version;
        save();
    }

    public synchronized int getVersion()
    {
        return mVersion;
    }

    /**
     * The listener that gets the auto-sync events (-30 done, -31 folder id changed); an auto-sync
     * store then joins the service, on the listener's thread.
     */
    public synchronized void setAutoSyncNotifyee(Listener listener)
    {
        mAutoSyncNotifyee = listener;
        if (mAutoSync && mSync == null && listener != null) {
            mSync = AutoSync.join(this, listener);
        }
    }

    /**
     * Ends the clean-up that follows an auto-sync round (-30). What it removed was removed without
     * auto-sync, so there is nothing to send.
     */
    public synchronized void doneResolvingConflict()
    {
    }

    public synchronized int getRecordCount()
    {
        return mRecords.size();
    }

    /** Bytes of all records together. */
    public synchronized int getByteSize()
    {
        int size = 0;
        for (int i = 0; i < mRecords.size(); i++) {
            byte[] data = record(i).mData;
            if (data != null) {
                size += data.length;
            }
        }
        return size;
    }

    // Records by index

    /** A copy of a record's bytes; null for an index out of range. */
    public synchronized byte[] getRecordData(int index)
    {
        if (index < 0 || index >= mRecords.size()) {
            return null;
        }
        return copy(record(index).mData);
    }

    public synchronized int getRecordFlags(int index)
    {
        return record(index).mFlags;
    }

    public synchronized int getRecordUID(int index)
    {
        return record(index).mUID;
    }

    public void setRecordData(int index, byte[] data)
    {
        setRecordData(index, data, true);
    }

    /** Replaces a record's bytes; autoSync false leaves the change out of what the service gets. */
    public synchronized void setRecordData(int index, byte[] data, boolean autoSync)
    {
        Record r = record(index);
        r.mData = copy(data);
        if (autoSync) {
            noteChanged(r.mUID);
        }
        save();
    }

    public synchronized void setRecordFlags(int index, int flags)
    {
        record(index).mFlags = flags;
        save();
    }

    public synchronized void setRecordUID(int index, int uid)
    {
        record(index).mUID = uid;
        noteUID(uid);
        save();
    }

    /** Swaps two records with their flags and UIDs. */
    public synchronized void swapRecords(int a, int b)
    {
        Record r = record(a);
        mRecords.setElementAt(record(b), a);
        mRecords.setElementAt(r, b);
        save();
    }

    /** Adds a record at the end with a new UID; returns its index. */
    public synchronized int addRecord(byte[] data)
    {
        return insertRecord(data, mRecords.size());
    }

    /** Adds a record at the end with the given flags and UID; returns its index. */
    public synchronized int addRecord(byte[] data, int flags, int uid)
    {
        mRecords.addElement(new Record(copy(data), flags, uid));
        noteUID(uid);
        noteChanged(uid);
        save();
        return mRecords.size() - 1;
    }

    /** Inserts a record with a new UID at an index (clamped to the list); returns its index. */
    public synchronized int insertRecord(byte[] data, int index)
    {
        index = Math.max(0, Math.min(index, mRecords.size()));
        if (mAutoSync) {
            // not below the seconds since 1970, so that the user's other devices give other ones
            mNextUID = Math.max(mNextUID, (int)(System.currentTimeMillis() / 1000));
        }
        int uid = mNextUID++;
        if (mAutoSync) {
            uid = -uid;
        }
        mRecords.insertElementAt(new Record(copy(data), 0, uid), index);
        changed();
        save();
        return index;
    }

    public void removeRecord(int index)
    {
        remove(index, true);
    }

    /** Removes a record without telling the service (clean-up after an auto-sync round). */
    public void removeRecordWithoutAutoSync(int index)
    {
        remove(index, false);
    }

    public synchronized void removeAllRecords()
    {
        for (int i = 0; i < mRecords.size(); i++) {
            noteDeleted(record(i).mUID);
        }
        mRecords.removeAllElements();
        save();
    }

    // Records by UID

    /** Index of the first record with that UID, or -1. */
    public synchronized int getRecordIndexByUID(int uid)
    {
        for (int i = 0; i < mRecords.size(); i++) {
            if (record(i).mUID == uid) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The record's own bytes, not a copy: what is written into them is the record's (a download
     * fills its record in place); the file has it at the store's next change.
     */
    public synchronized byte[] getRecordDataByUID(int uid)
    {
        int i = getRecordIndexByUID(uid);
        return i == -1 ? null : record(i).mData;
    }

    public synchronized void setRecordDataByUID(int uid, byte[] data)
    {
        int i = getRecordIndexByUID(uid);
        if (i != -1) {
            setRecordData(i, data);
        }
    }

    public synchronized void setRecordFlagsByUID(int uid, int flags)
    {
        int i = getRecordIndexByUID(uid);
        if (i != -1) {
            setRecordFlags(i, flags);
        }
    }

    public synchronized void removeRecordByUID(int uid)
    {
        int i = getRecordIndexByUID(uid);
        if (i != -1) {
            removeRecord(i);
        }
    }

    /** Inserts a record keeping the store sorted by ascending UID; returns its index. */
    public synchronized int insertRecordSorted(int uid, byte[] data)
    {
        int lo = 0;
        int hi = mRecords.size();
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (record(mid).mUID <= uid) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        mRecords.insertElementAt(new Record(copy(data), 0, uid), lo);
        noteUID(uid);
        save();
        return lo;
    }

    /** In a store sorted by UID, the index of the record with that UID, or -1. */
    public synchronized int binarySearch(int uid)
    {
        int lo = 0;
        int hi = mRecords.size() - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            int u = record(mid).mUID;
            if (u < uid) {
                lo = mid + 1;
            } else if (u > uid) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        return -1;
    }

    // internals

    Record record(int index)
    {
        return (Record)mRecords.elementAt(index);
    }

    static byte[] copy(byte[] data)
    {
        return data == null ? null : data.clone();
    }

    synchronized void remove(int index, boolean autoSync)
    {
        Record r = record(index);
        mRecords.removeElementAt(index);
        if (autoSync) {
            noteDeleted(r.mUID);
        }
        save();
    }

    /** Keeps the UIDs this store gives above those it holds. */
    void noteUID(int uid)
    {
        int magnitude = Math.abs(uid);
        if (magnitude >= mNextUID && magnitude < Integer.MAX_VALUE) {
            mNextUID = magnitude + 1;
        }
    }

    /** Auto-sync: a synced record (positive UID) changed, so the service must get it again. */
    void noteChanged(int uid)
    {
        Integer key = Integer.valueOf(uid);
        if (mAutoSync && uid > 0 && !mChangedUIDs.contains(key)) {
            mChangedUIDs.addElement(key);
        }
        changed();
    }

    /** Auto-sync: a synced record was removed, so the service must remove it too. */
    void noteDeleted(int uid)
    {
        Integer key = Integer.valueOf(uid);
        if (mAutoSync && uid > 0) {
            mChangedUIDs.removeElement(key);
            if (!mDeletedUIDs.contains(key)) {
                mDeletedUIDs.addElement(key);
            }
        }
        changed();
    }

    /** Auto-sync: the store changed; once joined, the change goes to the service. */
    void changed()
    {
        if (mSync != null) {
            mSync.changed();
        }
    }

    /** The store's file: its name with characters outside [A-Za-z0-9._-] written as %XX. */
    static File fileFor(String name)
    {
        return new File(kFilePrefix + fileName(name) + kFileSuffix);
    }

    static String fileName(String name)
    {
        StringBuffer buf = new StringBuffer();
        byte[] bytes = DataRecord.utf8(name);
        for (int i = 0; i < bytes.length; i++) {
            int c = bytes[i] & 0xff;
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                || c == '.' || c == '_' || c == '-') {
                buf.append((char)c);
            } else {
                buf.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                   .append(Character.toUpperCase(Character.forDigit(c & 15, 16)));
            }
        }
        return buf.toString();
    }

    /** Writes the whole store to its file, through a temporary file so a crash keeps the old one. */
    void save()
    {
        File file = fileFor(mName);
        File tmp = new File(file.getPath() + ".tmp");
        try {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
            try {
                out.writeInt(kFileMagic);
                out.writeBoolean(mAutoSync);
                out.writeInt(mVersion);
                out.writeInt(mNextUID);
                out.writeInt(mRecords.size());
                for (int i = 0; i < mRecords.size(); i++) {
                    Record r = record(i);
                    out.writeInt(r.mUID);
                    out.writeInt(r.mFlags);
                    if (r.mData == null) {
                        out.writeInt(-1);
                    } else {
                        out.writeInt(r.mData.length);
                        out.write(r.mData);
                    }
                }
                writeUIDs(out, mChangedUIDs);
                writeUIDs(out, mDeletedUIDs);
            } finally {
                out.close();
            }
            moveOver(tmp, file);
        } catch (IOException e) {
            DEBUG.p("DataStore " + mName + ": cannot write " + file + ": " + e);
        }
    }

    static void moveOver(File from, File to) throws IOException
    {
        try {
            Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING,
                       StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void writeUIDs(DataOutputStream out, Vector uids) throws IOException
    {
        out.writeInt(uids.size());
        for (int i = 0; i < uids.size(); i++) {
            out.writeInt(((Integer)uids.elementAt(i)).intValue());
        }
    }

    static void readUIDs(DataInputStream in, Vector uids) throws IOException
    {
        for (int n = in.readInt(); n > 0; n--) {
            uids.addElement(Integer.valueOf(in.readInt()));
        }
    }

    /** Reads the store from its file; of a damaged file it keeps the records read before the fault. */
    void load(File file)
    {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            try {
                if (in.readInt() != kFileMagic) {
                    throw new IOException("not a data store file");
                }
                mAutoSync = in.readBoolean();
                mVersion = in.readInt();
                mNextUID = in.readInt();
                for (int n = in.readInt(); n > 0; n--) {
                    int uid = in.readInt();
                    int flags = in.readInt();
                    int len = in.readInt();
                    byte[] data = null;
                    if (len >= 0) {
                        data = new byte[len];
                        in.readFully(data);
                    }
                    mRecords.addElement(new Record(data, flags, uid));
                }
                readUIDs(in, mChangedUIDs);
                readUIDs(in, mDeletedUIDs);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            DEBUG.p("DataStore " + mName + ": cannot read " + file + ": " + e);
        }
    }
}
