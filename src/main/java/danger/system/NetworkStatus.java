package danger.system;

import danger.app.Application;
import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.Listener;

import java.util.Vector;

/**
 * The one place network status events go: radio switched (type 100), indicators such as
 * roaming (1100) and calls in progress (1200), and the boot events (400, 500). Each event sent
 * here is passed on to every registered application, the radio's switch as -41 with the new
 * state as data. getState() tells whether there is service.
 */
public class NetworkStatus extends Listener
{
    /** No service: the radio is off. Sockets refuse to connect. */
    static final int kNoService = 1;
    /** In service: the applications take a -41 state of 8 and above as service for data. */
    static final int kInService = 8;

    private static NetworkStatus sInstance;

    private Vector mListeners = new Vector();

    public static synchronized NetworkStatus instance()
    {
        if (sInstance == null)
            sInstance = new NetworkStatus();

        return sInstance;
    }

    public int getState()
    {
        return Hardware.isRadioEnabled() ? kInService : kNoService;
    }

    public void registerListener(Application app)
    {
        synchronized (mListeners) {
            if (!mListeners.contains(app))
                mListeners.addElement(app);
        }
    }

    /**
     * Passes the event on at once, on the sender's thread, since the status belongs to no
     * application: each registered application gets its own copy through its own queue.
     */
    public void sendEvent(Event e)
    {
        if (e.type == 100)
            e = new Event(-41, 0, getState());
        Object[] listeners;
        synchronized (mListeners) {
            listeners = new Object[mListeners.size()];
            mListeners.copyInto(listeners);
        }

        for (int i = 0; i < listeners.length; i++) {
            Event copy = new Event(e);
            copy.setListener(listeners[i]);
            ((Listener) listeners[i]).sendEvent(copy);
        }
    }

    private NetworkStatus()
    {
        // No dispatcher: the status is shared by all applications.
        super((Dispatcher) null);
    }
}
