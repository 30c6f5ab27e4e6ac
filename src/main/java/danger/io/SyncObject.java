package danger.io;

import danger.system.Hardware;

import java.io.IOException;

/**
 * An object the device keeps in step with the service through a SyncObjectStore: a UID, the
 * time the device last changed it and the time the service last changed it. A new object gets
 * a negative UID, unique on this device, until the service confirms it with its own UID.
 *
 * Its stream starts with the UID and the two times; readFromStream starts after the UID, which
 * the store reads first to find the object.
 */
public abstract class SyncObject implements Storable
{
    public int mUID;
    public int mDeviceLastMod;
    public int mServiceLastMod;

    /** Magnitude of the last temporary UID given (they are negative). */
    static int sLastTempUID;

    public SyncObject()
    {
        mUID = newTempUID();
    }

    /** Takes over the other object's times; subclasses take over their data. */
    public void update(SyncObject other)
    {
        mDeviceLastMod = other.mDeviceLastMod;
        mServiceLastMod = other.mServiceLastMod;
    }

    /** The service gave the object its UID. */
    public void updateUID(int uid)
    {
        mUID = uid;
    }

    public void updateServiceLastMod(int serviceLastMod)
    {
        mServiceLastMod = serviceLastMod;
    }

    /** The device changed the object now. */
    public void touchDeviceMod()
    {
        mDeviceLastMod = Hardware.getDate();
    }

    /** True once the service has confirmed the object (it has the service's positive UID). */
    public boolean isConfirmed()
    {
        return mUID > 0;
    }

    public void writeToStream(ObjectOutputStream out) throws IOException
    {
        out.writeInt(mUID);
        out.writeInt(mDeviceLastMod);
        out.writeInt(mServiceLastMod);
    }

    public void readFromStream(ObjectInputStream in, int classVersion) throws IOException, ObjectFormatException
    {
        mDeviceLastMod = in.readInt();
        mServiceLastMod = in.readInt();
    }

    /** What the object contributes to a checksum of a store: its UID and times. */
    public void writeChecksumData(ObjectOutputStream out) throws IOException
    {
        out.writeInt(mUID);
        out.writeInt(mDeviceLastMod);
        out.writeInt(mServiceLastMod);
    }

    /**
     * A new temporary UID: minus the seconds since 1970, or minus one more than the last one when
     * that is not below it, so UIDs made later are further from zero.
     */
    static synchronized int newTempUID()
    {
        int now = (int)(System.currentTimeMillis() / 1000);
        sLastTempUID = Math.max(sLastTempUID + 1, now);
        return -sLastTempUID;
    }

    /** Keeps the temporary UIDs to come clear of one restored from a store. */
    static synchronized void noteUID(int uid)
    {
        if (uid < 0 && -uid > sLastTempUID) {
            sLastTempUID = -uid;
        }
    }
}
