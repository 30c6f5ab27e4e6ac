package danger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Test helper: runs the service's stand-in (stubs/service, compiled by the build into target/stubs)
 * on a free port, and plays another device of a user on it (Peer), speaking the envelope of
 * danger.io.Service.
 */
public class ServiceStandInProcess {
    private final Process mProcess;
    private final Vector mLines = new Vector();
    private int mPort;

    public ServiceStandInProcess(String... options) throws Exception {
	String base = System.getProperty("basedir", "../..");
	String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
	Vector cmd = new Vector();
	cmd.add(java);
	cmd.add("-cp");
	cmd.add(new File(base, "target/stubs").getPath());
	cmd.add("ServiceStandIn");
	cmd.add("0");
	for (String o : options) {
	    cmd.add(o);
	}
	mProcess = new ProcessBuilder(cmd).redirectErrorStream(true).start();
	Thread reader = new Thread("service stand-in output") {
	    public void run() {
		try {
		    BufferedReader in = new BufferedReader(new InputStreamReader(mProcess.getInputStream()));
		    String l;
		    while ((l = in.readLine()) != null) {
			System.out.println("stand-in: " + l);
			synchronized (mLines) {
			    mLines.addElement(l);
			}
		    }
		} catch (Exception e) {
		}
	    }
	};
	reader.setDaemon(true);
	reader.start();
	Sim.waitFor("the stand-in listening", () -> line("listening on port ") != null);
	String l = line("listening on port ");
	mPort = Integer.parseInt(l.substring(l.lastIndexOf(' ') + 1));
	Runtime.getRuntime().addShutdownHook(new Thread(mProcess::destroy));
    }

    public int port() {
	return mPort;
    }

    /** How many lines the stand-in printed contain the text. */
    public int count(String text) {
	synchronized (mLines) {
	    int n = 0;
	    for (int i = 0; i < mLines.size(); i++) {
		n += ((String) mLines.elementAt(i)).contains(text) ? 1 : 0;
	    }
	    return n;
	}
    }

    /** The first line the stand-in printed that contains the text, or null. */
    public String line(String text) {
	synchronized (mLines) {
	    for (int i = 0; i < mLines.size(); i++) {
		if (((String) mLines.elementAt(i)).contains(text)) {
		    return (String) mLines.elementAt(i);
		}
	    }
	}
	return null;
    }

    /**
     * Boots the simulator online, as the README starts it for a user, from a fresh working
     * directory whose saved settings point the dispatcher at the stand-in and keep the password.
     */
    public void bootDevice(String user, String password) {
	Sim.sSettings = "dispatcher:=localhost:" + mPort + ";;\n"
	    + (password == null ? "" : "PASSWORD:=" + password + ";;\n") + ";;\n";
	System.setProperty("com.danger.username", user);
	Sim.boot();
    }

    /** Another device of a user, logged in to the stand-in. */
    public Peer peer(String user, String password) throws IOException {
	return new Peer(user, password);
    }

    /** A device on the stand-in: sends frames, keeps the frames it gets. */
    public class Peer {
	final java.net.Socket mSocket;
	final DataOutputStream mOut;
	/** Each frame got: { Integer class id, byte[] payload }. */
	final Vector mFrames = new Vector();
	public int mResult;

	Peer(String user, String password) throws IOException {
	    mSocket = new java.net.Socket("localhost", mPort);
	    mOut = new DataOutputStream(mSocket.getOutputStream());
	    DataInputStream in = new DataInputStream(mSocket.getInputStream());
	    ByteArrayOutputStream login = new ByteArrayOutputStream();
	    DataOutputStream l = new DataOutputStream(login);
	    writeString(l, user);
	    writeString(l, password);
	    send(0, 1, login.toByteArray());
	    in.readInt();
	    in.readInt();
	    in.readInt();
	    mResult = in.readInt();
	    in.readInt();
	    Thread reader = new Thread(() -> {
		try {
		    for (;;) {
			int classId = in.readInt();
			in.readInt();
			byte[] payload = new byte[in.readInt()];
			in.readFully(payload);
			synchronized (mFrames) {
			    mFrames.add(new Object[] { Integer.valueOf(classId), payload });
			}
		    }
		} catch (IOException e) {
		}
	    });
	    reader.setDaemon(true);
	    reader.start();
	}

	public void send(int classId, int version, byte[] payload) throws IOException {
	    synchronized (mOut) {
		mOut.writeInt(classId);
		mOut.writeInt(version);
		mOut.writeInt(payload.length);
		mOut.write(payload);
		mOut.flush();
	    }
	}

	/** Waits for a frame of the class whose payload starts with the int; returns the payload. */
	public byte[] waitFor(int classId, int first) {
	    return waitFor(classId, first, -1);
	}

	/** The same, comparing only the bits of the mask (0xFFFF0000: the first short). */
	public byte[] waitFor(int classId, int first, int mask) {
	    byte[][] found = new byte[1][];
	    Sim.waitFor("class " + classId + " frame " + first, () -> {
		synchronized (mFrames) {
		    for (int i = 0; i < mFrames.size(); i++) {
			Object[] f = (Object[]) mFrames.elementAt(i);
			byte[] p = (byte[]) f[1];
			if (((Integer) f[0]).intValue() == classId && p.length >= 4
			    && (java.nio.ByteBuffer.wrap(p).getInt() & mask) == first) {
			    mFrames.removeElementAt(i);
			    found[0] = p;
			    return true;
			}
		    }
		}
		return false;
	    });
	    return found[0];
	}
    }

    /** True when the bytes hold the text in UTF-8. */
    public static boolean holds(byte[] bytes, String text) {
	return new String(bytes, StandardCharsets.ISO_8859_1).contains(new String(text.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1));
    }

    static void writeString(DataOutputStream out, String s) throws IOException {
	byte[] b = s.getBytes(StandardCharsets.UTF_8);
	out.writeInt(b.length);
	out.write(b);
    }
}
