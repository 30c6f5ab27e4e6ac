/*
 * Decodes the image bytes of an image chunk into a bitmap. Nothing is copied: the body is skipped
 * in the stream and decoded straight from the cache entry's buffer as PNG or JPEG, chosen by flag
 * bit 0x40. paint draws whatever bitmap resulted.
 */
package apps.browser.chunk;

import apps.browser.CacheEntry;

import danger.ui.Bitmap;
import danger.ui.ImageCodec;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.util.DEBUG;

import java.io.IOException;

public class ImageDataChunk extends Chunk {
	final static int	FIXED_LENGTH_DATA_SIZE	= 0;

	Bitmap	mBitmap;

	public int getTypeID() { return  128; }

	protected void parseFixedLengthData(CacheEntry resource) throws IOException {
	}

	protected void parseVariableLengthData(CacheEntry resource) throws IOException {

        // Body length is the whole chunk minus its header; a negative value means a corrupt
        // length.
        int imageDataLength = getLength() - getHeaderSize();

        if (imageDataLength < 0) {
            throw new IOException("ImageDataChunk: len = " + imageDataLength);
        }
        // The absolute offset of the image bytes in the buffer must be taken before skipBytes
        // moves the read position past them.
        int offset = resource.getDataRead() + resource.getDataOffset();
        resource.skipBytes(imageDataLength);
        byte[] data = resource.getData();

        try {
	        // Decoding is serialized on the cache entry
            synchronized(resource) {
                if (isPNG()) {
                    mBitmap = ImageCodec.decodePNG(data, offset, imageDataLength);
                } else if (isJPEG()) {
                    mBitmap = ImageCodec.decodeJPEG(data, offset, imageDataLength);
                }
            }
            // drop the data on the floor. The data is still in the cache!
        } catch(Exception e) {
            DEBUG.p("### Image decode failed!");
            e.printStackTrace();
        }
	}
	
        public int getFixedLengthDataSize() {
            return FIXED_LENGTH_DATA_SIZE;
        }
	
    public void paint(Pen pen, Rect windowRect, int x, int y) {
		try {
			pen.drawBitmap(x, y, mBitmap);
		} catch(Exception ex) {}
    }

    boolean	isPNG() {
		boolean result = false;
		// Bit 0x40 clear means PNG; isJPEG tests the same bit set, so exactly one of the two is
		// true.
		if ((mFlags & 0x40) == 0)
			result = true;
		return result;			
	}
    boolean	isJPEG() {
		boolean result = false;
		if ((mFlags & 0x40) == 0x40)
			result = true;
		return result;			
	}

    int getBitDepth() {
    	// Returns bits 4-5 unshifted, so the values are 0, 0x10, 0x20 or 0x30.
    	return (mFlags & 0x30);
    }

	public ImageDataChunk(CacheEntry resource) throws IOException {
		super(resource);
	}
}
