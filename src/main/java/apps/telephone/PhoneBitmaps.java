/*
 * Loads bitmap resources by ID through the running Telephone instance.
 */
package apps.telephone;

import danger.ui.Bitmap;

class PhoneBitmaps implements Resources
{
	static Bitmap Get(int inBitmapID)
	{
		return Telephone.sMe.getBitmap(inBitmapID);
	}
}
