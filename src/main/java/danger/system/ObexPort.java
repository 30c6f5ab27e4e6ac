package danger.system;

/**
 * The OBEX (infrared object exchange) port: the listener that accepts objects pushed to the
 * device. Over the SimObexPortImpl installed at boot.
 */
public class ObexPort
{
    static SimObexPortImpl sImpl;

    public static void installImpl(SimObexPortImpl impl)
    {
        sImpl = impl;
    }

    public static void startListener()
    {
        sImpl.startListener();
    }
}
