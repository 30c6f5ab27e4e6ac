package apps.browser.chunk;

/** 
 * Thrown when restore of form data is requested but
 * there is no data available. 
 **/
 
public class NoFormDataException extends FormDataRestoreException
{

    /** Constructs a NoFormDataException. **/
    public NoFormDataException() 
    {
        // As a FormDataRestoreException, it is caught by any handler for that type.
        super();
    }

    /** Constructs a NoFormDataException with the specified detail message.
     * @param s the detail message
     */
    public NoFormDataException(String s) 
    {
        super(s);
    }
}
