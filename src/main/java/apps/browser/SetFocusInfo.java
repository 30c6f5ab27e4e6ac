/*
 * Mutable holder for one focus move: new and old chunk, vertical bounds, direction and search
 * flags.
 */
package apps.browser;

import apps.browser.chunk.Chunk;

public class SetFocusInfo 
	{
		public Chunk 	mNewFocus;
		public Chunk 	mOldFocus;
		public int 		y2Bound;
		public int 		yBound;			
		public boolean 	mForward;
		public boolean	mUseFirstChild;
		public boolean  mStopSearch;
	}
