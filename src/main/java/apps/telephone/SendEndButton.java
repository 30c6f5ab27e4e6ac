/*
 * Three-mode Send/End/Redial button: each setter picks index 0, 1 or 2 into the matching bitmap
 * and string arrays passed to MultiModeButton. Send and Redial share bitmap 73. The arrays are
 * built when the class loads, so Telephone.sMe must exist by then.
 */
package apps.telephone;

import danger.ui.Bitmap;

class SendEndButton extends MultiModeButton implements Resources
 {
    static final Bitmap[] sBitmaps = 	{
						PhoneBitmaps.Get( 73), 
						PhoneBitmaps.Get( 71),
						PhoneBitmaps.Get( 73)
					}
					;

    static final String[] sStrings = 	{
							Telephone.sMe.getString(87),
							Telephone.sMe.getString(88),
							Telephone.sMe.getString(85)
						}
					;

    void SetSendMode( )
     {
	SetMode(0);
     }

    void SetEndMode( )
     {
	SetMode(1);
     }

    void SetRedialMode( )
     {
	SetMode(2);
     }

    SendEndButton( )
     {
	super(sBitmaps, sStrings);
     }

 }	// SendEndButton
