package danger.system;

/**
 * Thrown by Phone calls that fail. mCode tells why; SimPhone uses 0 = wrong PIN, 1 = PIN locked
 * out (PUK needed), 2 = PUK locked out.
 */
public class PhoneException extends Exception
{
    public int mCode;

    public PhoneException(int code)
    {
        super("phone error " + code);
        mCode = code;
    }

    /**
     * A failure of the modem driver under the phone: reason is what the driver reported (an
     * ATDriverError, or the modem's error result), kept as the cause; mCode is then -1.
     */
    public PhoneException(Object reason)
    {
        super("phone error: " + reason, reason instanceof Throwable ? (Throwable) reason : null);
        mCode = -1;
    }
}
