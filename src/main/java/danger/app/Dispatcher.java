package danger.app;

import danger.ui.EventManager;

import java.util.Hashtable;
import java.util.Vector;

/**
 * An event queue and the loop that empties it on its own thread. Events without a listener go to
 * the focused window when they come from the keys, else to the default listener.
 */
public class Dispatcher implements Runnable {
    private static Hashtable sByGroup = new Hashtable();
    static Dispatcher sSystem;

    private Vector mQueue = new Vector();
    private Listener mDefaultListener;
    private boolean mAborted;
    /** The thread that empties the queue, and where the events it sends while it handles a key go. */
    private Thread mThread;
    private int mAhead = -1;

    /** The dispatcher of the calling thread's application, or the system's. */
    static Dispatcher current() {
	Dispatcher d = (Dispatcher) sByGroup.get(Thread.currentThread().getThreadGroup());
	return d != null ? d : sSystem;
    }

    /** Makes this the dispatcher of the calling thread's group. */
    void bindToCurrentGroup() {
	sByGroup.put(Thread.currentThread().getThreadGroup(), this);
    }

    public void setDefaultListener(Listener listener) {
	mDefaultListener = listener;
    }

    /**
     * Queues an event. One the application sends while it handles a key goes before the keys
     * waiting behind that key, so that they reach what it shows (a key typed on a page opens a bar
     * that takes the next keys).
     */
    public void sendEvent(Event e) {
	synchronized (mQueue) {
	    if (mAhead >= 0 && Thread.currentThread() == mThread) {
		mQueue.insertElementAt(e, mAhead++);
	    } else {
		mQueue.addElement(e);
	    }
	    mQueue.notify();
	}
    }

    public void abort() {
	synchronized (mQueue) {
	    mAborted = true;
	    mQueue.notify();
	}
    }

    public void run() {
	mThread = Thread.currentThread();
	for (;;) {
	    Event e;
	    synchronized (mQueue) {
		while (mQueue.isEmpty() && !mAborted) {
		    try {
			mQueue.wait();
		    } catch (InterruptedException ex) {
			return;
		    }
		}
		if (mAborted) {
		    return;
		}
		e = (Event) mQueue.elementAt(0);
		mQueue.removeElementAt(0);
		mAhead = e.mListener == null && EventManager.isInputEvent(e) ? 0 : -1;
	    }
	    dispatch(e);
	    synchronized (mQueue) {
		mAhead = -1;
	    }
	}
    }

    void dispatch(Event e) {
	try {
	    if (e.mListener != null) {
		e.mListener.receiveEvent(e);
	    } else if (EventManager.isInputEvent(e)) {
		EventManager.dispatchInput(e);
	    } else if (mDefaultListener != null) {
		mDefaultListener.receiveEvent(e);
	    }
	} catch (Throwable t) {
	    System.err.println("Dispatcher: event " + e.type + " failed: " + t);
	    t.printStackTrace();
	}
    }
}
