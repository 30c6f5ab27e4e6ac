/*
 * Describes one clickable area of a client-side image map. Parsing fills two slots from the body:
 * a link, and a shape that is a circle, rectangle or polygon. Bounds, focus search, selection
 * drawing and scaling are all delegated to the shape, while activation goes to the link. The
 * owning image calls normalize after parsing so the shape matches the displayed size, and the
 * region paints nothing itself.
 */
package apps.browser.chunk;

import apps.browser.BrowserEvent;
import apps.browser.CacheEntry;
import apps.browser.SetFocusInfo;

import danger.ui.Pen;
import danger.ui.Rect;
import danger.util.DEBUG;

import java.io.IOException;

/**
 * @type 0x84
 */
public class ImageRegionChunk extends Chunk {

	static final int	FIXED_LENGTH_DATA_SIZE		= 8;

	static final short	TCDE_C_EUCL_CIRCLE	= 0x80;
	static final short	TCDE_C_EUCL_RECT	= 0x81;
	static final short	TCDE_C_EUCL_POLYGON	= 0x82;

	private LinkChunk	mLinkChunk;
	private EuclideanChunk mEuclideanChunk;
	
	public int getTypeID() { return 132; }
	
	public String getURL() { return mLinkChunk.getURL(); }
	
    protected void parseFixedLengthData(CacheEntry resource) throws IOException {
    }
	
    public int getFixedLengthDataSize() {
        return FIXED_LENGTH_DATA_SIZE;
    }

    /**
     * Only the low byte is compared; unknown shape codes give null, which parseVariableLengthData
     * turns into an IOException.
     */
    public Chunk getContextSensitiveChunk(int chunkType, CacheEntry resource) throws IOException {
        // Find context-sensitive chunk
        switch(chunkType & 0x00FF) {
        
	        case TCDE_C_EUCL_CIRCLE:   return new EuclideanCircleChunk(resource);
   	        case TCDE_C_EUCL_RECT:     return new EuclideanRectangleChunk(resource);
	        case TCDE_C_EUCL_POLYGON:  return new EuclideanPolygonChunk(resource);
	        default:                   return (Chunk) null;
        }
    }

    protected void parseVariableLengthData(CacheEntry resource) throws IOException {

        int remaining_len = getLength() - getHeaderSize();
        int type;

        // Same child loop as ImageChunk, but the length is subtracted before dispatch; a later
        // link or shape replaces an earlier one.
        while (remaining_len > 0) {

            if (remaining_len >= 4) { // enough to read the child header

                type = resource.readByte() & 0x000000FF;
                Chunk chunk;
                if ((chunk = getGlobalChunk(type, resource)) == null) {
                    // Try the context-sensitive cache
                    chunk = getContextSensitiveChunk(type, resource);
                }

                if (chunk != null) {
                	int chunkLength = chunk.getLength();
                	// A zero length would stall the loop and a length past the body would overrun
                	// into the next chunk.
                	if (chunkLength <= 0 || chunkLength > remaining_len)
                		throw new IOException("ImageRegionChunk: child len = " + chunkLength);
                	remaining_len -= chunkLength;
                	// Recognised chunks of any other type are skipped by length only.
                	if (chunk instanceof LinkChunk) {
                		mLinkChunk = (LinkChunk) chunk;
                		mLinkChunk.setParentChunk(this);
                	} else if (chunk instanceof EuclideanRectangleChunk
                	    || chunk instanceof EuclideanCircleChunk
                	    || chunk instanceof EuclideanPolygonChunk )	{
                		mEuclideanChunk = (EuclideanChunk) chunk;
                		mEuclideanChunk.setParentChunk(this);
                    }
                } else {
                	DEBUG.p("ImageRegionChunk: found unknown chunk");
                	throw new IOException("ImageRegionChunk: unknown chunk type " + type);
                }

            } else { // Invalid. Eat the bytes
                // Fewer than 4 trailing bytes cannot form a child header, so they are read and
                // discarded.
                for (int i = 0; i < remaining_len; i++)
                    resource.readByte();
                remaining_len = 0;
                DEBUG.p("ImageRegionChunk.parse: HEADER TOO SMALL!");
            }
        }
    }

	/**
	 * All four bounds come from the shape, in its normalized coordinates.
	 */
	public int getLeft() { return mEuclideanChunk.getLeft(); }
	public int getRight() { return mEuclideanChunk.getRight(); }
	public int getTop() { return mEuclideanChunk.getTop(); }
	public int getBottom() { return mEuclideanChunk.getBottom(); }
	
	public Chunk findNextFocus(SetFocusInfo info, int windowX, int windowY) {
		return mEuclideanChunk.findNextFocus(info, windowX, windowY);
	}
	
	/**
	 * Always null; focus movement within a region goes through findNextFocus.
	 */
	public Chunk updateFocus(SetFocusInfo info, int windowX, int windowY) {
	
		return null;
	}

	public void paint(Pen pen, Rect windowRect, int edge, int y) {
		// Draws nothing; the owning ImageChunk paints the bitmap underneath.
		return;
	}

	public void drawSelection(Pen pen, int x, int y) {
		mEuclideanChunk.drawSelection(pen, x, y);
	}

	public boolean handleEvent(BrowserEvent event) {

        boolean result = false;
		// Type 3, or type 2 with a carriage return or line feed, triggers the link; anything else
		// returns false.
		if (	(event.mEventType == 3)
			 || (event.mEventType == 2
			     && (event.mChar == '\r' || event.mChar == '\n')))
		{

        	ImageChunk	parent = (ImageChunk)mParent;

			if (mLinkChunk != null) {
			    result = mLinkChunk.handleEvent(event);
			}
        }
		return result;
	}

    public boolean acceptFocus() {
        // Always accepts, which is why ImageChunk refuses focus whenever it has region children.
        return true;
    }

	void normalize(int realWidth, int normalWidth, int realHeight, int normalHeight) {
		// Arguments are displayed width, original width, displayed height and original height, as
		// passed by ImageChunk.
		mEuclideanChunk.normalize(realWidth, normalWidth, realHeight, normalHeight);
	}
	
	public ImageRegionChunk(CacheEntry resource) throws IOException {
	     super(resource);
    }

}
