/*
 * Carries one unit of work: an int task code, an untyped payload, a retry flag and a retry delay.
 * Every constructor chains down to the four-argument one, which always sets the delay to 5000.
 */
package apps.sms;

class SMSTaskContainer {
    
    /** ACCESSORS */
    
    void SetTask(int task) { mTask = task; }
    int GetTask() { return mTask; }

    void SetPayload(Object payload) { mPayload = payload; }
    Object GetPayload() { return mPayload; }

    void SetShouldRetry(boolean retry) { mShouldRetry = retry; }
    boolean ShouldRetry() { return mShouldRetry; }

    void SetRetryDelay(int delay) { mRetryDelay = delay; }
    int GetRetryDelay() { return mRetryDelay; }

    /** Constructors */

    public SMSTaskContainer() {
        // With no arguments the container gets task 0, a null payload and no retry.
        this(0, null);
    }

    public SMSTaskContainer(int _task) {
        this(_task, null);
    }

    public SMSTaskContainer(int _task, Object _payload) {
        this(_task, _payload, false);
    }
    
    public SMSTaskContainer(int _task, Object _payload, boolean _should_retry) {
        mTask = _task;
        mPayload = _payload;
        mShouldRetry = _should_retry;
        // No constructor takes a delay, so only SetRetryDelay can change this value.
        mRetryDelay = 5000;
    }
  
    /** MEMBER VARIABLES */
    
    private int mTask;
    /**
     * The payload is stored as Object, so callers must cast it back to the type the task expects.
     */
    private Object mPayload;
    private int mRetryDelay;
    private boolean mShouldRetry;
    
}
