package danger.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The connection behind a Socket. The installed factory makes one per Socket; the simulator's
 * is SimSocketImpl.
 */
public abstract class SocketImpl
{
    /**
     * Connects to host:port. Bit 0 of flags asks for a secure connection. Throws
     * NoServiceException when there is no service or no radio.
     */
    public abstract void connect(String host, int port, int flags) throws IOException;

    public abstract InputStream getInputStream() throws IOException;

    public abstract OutputStream getOutputStream() throws IOException;

    public abstract void setReadTimeout(int timeout);

    public abstract void close();
}
