/*
 * Unchecked exception FormListChunk throws when a saved entry has the wrong type.
 */
package apps.browser.chunk;

public class FormDataRestoreException extends RuntimeException
{
    public FormDataRestoreException()    {}
    public FormDataRestoreException(String msg) { super(msg); }
}
