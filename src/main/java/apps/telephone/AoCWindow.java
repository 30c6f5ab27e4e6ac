/*
 * Shows the phone's accumulated call meter and its maximum, and lets the user clear the meter with
 * PIN2 or set a new maximum. Each modem request is asynchronous: updateDisplay asks ModemDriver
 * for both values, and the replies come back through receiveEvent as Events that carry an
 * AsyncResult, which then fill the text fields. The display is refreshed when the window is shown,
 * when the call log changes and after a clear attempt. The call-log subscription is taken in show
 * and dropped in hide, with mRegisteredForCallLogChanged keeping it to a single registration.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.system.Bitmaps;
import danger.system.Strings;
import danger.ui.DialogWindow;
import danger.ui.StaticText;
import danger.ui.TextField;
import danger.ui.TextInputAlertWindow;
import danger.util.AsyncResult;
import danger.util.StringUtils;

/**
 * Displays Advice-of-charge information.
 */
public class AoCWindow extends PhoneSecondaryWindow implements		
		TelephoneEvents, Resources
{	
	static final int kEventCallLogChanged = 1;
	static final int kEvent_ACMRetrieved = 2;
	static final int kEvent_AMMRetrieved = 3;
	static final int kEventClearACM_PIN2_Entered = 4;
	static final int kEventClearACM_PIN2_Canceled = 5;
	static final int kEventACMCleared = 6;
	static final int kEventAMMSet = 8;
	
	/**
	 * True while this window is registered with PhoneController for call-log changes; it stops
	 * repeated show calls from registering twice.
	 */
	boolean mRegisteredForCallLogChanged;
	
	private final void updateDisplay()
	{
		// Both requests are issued at once, and their replies may arrive in either order because
		// each carries its own event type.
		ModemDriver.Get().GetACM(new Event(this, kEvent_ACMRetrieved));
		ModemDriver.Get().GetAMM(new Event(this, kEvent_AMMRetrieved));
	}
	
	private final void updateACM(int acm)
	{
		((StaticText)getDescendantWithID(3)).setText(String.valueOf(acm));
	}
	
	private final void updateAMM(int amm)
	{
		((StaticText)getDescendantWithID(4)).setText(String.valueOf(amm));
	}
	
	public void show()
	{
		// The modem queries start before the window appears, so the fields fill in as the replies
		// arrive.
		updateDisplay();
		
		super.show();
		
		if (!mRegisteredForCallLogChanged)
		{
			PhoneController.GetPhoneController().RegisterForCallLogChangedEvent(this, kEventCallLogChanged);
			mRegisteredForCallLogChanged = true;
		}
	}
	
	public void hide()
	{
		// Unregisters without checking the flag, so hiding a window that was never shown still
		// reaches PhoneController.
		PhoneController.GetPhoneController().UnregisterForCallLogChangedEvent(this);		
		mRegisteredForCallLogChanged = false;
		
		super.hide();
	}
	
	public boolean eventWidgetUp(int widgetID, Event stackEvt)
	{
		switch (widgetID)
		{
		case -3:
			hide();
			return true;
			
		default:
			return super.eventWidgetUp(widgetID, stackEvt);
		}
	}
	
    public boolean receiveEvent(Event e)
    {
		switch (e.type)
		{
		// Opens a PIN entry window. Confirming it sends kEventClearACM_PIN2_Entered back here, and
		// cancelling sends the supplied kEventClearACM_PIN2_Canceled event.
		case 32772:
			// Ask for PIN2 before clearing the accumulated call meter
			TextInputAlertWindow.displayPINPUKWindow(Telephone.sMe.getString(264), Telephone.sMe.getString(265), 
			Bitmaps.get(-1431), false, null, 8, this, Strings.get(-9170), 
			kEventClearACM_PIN2_Entered, 0, null, 2, 
			new Event(this, kEventClearACM_PIN2_Canceled));
			return true;
			
		case kEventCallLogChanged:
			updateDisplay();
			return true;
			
		case kEvent_ACMRetrieved:
			AsyncResult asyncResult = (AsyncResult)e.argument;
			// If the reply has an error or a null result, the field keeps whatever text it showed
			// before.
			if (asyncResult.mError == null)
			{
				if (asyncResult.mResult != null)
				{
					updateACM(((Integer)asyncResult.mResult).intValue());
				}
			}
			return true;
			
		case kEvent_AMMRetrieved:
			asyncResult = (AsyncResult)e.argument;
			if (asyncResult.mError == null)
			{
				if (asyncResult.mResult != null)
				{
					updateAMM(((Integer)asyncResult.mResult).intValue());
				}
			}
			return true;
			
		case 32771:
			DialogWindow dialog = (DialogWindow)e.argument;
			// Reads the new maximum from field 4 and a number from field 5 of the dialog that sent
			// the event, then passes the maximum to the modem after converting it with
			// StringUtils.toInt.
			String amm = ((TextField)dialog.getDescendantWithID(4)).getString();
			String number = ((TextField)dialog.getDescendantWithID(5)).getString();
			ModemDriver.Get().SetAMM(StringUtils.toInt(amm), number, new Event(this, kEventAMMSet));
			return true;

		case kEventAMMSet:
			AsyncResult result = (AsyncResult)e.argument;
			// Only failures are reported. On success the displayed maximum is not re-read here, so
			// it updates on the next refresh.
			if (result.mError != null)
			{
				Telephone.sMe.showAlert(267);
			}
			return true;
			
		case kEventClearACM_PIN2_Canceled:
			return true;
			
		case kEventClearACM_PIN2_Entered:
			IPCMessage message = (IPCMessage)e.argument;
			// The PIN comes from the alert's "textfield1" entry and goes to the modem unchanged.
			String pin = message.findString("textfield1");
			
			ModemDriver.Get().ClearACM(pin, new Event(this, kEventACMCleared));
			
			return true;
			
		case kEventACMCleared:
			AsyncResult ar = (AsyncResult)e.argument;
			if (ar.mError != null)
			{
				Telephone.sMe.showAlert(266);
			}
			// Refreshes after both success and failure, so the displayed meter always matches what
			// the modem now reports.
			updateDisplay();
			return true;

		case 32773:
			DialogWindow setAMMWindow = Telephone.sMe.getResources().getDialog(268);  
			// Setting the listener sends the dialog's events to this receiveEvent.
			setAMMWindow.setListener(this);
			setAMMWindow.show();
			return true;
			
	    default:		    	
	    	return super.receiveEvent(e);			    	
		}
    }
	
	public void onDecoded()
	{
		
	}
}
