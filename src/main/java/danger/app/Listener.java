package danger.app;

/**
 * Receives events. Each listener belongs to the dispatcher of the application that made it, and
 * events sent to it are queued there and handled on that application's thread.
 */
public abstract class Listener {
    Dispatcher mDispatcher;

    public Listener() {
	mDispatcher = Dispatcher.current();
    }

    public Listener(Dispatcher dispatcher) {
	mDispatcher = dispatcher;
    }

    /** Handles an event; true when it was used. */
    public boolean receiveEvent(Event e) {
	return false;
    }

    /**
     * Queues an event for the listener it is addressed to, or for this listener when it has none;
     * without a dispatcher it is handled at once.
     */
    public void sendEvent(Event e) {
	if (e.mListener == null) {
	    e.mListener = this;
	}
	Listener l = e.mListener;
	if (l.mDispatcher != null) {
	    l.mDispatcher.sendEvent(e);
	} else {
	    l.receiveEvent(e);
	}
    }

    /** Called when the listener's application comes back to the front. */
    public void resume() {
    }
}
