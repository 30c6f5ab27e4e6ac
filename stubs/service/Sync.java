/*
 * Part of the service stand-in (see ServiceStandIn.java): keeps each user's sync stores (notes,
 * tasks, contacts, calendar, the browser's auto-sync stores), in memory.
 *
 * A store's transaction is int command, binary payload (danger.io.SyncObjectTransaction); an
 * object's payload starts with its UID (danger.io.SyncObjectStore has the commands):
 * -1006 add, -1001 update (the object), -1003 delete (int UID), -1007 trash (int UID, int flag)
 * each answered with -1009 done (int command, int UID, int service UID, int service time; none for
 * a trash) and passed on to the user's other devices, an object with the service's UID and time
 * written in, a trash with its time added; -1002 from a device asks for all objects (int count,
 * the objects; no answer from a store that has held none since the stand-in started), after which
 * those whose trash state a -1007 set follow as -1007. Service times rise with each change.
 * Contacts (class 7) put their categories, labels and IM services (each an int count of int ID,
 * string name) before the objects; the device writes its changes of them with no binary around
 * them: -404/-406 labels/categories (count, ID and name each), -412/-413 created, -410/-411 edited
 * (int time, then the same), -408/-409 deleted (int time, count, IDs); the stand-in keeps them and
 * passes each on as the payload of the same command.
 * The auto-sync stores (class 62: the browser's bookmarks and their folders) are kept by name: each
 * transaction starts with the store's name (string), and an object's UID and times are followed by
 * int index, int flags, binary bytes; the stand-in keeps them in the order of the indexes.
 */

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/** The sync stores of all users. */
class Sync implements Part
{
    static final int kCmd_Update = -1001;
    static final int kCmd_UpdateAll = -1002;
    static final int kCmd_Delete = -1003;
    static final int kCmd_Add = -1006;
    static final int kCmd_SetTrash = -1007;
    static final int kCmd_Done = -1009;
    static final int kClass_Contacts = 7;
    static final int kClass_AutoSync = 62;

    /** One object of a store. */
    static class Item
    {
        int mUID;
        byte[] mBytes;
        int mTrash;
        /** The service time of the last -1007; 0 while the object as sent holds its trash state. */
        int mTrashTime;
    }

    /** One user's store of one class id. */
    static class Store
    {
        Vector mItems = new Vector();
        /** Contacts' categories, labels and IM services: Vectors of { Integer ID, String name }. */
        Vector[] mLists = { new Vector(), new Vector(), new Vector() };
        /** A device's temporary UID (Integer) to the service UID (Integer). */
        Hashtable mTempUIDs = new Hashtable();
        /** What starts each of its transactions: an auto-sync store's name. */
        byte[] mHead = new byte[0];
        /** It has held objects. */
        boolean mHeld;

        Item find(int uid)
        {
            Integer mapped = (Integer)mTempUIDs.get(Integer.valueOf(uid));
            if (mapped != null) {
                uid = mapped.intValue();
            }
            for (int i = 0; i < mItems.size(); i++) {
                Item item = (Item)mItems.elementAt(i);
                if (item.mUID == uid) {
                    return item;
                }
            }
            return null;
        }
    }

    /** "user/classId" (and "/name" for an auto-sync store) to its Store. */
    Hashtable mStores = new Hashtable();
    int mLastUID;
    int mLastTime;

    synchronized Store store(String user, int classId, String name)
    {
        String key = user + "/" + classId + (name == null ? "" : "/" + name);
        Store s = (Store)mStores.get(key);
        if (s == null) {
            s = new Store();
            if (name != null) {
                s.mHead = new Wire.Out().writeString(name).bytes();
            }
            mStores.put(key, s);
        }
        return s;
    }

    /** A service time: the seconds since 1970, or one more than the last one given. */
    synchronized int time()
    {
        mLastTime = Math.max(mLastTime + 1, (int)(System.currentTimeMillis() / 1000));
        return mLastTime;
    }

    public void loggedIn(Device d)
    {
    }

    public void disconnected(Device d)
    {
    }

    public void receive(Device from, int classId, int version, byte[] payload) throws IOException
    {
        Wire.In t = new Wire.In(payload);
        String name = classId == kClass_AutoSync ? t.readString() : null;
        int command = t.readInt();
        Store store = store(from.mUser, classId, name);
        if (classId == kClass_Contacts && command <= -404 && command >= -414) {
            synchronized (store) {
                keepList(store, command, new Wire.In(payload));
            }
            byte[] rest = new byte[payload.length - 4];
            System.arraycopy(payload, 4, rest, 0, rest.length);
            passOn(from, classId, version, transaction(store, command, rest));
            return;
        }
        byte[] bytes = t.readBinary();
        synchronized (store) {
            if (command == kCmd_UpdateAll && !store.mHeld) {
                // nothing to give: a device keeps what it has
                return;
            }
            if (command == kCmd_UpdateAll) {
                Wire.Out all = new Wire.Out();
                for (int l = 0; classId == kClass_Contacts && l < 3; l++) {
                    all.writeInt(store.mLists[l].size());
                    for (int i = 0; i < store.mLists[l].size(); i++) {
                        Object[] e = (Object[])store.mLists[l].elementAt(i);
                        all.writeInt(((Integer)e[0]).intValue()).writeString((String)e[1]);
                    }
                }
                all.writeInt(store.mItems.size());
                for (int i = 0; i < store.mItems.size(); i++) {
                    all.mBytes.write(((Item)store.mItems.elementAt(i)).mBytes);
                }
                from.send(classId, version, transaction(store, kCmd_UpdateAll, all.bytes()));
                for (int i = 0; i < store.mItems.size(); i++) {
                    Item item = (Item)store.mItems.elementAt(i);
                    if (item.mTrashTime != 0) {
                        from.send(classId, version, transaction(store, kCmd_SetTrash, new Wire.Out()
                                .writeInt(item.mUID).writeInt(item.mTrash).writeInt(item.mTrashTime).bytes()));
                    }
                }
                return;
            }
            int uid = new Wire.In(bytes).readInt();
            Item item = store.find(uid);
            int serviceUID = 0;
            int forward = command;
            int time = time();
            switch (command) {
            case kCmd_Add:
            case kCmd_Update:
                if (item == null) {
                    item = new Item();
                    item.mUID = uid > 0 ? uid : ++mLastUID;
                    if (classId != kClass_AutoSync) {
                        // an auto-sync store's own UIDs (its folder ids) are the device's, above these
                        mLastUID = Math.max(mLastUID, item.mUID);
                    }
                    if (uid < 0) {
                        store.mTempUIDs.put(Integer.valueOf(uid), Integer.valueOf(item.mUID));
                    }
                    store.mItems.addElement(item);
                    store.mHeld = true;
                    forward = kCmd_Add;
                } else {
                    forward = kCmd_Update;
                }
                serviceUID = item.mUID;
                // the object as sent holds its trash state: an edit made offline undoes a trash made meanwhile
                item.mTrash = 0;
                item.mTrashTime = 0;
                item.mBytes = bytes.clone();
                System.arraycopy(new Wire.Out().writeInt(item.mUID).bytes(), 0, item.mBytes, 0, 4);
                System.arraycopy(new Wire.Out().writeInt(time).bytes(), 0, item.mBytes, 8, 4);
                bytes = item.mBytes;
                if (classId == kClass_AutoSync) {
                    Wire.In object = new Wire.In(bytes);
                    object.mPos = 12;
                    store.mItems.removeElement(item);
                    store.mItems.insertElementAt(item, Math.min(object.readInt(), store.mItems.size()));
                }
                break;
            case kCmd_Delete:
                if (item != null) {
                    store.mItems.removeElement(item);
                    bytes = new Wire.Out().writeInt(item.mUID).bytes();
                }
                break;
            case kCmd_SetTrash:
                if (item != null) {
                    item.mTrash = readFlag(bytes);
                    item.mTrashTime = time;
                    bytes = new Wire.Out().writeInt(item.mUID).writeInt(item.mTrash).writeInt(time).bytes();
                }
                time = 0;
                break;
            default:
                ServiceStandIn.log(from.mUser + ": class " + classId + " command " + command + " not kept");
                return;
            }
            from.send(classId, version, transaction(store, kCmd_Done,
                    new Wire.Out().writeInt(command).writeInt(uid).writeInt(serviceUID).writeInt(time).bytes()));
            if (item == null) {
                return;
            }
            ServiceStandIn.log(from.mUser + ": class " + classId + " command " + command + " object " + item.mUID);
            passOn(from, classId, version, transaction(store, forward, bytes));
        }
    }

    /** Sends a transaction to the user's other devices. */
    static void passOn(Device from, int classId, int version, byte[] transaction)
    {
        Vector devices = ServiceStandIn.devices(from.mUser);
        for (int i = 0; i < devices.size(); i++) {
            Device d = (Device)devices.elementAt(i);
            if (d != from) {
                d.send(classId, version, transaction);
            }
        }
    }

    /** Keeps a change of Contacts' categories (even commands), labels (odd) or IM services (-414). */
    static void keepList(Store store, int command, Wire.In in) throws IOException
    {
        in.readInt();
        Vector list = store.mLists[command == -414 ? 2 : (command == -404 || (-command) % 2 == 1) ? 1 : 0];
        if (command <= -408 && command >= -411) {
            in.readInt();
        }
        int count = in.readInt();
        if (command == -404 || command == -406 || command == -414) {
            list.removeAllElements();
        }
        for (int n = 0; n < count; n++) {
            Integer id = Integer.valueOf(in.readInt());
            String name = command <= -408 && command >= -409 ? null : in.readString();
            for (int i = list.size() - 1; i >= 0; i--) {
                if (((Object[])list.elementAt(i))[0].equals(id)) {
                    list.removeElementAt(i);
                }
            }
            if (name != null) {
                list.addElement(new Object[] { id, name });
            }
        }
    }

    static int readFlag(byte[] bytes) throws IOException
    {
        Wire.In in = new Wire.In(bytes);
        in.readInt();
        return in.readInt();
    }

    /** A transaction of the store. */
    static byte[] transaction(Store store, int command, byte[] bytes)
    {
        Wire.Out out = new Wire.Out();
        out.mBytes.write(store.mHead, 0, store.mHead.length);
        return out.writeInt(command).writeBinary(bytes).bytes();
    }
}
