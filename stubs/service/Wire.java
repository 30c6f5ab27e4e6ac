/*
 * Part of the service stand-in (see ServiceStandIn.java): reads and writes the device's object
 * stream layout (danger.io.ObjectOutputStream): byte 1, short 2, int 4 bytes, big-endian; a string
 * is an int byte length (-1 for null) and UTF-8; binary is an int length (-1 for null) and bytes.
 */

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** The device's stream layout, both ways. */
class Wire
{
    /** Reads a payload. */
    static class In
    {
        byte[] mData;
        int mPos;

        In(byte[] data)
        {
            mData = data;
        }

        int next() throws IOException
        {
            if (mPos >= mData.length) {
                throw new EOFException("end of payload");
            }
            return mData[mPos++] & 0xff;
        }

        int readByte() throws IOException
        {
            return (byte)next();
        }

        short readShort() throws IOException
        {
            return (short)((next() << 8) | next());
        }

        int readInt() throws IOException
        {
            return (next() << 24) | (next() << 16) | (next() << 8) | next();
        }

        byte[] readBinary() throws IOException
        {
            int len = readInt();
            if (len < 0) {
                return null;
            }
            if (len > mData.length - mPos) {
                throw new EOFException("binary past the end");
            }
            byte[] b = new byte[len];
            System.arraycopy(mData, mPos, b, 0, len);
            mPos += len;
            return b;
        }

        String readString() throws IOException
        {
            byte[] b = readBinary();
            return b == null ? null : new String(b, StandardCharsets.UTF_8);
        }

        boolean atEnd()
        {
            return mPos >= mData.length;
        }
    }

    /** Writes a payload. */
    static class Out
    {
        ByteArrayOutputStream mBytes = new ByteArrayOutputStream();

        Out writeByte(int v)
        {
            mBytes.write(v);
            return this;
        }

        Out writeShort(int v)
        {
            mBytes.write(v >> 8);
            mBytes.write(v);
            return this;
        }

        Out writeInt(int v)
        {
            mBytes.write(v >> 24);
            mBytes.write(v >> 16);
            mBytes.write(v >> 8);
            mBytes.write(v);
            return this;
        }

        Out writeBinary(byte[] b)
        {
            if (b == null) {
                return writeInt(-1);
            }
            writeInt(b.length);
            mBytes.write(b, 0, b.length);
            return this;
        }

        Out writeString(String s)
        {
            return writeBinary(s == null ? null : s.getBytes(StandardCharsets.UTF_8));
        }

        byte[] bytes()
        {
            return mBytes.toByteArray();
        }
    }
}
