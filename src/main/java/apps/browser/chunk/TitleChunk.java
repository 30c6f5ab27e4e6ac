/*
 * A StringDataChunk with type 128 whose text is the page title, read through
 * PageChunk.getPageTitle.
 */
package apps.browser.chunk;

import apps.browser.CacheEntry;

import danger.ui.Pen;
import danger.ui.Rect;

import java.io.IOException;

public class TitleChunk extends StringDataChunk {

	public int getTypeID() { return 128; }
	/**
	 * Draws nothing, because the title is only read as data.
	 */
	public void paint(Pen pmPort, Rect r, int xOffset, int yOffset ) { return; }
	
	public TitleChunk(CacheEntry entry) throws IOException {
		super(entry);
	}
}
