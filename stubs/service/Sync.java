/*
 * Part of the service stand-in (see ServiceStandIn.java): keeps each user's sync stores (notes,
 * tasks, contacts, calendar), in memory.
 *
 * A store's transaction is int command, binary payload (danger.io.SyncObjectTransaction); an
 * object's payload starts with its UID (danger.io.SyncObjectStore has the commands):
 * -1006 add, -1001 update (the object), -1003 delete (int UID), -1007 trash (int UID, int flag)
 * each answered with -1009 done (int command, int UID, int service UID, int service time) and
 * passed on to the user's other devices; -1002 from a device asks for all objects (int count, the
 * objects), after which the trashed ones follow as -1007. Contacts (class 7) put their categories,
 * labels and IM services (each an int count of int ID, string name) before the objects.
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

    /** One object of a store. */
    static class Item
    {
        int mUID;
        byte[] mBytes;
        int mTrash;
    }

    /** One user's store of one class id. */
    static class Store
    {
        Vector mItems = new Vector();
        /** A device's temporary UID (Integer) to the service UID (Integer). */
        Hashtable mTempUIDs = new Hashtable();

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

    /** "user/classId" to its Store. */
    Hashtable mStores = new Hashtable();
    int mLastUID;

    synchronized Store store(String user, int classId)
    {
        String key = user + "/" + classId;
        Store s = (Store)mStores.get(key);
        if (s == null) {
            s = new Store();
            mStores.put(key, s);
        }
        return s;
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
        int command = t.readInt();
        byte[] bytes = t.readBinary();
        Store store = store(from.mUser, classId);
        synchronized (store) {
            if (command == kCmd_UpdateAll) {
                Wire.Out all = new Wire.Out();
                if (classId == kClass_Contacts) {
                    all.writeInt(0).writeInt(0).writeInt(0);
                }
                all.writeInt(store.mItems.size());
                for (int i = 0; i < store.mItems.size(); i++) {
                    all.mBytes.write(((Item)store.mItems.elementAt(i)).mBytes);
                }
                from.send(classId, version, transaction(kCmd_UpdateAll, all.bytes()));
                for (int i = 0; i < store.mItems.size(); i++) {
                    Item item = (Item)store.mItems.elementAt(i);
                    if (item.mTrash != 0) {
                        from.send(classId, version, transaction(kCmd_SetTrash,
                                new Wire.Out().writeInt(item.mUID).writeInt(item.mTrash).bytes()));
                    }
                }
                return;
            }
            int uid = new Wire.In(bytes).readInt();
            Item item = store.find(uid);
            int serviceUID = 0;
            int forward = command;
            switch (command) {
            case kCmd_Add:
            case kCmd_Update:
                if (item == null) {
                    item = new Item();
                    item.mUID = uid > 0 ? uid : ++mLastUID;
                    mLastUID = Math.max(mLastUID, item.mUID);
                    if (uid < 0) {
                        store.mTempUIDs.put(Integer.valueOf(uid), Integer.valueOf(item.mUID));
                    }
                    store.mItems.addElement(item);
                    forward = kCmd_Add;
                } else {
                    forward = kCmd_Update;
                }
                serviceUID = item.mUID;
                item.mBytes = (byte[])bytes.clone();
                System.arraycopy(new Wire.Out().writeInt(item.mUID).bytes(), 0, item.mBytes, 0, 4);
                bytes = item.mBytes;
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
                    bytes = new Wire.Out().writeInt(item.mUID).writeInt(item.mTrash).bytes();
                }
                break;
            default:
                ServiceStandIn.log(from.mUser + ": class " + classId + " command " + command + " not kept");
                return;
            }
            int time = (int)(System.currentTimeMillis() / 1000);
            from.send(classId, version, transaction(kCmd_Done,
                    new Wire.Out().writeInt(command).writeInt(uid).writeInt(serviceUID).writeInt(time).bytes()));
            if (item == null) {
                return;
            }
            ServiceStandIn.log(from.mUser + ": class " + classId + " command " + command + " object " + item.mUID);
            Vector devices = ServiceStandIn.devices(from.mUser);
            for (int i = 0; i < devices.size(); i++) {
                Device d = (Device)devices.elementAt(i);
                if (d != from) {
                    d.send(classId, version, transaction(forward, bytes));
                }
            }
        }
    }

    static int readFlag(byte[] bytes) throws IOException
    {
        Wire.In in = new Wire.In(bytes);
        in.readInt();
        return in.readInt();
    }

    static byte[] transaction(int command, byte[] bytes)
    {
        return new Wire.Out().writeInt(command).writeBinary(bytes).bytes();
    }
}
