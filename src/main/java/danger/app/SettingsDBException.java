package danger.app;

/**
 * Thrown by SettingsDB when a key is missing, holds a value of another kind, or its stored
 * object does not read back.
 */
public class SettingsDBException extends Exception
{
    public SettingsDBException(String message)
    {
        super(message);
    }
}
