package danger.ui;

/**
 * Reads big-endian values from a slice of a byte array, for the PNG decoder. mMark is the
 * absolute index of the next byte in mData.
 */
public class PNGInputStream {

    public byte[] mData;
    public int mMark;

    /**
     * Index just past the slice.
     */
    int mEnd;

    public PNGInputStream( byte[] theData, int theOffset, int theLength ) {
        mData = theData;
        mMark = theOffset;
        mEnd = theOffset + theLength;
    }

    /**
     * The next four bytes as a big-endian int.
     */
    public int ReadInt() {
        int v = ReadByte() << 24;
        v |= ReadByte() << 16;
        v |= ReadByte() << 8;
        return v | ReadByte();
    }

    /**
     * The next byte, 0..255.
     */
    public int ReadByte() {
        if ( mMark >= mEnd )
            throw new RuntimeException( "PNG: read past the end of the data" );
        return mData[mMark++] & 0xff;
    }

    public void Advance( int theCount ) {
        mMark += theCount;
    }
}
