/*
 * A LayoutChunk that reports type 10; TcdeParser loads the cache entry it names and attaches the
 * parsed page to it.
 */
package apps.browser.chunk;

import apps.browser.CacheEntry;

import java.io.IOException;

public class ReferenceChunk extends LayoutChunk {
	
	public int getTypeID() { return 10; }
	
	public ReferenceChunk(CacheEntry entry) throws IOException {
		super(entry);
	}
}
