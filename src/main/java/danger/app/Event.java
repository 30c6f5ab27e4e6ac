package danger.app;

/**
 * An event: a type, the widget or key in `what`, a data word, modifier bits and an argument,
 * addressed to a listener.
 */
public class Event {
    public int type;
    public int what;
    public int data;
    public int modifiers;
    public int time;
    public Object argument;
    Listener mListener;

    public Event(int type) {
	this.type = type;
    }

    public Event(int type, int what) {
	this(type);
	this.what = what;
    }

    public Event(int type, int what, int data) {
	this(type, what);
	this.data = data;
    }

    public Event(int type, int what, int data, Object argument) {
	this(type, what, data);
	this.argument = argument;
    }

    public Event(Listener listener, int type) {
	this(type);
	mListener = listener;
    }

    public Event(Listener listener, int type, int what) {
	this(type, what);
	mListener = listener;
    }

    public Event(Listener listener, int type, int what, int data) {
	this(type, what, data);
	mListener = listener;
    }

    public Event(Listener listener, int type, int what, int data, Object argument) {
	this(type, what, data, argument);
	mListener = listener;
    }

    /** A key or widget event from the hardware: listener, type, what, data, modifiers, time, argument. */
    public Event(Object listener, int type, int what, int data, int modifiers, int time, Object argument) {
	this((Listener) listener, type, what, data, argument);
	this.modifiers = modifiers;
	this.time = time;
    }

    public Event(Event e) {
	this(e.mListener, e.type, e.what, e.data, e.argument);
	modifiers = e.modifiers;
	time = e.time;
    }

    public Listener getListener() {
	return mListener;
    }

    public void setListener(Object listener) {
	mListener = (Listener) listener;
    }

    /** Sends the event to its listener. */
    public void sendToTarget() {
	if (mListener != null) {
	    mListener.sendEvent(this);
	}
    }

    /** Wheel detents in this event; the simulator sends one per key press. */
    public int getWheelCount() {
	return 1;
    }

    public boolean modifierIsActive(int bit) {
	return (modifiers & bit) != 0;
    }

    /** True for the menu button's widget events. */
    public boolean isMenuEvent() {
	return (type == -11 || type == -10 || type == -12) && what == -4;
    }
}
