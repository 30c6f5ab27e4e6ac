package apps.telephone;

import danger.app.Event;
import danger.audio.RingToneObject;
import danger.audio.VolumeManager;
import danger.system.SysApp;
import danger.system.SystemTimer;
import danger.ui.NotificationManager;
import danger.util.DEBUG;

class IncomingCallAlert extends CallDialog
	implements Resources
{

	static IncomingCallAlert sAlert;
	static boolean sWasInKeyGuard;
	static boolean sAlertPosted = false;
	static boolean sDidPriorityMute = false;
	// a way to keep track of what ringtone we started so
	// we can dismiss the correct ringtone
	static RingToneObject sPlayingRingtone;

	final static int kWidthButton = 150;
	final static int kPad = 2;
	final static int kMuteRingerTimeout = 3000;
	
	protected final static int kTopMargin	= 4;
	protected final static int kLeftMargin	= 10;
	protected final static int kRightMargin	= 8;
	protected final static int kBottomMargin	= 3;

	static final int kCmd_Answer = 0;
	static final int kCmd_SendToVoicemail = 1;
	static final int kCmd_CallInfoChanged = 2;

	CallInfo mInfo;
	SystemTimer mMuteRingerTimer;
	
	private final void CallInfoChanged()
	{
		UpdateFromCallInfo(mInfo);
	}

	// Once the mute timer has expired while this alert is the current one,
	// mute priority sounds so other notifications don't sound off while
	// this one is up.

	private final void CheckMuteRinger()
	{
		// Skipped when already muted, so sDidPriorityMute only marks a mute done here.
		if ((sAlert==this) &&
			mMuteRingerTimer.hasExpired() && !VolumeManager.isMuted(1) )
		{
			DEBUG.p("IncomingCallAlert: Muting priority/foreground");
			VolumeManager.mute(1);
			sDidPriorityMute = true;
		}
	}	
	
	public String getSleepScreenMessage()
	{
		return "";
	}
	
	public boolean receiveEvent(Event event)
	{
	   switch(event.type)
	   {
			case -10:	// user activity
			case -9:		// key activity
			case -13:	// power button activity
				CheckMuteRinger();
				
				// Eat the activity button event while the mute timer is still running.
				if ((event.type ==  -10) && (event.what == -3) &&  !mMuteRingerTimer.hasExpired() )
					return true;
				else
					break;				
			
			case kCmd_CallInfoChanged:
			{
				// Starts the notification only for the current, not yet posted alert once its
				// ringtone becomes valid; otherwise refreshes the text, or on call state 5 stops
				// ringing and restores keyguard.
				if(sAlert != this || sAlertPosted || !mInfo.mRingToneValid)
				{
					if(mInfo.mCallState != 5)
					{
						CallInfoChanged();
					}
					else
					{
						StopNotification();
						if(sWasInKeyGuard)
							SysApp.enterKeyGuardMode();
						MissedCallAlert.OnMissedCall(mInfo);
					}
				}
				else
					StartNotification();
			}
			break; // so that the super can handle this event
			
			case kCmd_Answer:
				StopNotification();
				PhoneController.GetPhoneController().Answer(mInfo);
				SysApp.keyGuardModeHandleIncomingPhoneCall();
				Telephone.sMe.ShowPhoneMainScreen();
	         break;
   
	      case kCmd_SendToVoicemail:
	         StopNotification();
	         mInfo.RefuseCall();
				if(sWasInKeyGuard){
					SysApp.enterKeyGuardMode();		
				}
	         break;
   	}

		return super.receiveEvent(event);
	}

	static void OnIncomingCall(CallInfo info)
	{
		// Must run before sAlert is replaced, since it stops and unregisters whatever alert sAlert
		// still holds.
		StopNotification();

		EndedCallAlert.DismissAlert();
		
		// Save keyguard status so we can re-enter it after a
		// refused or missed call.
		sWasInKeyGuard = SysApp.inKeyGuardMode();

		sAlert = new IncomingCallAlert(info);
		sAlertPosted = false;
		// Without a valid ringtone or call waiting, posting waits for a later
		// kCmd_CallInfoChanged.
		if(info.mRingToneValid || info.mIsCallWaiting)
			StartNotification();
	}

	// stop only if we're up.
	static void StopNotification()
	{
		if(sAlert != null)
		{
			sAlert.mInfo.UnregisterForChangedEvent(sAlert);
			
			// dismiss the dialog if it's up
			NotificationManager.removeSystemAlert(sAlert);
			StopRinger();
			CallWaitingTonePlayer.Stop();
			sAlertPosted = false;
			sAlert = null;
		}
	}
	
	// stop ringer and call waiting tone if they are playing
	static void StopRinger()
	{
		// Stops the exact tone StartNotification started, even if mInfo.mRingTone has changed
		// since.
		if(sPlayingRingtone != null)
		{
			NotificationManager.stopNotify(sPlayingRingtone);
			sPlayingRingtone = null;
		}
		
		// Unmute only what CheckMuteRinger muted, so a mute set elsewhere stays.
		if( sDidPriorityMute )
		{
			DEBUG.p("IncomingCallAlert: Unmuting priority/foreground");		
			sDidPriorityMute = false;
			VolumeManager.unmute(1);
		}
		
		CallWaitingTonePlayer.Stop();
	}
	
	// Cause the alert to appear and the ringtone to start playing
	// if they're not already up.
	static void StartNotification()
	{
		// Guards against posting twice; callers must have set sAlert first. The mute timer
		// restarts with each post.
		if ( !sAlertPosted )
		{
			sAlertPosted = true;
			sAlert.mMuteRingerTimer = new SystemTimer(kMuteRingerTimeout);			
			if ( !sAlert.mInfo.mIsCallWaiting )
			{
				sPlayingRingtone = sAlert.mInfo.mRingTone;
				NotificationManager.notify(sPlayingRingtone, true);
			}
			else
			{
				CallWaitingTonePlayer.Start();	
			}
			
			NotificationManager.incomingPhoneCallNotify(sAlert);
		}
	}

	IncomingCallAlert(CallInfo info)
	{
		super(Telephone.sMe.getString(161));   // message is set from the call info below
		mInfo = info;
		Init(mInfo.mIsCallWaiting ? Telephone.sMe.getString(166) : Telephone.sMe.getString(165), 
			Telephone.sMe.getString(167), true, true);
		// Undone in StopNotification, which unregisters before dropping sAlert.
		mInfo.RegisterForChangedEvent(this, kCmd_CallInfoChanged);
		CallInfoChanged();
	}
}
