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
}
