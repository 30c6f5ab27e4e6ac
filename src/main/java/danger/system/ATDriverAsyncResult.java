package danger.system;

/**
 * What an ATDriver's async command hands back in its event's argument: the argument the event
 * had (mUserArg), the response (null, a line, or an array of lines) and the error, null when the
 * command ended with OK.
 */
public class ATDriverAsyncResult
{
    public Object mUserArg;
    public Object mResult;
    public Object mError;

    public ATDriverAsyncResult(Object userArg, Object result, Object error)
    {
        mUserArg = userArg;
        mResult = result;
        mError = error;
    }
}
