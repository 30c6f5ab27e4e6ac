package danger.system;

/**
 * One network operator found by Phone.scanForOperators().
 */
public class GSMOperatorRecord
{
    /** Long alphanumeric name, shown to the user. */
    public String mAlphaLong;
    /** Numeric ID (country and network code), used to select the operator. */
    public String mNumeric;
    /** Status: 1 = available, 2 = current, 3 = forbidden. */
    public int mMode;

    /**
     * The short name is not kept, since nothing reads it.
     */
    public GSMOperatorRecord(String alphaLong, String alphaShort, String numeric, int mode)
    {
        mAlphaLong = alphaLong;
        mNumeric = numeric;
        mMode = mode;
    }
}
