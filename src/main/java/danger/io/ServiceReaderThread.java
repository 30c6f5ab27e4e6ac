package danger.io;

import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.system.Config;
import danger.system.Settings;
import danger.util.DEBUG;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Keeps the device connected to its service (the dispatcher, host:port from Config): connects,
 * logs in with the user name and the password kept in Settings, then reads the objects the service
 * sends and hands them to their handlers (the frames are described in Service). A lost or refused
 * connection is tried again after a delay that doubles up to a limit; a refused login waits until
 * the user gives another password.
 */
public class ServiceReaderThread extends Thread
{
    static final int kMinBackoff = 1000;
    static final int kMaxBackoff = 30000;

    Socket mSocket;
    boolean mShutdown;
    int mBackoff = kMinBackoff;

    /** Starts the service's connection. */
    public static void startService()
    {
        Service.sReader = new ServiceReaderThread();
        Service.sReader.start();
    }

    ServiceReaderThread()
    {
        super("ServiceReader");
        setDaemon(true);
    }

    public void run()
    {
        while (!mShutdown) {
            int error = 2;
            try {
                session();
            } catch (NoServiceException e) {
                error = e.getResult();
            } catch (IOException e) {
                DEBUG.p("Service: " + e);
            } catch (RuntimeException e) {
                DEBUG.p("Service: " + e);
            }
            close();
            Service.down(error);
            pause(mBackoff);
            mBackoff = Math.min(2 * mBackoff, kMaxBackoff);
        }
    }

    /** One connection: login, then objects until it ends. */
    void session() throws IOException
    {
        String dispatcher = Config.DISPATCHER();
        int colon = dispatcher.lastIndexOf(':');
        Socket socket = new Socket();
        mSocket = socket;
        socket.connect(dispatcher.substring(0, colon), Integer.parseInt(dispatcher.substring(colon + 1)), 0);
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();

        String password = waitForPassword(null);
        ByteArrayOutputStream login = new ByteArrayOutputStream();
        ObjectOutputStream o = new ObjectOutputStream(login);
        o.writeString(Settings.getUserName());
        o.writeString(password);
        Service.writeFrame(out, Service.kClass_Login, 1, login.toByteArray());

        if (readFrame(in) != Service.kClass_Login) {
            throw new IOException("no login reply");
        }
        ObjectInputStream reply = new ObjectInputStream(new ByteArrayInputStream(mPayload));
        int result = reply.readInt();
        int userID = reply.readInt();
        if (result != 0) {
            DEBUG.p("Service: login refused (" + result + ")");
            Service.sAuthenticationError = result;
            waitForPassword(password);
            mBackoff = kMinBackoff;
            return;
        }
        Service.sAuthenticationError = 0;
        Service.sWaitingForLogin = false;
        Settings.setIntValue("USERID", userID);
        mBackoff = kMinBackoff;
        DEBUG.p("Service: logged in as " + Settings.getUserName() + " (" + userID + ")");
        Service.up(out);
        for (;;) {
            int classID = readFrame(in);
            if (classID == Service.kClass_SystemUpgrade) {
                offerSystemUpgrade();
            } else {
                NetworkObject.deliver(classID, mVersion, mPayload);
            }
        }
    }

    /** Hands the service's system upgrade offer, the frame just read, to the launcher. */
    void offerSystemUpgrade()
    {
        ObjectInputStream offer = new ObjectInputStream(new ByteArrayInputStream(mPayload));
        IPCMessage message = new IPCMessage();
        message.addItem("ForceSystemUpgrade", offer.readInt());
        message.addItem("SystemUpgradeMessage", offer.readString());
        Registrar.offerSystemUpgrade(message);
    }

    int mVersion;
    byte[] mPayload;

    /** Reads a frame: its class id is returned, its version and payload kept. */
    int readFrame(DataInputStream in) throws IOException
    {
        int classID = in.readInt();
        mVersion = in.readInt();
        mPayload = new byte[in.readInt()];
        in.readFully(mPayload);
        return classID;
    }

    /**
     * Waits, connected, until a password other than the refused one (null: any) is kept, and
     * returns it; meanwhile the service waits for the login.
     */
    String waitForPassword(String refused)
    {
        for (;;) {
            String password = Settings.getPassword();
            if (password != null && password.length() > 0 && !password.equals(refused)) {
                Service.sWaitingForLogin = false;
                return password;
            }
            Service.sWaitingForLogin = true;
            if (mShutdown) {
                throw new NoServiceException(2);
            }
            pause(500);
        }
    }

    synchronized void pause(int ms)
    {
        try {
            wait(ms);
        } catch (InterruptedException e) {
        }
    }

    synchronized void wakeup()
    {
        mBackoff = kMinBackoff;
        notifyAll();
    }

    void shutdown()
    {
        mShutdown = true;
        close();
        wakeup();
    }

    void close()
    {
        Socket socket = mSocket;
        mSocket = null;
        if (socket != null) {
            socket.close();
        }
    }
}
