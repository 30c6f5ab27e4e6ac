package danger.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Writes the device's object stream into a byte buffer; ObjectInputStream reads it back. This is
 * the layout of everything the device stores as a stream and exchanges with its service:
 * <ul>
 * <li>byte: 1 byte; short: 2 bytes; int: 4 bytes; big-endian;</li>
 * <li>string: int length in bytes (-1 for null), then the string in UTF-8;</li>
 * <li>binary: int length (-1 for null), then the bytes;</li>
 * <li>object (a Storable): its class name as a string (null for no object), int class id,
 *     int class version, then what the object writes with writeToStream.</li>
 * </ul>
 */
public class ObjectOutputStream
{
    ByteArrayOutputStream mOut;

    public ObjectOutputStream(ByteArrayOutputStream out)
    {
        mOut = out;
    }

    public void writeByte(byte value)
    {
        mOut.write(value);
    }

    public void writeShort(short value)
    {
        mOut.write(value >> 8);
        mOut.write(value);
    }

    public void writeInt(int value) throws IOException
    {
        put(value);
    }

    /** Writes a String (or the text of another object), or null. */
    public void writeString(Object value)
    {
        if (value == null) {
            put(-1);
        } else {
            byte[] bytes;
            try {
                bytes = value.toString().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                bytes = value.toString().getBytes();
            }
            put(bytes.length);
            mOut.write(bytes, 0, bytes.length);
        }
    }

    public void writeBinary(byte[] value)
    {
        if (value == null) {
            put(-1);
        } else {
            put(value.length);
            mOut.write(value, 0, value.length);
        }
    }

    /** Writes an object with what readObject needs to make it again; null is allowed. */
    public void writeObject(Storable object) throws IOException
    {
        if (object == null) {
            writeString(null);
            return;
        }
        writeString(object.getClass().getName());
        put(object.getClassID());
        put(object.getClassVersion());
        object.writeToStream(this);
    }

    void put(int value)
    {
        mOut.write(value >> 24);
        mOut.write(value >> 16);
        mOut.write(value >> 8);
        mOut.write(value);
    }
}
