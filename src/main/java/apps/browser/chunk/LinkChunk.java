/*
 * Holds a link target parsed from tagged sub-streams. Each sub-stream has a 4-byte header of tag,
 * count of predefined bytes and 16-bit length, with 0xFFFF escaping to a 32-bit length. A NAME
 * sub-stream is read into mURL, an ALT sub-stream is skipped, and any other tag aborts. On
 * activation handleEvent sends the URL to the browser, but only while the parent chunk is at least
 * partly on screen.
 */
package apps.browser.chunk;

import apps.browser.Browser;
import apps.browser.BrowserEvent;
import apps.browser.BrowserView;
import apps.browser.CacheEntry;

import java.io.IOException;

/**
 * @type 0x08
 */
public class LinkChunk extends Chunk {
	final static int FIXED_LENGTH_DATA_SIZE	= 0;

	public static final short TCDE_C_LINK_ALT   = 0x80;
    public static final short TCDE_C_LINK_NAME  = 0x81;

    public String	    mURL;
	
    public int getTypeID() {
        return 8;
    }

	public String getURL() {
		return mURL;
	}
	
	protected void parseFixedLengthData(CacheEntry resource) throws IOException {
	}

        public int getFixedLengthDataSize() {
            return FIXED_LENGTH_DATA_SIZE;
        }

	protected void parseVariableLengthData(CacheEntry resource) throws IOException {

        int remaining_len = getLength() - getHeaderSize();
        int len;

        while (remaining_len > 0) {
            
            // Fewer than 4 bytes cannot hold a sub-stream header, so they are discarded and
            // parsing ends.
            if (remaining_len < 4) { // Invalid. Eat the bytes
            	for (int i = 0; i < remaining_len; i++)
					resource.readByte();
				return;
			}
			
			short aChar = (short) (resource.readByte() & 0x000000FF);
			
			switch(aChar & 0xFF) {
	        	case TCDE_C_LINK_ALT:
					len = readStream(resource, false);
					break;
	        	case TCDE_C_LINK_NAME:
					len = readStream(resource, true);
					break;
				default:
					// Any other tag aborts parsing of the chunk.
					throw new IOException();
    	    }
			// len is the full sub-stream length including its header, so the loop lines up on the
			// next tag.
			remaining_len -= len;

        }
	}

    private final int readStream(CacheEntry resource, boolean readStreamIntoString) throws IOException {

        // The 4 counts the tag byte already read by the caller, this flags byte and the 16-bit
        // length.
        int headerLength = 4;

        int preDefinedContent = resource.readByte() & 0xF;
        headerLength += preDefinedContent;

        int streamLength = resource.readUnsignedShort();
        if (streamLength >= 0xFFFF) { // header is in extended format
            streamLength = resource.readInt();
            headerLength += 4;
        }
        // Guards against a negative data length; e.g. 2 predefined bytes and streamLength 20 give
        // header 6 and 14 data bytes, but streamLength 5 throws.
        if (streamLength < headerLength)
            throw new IOException("LinkChunk: stream len = " + streamLength);
        
        // Skip over unused pre-defines.
		resource.skipBytes(preDefinedContent);
        
		int dataLength = streamLength - headerLength;
        
		if (readStreamIntoString == true) {
			// A later NAME sub-stream replaces an earlier URL.
			mURL = TextStringUtil.parseString(resource,dataLength);
		} else {
			if (dataLength > 0)
				resource.skipBytes(dataLength);
		}

        return streamLength;
    }


    public boolean handleEvent(BrowserEvent	event)
    {
		boolean	result = false;
		if (	(event.mEventType == 3)
			 || (event.mEventType == 2
			     && (event.mChar == '\r' || event.mChar == '\n')))
    	{
			Browser	browser = Browser.mMe;
			BrowserView	view = browser.GetBrowseWindow().GetView();
		
			mParent.getWindowCoordBoundingBox(sWorkingRect);
			// Fires only if the parent's window box overlaps the view vertically: its bottom at or
			// below 0 and its top at or above the window height.
			if (sWorkingRect.bottom >= 0 && sWorkingRect.top <= view.GetWindowHeight())
			{
				if (mURL != null)
				{
	            	browser.sendEvent(1, 0, 0, getURL());
					result = true;
				}
			}
        }
		return result;
	}

	
	public LinkChunk(CacheEntry resource) throws IOException {
         super(resource);
    }
}
