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
}
