package danger.io;

/**
 * What the service's reader hands every registered handler when the connection changes:
 * mConnectionStatus is 1 when the connection to the service is up (logged in), 2 when it is down.
 */
public class ConnectionStatus
{
    public int mConnectionStatus;

    public ConnectionStatus(int status)
    {
        mConnectionStatus = status;
    }
}
