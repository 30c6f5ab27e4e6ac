/*
 * A LinkChunk parsed exactly like its parent that reports type 130.
 */
package apps.browser.chunk;

import apps.browser.CacheEntry;

import java.io.IOException;

public class ScreenSizeLinkChunk extends LinkChunk {
	public int getTypeID() { return 130; }
	public ScreenSizeLinkChunk(CacheEntry entry) throws IOException { super(entry); }
}
