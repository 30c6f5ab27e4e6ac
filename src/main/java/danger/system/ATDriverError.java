package danger.system;

/**
 * A command sent through an ATDriver did not complete. mCode tells why: 0 the modem did not
 * answer in time, 1 the AT channel is not open (no modem, or it went away), 2 the modem answered
 * with an error result (a ModemErrorResult, which holds that line).
 */
public class ATDriverError extends Exception
{
    public int mCode;

    public ATDriverError(int code, String message)
    {
        super(message);
        mCode = code;
    }
}
