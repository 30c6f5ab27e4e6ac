package danger.app;

/**
 * A timer that sends its listener an event of type -33 (data and argument as given) after a delay
 * in milliseconds, once or repeatedly until stopped. The event is queued on the listener's
 * dispatcher, so it is handled on the listener's application thread.
 */
public class Timer {
    static final int kTimerEvent = -33;

    private static java.util.Timer sScheduler;

    private int mDelay;
    private boolean mRepeat;
    private Listener mListener;
    private int mData;
    private Object mArgument;
    private java.util.TimerTask mTask;

    public Timer(int delay, boolean repeat, Listener listener, Object argument) {
	this(delay, repeat, listener, 0, argument);
    }

    public Timer(int delay, boolean repeat, Listener listener) {
	this(delay, repeat, listener, 0, null);
    }

    /** A one-shot timer for the current application. */
    public Timer(int delay) {
	this(delay, false, null, 0, null);
    }

    /** A timer whose event carries data and argument; a null listener is the current application. */
    public Timer(int delay, boolean repeat, Listener listener, int data, Object argument) {
	mDelay = delay;
	mRepeat = repeat;
	mListener = listener != null ? listener : Application.getCurrentApp();
	mData = data;
	mArgument = argument;
    }

    private static synchronized java.util.Timer scheduler() {
	if (sScheduler == null) {
	    sScheduler = new java.util.Timer("Timers", true);
	}
	return sScheduler;
    }

    /** Starts (or restarts) the timer: the first event comes after the delay. */
    public synchronized void start() {
	stop();
	final Listener l = mListener;
	mTask = new java.util.TimerTask() {
	    public void run() {
		synchronized (Timer.this) {
		    if (mTask != this) {
			return;
		    }
		    if (!mRepeat) {
			mTask = null;
		    }
		}
		if (l != null) {
		    l.sendEvent(new Event(l, kTimerEvent, 0, mData, mArgument));
		}
	    }
	};
	int delay = Math.max(mDelay, 0);
	if (mRepeat) {
	    scheduler().schedule(mTask, delay, Math.max(delay, 1));
	} else {
	    scheduler().schedule(mTask, delay);
	}
    }

    /** Stops the timer; an event already queued is still delivered. */
    public synchronized void stop() {
	if (mTask != null) {
	    mTask.cancel();
	    mTask = null;
	}
    }

    /** Sets a new delay and starts the timer again with it. */
    public void resetDelay(int delay) {
	mDelay = delay;
	start();
    }
}
