/*
 * Keeps at most one missed-call system alert on screen, tracked in the static sAlert and
 * sCountMissedCalls. A first missed call that can be called back gets a full alert with a
 * call-back command. Any later miss, or one that cannot be called back, replaces the current alert
 * with a simple one showing the count. DismissAlert resets both statics.
 */
package apps.telephone;

import danger.app.Event;
import danger.internal.Date;
import danger.system.Strings;
import danger.ui.DialogWindow;
import danger.ui.NotificationManager;
import danger.util.format.StringFormat;

// =================================================================
// Notify the user about a missed call and give them
// an opportunity to call back.
// =================================================================

class MissedCallAlert extends CallDialog implements Resources {
	// =================================================================
	// Static storage
	// =================================================================

	final static int kCmd_CallBack = 0;
	final static int kCmd_OK = 1;

	static DialogWindow sAlert;
	static int sCountMissedCalls;

	// =================================================================
	// Static utilities
	// =================================================================

	static void OnMissedCall(CallInfo info)
	{
		// First callable miss: full alert, count 1. A second miss removes it and shows count 2
		// with resource string 170. An uncallable first miss raises the count from 0 to 1 and uses
		// string 169.
		if (sAlert == null && info.CanCallAgain())
		{
			sAlert = new MissedCallAlert(info);
			sCountMissedCalls = 1;
		}
		else
		{
			sCountMissedCalls++;
			
			if (sAlert != null)
				NotificationManager.removeSystemAlert(sAlert);
	
			String str;
			
			if (sCountMissedCalls == 1)
				str = Telephone.sMe.getString(169);
			else
				str = StringFormat.fromRsrc(170, String.valueOf(sCountMissedCalls));
			sAlert = new SimpleMissedCallAlert(str);
		}
		NotificationManager.missedPhoneCallNotify(sAlert);
	}

	static void DismissAlert()
	{
		if (sAlert != null)
			NotificationManager.removeSystemAlert(sAlert);
		sAlert = null;
		sCountMissedCalls = 0;
	}

	// =================================================================
	// Life cycle of a missed-call alert
	// =================================================================

	public boolean receiveEvent(Event event)
	{
		switch (event.type)
		{
		case kCmd_CallBack:
			// Dismissing first resets the static count before the callback dials.
			DismissAlert();
			mInfo.CallAgain();
			Telephone.sMe.ShowPhoneMainScreen();
			return true;

		case kCmd_OK:
			DismissAlert();
			return true;
		}

		return super.receiveEvent(event);
	}

	// =================================================================
	// Misc
	// =================================================================

	CallInfo mInfo;

	// =================================================================
	// Preliminaries
	// =================================================================

	MissedCallAlert(CallInfo info)
	{
		super(Telephone.sMe.getString(162));
		
		mInfo = info;
		
		Init(Telephone.sMe.getString(168),
				Strings.get(-9026),
				false, false);
		
		Date now = new Date();
		
		// The third line records when this alert was built; UpdateFromCallInfo runs after it.
		mDisplayLine3 = now.getShortDateString() + ' ' + now.getTimeString();
		UpdateFromCallInfo(info);
	}
}
