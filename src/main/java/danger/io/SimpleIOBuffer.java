package danger.io;

/**
 * A fixed-size byte buffer that is filled at its write offset and read, big-endian, from its
 * read offset.
 */
public class SimpleIOBuffer
{
    byte[] mData;
    int mReadOffset;
    int mWriteOffset;

    public SimpleIOBuffer(int size)
    {
        mData = new byte[size];
    }

    public byte[] getData()
    {
        return mData;
    }

    public int size()
    {
        return mData.length;
    }

    public void reset()
    {
        mReadOffset = 0;
        mWriteOffset = 0;
    }

    public int getReadOffset()
    {
        return mReadOffset;
    }

    public int getWriteOffset()
    {
        return mWriteOffset;
    }

    public void setWriteOffset(int offset)
    {
        mWriteOffset = offset;
    }

    /** The bytes written and not yet read. */
    public int dataSize()
    {
        return mWriteOffset - mReadOffset;
    }

    public byte readByte()
    {
        return mData[mReadOffset++];
    }

    public short readShort()
    {
        return (short) (((readByte() & 0xFF) << 8) | (readByte() & 0xFF));
    }

    public int readInt()
    {
        return ((readShort() & 0xFFFF) << 16) | (readShort() & 0xFFFF);
    }
}
