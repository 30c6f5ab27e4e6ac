package apps.browser.chunk;

import apps.browser.CacheEntry;

import java.io.IOException;

public class GenericChunk extends Chunk {
    static int count = 0;

    /**
     * Type ID of the chunk as read from the stream.
     */
    private int id;

    public int getTypeID() {
	return this.id;
    }

    public void setTypeID(int i) {
	this.id = i;
    }

    // Zero-size fixed length data
    public static final int FIXED_LENGTH_DATA_SIZE = 0;

    // No fixed length
    protected void parseFixedLengthData(CacheEntry dc) throws IOException {
    }

    protected void parseVariableLengthData(CacheEntry dc) throws IOException {
	// Okay, we've negotiated the fixed header members of the
	// chunk. How about we eat the rest of the bytes?
	int bytesLeftToRead = this.getLength() - this.getHeaderSize();
	int i = 0;
	while (i < bytesLeftToRead) {
	    dc.readByte();
	    i++;
	}

    }

    public int getFixedLengthDataSize() {
	return FIXED_LENGTH_DATA_SIZE;
    }

    public GenericChunk(CacheEntry dc) throws IOException {
	super(dc);
	count++;
    }

}
