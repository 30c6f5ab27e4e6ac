/*
 * Settings window showing the device's primary phone number and the total call time. The
 * constructor registers an odometer-update event that arrives here as kEvent_OdometerUpdate and
 * refreshes the time, and hide clears that registration. Events 32774 to 32776 open a
 * number-editing dialog, reset the odometer, and store the number typed into that dialog.
 */
package apps.telephone;

import danger.app.Event;
import danger.internal.PhoneNumberFormatter;
import danger.internal.PhoneUtils;
import danger.system.Hardware;
import danger.ui.DialogWindow;
import danger.ui.StaticText;
import danger.ui.TextField;

public class SettingsGeneralWindow extends PhoneSecondaryWindow implements TelephoneEvents, Resources
 {
    static final int kEvent_OdometerUpdate		= 1;

    	// CONSTRUCTOR:

   public SettingsGeneralWindow( )
   {
		Telephone.sMe.SetOdometerUpdateEvent(new Event(this, kEvent_OdometerUpdate));
   }

	private final void updateDisplay( )
    {
		String					phoneNum = Hardware.getPhoneInterface( ).getPrimaryPhoneNumber( );
		StaticText				text = (StaticText)getDescendantWithID(2);
	
		// With no primary number, string 271 is shown after the same prefix.
		if (phoneNum == null) {
			 text.setText(Telephone.sMe.getString(192) + Telephone.sMe.getString(271));
		 } else {
			 text.setText(Telephone.sMe.getString(192) + PhoneNumberFormatter.formatPhoneNumber(phoneNum));
		 }
		// Call time is refreshed together with the number, so both are current on show.
		updateCallTime( );
	}

    private final void updateCallTime( )
     {
	((StaticText)getDescendantWithID(5)).setText(Telephone.sMe.getString(196) + PhoneUtils.formatDurationString(Telephone.sMe.GetPhoneOdometer( )));
     }

    public void show( )
     {
	// Text is filled in before the window becomes visible.
	updateDisplay( );
	super.show( );
     }

    public void hide( )
     {
		Telephone.sMe.SetOdometerUpdateEvent(null);
		super.hide( );
     }

    public void onDecoded( )
     {
     }

    public boolean receiveEvent(Event e)
     {
	switch (e.type)
	 {
	    case kEvent_OdometerUpdate:					updateCallTime();
								return true;
	  
	    case 32774:
								String		phoneNum = Hardware.getPhoneInterface( ).getPrimaryPhoneNumber( );
								DialogWindow	d = Telephone.sMe.getResources( ).getDialog(272, this);

							 	// The dialog's field is prefilled only when a number exists;
							 	// otherwise it opens as the resource defines it.
							 	if (phoneNum != null)
								 ((TextField)(d.getChildWithID(2))).setText(PhoneNumberFormatter.formatPhoneNumber(phoneNum));

								d.show( );
 
								return true;

	    case 32775:
								Telephone.sMe.ResetPhoneOdometer( );
								updateCallTime( );
								return true;

	    case 32776:
								// e.argument must be the dialog whose descendant with ID 2 is the
								// number field.
								String enteredNum = ((TextField)((DialogWindow)e.argument).getDescendantWithID(2)).getString( );

								Hardware.getPhoneInterface( ).setPrimaryPhoneNumber( enteredNum, null);
							
								// Refreshes so the label shows the newly stored number, formatted.
								updateDisplay( );
								return true;

	    default:
								return super.receiveEvent(e);
	 }
     }

    public boolean eventWidgetUp(int widgetID, Event e)
     {
	switch(widgetID)
	 {
	    // Widget -3 closes the window through hide, which also drops the odometer event.
	    case -3:
								hide( );
								return true;

	   default:
		       						return super.eventWidgetUp(widgetID, e);
	 }
     }


 }	// SettingsGeneralWindow
