package apps.im;

import danger.ServiceStandInProcess;
import danger.Sim;
import danger.app.Event;
import danger.system.Settings;
import danger.ui.Screen;
import danger.ui.Window;
import danger.ui.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Test helper: the service's stand-in, the simulator booted on it as device user "alice", IM in
 * front on its sign-on window, and a second device on the stand-in that speaks IM's transactions.
 */
class IMSim {
    static ServiceStandInProcess sService;
    static IM sIM;

    /** IM in front, its sign-on window shown. */
    static IM front(String... standInOptions) {
	if (sService == null) {
	    try {
		sService = new ServiceStandInProcess(standInOptions);
	    } catch (Exception e) {
		throw new AssertionError(e);
	    }
	    sService.bootDevice("alice", "secret");
	    Sim.waitFor("logged in", () -> Settings.getUserID() != 0);
	}
	Sim.waitFor("IM made", () -> IM.mLogonWindow != null && IM.mLogonWindow.getApplication() != null);
	sIM = (IM) IM.mLogonWindow.getApplication();
	Sim.bringToFront("apps.im", () -> Screen.getFrontApplication() == sIM && window() != null);
	return sIM;
    }

    /** Types the name and password into the sign-on window and presses Sign On. */
    static void signOn(String name, String password) {
	LogonWindow w = IM.mLogonWindow;
	w.mScreenNameField.setText(name);
	w.mPasswordField.setText(password);
	w.mSignOnButton.enable();
	sIM.sendEvent(new Event(w, 18));
    }

    static void signedOn(String name) {
	signOn(name, "pw-" + name);
	Sim.waitFor("the buddy list", () -> IM.mLoggedOn && window() == IM.mBrowseWindow);
    }

    static Window window() {
	return WindowManager.getFrontWindow(sIM);
    }

    /** A user of the stand-in on another device, signed on to IM. */
    static class Buddy {
	ServiceStandInProcess.Peer mPeer;

	Buddy(String name) throws IOException {
	    mPeer = sService.peer(name, "secret");
	    send(-503, name, "pw-" + name);
	    receive(-525);
	}

	void send(int cmd, String... strings) throws IOException {
	    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	    DataOutputStream out = new DataOutputStream(bytes);
	    out.writeInt(cmd);
	    out.writeInt(strings.length);
	    for (String s : strings) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		out.writeInt(b.length);
		out.write(b);
	    }
	    mPeer.send(53, 4, bytes.toByteArray());
	}

	/** The strings of the next transaction of the command the stand-in sends this device. */
	String[] receive(int cmd) throws IOException {
	    DataInputStream in = new DataInputStream(new ByteArrayInputStream(mPeer.waitFor(53, cmd)));
	    in.readInt();
	    String[] s = new String[in.readInt()];
	    for (int i = 0; i < s.length; i++) {
		byte[] b = new byte[in.readInt()];
		in.readFully(b);
		s[i] = new String(b, StandardCharsets.UTF_8);
	    }
	    return s;
	}
    }
}
