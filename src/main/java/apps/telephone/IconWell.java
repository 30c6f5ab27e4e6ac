/*
 * Draws one bitmap centred in a view that never takes focus and does not erase its background
 * before painting.
 */
package apps.telephone;

import danger.ui.Bitmap;
import danger.ui.Pen;
import danger.ui.View;

class IconWell extends View
{
	Bitmap mBitmap;

	void SetBitmap(Bitmap bitmap)
	{
		mBitmap = bitmap;
		invalidate();
	}

	/**
	 * Call only after SetBitmap, since it reads the bitmap's size to fit the view to it exactly.
	 */
	void CalcSize()
	{
		setWidth(mBitmap.getWidth());
		setHeight(mBitmap.getHeight());
	}
	
	public void clear(Pen pen)
	{
	   // don't erase
	}

	public void paint(Pen pen)
	{
		super.paint(pen);
		if(mBitmap != null)
			pen.drawBitmap(
				(getWidth() - mBitmap.getWidth()) / 2,
				(getHeight() - mBitmap.getHeight()) / 2,
				mBitmap
			);
	}

	IconWell()
	{
		setAcceptFocus(false);
	}
}
