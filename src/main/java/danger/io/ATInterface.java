package danger.io;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A byte channel to the radio modem, for AT commands and their responses. The hardware layer
 * hands them out (HardwareImpl.getATInterface); the simulator's is SimModemInterface.
 */
public abstract class ATInterface
{
    public abstract void setReadTimeout(int milli);

    public abstract InputStream getInputStream();

    public abstract OutputStream getOutputStream();

    public abstract void close();
}
