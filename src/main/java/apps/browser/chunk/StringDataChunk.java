/*
 * Holds a string taken from the chunk body, with no fixed-length data. The constructor also looks
 * up the system font and stores its ascent for drawing. Subclasses such as TitleChunk reuse the
 * parsing.
 */
package apps.browser.chunk;

import apps.browser.CacheEntry;

import danger.ui.Font;

import java.io.IOException;

public class StringDataChunk extends Chunk {
	
	public int getTypeID() { return 0; }
	protected void parseFixedLengthData(CacheEntry entry) throws IOException { }
	
	private String mString;
		public String getString() { return mString; }
		public void setString(String str) { mString = str; }
	
	// Font and ascent used to draw text.
	private Font mFont;
	int mAscent;

	/**
	 * The body length is the chunk length minus the header size. The string is built from the
	 * first k-1 body bytes at the current read position, so the last body byte is left out. If the
	 * body is empty, mString stays unset.
	 */
	protected void parseVariableLengthData(CacheEntry entry) throws IOException {
		int i, k;
		k = getLength() - getHeaderSize();
		if (k > 0) {
			i = entry.getDataRead() + entry.getDataOffset();
			entry.skipBytes(k);
			if (i < 0 || k - 1 > entry.getData().length - i) {
				throw new IOException();
			}
			mString = new String(entry.getData(), i, k - 1);
		}
	}

	static final int FIXED_LENGTH_DATA_SIZE = 0;
	public int getFixedLengthDataSize() { return FIXED_LENGTH_DATA_SIZE; }
	
		public StringDataChunk(CacheEntry entry) throws IOException
		{
			super(entry);
			mFont = Font.findSystemFont();
			mAscent = mFont.getAscent();
		}
}
