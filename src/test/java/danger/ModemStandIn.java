package danger;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Test helper: runs the modem stand-in (stubs/Modem.java) on a free localhost port, types lines
 * on its console, and waits for what it prints (the commands it got, the calls and messages).
 */
public class ModemStandIn {
    private final Process mProcess;
    private final OutputStream mConsole;
    private final Vector mLines = new Vector();
    /** Lines before this index were printed before the last mark. */
    private int mMark;
    private int mPort;

    /** Starts the stand-in and waits until it listens. */
    public ModemStandIn() throws Exception {
	String base = System.getProperty("basedir", "../..");
	String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
	mProcess = new ProcessBuilder(java, new File(base, "stubs/Modem.java").getPath(), "0")
	    .redirectErrorStream(true).start();
	mConsole = mProcess.getOutputStream();
	Thread reader = new Thread("modem stand-in output") {
	    public void run() {
		try {
		    BufferedReader in = new BufferedReader(new InputStreamReader(mProcess.getInputStream()));
		    String l;
		    while ((l = in.readLine()) != null) {
			synchronized (mLines) {
			    mLines.addElement(l);
			    mLines.notifyAll();
			}
		    }
		} catch (Exception e) {
		}
	    }
	};
	reader.setDaemon(true);
	reader.start();
	String l = waitFor("modem: listening on port ", 60000);
	mPort = Integer.parseInt(l.substring(l.lastIndexOf(' ') + 1));
    }

    public int port() {
	return mPort;
    }

    /** From now on waitFor looks only at the lines printed after this. */
    public void mark() {
	synchronized (mLines) {
	    mMark = mLines.size();
	}
    }

    /** Marks, and types a line on the stand-in's console (ring, sms, hangup, ...). */
    public void console(String line) throws Exception {
	mark();
	mConsole.write((line + "\n").getBytes("UTF-8"));
	mConsole.flush();
    }

    /** Waits for an output line since the last mark that contains text, and returns it. */
    public String waitFor(String text, long millis) {
	return waitForAny(millis, text);
    }

    /** Waits for an output line since the last mark that contains one of the texts. */
    public String waitForAny(long millis, String... texts) {
	String text = String.join("\" or \"", texts);
	long end = System.currentTimeMillis() + millis;
	synchronized (mLines) {
	    while (true) {
		for (int i = mMark; i < mLines.size(); i++) {
		    String l = (String) mLines.elementAt(i);
		    for (int t = 0; t < texts.length; t++) {
			if (l.indexOf(texts[t]) >= 0) {
			    return l;
			}
		    }
		}
		long left = end - System.currentTimeMillis();
		if (left <= 0) {
		    throw new AssertionError("the modem stand-in did not print \"" + text + "\"; it printed "
					     + mLines.subList(mMark, mLines.size()));
		}
		try {
		    mLines.wait(left);
		} catch (InterruptedException e) {
		    throw new AssertionError(e);
		}
	    }
	}
    }

    /** Waits as waitFor does, with ten seconds. */
    public String waitFor(String text) {
	return waitFor(text, 10000);
    }

    /** True when any output line so far contains text. */
    public boolean printed(String text) {
	synchronized (mLines) {
	    for (int i = 0; i < mLines.size(); i++) {
		if (((String) mLines.elementAt(i)).indexOf(text) >= 0) {
		    return true;
		}
	    }
	}
	return false;
    }

    public void stop() {
	mProcess.destroy();
    }
}
