/*
 * Pairs a bitmap with a start index and a length; new instances start at -1, 0 and null.
 */
package apps.im;

import danger.ui.Bitmap;

public class SmileyInfo
{
	int	mStartIndex;
	int	mLength;
	Bitmap mBitmap;

	public SmileyInfo()
	{
		mStartIndex			= -1;
		mLength				= 0;
		mBitmap				= null;
	}

}/* class SmileyInfo */
