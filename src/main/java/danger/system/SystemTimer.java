package danger.system;

/**
 * A deadline on the system clock, polled with hasExpired(); it sends no event.
 */
public class SystemTimer
{
    private int mStart;
    private int mTimeout;

    /**
     * A timer that has already expired until setTimeout is called.
     */
    public SystemTimer()
    {
        this(0);
    }

    /**
     * Expires timeout milliseconds from now.
     */
    public SystemTimer(int timeout)
    {
        setTimeout(timeout);
    }

    /**
     * Restarts the timer: it expires timeout milliseconds from now.
     */
    public void setTimeout(int timeout)
    {
        mStart = Hardware.getSystemTime();
        mTimeout = timeout;
    }

    public boolean hasExpired()
    {
        // The difference wraps correctly when the millisecond count overflows an int.
        return Hardware.getSystemTime() - mStart >= mTimeout;
    }
}
