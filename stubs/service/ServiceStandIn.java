/*
 * A stand-in for the device's service, which cannot be had here: one server program on a port of
 * this machine that the simulator's danger.io.Service connects to (the "dispatcher" setting). It
 * keeps its users' accounts and data in memory for as long as it runs, and each of its parts does
 * the real work of one service: Sync keeps the users' notes, tasks, contacts, calendar and
 * bookmarks and passes a change from one device to the user's other devices; Mail keeps their mail and passes
 * it from one user to another; BrowserInfoPart answers the browser and runs its web proxy on a
 * port of its own (-web-port N, -web-secure); UpgradeOffer offers each device a system upgrade at
 * its login when started with -upgrade-offer MESSAGE (and -upgrade-forced).
 *
 * Run: javac -d target/stubs stubs/service/*.java && java -cp target/stubs ServiceStandIn PORT
 * (the build compiles it into target/stubs; port 0 picks a free one and prints it).
 *
 * The envelope, the same at both ends (the device's end is danger/io/Service.java): every frame is
 * int class id, int class version, int length, then length bytes of payload, which is what the
 * object's writeToStream writes (the device's ObjectOutputStream layout, see Wire); all ints
 * big-endian. Class id 0 is the login: the device sends string user name, string password; the
 * service answers int result (0 accepted, 1 refused: the password is not the account's), int user
 * ID, and closes the connection after a refusal. The first login of a name makes its account with
 * the password given. Class id 90, to the device, offers a system upgrade: int forced (1: it may
 * not be put off), string message.
 */

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** The service's stand-in: accounts, connections and the parts. */
public class ServiceStandIn
{
    static final int kClass_Login = 0;

    /** This machine's name, as the device is to reach the stand-in's other ports. */
    static String sHost = "localhost";
    /** The command line, for the parts' own options. */
    static String[] sArgs;

    /** User name to password; user name to user ID. */
    static Hashtable sPasswords = new Hashtable();
    static Hashtable sUserIds = new Hashtable();
    /** Class id (Integer) to its Part. */
    static Hashtable sParts = new Hashtable();
    /** The logged-in devices. */
    static Vector sDevices = new Vector();

    public static void main(String[] args) throws IOException
    {
        sArgs = args;
        // parts
        Messaging.registerAll(new Messaging());
        Sync sync = new Sync();
        register(7, sync);
        register(30, sync);
        register(32, sync);
        register(34, sync);
        register(62, sync);
        register(60, new BrowserInfoPart());
        Mail mail = new Mail();
        register(4, mail);
        register(9, mail);
        register(UpgradeOffer.kClassId, new UpgradeOffer());

        ServerSocket server = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 5000);
        log("listening on port " + server.getLocalPort());
        for (;;) {
            final Socket socket = server.accept();
            new Thread(() -> serve(socket)).start();
        }
    }

    static void register(int classId, Part part)
    {
        sParts.put(Integer.valueOf(classId), part);
    }

    static synchronized void log(String s)
    {
        System.out.println(s);
        System.out.flush();
    }

    /** The logged-in devices of a user. */
    static Vector devices(String user)
    {
        Vector v = new Vector();
        synchronized (sDevices) {
            for (int i = 0; i < sDevices.size(); i++) {
                Device d = (Device)sDevices.elementAt(i);
                if (d.mUser.equals(user)) {
                    v.addElement(d);
                }
            }
        }
        return v;
    }

    static boolean isUser(String name)
    {
        return name != null && sPasswords.containsKey(name);
    }

    /** The user's ID, 0 for no such user. */
    static int userId(String name)
    {
        Integer id = name == null ? null : (Integer)sUserIds.get(name);
        return id == null ? 0 : id.intValue();
    }

    /** The name of the user with that ID, or null. */
    static String userName(int userId)
    {
        Enumeration e = sUserIds.keys();
        while (e.hasMoreElements()) {
            String name = (String)e.nextElement();
            if (userId(name) == userId) {
                return name;
            }
        }
        return null;
    }

    static boolean checkPassword(int userId, String password)
    {
        String name = userName(userId);
        return name != null && sPasswords.get(name).equals(password);
    }

    /** Logs a user in: true when the password is the account's, or makes the account. */
    static synchronized boolean login(String user, String password)
    {
        if (!sPasswords.containsKey(user)) {
            sPasswords.put(user, password);
            sUserIds.put(user, Integer.valueOf(sUserIds.size() + 1));
            log("new account " + user);
        }
        return sPasswords.get(user).equals(password);
    }

    /** One device's connection: the login, then its objects to their parts. */
    static void serve(Socket socket)
    {
        Device device = null;
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            Device d = new Device(socket.getOutputStream());
            byte[] payload = readFrame(in, null);
            if (payload == null) {
                throw new IOException("no login");
            }
            Wire.In login = new Wire.In(payload);
            String user = login.readString();
            String password = login.readString();
            if (user == null || password == null || !login(user, password)) {
                log("login of " + user + " refused");
                d.send(kClass_Login, 1, new Wire.Out().writeInt(1).writeInt(0).bytes());
                return;
            }
            d.mUser = user;
            d.mUserId = userId(user);
            d.send(kClass_Login, 1, new Wire.Out().writeInt(0).writeInt(d.mUserId).bytes());
            log(user + " logged in");
            device = d;
            sDevices.addElement(d);
            for (Enumeration e = parts(); e.hasMoreElements(); ) {
                ((Part)e.nextElement()).loggedIn(d);
            }
            int[] head = new int[2];
            while ((payload = readFrame(in, head)) != null) {
                Part part = (Part)sParts.get(Integer.valueOf(head[0]));
                if (part == null) {
                    log(user + ": class " + head[0] + " has no service here, dropped");
                } else {
                    part.receive(d, head[0], head[1], payload);
                }
            }
        } catch (IOException e) {
            log("connection: " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
            if (device != null) {
                sDevices.removeElement(device);
                log(device.mUser + " disconnected");
                for (Enumeration e = parts(); e.hasMoreElements(); ) {
                    ((Part)e.nextElement()).disconnected(device);
                }
            }
        }
    }

    /** Each part once. */
    static Enumeration parts()
    {
        Vector v = new Vector();
        for (Enumeration e = sParts.elements(); e.hasMoreElements(); ) {
            Object p = e.nextElement();
            if (!v.contains(p)) {
                v.addElement(p);
            }
        }
        return v.elements();
    }

    /** Reads a frame's payload (null at the end); head gets its class id and version. */
    static byte[] readFrame(DataInputStream in, int[] head) throws IOException
    {
        int classId;
        try {
            classId = in.readInt();
        } catch (java.io.EOFException e) {
            return null;
        }
        int version = in.readInt();
        byte[] payload = new byte[in.readInt()];
        in.readFully(payload);
        if (head != null) {
            head[0] = classId;
            head[1] = version;
        }
        return payload;
    }
}
