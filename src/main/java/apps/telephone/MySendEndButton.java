/*
 * Send, end, redial and end-back modes of one button, selected by index into matching bitmap and
 * title arrays. MultiModeButton sizes the button to fit the largest of the four.
 */
package apps.telephone;

import danger.ui.Bitmap;

class MySendEndButton extends MultiModeButton implements Resources
{
	final static	Bitmap[]	sBitmaps = {PhoneBitmaps.Get(73),
							PhoneBitmaps.Get(71),
							PhoneBitmaps.Get(73),
							PhoneBitmaps.Get(71)
								};
	final static	String[]	sStrings = {Telephone.sMe.getString(87),
							Telephone.sMe.getString(88),
							Telephone.sMe.getString(85),
							Telephone.sMe.getString(88) + " \uf005"
								};
	
	void SetSendMode()
	{
		SetMode(0);
	}
	
	void SetEndMode()
	{
		SetMode(1);
	}
	
	void SetRedialMode()
	{
		SetMode(2);
	}
	
	void SetEndBackMode()
	{
		SetMode(3);
	}

	MySendEndButton()
	{
		super(sBitmaps, sStrings);
	}
}
