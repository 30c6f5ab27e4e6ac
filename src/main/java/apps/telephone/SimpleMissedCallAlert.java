/*
 * Shows a missed-call alert of fixed size with an icon, the caller message and the time the alert
 * was built, and centers it on screen. Its dismiss button event, kEvent_Button, calls
 * MissedCallAlert.DismissAlert. getSleepScreenMessage returns the message with the same timestamp.
 */
package apps.telephone;

import danger.SystemStrings;
import danger.app.Event;
import danger.internal.Date;
import danger.system.Strings;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.Rect;
import danger.ui.StaticText;

class SimpleMissedCallAlert extends DialogWindow implements Resources, SystemStrings
 {
    static final int kTextIndentLeft	= 30;
    static final int kPad		= 2;
    static final int kButtonOffset	= 11;
    static final int kEvent_Button	= 1;

    String	mMessage;

    public boolean receiveEvent(Event e) 
     {
	switch (e.type) 
	 {
	  case kEvent_Button:
							MissedCallAlert.DismissAlert( );
		    					return true;
	  default:
									return super.receiveEvent(e);
	 }
     }

    public String getSleepScreenMessage( ) {return mMessage;}

    SimpleMissedCallAlert(String message)
     {
	super(Telephone.sMe.getString(163), 3);

	// The content rect is read once and used as the origin for the icon placement below.
	Rect aR = getContentRect( );
	setAutoSize(false);
	setSize(238, 114);

	// Construct Alert Icon
	
	ImageView		iV = new ImageView( );
	iV.setSize(64, 64);
	iV.setTop(aR.top + kPad);
	iV.setLeft(aR.left + kPad * 4);
	iV.setImage(PhoneBitmaps.Get( 12));
	addChild(iV);
	iV.show( );
	
	// Construct Message Label

	StaticText		caller, date;
	// The text column starts 2 pixels right of the 64-pixel icon and is top-aligned with it.
	int			startXCoord = iV.getRight( ) + kPad;

	caller = new StaticText(message, Font.findFont("BortBold12"));
	caller.setLeft(startXCoord);
	caller.setTop(iV.getTop( ));

	addChild(caller);
	caller.show( );

	//
	//	Construct Date Label
	//

	Date		now = new Date( );
	date = new StaticText(now.getShortDateString( ) + ' ' + now.getTimeString( ), Font.findSystemFont( ));
	date.setStyleColor(6, mStyle.getFrameColor(true));
	date.setLeft(startXCoord);

	Layout.positionBelow(date, caller, kPad);
	addChild(date);
	date.show( );

	// Dismiss Button

	setDefaultFrameButton(addBottomFrameButton(Strings.get(-9071), 1, 0, null, 2));

	// Message shown on the sleep screen

	mMessage = message + '\r' + now.getShortDateString( ) + ' ' + now.getTimeString( );

	// Centering comes after the fixed size is set so it uses the final size.
	centerOnScreen( );
     }

 }	// SimpleMissedCallAlert
