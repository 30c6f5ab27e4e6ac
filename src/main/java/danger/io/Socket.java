package danger.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A network connection from the device, over the radio. The connection itself is a SocketImpl
 * from the factory installed at boot.
 */
public class Socket
{
    static SimSocketFactory sFactory;

    private SocketImpl mImpl;

    public static void installFactory(SimSocketFactory factory)
    {
        sFactory = factory;
    }

    public Socket()
    {
        mImpl = sFactory.createSocketImpl();
    }

    /**
     * Connects to host:port, securely when secure is 1. Throws NoServiceException when there is
     * no service or no radio.
     */
    public void connect(String host, int port, int secure) throws IOException
    {
        mImpl.connect(host, port, secure);
    }

    public InputStream getInputStream() throws IOException
    {
        return mImpl.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException
    {
        return mImpl.getOutputStream();
    }

    public void close()
    {
        mImpl.close();
    }
}
