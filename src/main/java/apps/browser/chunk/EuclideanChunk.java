package apps.browser.chunk;

import apps.browser.CacheEntry;
import apps.browser.SetFocusInfo;

import danger.ui.Pen;
import danger.ui.Rect;

import java.io.IOException;

public abstract class EuclideanChunk extends Chunk
{
	/* EuclideanChunk Constants and Constructor Related Methods */

	/**
	 * <b>EuclideanChunk</b> constructor, passes off to the Chunk Class Constructor
	 */
	public EuclideanChunk(CacheEntry p) throws IOException
	{
		super(p);
	}

	/* EuclideanChunk Property Methods */
	/**
	 * <b>getLeft</b> retrieves the left hand boundary of the EuclideanChunk.
	 */
	public int getLeft()
	{
		return left;
	}
	/**
	 * <b>getRight</b> retrieves the right hand boundary of the EuclideanChunk.
	 */
	public int getRight()
	{
		return right;
	}
	/**
	 * <b>getTop</b> retrieves the upper boundary of the EuclideanChunk.
	 */
	public int getTop()
	{
		return top;
	}
	/**
	 * <b>getBottom</b> retrieves the lower boundary of the EuclideanChunk.
	 */
	public int getBottom()
	{
		return bottom;
	}

	/* EuclideanChunk Protected Methods */

		//Chunk overrides
		protected boolean isVisible(int xOffset, int yOffset, Rect updateRect)
		{
			if (updateRect.intersects(left+xOffset, top+yOffset, right+xOffset, bottom+yOffset) == false) return false;
			return true;
		}

		protected boolean isVisible(int xOffset, int yOffset, boolean forward, int yBound)
		{
			if (forward) {
				if ((top + yOffset) > yBound) return false;
			}
			else {
				if ((bottom + yOffset) < yBound) return false;
			}
			return true;
		}

		public Chunk findNextFocus(SetFocusInfo sfi, int xOffset, int yOffset)
		{
			if (!sfi.mForward || isVisible(xOffset, yOffset, sfi.mForward, sfi.yBound)) {
				return null;
			}
			sfi.mStopSearch = true;
			return null;
		}
		public void drawSelection(Pen penObj, int xOffset, int yOffset)
		{
			ImageChunk.drawSelection(penObj, xOffset+getLeft(), yOffset+getTop(), xOffset+getRight(), yOffset+getBottom(), browserView.getStyle().getColor(30), 0xffffff);
		}

		void normalize(int parentWidth, int pageWidth, int parentHeight, int pageHeight)
		{
			left = left * parentWidth / pageWidth;
			right = (right + 1) * parentWidth / pageWidth;
			top = top * parentHeight / pageHeight;
			bottom = (bottom + 1) * parentHeight / pageHeight;

			try {
				Chunk parent = mParent.getParentChunk();
				int parwidth = parent.getRight() - parent.getLeft();
				int parheight = parent.getBottom() - parent.getTop();

				if (left > parwidth)
					left = parwidth;
				if (right - left > parwidth)
					right = left + parwidth;
				if (top > parheight)
					top = parheight;
				if (bottom - top > parheight)
					bottom = top + parheight;
			} catch (Exception e) {
			}
		}

	/* EuclideanChunk Fields */
	protected int left, top, right, bottom;
}
