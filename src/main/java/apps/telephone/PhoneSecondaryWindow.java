/*
 * Screen window base that tells Telephone.sMe each time it is shown or hidden.
 */
package apps.telephone;

import danger.ui.ScreenWindow;

abstract public class PhoneSecondaryWindow extends ScreenWindow
{
	public void show()
	{
		super.show();
		Telephone.sMe.OnSecondaryWindowShow();
	}

	public void hide()
	{
		super.hide();
		Telephone.sMe.OnSecondaryWindowHide();
	}

}
