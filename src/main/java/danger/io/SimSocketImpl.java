package danger.io;

import danger.system.NetworkStatus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.Vector;

/**
 * Simulator socket that wraps a real java.net.Socket and applies one shared, static radio state to
 * every connection. Each connected socket is recorded in mSockets, so a simulated disconnect can
 * close all of them at once.
 */
public class SimSocketImpl extends SocketImpl
{
    public static boolean NO_NETWORK = false;

public void connect(String host, int port, int flags) throws IOException
{
    if (NO_NETWORK) throw new NoServiceException(2,
                                                 "");

    if (NetworkStatus.instance().getState() == 1)
    {
        throw new NoServiceException(2, "");
    }

    // When the radio is not responding, the caller waits 30 seconds before the failure, as it
    // would for a real timeout. When it is disconnected, the call fails at once.
    if (mRadioState == kRadioNotResponding)
    {
        // Fake a network timeout
        try { Thread.sleep(30*1000); } catch (InterruptedException ie) {}

        throw new NoServiceException(9,
                                     "No radio signal");
    }
    else if (mRadioState == kRadioDisconnected)
    {
        throw new NoServiceException(9,
                                     "No radio signal");
    }

    // Simulate a delay for connecting
    try { Thread.sleep(2*1000); } catch (InterruptedException ie) {}

    // Bit 0 of the flags requests a secure socket
    if ((flags & 1) != 0)
    {
        mSocket = new SimSecureSocket(host, port);
    }
    else
    {
        mSocket = new java.net.Socket(host, port);
    }
    // Recorded so that setState(kRadioDisconnected) can close this socket along with all the
    // others.
    mSockets.addElement(mSocket);
}

public InputStream getInputStream() throws IOException
{
    // The wrappers check the static radio state on every call, so a state change affects streams
    // that are already open.
    return new SimInputStream(mSocket.getInputStream());
}

public OutputStream getOutputStream() throws IOException
{
    return new SimOutputStream(mSocket.getOutputStream());
}

public void setReadTimeout(int timeout)
{
    try {
        mSocket.setSoTimeout(timeout);
    } catch (SocketException ignore) {}
}

public void close()
{
    // mSocket stays null if connect never ran or threw before the assignment. Removing it from the
    // table keeps setState from closing it a second time.
    if (mSocket != null)
    {
        try { mSocket.close(); } catch (IOException ignore) {}
        mSockets.removeElement(mSocket);
    }
}





//
// Simulating radio drop
//

public static void simulateRadioLoss(int outIterations, int inIterations)
{
    // The check and the state change happen under the table lock, so only one caller can pass the
    // connected check and start a RadioLossCase.
    synchronized (mSockets)
    {
        // Only possible in kRadioConnected state

        if (mRadioState != kRadioConnected)
        {
            return;
        }

        System.out.println("Simulating radio stopped responding\n");


        // The state is set before the thread starts, so from this point on reads block and writes
        // are dropped.
        setState(kRadioNotResponding);

        Thread t = new Thread(new RadioLossCase(outIterations, inIterations));
        t.start();
    }
}

/**
 * Switch the radio state.
 */
static void setState(int state)
{
    // If we're simulating a drop, close all our open sockets

	if (state == kRadioDisconnected)
    {
        // The raw sockets are closed from a copy of the table, since an owner that sees its socket
        // closed removes it from the table (close) meanwhile. Each close error is ignored, so one
        // failure does not leave the rest open.
        Object[] all = mSockets.toArray();
        int i, count = all.length;
        for (i = 0; i < count; i++)
        {
            try {
                ((java.net.Socket)all[i]).close();
            } catch (Exception ignore) {}
        }
    }

    // The state is assigned only after every socket has been closed.
    mRadioState = state;
}

private static volatile int mRadioState = SimSocketImpl.kRadioConnected;

private static class SimInputStream extends InputStream
{
    public int read() throws IOException
    {
        // Checked both before and after the read, so a byte that arrives while the radio is not
        // responding is held back until it responds again. This method signals loss with -1, while
        // read(byte[]) throws instead.
        if (SimulateRadio() < 0) return -1;

        int rv = mIn.read();

        if (SimulateRadio() < 0) return -1;

        return rv;
    }

    public int read(byte[] buf) throws IOException
    {
        if (SimulateRadio() < 0)
        {
            throw new IOException("No radio signal");
        }

        int rv = mIn.read(buf);

        if (SimulateRadio() < 0)
        {
            throw new IOException("No radio signal");
        }

        return rv;
    }

    /**
     * Wake & check state.  Returns <0 if connection should be closed.
     */
    public int SimulateRadio()
    {
        // Polls once a second for as long as the radio is not responding.
        while (mRadioState == kRadioNotResponding)
        {
            try { Thread.sleep(1*1000); } catch (InterruptedException ie) {}
        }

        return 0;
    }

    public SimInputStream(InputStream in)
    {
        mIn = in;
    }

    private InputStream mIn;
}

private static class SimOutputStream extends OutputStream
{
    public void write(int b) throws IOException
    {
        // While the radio is not responding, written data is discarded without any error, like
        // data lost over the air.
        if (mRadioState == kRadioNotResponding) return;

        mOut.write(b);
    }

    public void write(byte[] buf) throws IOException
    {
        if (mRadioState == kRadioNotResponding) return;

        mOut.write(buf, 0, buf.length);
    }

    public void write(byte[] buf, int off, int len) throws IOException
    {
        if (mRadioState == kRadioNotResponding) return;

        mOut.write(buf, off, len);
    }

    public SimOutputStream(OutputStream out)
    {
        mOut = out;
    }

    private OutputStream mOut;
}

private java.net.Socket mSocket;

// Possible values of radio state
final static int kRadioDisconnected = 1;
final static int kRadioNotResponding = 2;
final static int kRadioDataOutOfRange = 3;
final static int kNetworkError = 4;
final static int kRadioConnected = 5;

// Global table of open sockets
private static Vector mSockets = new Vector();

}
