package apps.telephone;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.Listener;
import danger.app.Timer;
import danger.audio.Meta;
import danger.system.Hardware;

/**
 * Runs on its own dispatcher thread made in Start. Commands and timer ticks arrive as events, so
 * the state machine runs on that thread.
 */
class CallWaitingTonePlayer extends Listener {

	static final int kCWStateMute0 = 0; /* No Sound */
	static final int kCWStateWaitForLoad = 1; /* No Sound waiting for load */
	static final int kCWStatePlaying0 = 2; /* Call Waiting Sound */
	static final int kCWStatePause0 = 3; /* No Sound */
	static final int kCWStateMute1 = 4;
	static final int kCWStatePlaying1 = 5;
	static final int kCWStatePause1 = 6;

	// max number of times to poll for meta to  be loaded
	static final int kCWLoadCountMax = 15;

	static final int kCWLoadPollMsec = 30;
	// length of a call waiting tone
	static final int kCWToneMsec = 300;
	// length of mute/auto-mute
	static final int kCWMuteMsec = 200;
	static final int kCWShortMsec = 600;
	static final int kCWLongMsec = 3000;
	// pause between sounds //
	static final int kCWPause0Msec = 400;
	// total with the tone is 3100 msec
	static final int kCWPause1Msec = 2800;

	static final int kCmd_StartPlaying = 1;
	static final int kCmd_StopPlaying = 2;

	int mCWLoadCount;
	int mCWState;

	Timer mCWTimer;

	boolean mCWPlaying;
	int mCWDebugTime;
	int mCWLastTime;

	public boolean receiveEvent(Event e) {
		switch (e.type) {
			case kCmd_StartPlaying: {
				if (mCWTimer == null) {
					// The timer is created once and reused. Each state reschedules it with
					// resetDelay.
					mCWTimer = new Timer(0 /* delay */, false /* repeat */, this);
				}
				StartCallWaitingTone();
				return true;
			}

			case kCmd_StopPlaying: {
				StopCallWaitingTone();
				return true;
			}

			// Events of type -33 advance the state machine one step.
			case -33: {
				CallWaitingOnTimer();
				return true;
			}
		}	// end of switch

		return super.receiveEvent(e);

	}					// end of method receiveEvent

	// local function debug
    private final int DebugLastDelta() {
		int curr = Hardware.getSystemTime();
		int result = curr - mCWDebugTime;
		mCWDebugTime = curr;
		return result;
	}


	// local function CallWaitingOnTimer
	private final void CallWaitingOnTimer() {
		// One cycle: mute 200, tone 300, unmuted pause 400, mute 200, tone 300, unmuted pause
		// 2800, so 4200 ms without load polling. The microphone stays muted while a tone plays.
		switch (mCWState) {
			case kCWStateMute0: {
				// Start Playing then state

				Meta.play(1879048267);


				// return to fw then check if loaded
				try {
					// Gives the player a moment to start before isDone is checked.
					Thread.sleep(10 /* msecs */);
				} catch (InterruptedException ex) {}

				// Done right after play counts as not started, so polling every 30 ms begins.
				if (Meta.isDone(1879048267)) {
					// If not loaded or already done will retry to start up
					mCWLoadCount = 0;
					mCWState = kCWStateWaitForLoad;
					CWFireTimerIn(kCWLoadPollMsec);
				} else {
					mCWState = kCWStatePlaying0;
					CWFireTimerIn(kCWToneMsec);
				}
				break;
		 	}
		 	
			// Meta Load Loop
			case kCWStateWaitForLoad: {
				if (Meta.isDone(1879048267)) {
					// At most 15 re-polls (about 450 ms). After that the tone phase runs anyway,
					// and the sound is not replayed.
					if (mCWLoadCount < kCWLoadCountMax) {
						// poll again until loaded or the limit is reached
						mCWLoadCount += 1;
						mCWState = kCWStateWaitForLoad;
						CWFireTimerIn(kCWLoadPollMsec);
						break;
					}
				}

				mCWState = kCWStatePlaying0;
				CWFireTimerIn(kCWToneMsec);
				break;
		 	}
		 	
			// First Tink
			case kCWStatePlaying0: {
				mCWState = kCWStatePause0;
				CWFireTimerIn(kCWPause0Msec); // pause after playing call waiting tone
				Hardware.getPhoneInterface().unmuteMicrophone();
				break;
		 	}
		 	
			// pause before next sound
			case kCWStatePause0: {
				mCWState = kCWStateMute1;
				CWFireTimerIn(kCWMuteMsec); // Mute Delay
				Hardware.getPhoneInterface().muteMicrophone();
				break;
		 	}
		 	
			// Second tone.
			case kCWStateMute1: {
				Meta.play(1879048267);
				mCWState = kCWStatePlaying1;
				CWFireTimerIn(kCWToneMsec);
				break;
		 	}
		 	
			case kCWStatePlaying1: {
				mCWState = kCWStatePause1;
				CWFireTimerIn(kCWPause1Msec);
				Hardware.getPhoneInterface().unmuteMicrophone();
				break;
		 	}
		 	
			// Start the cycle again
			case kCWStatePause1: {
				mCWState = kCWStateMute0;
				CWFireTimerIn(kCWMuteMsec); // Mute Delay
				Hardware.getPhoneInterface().muteMicrophone();
				break;
		 	}
		}	// end of switch
	}					// end of method CallWaitingOnTimer


	// local function CWFireTimerIn
	private final void CWFireTimerIn(int ms) {
		mCWTimer.resetDelay(ms);
	}

	// local function StartCallWaitingTone
	private final void StartCallWaitingTone() {
		mCWState = kCWStateMute0;
		CWFireTimerIn(kCWMuteMsec);
		Hardware.getPhoneInterface().muteMicrophone();
	}

	// local function StopCallWaitingTone
	private final void StopCallWaitingTone() {

		mCWTimer.stop();
		Meta.stop(1879048267);

		// unmute if stopped in a state where the microphone is muted
		if (mCWState == kCWStateMute0 || mCWState == kCWStateWaitForLoad || mCWState == kCWStatePlaying0 || mCWState == kCWStateMute1 || mCWState == kCWStatePlaying1) {
			Hardware.getPhoneInterface().unmuteMicrophone();
		}
	}

	static CallWaitingTonePlayer sMe;

	static void Start() {
		// The player and its thread are made once and reused. Does nothing while already playing.
		if (sMe == null) {
			Dispatcher dispatcher = new Dispatcher();
			sMe = new CallWaitingTonePlayer(dispatcher);
			dispatcher.setDefaultListener(sMe);
			Thread t = new Thread(dispatcher, "CallWaitingTonePlayer");
			t.start();
		}
		if (!sMe.mCWPlaying) {
			sMe.mCWPlaying = true;
			Event e = new Event(sMe, kCmd_StartPlaying);
			e.sendToTarget();
		}
	}

	static void Stop() {

		if (sMe != null && sMe.mCWPlaying) {
			sMe.mCWPlaying = false;
			Event e = new Event(sMe, kCmd_StopPlaying);
			e.sendToTarget();
		}

		// The player is kept after queuing the stop. A later Start reuses the same player and
		// thread.
	}

	private final void initPlaying() {
		mCWPlaying = false;
	}

	CallWaitingTonePlayer(Dispatcher dispatcher) {
		super(dispatcher);
		initPlaying();
	}
}
