/*
 * A StringDataChunk reporting type ID 2; parsing is left to StringDataChunk.
 */
package apps.browser.chunk;

import apps.browser.CacheEntry;

import java.io.IOException;

/**
 * @type 0x02
 */
public class NameChunk extends StringDataChunk {

	public int getTypeID() {
		return 2;
	}
    public NameChunk(CacheEntry resource) throws IOException {
        super(resource);
    }

}
