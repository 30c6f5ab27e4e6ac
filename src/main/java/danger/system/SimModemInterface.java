package danger.system;

import danger.io.ATInterface;
import danger.util.DEBUG;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 *  Wrapper for AT &amp; R interface to the device.
 */
public class SimModemInterface extends ATInterface
{

    /**
     * The same path is opened for both reading and writing. The streams are assigned one at a
     * time, so if the output open fails, the new input is kept alongside the old output.
     */
    public static void setModemFile(String path)
    {
        try
        {
            InputStream oldIn = sInStream;
            OutputStream oldOut = sOutStream;
            sInStream = new FileInputStream(path);
            closeStreams(oldIn, null);
            sOutStream = new FileOutputStream(path);
            closeStreams(null, oldOut);
        }
        catch (Throwable t)
        {
            DEBUG.p("Error setting simulator modem i/o to file '"+path+'\'');
        }
    }

    public static void setModemPort(int port)
    {
        try
        {
            // Connects to the given port on the local machine.
            Socket s = new Socket(InetAddress.getByName("127.0.0.1"), port);
            InputStream oldIn = sInStream;
            OutputStream oldOut = sOutStream;
            sInStream = s.getInputStream();
            sOutStream = s.getOutputStream();
            closeStreams(oldIn, oldOut);
        }
        catch (Throwable t)
        {
            DEBUG.p("Error setting simulator modem i/o to port '"+port+'\'');
        }
    }

    public static SimModemInterface getModemInterface()
        throws Exception
    {
        // The instance is created only once both streams are set. Until then this throws, which
        // getPhoneInterface uses to fall back to SimPhone.
        synchronized (sFoo)
        {
            if (sInstance == null && sInStream != null && sOutStream != null)
            {
                sInstance = new SimModemInterface();
            }
        }

        if (sInstance == null)
        {
            throw new Exception();
        }
        return sInstance;
    }

    public void setReadTimeout( int milli ) { }

    /**
     * Get the associated input stream.  Note that the returned stream
     * should not be closed, so it's up to the calling code to ensure
     * that it's not.
     */
    public InputStream getInputStream( )
    {
        // Reads the static field, so a later setModemFile or setModemPort call changes what an
        // existing instance returns.
        return sInStream;
    }

    /**
     * Get the associated output stream.  Note that the returned stream
     * should not be closed, so it's up to the calling code to ensure
     * that it's not.
     */
    public OutputStream getOutputStream( )
    {
        return sOutStream;
    }

    /**
     * Does nothing, so the shared static streams stay open for later users.
     */
    public void close() { }


    private SimModemInterface() {}

    private static void closeStreams(InputStream in, OutputStream out)
    {
        try { if (in != null) in.close(); } catch (Throwable t) { }
        try { if (out != null) out.close(); } catch (Throwable t) { }
    }


    static SimModemInterface sInstance;

    static String sFoo = "";

    static OutputStream sOutStream;
    static InputStream sInStream;
}
