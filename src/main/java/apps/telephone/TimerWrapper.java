/*
 * Wraps a Timer whose target is the wrapper itself and turns each of the timer's events into a new
 * event of type mType sent to mListener. One listener can therefore tell several timers apart by
 * type. Start and Stop pass straight to the timer.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.Listener;
import danger.app.Timer;

// forwards timer ticks to a listener as an event of the given type
class TimerWrapper extends Listener {
    int mType;
    Timer mTimer;
    Listener mListener;

    void Start()
    {
        mTimer.start();
    }
    void Stop()
    {
        mTimer.stop();
    }
    /**
     * Only the event type the timer sends is translated, and every other event goes to Listener.
     */
    public boolean receiveEvent(Event event)
    {
        switch(event.type) {
            case -33: {
                Event e = new Event(mListener, mType);
                e.sendToTarget();
                return true;
            }
        }
        return super.receiveEvent(event);
    }
    TimerWrapper(Listener listener, int type, int duration, boolean oneshot)
    {
        mListener = listener;
        mType = type;
        mTimer = new Timer(duration, oneshot, this);
    }
}
