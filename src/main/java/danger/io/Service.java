package danger.io;

import danger.util.DEBUG;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * The device's connection to its service, kept up by the ServiceReaderThread started at boot
 * (none when the network is disabled: then nothing is sent and the changes of the applications'
 * SyncObjectStores wait in their queues).
 *
 * The envelope, the same at both ends (the service's stand-in is stubs/service/ServiceStandIn.java):
 * every frame is int class id, int class version, int length, then length bytes of payload, which is
 * what the object's writeToStream writes (the ObjectOutputStream layout); all ints big-endian.
 * Class id 0 is the login: the device sends string user name, string password; the service answers
 * int result (0 accepted, else refused, and it closes the connection), int user ID.
 * Class id 90, from the service, offers a system upgrade: int forced (1: it may not be put off),
 * string message (null: the launcher's own); the reader thread hands it to the launcher.
 */
public class Service
{
    static final int kClass_Login = 0;
    static final int kClass_SystemUpgrade = 90;

    /** Why there is no connection: NoServiceException results, 2 no service. */
    static int sConnectionError = 2;
    /** The service's last refusal of the login, 0 when there is none. */
    public static int sAuthenticationError;
    static boolean sWaitingForLogin;
    /** The connection's output while logged in, else null. */
    static OutputStream sOut;
    static ServiceReaderThread sReader;
    /** The SyncObjectStores, told when the connection is up. */
    static Vector sStores = new Vector();
    /** What send got while the connection was not up, sent once it is. */
    static Vector sWaiting = new Vector();

    /** Closes the connection before the device powers off. */
    public static void Shutdown()
    {
        if (sReader != null) {
            sReader.shutdown();
        }
    }

    /**
     * True while the connection is up but the service waits for the user to log in: no password
     * is kept, or the service refused the one kept.
     */
    public static boolean waitingForLogin()
    {
        return sWaitingForLogin;
    }

    /**
     * Tells the service whether a build it has locked out may still connect. The stand-in locks no
     * build out, so there is nothing to enforce.
     */
    public static void enforceLockedBuild(boolean enforce)
    {
    }

    /**
     * Forgets the connection error of a type once its cause is gone (the telephone clears 18,
     * data held off by a voice call, when the last call ends), and tries again at once.
     */
    public static void clearConnectionErrorOfType(int type)
    {
        if (sConnectionError == type) {
            sConnectionError = 2;
            wakeupFromExpBackoff(true);
        }
    }

    /** Makes a connection that waits out its back-off delay retry now. */
    public static void wakeupFromExpBackoff(boolean now)
    {
        if (sReader != null) {
            sReader.wakeup();
        }
    }

    /** Sends an object (a transaction of an application) to the service. */
    public static void send(Object o)
    {
        send(o, false);
    }

    /**
     * Sends an object; reliable asks for it to be sent again until the service has it. While the
     * connection is not up it waits for the login (send_ThrowError is the way to learn that there
     * is no connection); with the network disabled it is not sent.
     */
    public static void send(Object o, boolean reliable)
    {
        synchronized (sStores) {
            if (sOut == null && !SimSocketImpl.NO_NETWORK) {
                sWaiting.addElement(o);
                return;
            }
        }
        try {
            send_ThrowError((Storable)o);
        } catch (NoServiceException e) {
            DEBUG.p("Service: not connected, not sent: " + o.getClass().getName());
        } catch (IOException e) {
            DEBUG.p("Service: not sent: " + e);
        }
    }

    /**
     * Sends an object, or throws a NoServiceException with the reason (getConnectionError) when
     * there is no connection to send it on.
     */
    public static void send_ThrowError(Storable o) throws IOException
    {
        NetworkObject.noteClass(o.getClassID(), o.getClass());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        o.writeToStream(new ObjectOutputStream(bytes));
        write(o.getClassID(), o.getClassVersion(), bytes.toByteArray());
    }

    /** Why there is no connection (2, no service, when none was tried). */
    public static int getConnectionError()
    {
        return sConnectionError;
    }

    /** True while logged in to the service. */
    static boolean isUp()
    {
        return sOut != null;
    }

    /** Writes a frame on the connection. */
    static void write(int classID, int version, byte[] payload) throws IOException
    {
        synchronized (sStores) {
            if (sOut == null) {
                throw new NoServiceException(sConnectionError);
            }
            writeFrame(sOut, classID, version, payload);
        }
    }

    static void writeFrame(OutputStream out, int classID, int version, byte[] payload) throws IOException
    {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        ObjectOutputStream o = new ObjectOutputStream(frame);
        o.put(classID);
        o.put(version);
        o.writeBinary(payload);
        frame.writeTo(out);
        out.flush();
    }

    /** The login succeeded: objects may be sent; the handlers and the stores are told. */
    static void up(OutputStream out)
    {
        Vector waiting;
        synchronized (sStores) {
            sOut = out;
            waiting = (Vector)sWaiting.clone();
            sWaiting.removeAllElements();
        }
        NetworkObject.connectionChanged(1);
        for (int i = 0; i < waiting.size(); i++) {
            send(waiting.elementAt(i));
        }
        for (int i = 0; i < sStores.size(); i++) {
            ((SyncObjectStore)sStores.elementAt(i)).sendPending();
        }
    }

    /** The connection is gone, for the reason given. */
    static void down(int error)
    {
        boolean wasUp;
        synchronized (sStores) {
            wasUp = sOut != null;
            sOut = null;
            sConnectionError = error;
        }
        if (wasUp) {
            NetworkObject.connectionChanged(2);
        }
    }
}
