package apps.browser.chunk;

import apps.browser.CacheEntry;

import java.io.IOException;

/**
 * A LinkChunk variant distinguished only by reporting type ID 129.
 */
public class FullSizeLinkChunk extends LinkChunk {
    public int getTypeID() {
	return 129;
    }

    public FullSizeLinkChunk(CacheEntry dc) throws IOException {
	super(dc);
    }
}
