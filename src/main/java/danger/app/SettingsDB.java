package danger.app;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.util.DEBUG;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A named database of settings: keys, in the order they were first set, with an int, a string or
 * a stored object (a Storable's stream) each. It is kept in the file FLASH.SettingsDB.NAME.out in
 * the simulator's working directory and written again after every change. Every SettingsDB made
 * with one name shares the same entries.
 *
 * A synced database is also kept by the service: the keys changed here (other than defaults)
 * are noted, with the file, until the service takes them.
 */
public class SettingsDB
{
    static final String kFilePrefix = "FLASH.SettingsDB.";
    static final String kFileSuffix = ".out";
    static final int kFileMagic = 0x53444231;   // "SDB1"

    static final int kType_Int = 0;
    static final int kType_String = 1;
    static final int kType_Object = 2;

    /** The first SettingsDB made for each name; later ones share its entries. */
    static Hashtable sOpen = new Hashtable();

    String mName;
    boolean mSynced;
    /** Keys (String) in order; also the lock of the shared entries. */
    Vector mKeys;
    /** Key to Integer, String or StoredObject. */
    Hashtable mValues;
    /** Synced: keys changed or removed here that the service has not taken yet. */
    Vector mPendingKeys;

    /** A Storable's stream as setObject wrote it. */
    static class StoredObject
    {
        int mClassID;
        int mVersion;
        byte[] mData;

        StoredObject(int classID, int version, byte[] data)
        {
            mClassID = classID;
            mVersion = version;
            mData = data;
        }
    }

    /** Opens the database of that name, read from its file if there is one, else empty. */
    public SettingsDB(String name, boolean synced)
    {
        mName = name;
        mSynced = synced;
        synchronized (sOpen) {
            SettingsDB first = (SettingsDB)sOpen.get(name);
            if (first != null) {
                mKeys = first.mKeys;
                mValues = first.mValues;
                mPendingKeys = first.mPendingKeys;
            } else {
                mKeys = new Vector();
                mValues = new Hashtable();
                mPendingKeys = new Vector();
                File file = fileFor(name);
                if (file.exists()) {
                    load(file);
                } else {
                    save();
                }
                sOpen.put(name, this);
            }
        }
    }

    /** True when a database of that name exists, open or in its file. */
    public static boolean findDB(String name)
    {
        synchronized (sOpen) {
            return sOpen.get(name) != null || fileFor(name).exists();
        }
    }

    /** Index of a key, or -1. */
    public int find(String key)
    {
        synchronized (mKeys) {
            return mKeys.indexOf(key);
        }
    }

    public int getNumEntries()
    {
        synchronized (mKeys) {
            return mKeys.size();
        }
    }

    public String getKey(int index)
    {
        synchronized (mKeys) {
            return (String)mKeys.elementAt(index);
        }
    }

    public void remove(String key)
    {
        synchronized (mKeys) {
            if (mKeys.removeElement(key)) {
                mValues.remove(key);
                changed(key, false);
            }
        }
    }

    // ints

    public void setIntValue(String key, int value)
    {
        setIntValue(key, value, false);
    }

    /** Sets an int; isDefault true keeps the value here only, not for the service. */
    public void setIntValue(String key, int value, boolean isDefault)
    {
        put(key, Integer.valueOf(value), isDefault);
    }

    public int getIntValue(String key) throws SettingsDBException
    {
        Object value = get(key);
        if (!(value instanceof Integer)) {
            throw new SettingsDBException(mName + ": no int value for " + key);
        }
        return ((Integer)value).intValue();
    }

    // strings

    /** Sets a string; null removes the key. */
    public void setStringValue(String key, String value)
    {
        if (value == null) {
            remove(key);
        } else {
            put(key, value, false);
        }
    }

    /** The string of a key, or null when it is missing or holds another kind of value. */
    public String getStringValue(String key)
    {
        Object value = get(key);
        return (value instanceof String) ? (String)value : null;
    }

    // objects

    public void setObject(String key, Storable object)
    {
        setObject(key, object, false);
    }

    /** Stores what the object writes to its stream; isDefault as for setIntValue. */
    public void setObject(String key, Storable object, boolean isDefault)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            object.writeToStream(new ObjectOutputStream(bytes));
        } catch (IOException e) {
            DEBUG.p("SettingsDB " + mName + ": cannot store " + key + ": " + e);
            return;
        }
        put(key, new StoredObject(object.getClassID(), object.getClassVersion(), bytes.toByteArray()),
            isDefault);
    }

    /** Reads a stored object back into the given one, with the class version it was stored with. */
    public void getObject(String key, Storable object) throws SettingsDBException
    {
        Object value = get(key);
        if (!(value instanceof StoredObject)) {
            throw new SettingsDBException(mName + ": no object for " + key);
        }
        StoredObject stored = (StoredObject)value;
        try {
            object.readFromStream(new ObjectInputStream(new ByteArrayInputStream(stored.mData)),
                                  stored.mVersion);
        } catch (Exception e) {
            throw new SettingsDBException(mName + ": cannot read " + key + ": " + e);
        }
    }

    // internals

    Object get(String key)
    {
        synchronized (mKeys) {
            return mValues.get(key);
        }
    }

    void put(String key, Object value, boolean isDefault)
    {
        synchronized (mKeys) {
            if (!mValues.containsKey(key)) {
                mKeys.addElement(key);
            }
            mValues.put(key, value);
            changed(key, isDefault);
        }
    }

    /** Notes a change for the service (synced, not a default) and writes the file. */
    void changed(String key, boolean isDefault)
    {
        if (mSynced && !isDefault && !mPendingKeys.contains(key)) {
            mPendingKeys.addElement(key);
        }
        save();
    }

    static File fileFor(String name)
    {
        return new File(kFilePrefix + DataStore.fileName(name) + kFileSuffix);
    }

    static void writeString(DataOutputStream out, String s) throws IOException
    {
        byte[] bytes = DataRecord.utf8(s);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    static String readString(DataInputStream in) throws IOException
    {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return new String(bytes, "UTF-8");
    }

    void save()
    {
        File file = fileFor(mName);
        File tmp = new File(file.getPath() + ".tmp");
        try {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
            try {
                out.writeInt(kFileMagic);
                out.writeInt(mKeys.size());
                for (int i = 0; i < mKeys.size(); i++) {
                    String key = (String)mKeys.elementAt(i);
                    Object value = mValues.get(key);
                    writeString(out, key);
                    if (value instanceof Integer) {
                        out.writeByte(kType_Int);
                        out.writeInt(((Integer)value).intValue());
                    } else if (value instanceof String) {
                        out.writeByte(kType_String);
                        writeString(out, (String)value);
                    } else {
                        StoredObject stored = (StoredObject)value;
                        out.writeByte(kType_Object);
                        out.writeInt(stored.mClassID);
                        out.writeInt(stored.mVersion);
                        out.writeInt(stored.mData.length);
                        out.write(stored.mData);
                    }
                }
                out.writeInt(mPendingKeys.size());
                for (int i = 0; i < mPendingKeys.size(); i++) {
                    writeString(out, (String)mPendingKeys.elementAt(i));
                }
            } finally {
                out.close();
            }
            DataStore.moveOver(tmp, file);
        } catch (IOException e) {
            DEBUG.p("SettingsDB " + mName + ": cannot write " + file + ": " + e);
        }
    }

    /** Reads the entries from the file; of a damaged file it keeps those read before the fault. */
    void load(File file)
    {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            try {
                if (in.readInt() != kFileMagic) {
                    throw new IOException("not a settings file");
                }
                for (int n = in.readInt(); n > 0; n--) {
                    String key = readString(in);
                    Object value;
                    int type = in.readByte();
                    if (type == kType_Int) {
                        value = Integer.valueOf(in.readInt());
                    } else if (type == kType_String) {
                        value = readString(in);
                    } else {
                        int classID = in.readInt();
                        int version = in.readInt();
                        byte[] data = new byte[in.readInt()];
                        in.readFully(data);
                        value = new StoredObject(classID, version, data);
                    }
                    mKeys.addElement(key);
                    mValues.put(key, value);
                }
                for (int n = in.readInt(); n > 0; n--) {
                    mPendingKeys.addElement(readString(in));
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            DEBUG.p("SettingsDB " + mName + ": cannot read " + file + ": " + e);
        }
    }
}
