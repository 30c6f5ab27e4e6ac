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

    /**
     * Forgets the connection error of a type once its cause is gone (the telephone clears 18,
     * data held off by a voice call, when the last call ends). Offline no connection is made, so
     * no error is kept.
     */
    public static void clearConnectionErrorOfType(int type)
    {
    }

    /**
     * Makes a connection that waits out its back-off delay retry now. Offline no connection waits.
     */
    public static void wakeupFromExpBackoff(boolean now)
    {
    }

    /**
     * Sends an object (a transaction of an application) to the service. Offline there is no
     * connection, so it is not sent; the changes of the applications' SyncObjectStores wait in
     * their queues.
     */
    public static void send(Object o)
    {
        send(o, false);
    }

    /**
     * Sends an object, or throws a NoServiceException with the reason (getConnectionError) when
     * there is no connection to send it on.
     */
    public static void send_ThrowError(Storable o) throws java.io.IOException
    {
        throw new NoServiceException(getConnectionError());
    }

    /** Why there is no connection: 2, no service. */
    public static int getConnectionError()
    {
        return 2;
    }

    /** Sends an object; reliable asks for it to be sent again until the service has it. */
    public static void send(Object o, boolean reliable)
    {
        danger.util.DEBUG.p("Service: offline, not sent: " + o.getClass().getName());
    }
}
