/*
 * Marks an anchor-name chunk with type ID 128 and parses it as string data.
 */
package apps.browser.chunk;

import apps.browser.CacheEntry;

public class AnchorNameChunk extends StringDataChunk
{
	public int getTypeID() { return 128; }

	public AnchorNameChunk(CacheEntry entry)
		throws java.io.IOException
	{
		super(entry);
	}
}
