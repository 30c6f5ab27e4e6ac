/*
 * Builds a string from the body bytes at the entry's current read position and advances past them.
 */
package apps.browser.chunk;

import apps.browser.CacheEntry;

import java.io.IOException;

// this provides a way for parseString(..) to be called for ReflowTextChunk.java and
// TextChunk.java.
public class TextStringUtil {
	/**
	 * A negative length throws and zero returns an empty string. Otherwise all length bytes are
	 * skipped but only length-1 become characters; for example, length 6 gives 5 characters. The
	 * backing array is read while holding the entry's lock.
	 */
	public static String parseString(CacheEntry entry, int length) throws IOException {
		String mString;
		int i;

		if (length < 0) {
			throw new IOException();
		} else if (length == 0) {
			return "";
		} else {
			i = entry.getDataRead() + entry.getDataOffset();
			entry.skipBytes(length);
			synchronized( entry ) {
				if (i < 0 || length - 1 > entry.getData().length - i) {
					throw new IOException();
				}
				mString = new String(entry.getData(), i, length - 1);
			}
			return mString;
		}
	}
}
