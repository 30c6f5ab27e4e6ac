/*
 * Carries the outcome of one SMSRadio call: a result code, parsed reply tokens, and for failures a
 * CMS error code and text or the driver exception. SMSRadio creates one per command and fills only
 * the parts that apply.
 */
package apps.sms;

import danger.system.ATDriverError;

import java.util.Vector;

/**
 *  A class used for holding the result of a call into the SMSRadio layer.
 */
public class SMSResponseContainer
{
    /**
     * Starts empty on construction, but SetTokens can replace it with null, after which AddToken
     * and TokenAt throw.
     */
    private Vector mTokens;
    private int mResult;
    private int mErrorCode;
    private String mErrorString;
    private ATDriverError mATDriverError;

    /**
     * Negative codes are failures, positive ones success, and kUnknown is what the no-argument
     * constructor uses.
     */
    final static int kUnknown = 0;
    final static int kError   = -1;
    final static int kCMSError= -2;
    final static int kATDriverError = -3;
    final static int kOK      = +1;
    final static int kGotPrompt = +2;

    public void AddToken(Object o)
    {
        mTokens.addElement(o);
    }

    public Object TokenAt(int n)
    {
        return mTokens.elementAt(n);
    }

    public void SetTokenAt(Object o, int n)
    {
        mTokens.setElementAt(o,n);
    }

    public void SetTokens(Vector v)
    {
        mTokens = v;
    }

    public Vector GetTokens()
    {
        return mTokens;
    }

    public void SetResult(int i)
    {
        mResult = i;
    }

    public int GetResult()
    {
        return mResult;
    }

    public void SetErrorCode(int i)
    {
        mErrorCode = i;
    }

    public int GetErrorCode()
    {
        return mErrorCode;
    }

    public void SetErrorString(String str)
    {
        mErrorString = str;
    }

    public String GetErrorString()
    {
        return mErrorString;
    }

    public void SetATDriverError(ATDriverError e)
    {
        mATDriverError = e;
    }

    public ATDriverError GetATDriverError()
    {
        return mATDriverError;
    }

    public SMSResponseContainer()
    {
        this(kUnknown);
    }

    /**
     * The token list is created here so AddToken works before any SetTokens call.
     */
    public SMSResponseContainer(int result)
    {
        mResult = result;

        mTokens = new Vector();
    }

}
