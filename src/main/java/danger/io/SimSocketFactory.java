package danger.io;

/**
 * Makes the simulator's sockets, which go out through the host's network.
 */
public class SimSocketFactory
{
    SocketImpl createSocketImpl()
    {
        return new SimSocketImpl();
    }
}
