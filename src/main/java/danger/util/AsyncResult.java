package danger.util;

/**
 * The outcome of an asynchronous request, handed back as an event's argument.
 */
public class AsyncResult {
    public Object mUserArg;
    public Object mResult;
    public Object mError;

    public AsyncResult(Object userArg, Object result, Throwable error) {
	mUserArg = userArg;
	mResult = result;
	mError = error;
    }
}
