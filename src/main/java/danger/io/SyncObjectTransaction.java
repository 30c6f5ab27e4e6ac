package danger.io;

import java.io.IOException;

/**
 * A message between a SyncObjectStore and the service: a command and its payload bytes, at the
 * protocol version of the application. Each application subclasses it to say which objects its
 * store holds (newSyncObject) and to make more of its own kind (newSyncObjectTransaction). Its
 * stream is the command as an int and the payload as binary.
 */
public abstract class SyncObjectTransaction implements Storable
{
    public int mCommand;
    public byte[] mBytes;
    public int mVersion;

    public SyncObjectTransaction(int version)
    {
        mVersion = version;
    }

    /** A new, empty object of the kind the store holds. */
    protected abstract SyncObject newSyncObject();

    /** A new transaction of the same kind. */
    protected abstract SyncObjectTransaction newSyncObjectTransaction();

    public int getClassVersion()
    {
        return mVersion;
    }

    public void writeToStream(ObjectOutputStream out) throws IOException
    {
        out.writeInt(mCommand);
        out.writeBinary(mBytes);
    }

    public void readFromStream(ObjectInputStream in, int classVersion) throws IOException, ObjectFormatException
    {
        mVersion = classVersion;
        mCommand = in.readInt();
        mBytes = in.readBinary();
    }
}
