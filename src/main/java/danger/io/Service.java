package danger.io;

/**
 * The device's connection to its service. So far only what the simulator layer calls: the
 * simulator runs offline (there is no ServiceReaderThread), so no connection is ever open.
 */
public class Service
{
    /**
     * Closes the connection before the device powers off. Offline there is none to close.
     */
    public static void Shutdown()
    {
    }

    /**
     * True while the connection is up but the service waits for the user to log in. Offline
     * there is no connection, so nothing waits.
     */
    public static boolean waitingForLogin()
    {
        return false;
    }

    /**
     * Tells the service whether a build it has locked out may still connect. A build is locked
     * out only by the service, which is never reached offline, so there is nothing to enforce.
     */
    public static void enforceLockedBuild(boolean enforce)
    {
    }
}
