package danger.io;

/**
 * Thrown when a stream holds data an object cannot read: an unknown class, version or value.
 */
public class ObjectFormatException extends Exception
{
    public ObjectFormatException(String message)
    {
        super(message);
    }
}
