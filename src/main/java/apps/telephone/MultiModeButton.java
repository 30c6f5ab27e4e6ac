/*
 * Button that swaps between several bitmap and title pairs by index while keeping one size fixed.
 * The constructor sets each pair in turn, calls calcSize and keeps the largest width and height as
 * the target size. The setSize override then forces that target whenever it is non-zero, so
 * SetMode can change the content without resizing the button.
 */
package apps.telephone;

import danger.ui.Bitmap;
import danger.ui.Button;

// A button that switches between several bitmap/title pairs, sized to fit the largest of them.
class MultiModeButton extends Button implements Resources
{
	/**
	 * Parallel arrays indexed by mode. Both must hold at least one element and at least as many
	 * entries as mBitmaps, because the constructor reads index 0 and the loop reads mTitles up to
	 * mBitmaps.length.
	 */
	Bitmap	[]mBitmaps;
	String	[]mTitles;
	
	void SetMode(int inMode)
	{
		setBitmap(mBitmaps[inMode]);
		setTitle(mTitles[inMode]);
		invalidate();
	}

	int mTargetWidth;
	int	mTargetHeight;

	public void ForceSetSize(int inWidth, int inHeight)
	{
		mTargetWidth = inWidth;
		mTargetHeight = inHeight;
		setSize(mTargetWidth, mTargetHeight);
	}

	public void setSize(int inWidth, int inHeight)
	{
		// A zero target passes the requested value through, so a target of 0 by 20 with a request
		// of 50 by 10 gives 50 by 20.
		super.setSize((mTargetWidth == 0) ? inWidth : mTargetWidth, (mTargetHeight == 0) ? inHeight : mTargetHeight);
	}

	private final void resetTargetSize()
	{
		mTargetWidth = mTargetHeight = 0;
	}

	MultiModeButton(Bitmap []inBitmaps, String []inTitles)
	{
		super(inBitmaps[0], inTitles[0]);
		// Zeroing the targets first makes the setSize override pass requested sizes through until
		// the maximum is known.
		resetTargetSize();
		mBitmaps = inBitmaps;
		mTitles = inTitles;
		
		int theWidth = getWidth();
		int	theHeight = getHeight();
		
		for (int i = 0; i < mBitmaps.length; i++)
		{
			setBitmap(mBitmaps[i]);
			setTitle(mTitles[i]);
			
			calcSize();
			
			theWidth = Math.max(theWidth, getWidth());
			theHeight = Math.max(theHeight, getHeight());
		}
		
		mTargetWidth = theWidth;
		mTargetHeight = theHeight;

		super.setSize(mTargetWidth, mTargetHeight);
		
		invalidate();

	}
}
