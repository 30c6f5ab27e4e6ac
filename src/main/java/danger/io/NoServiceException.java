package danger.io;

/**
 * Thrown when the network cannot be used. getResult() tells why: 2 = no service, 9 = no radio
 * signal (9 to 13 are radio conditions that need no dialog).
 */
public class NoServiceException extends RuntimeException
{
    private int mResult;

    public NoServiceException(int result)
    {
        this(result, "");
    }

    public NoServiceException(int result, String message)
    {
        super(message);
        mResult = result;
    }

    public int getResult()
    {
        return mResult;
    }
}
