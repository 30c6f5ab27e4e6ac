package danger.app;

import danger.system.Hardware;

import java.util.Vector;

/**
 * Wakes a listener at a time of the device clock (Hardware.getDate()): once activated, the alarm
 * sends its listener an event of type -34 carrying its data and argument when its delay in
 * seconds has passed. One thread watches every active alarm; it looks at the clock at least once
 * a second, so setting the clock forward fires the alarms it passes.
 */
public class Alarm {
    static final int kEventAlarm = -34;

    private static Vector sActive = new Vector();
    private static Thread sThread;

    private int mDelay;
    private int mWhen;
    private Listener mListener;
    private int mData;
    private Object mArgument;

    public Alarm(int delay, Listener listener, Object argument) {
	this(delay, listener, 0, argument);
    }

    public Alarm(int delay, Listener listener, int data, Object argument) {
	mDelay = delay;
	mListener = listener;
	mData = data;
	mArgument = argument;
    }

    /** Sets the alarm to go off its delay from now. */
    public void activate() {
	synchronized (sActive) {
	    mWhen = Hardware.getDate() + mDelay;
	    if (!sActive.contains(this)) {
		sActive.addElement(this);
	    }
	    if (sThread == null) {
		sThread = new Thread("AlarmThread") {
		    public void run() {
			watch();
		    }
		};
		sThread.setDaemon(true);
		sThread.start();
	    }
	    sActive.notifyAll();
	}
    }

    /** Sets the alarm to go off delay seconds from now, whether or not it had gone off. */
    public void resetWake(int delay) {
	mDelay = delay;
	activate();
    }

    public void deactivate() {
	synchronized (sActive) {
	    sActive.removeElement(this);
	}
    }

    private static void watch() {
	for (;;) {
	    Vector due = new Vector();
	    synchronized (sActive) {
		int now = Hardware.getDate();
		int next = Integer.MAX_VALUE;
		for (int i = sActive.size() - 1; i >= 0; i--) {
		    Alarm a = (Alarm) sActive.elementAt(i);
		    if (a.mWhen <= now) {
			sActive.removeElementAt(i);
			due.insertElementAt(a, 0);
		    } else {
			next = Math.min(next, a.mWhen);
		    }
		}
		if (due.isEmpty()) {
		    long wait = next == Integer.MAX_VALUE ? 0 : Math.min(1000L, (next - now) * 1000L);
		    try {
			sActive.wait(wait);
		    } catch (InterruptedException e) {
			return;
		    }
		}
	    }
	    for (int i = 0; i < due.size(); i++) {
		Alarm a = (Alarm) due.elementAt(i);
		a.mListener.sendEvent(new Event(a.mListener, kEventAlarm, 0, a.mData, a.mArgument));
	    }
	}
    }
}
