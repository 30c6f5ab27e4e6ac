/*
 * Reads an image element from a chunk stream and keeps the parts it needs. The 12-byte header is
 * the image's display rectangle followed by its original width and height. The body is a run of
 * child chunks: the last plain link becomes mLink, the last image data becomes mImageData, and
 * image-map regions are appended to the child chain and rescaled from original to displayed size.
 * When regions exist they take focus instead of the image. Painting draws the bitmap offset by
 * left/top, and activation is forwarded to mLink.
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
 * @type 0x83
 */
public class ImageChunk extends Chunk {
	/**
	 * Six unsigned shorts read by parseFixedLengthData: left, top, right, bottom, originalWidth,
	 * originalHeight.
	 */
	final static int	FIXED_LENGTH_DATA_SIZE	= 12;

	final static short	TCDE_C_IMG_DATA			= 0x80;
	final static short	TCDE_C_IMG_FULLLINK		= 0x81;
	final static short	TCDE_C_IMG_SCREENLINK	= 0x82;
	final static short	TCDE_C_IMG_REGION		= 0x84;

	final static int	kNoLink					= 0;
	final static int	kImageLink				= 1;
	final static int	kServerSideImageMap		= 2;
	final static int	kClientSideImageMap		= 3;
	
	int					left, right, top, bottom;
	int					originalHeight, originalWidth;

	// Link chunk other than FullSizeLinkChunk or ScreenSizeLinkChunk
	LinkChunk			mLink; 
	ImageDataChunk	mImageData;
	
	public int getTypeID() { return 131; }

	int getImageLinkType() {
		// Link kind sits in bits 4-5 of the flags; for example flags 0x25 gives (0x20 >> 4) = 2,
		// kServerSideImageMap.
		return (mFlags & 0x30) >> 4;
	}
	
	private final boolean hasLink() {
		int type = getImageLinkType();
		// Only kImageLink and kServerSideImageMap count; a client-side map is handled through its
		// region children, not the image.
		return (type != kNoLink) && (type != kClientSideImageMap);
	}

	protected void parseFixedLengthData(CacheEntry resource) throws IOException {
		left = resource.readUnsignedShort();
		top = resource.readUnsignedShort();
		right = resource.readUnsignedShort();
		bottom = resource.readUnsignedShort();

		originalWidth = resource.readUnsignedShort();
		originalHeight = resource.readUnsignedShort();
	}
	
        public int getFixedLengthDataSize() {
            return FIXED_LENGTH_DATA_SIZE;
        }
        public int getLeft() { return left; }
        public int getRight() { return right; }
        public int getTop() { return top; }
        public int getBottom() { return bottom; }
        public int getOriginalHeight() { return originalHeight; }
        public int getOriginalWidth() { return originalWidth; }

	public Chunk getContextSensitiveChunk(int chunkType, CacheEntry resource) throws IOException {
		// Only the low byte of the type is compared; unknown codes are logged and give null, which
		// parseVariableLengthData turns into an IOException.
		switch(chunkType & 0x00FF) {
		
			case TCDE_C_IMG_DATA:
                                // ImageData's flag is a part of its own
				return new ImageDataChunk(resource);
			case TCDE_C_IMG_FULLLINK:
				return new FullSizeLinkChunk(resource);
			case TCDE_C_IMG_SCREENLINK:
				return new ScreenSizeLinkChunk(resource);
			case TCDE_C_IMG_REGION:
				return new ImageRegionChunk(resource);
			default:
				DEBUG.p("ImageChunk.getContextSensitiveChunk(): type(" + chunkType + ") unknown, returns NULL!!!");
		}
		return null;
	}

	protected void parseVariableLengthData(CacheEntry resource) throws IOException {

		// Bytes of child chunks left in this chunk's body after its header.
		int remaining_len = getLength() - getHeaderSize();
		int type;
		
		// Go to the end of the child chain
		Chunk lastChunk = null;
		// Walks to the tail of any existing children so new regions are appended in stream order.
		if (mFirstChild != null) {
			lastChunk = mFirstChild;
			while (lastChunk.mNext != null)
				lastChunk = lastChunk.mNext;
		}

		while(remaining_len > 0) {
			
			// Fewer than 4 bytes cannot hold a child header, so the rest is consumed by the else
			// branch below.
			if (remaining_len >= 4) { // enough to read the child header
				
				type = resource.readByte() & 0x000000FF;

				Chunk chunk;
				// Global chunk types are tried first; only when that gives null is the
				// image-specific table used.
				if ((chunk = getGlobalChunk(type, resource)) == null) {
					// Try the context-sensitive cache
					chunk = getContextSensitiveChunk(type, resource);
				}
				
				if (chunk != null) {
					
					int chunkLength = chunk.getLength();
					// A zero length would leave remaining_len unchanged and loop forever; a length
					// past the body would read into the next chunk.
					if (chunkLength <= 0 || chunkLength > remaining_len)
						throw new IOException("ImageChunk: child len = " + chunkLength);
					
					// These size-specific links are tested before the general LinkChunk case and
					// are dropped, though their length is still subtracted below.
					if (chunk instanceof FullSizeLinkChunk || chunk instanceof ScreenSizeLinkChunk) {
						// Size-specific links are not kept
					} else if (chunk instanceof LinkChunk) {
						// A later plain link replaces an earlier one; the same holds for
						// mImageData.
						mLink = (LinkChunk) chunk;
						mLink.setParentChunk(this);
					} else if (chunk instanceof ImageDataChunk) {
						mImageData = (ImageDataChunk) chunk;
						mImageData.setParentChunk(this);
					} else if (chunk instanceof ImageRegionChunk) {
						if (mFirstChild == null)
							mFirstChild = chunk;
						else
							lastChunk.mNext = chunk;
						
						lastChunk = chunk;
						// Regions are scaled from originalWidth/originalHeight to the displayed
						// rectangle; e.g. left 0, right 100 and originalWidth 200 passes (100,
						// 200) for the width.
						lastChunk.setParentChunk(this);
						
						((ImageRegionChunk) chunk).normalize(right - left
														, originalWidth
														, bottom - top
														, originalHeight);
						
					}

                    // Any other recognised chunk type is kept nowhere, only skipped in the count.
                    remaining_len -= chunkLength;

                } else {
	                DEBUG.p("ImageChunk.parseVarLenData: find unknown chunk");
	                throw new IOException("ImageChunk: unknown chunk type " + type);
                }

            } else { // Invalid. Eat the bytes
            	// Leftover bytes are read and discarded so the stream stays aligned for the next
            	// chunk.
            	for (int i = 0; i < remaining_len; i++)
					resource.readByte();
                remaining_len = 0;
			}
		}
	}

	protected boolean isVisible(int windowX, int windowY, Rect windowRect) {
		// Offsets the chunk rectangle by the window origin before testing overlap.
		if (windowRect.intersects(windowX + left, windowY + top, windowX + right, windowY + bottom) == false)
			return false;
		return true;
	}


	/**
	 * Forward scans reject an image whose top lies below the boundary, backward scans one whose
	 * bottom lies above it; e.g. windowY 100, top 50, boundary 120 gives 150 > 120, so not
	 * visible.
	 */
	protected boolean isVisible(int windowX, int windowY, boolean scanForwardFlag, int yWindowBoundary) {
        if (scanForwardFlag) {
			if (windowY + top > yWindowBoundary) {
                return false;
            }
		} else {
			if (windowY + bottom < yWindowBoundary) {
                return false;
            }
		}
		return true;
	}

	public Chunk findNextFocus(SetFocusInfo info,	int windowX, int windowY) {

		// With regions present, the inherited search runs so a region can take focus.
		if (mFirstChild != null) // Return the ImageRegion, not the Image!
			return super.findNextFocus(info, windowX, windowY);

		// The image itself is never returned; during a forward scan an image past the boundary
		// ends the search.
		if (info.mForward && !isVisible(windowX, windowY, info.mForward, info.yBound))
			info.mStopSearch = true;

		return null;
	}

	public void drawSelection(Pen pen, int x, int y) {
		drawSelection(pen,
				x + left, y + top, x + right, y + bottom,
				browserView.getStyle().getColor(30),
				0x00FFFFFF);
	}

	/**
	 * Clamps the box to a 3-pixel margin, draws a 2-pixel inner rectangle in bgcolor, then two
	 * 1-pixel rectangles in color offset to give a rounded outline. right is always decreased by
	 * one before the clamp; e.g. a view width of 240 gives kSelectRight 237, so right 250 becomes
	 * 237 and right 100 becomes 99. bottom is never clamped.
	 */
	static void drawSelection(Pen pen, int left, int top, int right, int bottom, int color, int bgcolor) {
		final int kEdgeMargin = 3;
		final int kSelectRight = browserView.getWidth() - kEdgeMargin;

		if (left < kEdgeMargin)
			left = kEdgeMargin;
		if (top < kEdgeMargin)
			top = kEdgeMargin;
		if (--right > kSelectRight)
			right = kSelectRight;

		pen.setColor(bgcolor);
		pen.setSize(2, 2);
		pen.drawRect(left-1, top-1, right-1, bottom);

		pen.setColor(color);
		pen.setSize(1, 1);
		pen.drawRect(left-2, top-3, right+2, bottom+3);
		pen.drawRect(left-3, top-2, right+3, bottom+2);
	}

    public void paint(Pen pen, Rect windowRect, int x, int y) {

    // Convert ImageChunk coordinates to browserView coordinates
        if (isVisible(x, y, windowRect) == false)
			return;

        // The bitmap is drawn with its top-left at the chunk's own offset inside the window.
        x += left;
		y += top;		

		if (mImageData != null) {
			mImageData.paint(pen, windowRect, x, y);
		}
			
    }

    public boolean handleEvent(BrowserEvent event)
    {
		boolean	result = false;
		// Event type 3, or type 2 carrying a carriage return or line feed, activates the link;
		// other events are ignored.
		if (event.mEventType == 3
			|| (event.mEventType == 2
			    && (event.mChar == '\r' || event.mChar == '\n')))
		{
		
	        if (mLink != null)
    	        result = mLink.handleEvent(event);
		}
		return result;
	}	
	
	public boolean acceptFocus() {
		// Regions take focus themselves, so the image refuses it when it has any.
		if (mFirstChild != null) // Focus on the ImageRegion, not on the Image!
			return false;

		if (hasLink())
			return true;

		return false;
    }

	public ImageChunk(CacheEntry resource) throws IOException {
	     // Reading is left to the inherited constructor, which calls the parse methods above.
	     super(resource);
    }
}
