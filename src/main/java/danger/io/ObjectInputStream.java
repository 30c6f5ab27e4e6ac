package danger.io;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;

/**
 * Reads what an ObjectOutputStream wrote (the layout is described there) from a byte buffer.
 * Reading past the end throws an UncheckedIOException.
 */
public class ObjectInputStream
{
    ByteArrayInputStream mIn;

    public ObjectInputStream(ByteArrayInputStream in)
    {
        mIn = in;
    }

    /** A signed byte. */
    public int readByte()
    {
        return (byte)next();
    }

    public short readShort()
    {
        int hi = next();
        return (short)((hi << 8) | next());
    }

    public int readInt()
    {
        int b0 = next();
        int b1 = next();
        int b2 = next();
        return (b0 << 24) | (b1 << 16) | (b2 << 8) | next();
    }

    /** A string, or null. */
    public String readString()
    {
        byte[] bytes = readBinary();
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return new String(bytes);
        }
    }

    /** A byte array, or null. */
    public byte[] readBinary()
    {
        int len = readInt();
        if (len < 0) {
            return null;
        }
        if (len > mIn.available()) {
            throw new UncheckedIOException(new EOFException("binary of " + len + " bytes past the end"));
        }
        byte[] bytes = new byte[len];
        mIn.read(bytes, 0, len);
        return bytes;
    }

    /** Makes again an object writeObject wrote (its class needs a no-argument constructor), or null. */
    public Object readObject() throws IOException, ObjectFormatException
    {
        String className = readString();
        if (className == null) {
            return null;
        }
        int classID = readInt();
        int version = readInt();
        Storable object;
        try {
            Constructor ctor = Class.forName(className).getDeclaredConstructor();
            ctor.setAccessible(true);
            object = (Storable)ctor.newInstance();
        } catch (Exception e) {
            throw new ObjectFormatException("cannot make a " + className + ": " + e);
        }
        if (object.getClassID() != classID) {
            throw new ObjectFormatException(className + " has class id " + object.getClassID()
                                            + ", the stream " + classID);
        }
        if (object instanceof SyncObject) {
            // its stream starts with the UID, which its readFromStream leaves to the caller
            ((SyncObject)object).mUID = readInt();
        }
        object.readFromStream(this, version);
        return object;
    }

    int next()
    {
        int b = mIn.read();
        if (b < 0) {
            throw new UncheckedIOException(new EOFException("end of stream"));
        }
        return b;
    }
}
