/*
 * Records a named anchor: its x/y offset from the fixed header and its name from the body. The
 * body is a run of sub-streams that must all be tagged 0x80; each is read into anchorName, so the
 * last one wins, and any other tag aborts parsing. getContextSensitiveChunk maps that tag to
 * AnchorNameChunk and passes other codes to the inherited table.
 */
package apps.browser.chunk;

import apps.browser.CacheEntry;

import java.io.IOException;

/**
 * @type 0x09
 */
public class NamedAnchorChunk extends Chunk {
	/**
	 * Two unsigned shorts: xOffset then yOffset.
	 */
	final static int	FIXED_LENGTH_DATA_SIZE	= 4;

	public static final short TCDE_C_ANCHOR_NAME   = (short)0x80;

	private int xOffset, yOffset;
    private String anchorName;

    public String getAnchorName() { return anchorName;  }

	public int getTypeID() {
		return 9;
	}


    public int getLeft() { return xOffset; }
    public int getTop() { return yOffset;  }

    protected void parseFixedLengthData(CacheEntry resource) throws IOException {
           xOffset = resource.readUnsignedShort();
           yOffset = resource.readUnsignedShort();
            
    }
    
    public int getFixedLengthDataSize() {
        return FIXED_LENGTH_DATA_SIZE;
    }
    
	protected void parseVariableLengthData(CacheEntry resource) throws IOException {

        int remaining_len = getLength() - getHeaderSize();
        int len;

        while (remaining_len > 0) {
            
            // Fewer than 4 trailing bytes cannot form a sub-stream header, so they are discarded.
            if (remaining_len < 4) { // Invalid. Eat the bytes
            	for (int i = 0; i < remaining_len; i++)
					resource.readByte();
				return;
			}
			
			short aChar = (short) (resource.readByte() & 0x000000FF);
			
			if((aChar & 0xFF) ==  TCDE_C_ANCHOR_NAME)
					len = readStream(resource);
			 else
				throw new IOException("AnchorChunk contains unknown data!");

            // Subtracting the full sub-stream length, header included, lines the loop up on the
            // next tag.
            remaining_len -= len;

        }
	}

    private final int readStream(CacheEntry resource) throws IOException {

        // The 4 covers the tag byte read by the caller, the flags byte and the 16-bit length.
        int headerLength = 4;

        int preDefinedContent = resource.readByte() & 0xF;
        headerLength += preDefinedContent;

        int streamLength = resource.readUnsignedShort();
        // An unsigned short can only be 0xFFFF here, the marker for a following 32-bit length.
        if (streamLength >= 0xFFFF) { // header is in extended format
            streamLength = resource.readInt();
            headerLength += 4;
        }
        // Lengths shorter than the header would give a negative name length.
        if (streamLength < headerLength)
            throw new IOException("AnchorChunk: stream len = " + streamLength);
		// Skip over unused pre-defines.
		resource.skipBytes(preDefinedContent);
        
		// Name length is the sub-stream length minus its header; e.g. streamLength 12 with no
		// predefined bytes gives 8 bytes.
		anchorName = TextStringUtil.parseString(resource,streamLength - headerLength);

        return streamLength;
    }

    public Chunk getContextSensitiveChunk(int chunkType, CacheEntry resource) throws IOException {
        // Find context-sensitive chunk
        switch(chunkType & 0xFF) {
            case TCDE_C_ANCHOR_NAME:    return new AnchorNameChunk(resource);
            default:                    return super.getContextSensitiveChunk(chunkType, resource);
        }
    }


	public NamedAnchorChunk(CacheEntry resource) throws IOException {
		super(resource);
	}
}
