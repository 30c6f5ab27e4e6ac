/*
 * Runs a one-mailbox POP3 server on loopback for tests. The constructor binds a free port and
 * starts a daemon thread that hands each accepted connection, one at a time, to serve, which
 * answers from mMessages and the current password.
 */
package apps.email;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

/** Test helper: a POP3 server on this machine with one mailbox (USER, PASS, UIDL, RETR, QUIT). */
class Pop3Server {
    final ServerSocket mServer;
    final String mUser;
    volatile String mPassword;
    /** The messages, each its header lines, an empty line and its text, lines ending in CRLF. */
    final Vector mMessages = new Vector();

    Pop3Server(String user, String password) throws Exception {
	mUser = user;
	mPassword = password;
	// Port 0 lets the system choose a free port, which can be read through mServer.
	mServer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
	Thread t = new Thread(() -> {
	    try {
		for (;;) {
		    serve(mServer.accept());
		}
	    } catch (Exception e) {
	    }
	}, "POP3 server");
	t.setDaemon(true);
	t.start();
    }

    void serve(Socket s) throws Exception {
	try (s) {
	    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
	    PrintStream out = new PrintStream(s.getOutputStream(), true);
	    out.print("+OK ready\r\n");
	    String user = null;
	    for (String l = in.readLine(); l != null && !l.equals("QUIT"); l = in.readLine()) {
		// This is the text after the first space; with no space, indexOf gives -1 and arg is the
		// whole line.
		String arg = l.substring(l.indexOf(' ') + 1);
		if (l.startsWith("USER ")) {
		    user = arg;
		    out.print("+OK\r\n");
		} else if (l.startsWith("PASS ") && mUser.equals(user) && mPassword.equals(arg)) {
		    out.print("+OK\r\n");
		} else if (l.equals("UIDL")) {
		    out.print("+OK\r\n");
		    for (int i = 0; i < mMessages.size(); i++) {
			// Ids come from position, so the first message is listed as "1 m0".
			out.print((i + 1) + " m" + i + "\r\n");
		    }
		    out.print(".\r\n");
		} else if (l.startsWith("RETR ")) {
		    // RETR numbers start at 1, so RETR 2 sends element 1 and then the closing dot line.
		    out.print("+OK\r\n" + mMessages.elementAt(Integer.parseInt(arg) - 1) + ".\r\n");
		} else {
		    out.print("-ERR\r\n");
		}
	    }
	    out.print("+OK\r\n");
	}
    }
}
