/*
 * Boots the simulator. It reads system properties and arguments to decide network use, the
 * username, zoom and modem options, then restores settings and builds the boot configuration
 * message. It loads resource bundles and installs simulator versions of hardware, screen, codecs,
 * file reading, crypto, sockets, OBEX and audio. Packaged class-path data is tried first, and only
 * if nothing loaded does it search directories for a bundle file chosen by color space. The
 * settings implementation is installed before any value is restored or read through it, and common
 * boot runs last.
 */
package danger;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.app.SimAppImpl;
import danger.app.SimLoader;
import danger.audio.AudioManager;
import danger.audio.SimAudioManagerImpl;
import danger.crypto.CryptoFactory;
import danger.crypto.SimCryptoFactory;
import danger.io.FileReader;
import danger.io.SimFileReaderImpl;
import danger.io.SimSocketFactory;
import danger.io.SimSocketImpl;
import danger.io.Socket;
import danger.system.BootCommon;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.NetworkStatus;
import danger.system.ObexPort;
import danger.system.Settings;
import danger.system.SimHardwareImpl;
import danger.system.SimModemInterface;
import danger.system.SimObexPortImpl;
import danger.system.SimSettingsImpl;
import danger.system.SysApp;
import danger.ui.ImageCodec;
import danger.ui.Screen;
import danger.ui.SimJPEGCodecImpl;
import danger.ui.SimPNGCodecImpl;
import danger.ui.SimScreen;
import danger.util.DEBUG;
import danger.util.SimUtilFactory;
import danger.util.StringUtils;
import danger.util.UtilFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * The simulator boot code.
 */

public class Boot {
    /**
     * Searches for resource bundles in the specified directory based
     * on the screen color space.
     */
    static boolean findBundles (String bundleDir)
    {
	// Any color space not starting with "gray4" selects the color bundle; for example "gray4"
	// picks bundles_gray and "color16" picks bundles_color.
	String color_space = System.getProperty("com.danger.screen.color_space", "gray4");
	String default_name;
      
	if (color_space.startsWith("gray4")) {
	    default_name = "bundles_gray";
	}
	else {
	    default_name = "bundles_color";
	}

	DEBUG.p("color space " + color_space + "; resource file " + default_name);
      
	File dir = new File(bundleDir);
	// A missing path or a plain file returns false without searching, so the caller can try
	// another directory.
	if (!dir.isDirectory()) {
	    return false;
	}

	String[] files = dir.list();
	// Only an exact name match is loaded. A read or load failure is printed and the loop goes on,
	// so the result stays false unless a load succeeds.
	for (int i = 0; i < files.length; i++) {
	    if (files[i].equals(default_name)) {
		try {
		    File f = new File(dir, files[i]);
		    FileInputStream fin = new FileInputStream(f);
		    byte[] buf = SimLoader.getStreamBytes(fin);
		    fin.close();
		    SimLoader.loadBundleData(buf);
		    return true;

		} catch (Exception ex) {
		    System.err.println("FindBundles: " + ex);
		    ex.printStackTrace();
		}
	    }
	}

	return false;
    }

    /**
     * Loads a resource bundle from the given input stream.
     */
    static boolean loadBundlesFromStream (InputStream ins)
    {
	// Any exception from reading, closing or loading is reported and turns into a false result
	// instead of escaping.
	try {
	    byte[] buf = SimLoader.getStreamBytes(ins);
	    ins.close();
	    SimLoader.loadBundleData(buf);

	    return true;

	} catch (Exception ex) {
	    System.err.println("LoadBundlesFromStream: " + ex);
	    ex.printStackTrace();
	}

	return false;
    }

    /**
     * The entrypoint for the simulator.
     */
    public static void main (String[] args)
    {
	String username = System.getProperty("com.danger.username", null);
	boolean no_network = 
	    "true".equals(System.getProperty("com.danger.network.disable", "false"));

	// The network is forced off when the service reader class cannot be loaded, whatever the
	// property says.
	try {
	    // without this class, run without network
	    Class.forName("danger.io.ServiceReaderThread");

	} catch (Throwable t) {
	    no_network = true;
	}

	try {
	    // if you don't have the registration app
	    Class.forName("apps.registration.RegistrationApp");

	} catch (Throwable t) {
	    // Without the registration app class, a username is required unless the network is off; if
	    // it is missing, the process exits with status 0.
	    if (username == null && !no_network) {
		System.err.println("\n\n*** YOU MUST SET YOUR USERNAME "
				   + "(use -Dcom.danger.username=<username>) ***\n");
		System.exit(0);
	    }
	}

	Properties p = System.getProperties();
	p.put("file.encoding", "UTF8");
	System.setProperties(p);
  
	SimScreen.sZoomFactor =
	    Integer.parseInt(System.getProperty("com.danger.screen.zoom", "1"));

	if (no_network) {
	    SimSocketImpl.NO_NETWORK = true;
	}

	// Each option takes the next argument as its value. An option in last place with no value, or
	// any unknown argument, is skipped.
	for (int i = 0; i < args.length; i++) {
	    if (args[i].equals("-modem-file") && i + 1 < args.length) {
		SimModemInterface.setModemFile(args[++i]);

	    } else if (args[i].equals("-modem-port") && i + 1 < args.length) {
		SimModemInterface.setModemPort(StringUtils.toInt(args[++i]));
	    }
	}

    
	// restore some settings...
	SimSettingsImpl simSettings = new SimSettingsImpl();
	Settings.installImpl(simSettings);
	simSettings.initialize();
	// The saved settings are restored first, then a packaged "/settings" resource is applied if
	// present, and finally a username property overrides the stored USERNAME.
	Settings.restore();

	InputStream settings_stream =
	    simSettings.getClass().getResourceAsStream("/settings");

	if (settings_stream != null) {
	    SimSettingsImpl.RESTORE(settings_stream);
	}

	if (username != null) {
	    Settings.setStringValue("USERNAME", username);
	}

	String dispatcher = Settings.getStringValue("dispatcher");
    
	IPCMessage config = new IPCMessage();
	String autoputzkey = System.getProperty("com.danger.autoboot", null);

	if (autoputzkey != null) {
	    System.err.println("AUTOBOOT: " + autoputzkey);
	    config.addItem("bootapp", autoputzkey);
	}

	if (System.getProperty("com.danger.insomnia", "true").equals("true")) {
	    config.addItem("has_insomnia", 1);
	}

	// The default "true" stores dont_prelaunch as 0, and any other value stores 1.
	if (System.getProperty("com.danger.prelaunch", "true").equals("true")) {
	    config.addItem("dont_prelaunch", 0);
	} else {
	    config.addItem("dont_prelaunch", 1);
	}

	config.addItem("simulator", 1);

	if (dispatcher != null) {
	    config.addItem("dispatcher", dispatcher);
	}

	Config.install(config);

	String simName = "/sim-gray.dat";

	String color_space =
	    System.getProperty("com.danger.screen.color_space", "gray4");

	// This uses the same color-space rule as findBundles, so packaged data and directory bundles
	// agree on gray or color.
	if (!color_space.startsWith("gray4")) {
	    simName = "/sim-color.dat";
	}

	System.err.println("Loading " + simName);

	InputStream sim = simSettings.getClass().getResourceAsStream(simName);

	boolean loaded = false;

	if (sim != null) {
	    System.err.println("loading simulator resources...");
	  
	    // If the simulator data fails to load, the process ends with -1. Application data is only
	    // tried after that load succeeds, and its failure cannot clear loaded.
	    if (!(loaded = loadBundlesFromStream(sim))) {  
		System.err.println("cannot load simulator resources");
		System.exit(-1);
	    }

	    InputStream apps =
		simSettings.getClass().getResourceAsStream("/application.dat");

	    if (apps != null) {
		System.err.println("loading application resources...");
		loaded |= loadBundlesFromStream(apps);
	    }
	}

	// The search runs only when no packaged data loaded: first the working directory, then its
	// parent. If both fail, boot continues without bundles.
	if (!loaded) {
	    if (!(loaded = findBundles("."))) {
		loaded |= findBundles("..");
	    }
	}

	SimHardwareImpl simHardware = new SimHardwareImpl();
	Hardware.installImpl(simHardware);

	FileReader.installImpl(new SimFileReaderImpl());

	String x = System.getProperty("com.danger.screen.left", "100");
	String y = System.getProperty("com.danger.screen.top", "50");

	// The window position comes from the left and top properties, which default to 100 and 50; a
	// non-numeric value throws here.
	Screen.installScreen
	    (new SimScreen(Integer.parseInt(x), Integer.parseInt(y)));
    
	ImageCodec.installJPEGImpl(new SimJPEGCodecImpl());
	ImageCodec.installPNGImpl(new SimPNGCodecImpl());
	Application.setAppImpl(new SimAppImpl());
    
	Bundle.checkForBundles();
    
	UtilFactory.installFactory(new SimUtilFactory());
	CryptoFactory.installFactory(new SimCryptoFactory());
	Socket.installFactory(new SimSocketFactory());
    
	ObexPort.installImpl(new SimObexPortImpl());
	ObexPort.startListener();
    
	Registrar.initializeSystemApp();

	AudioManager.installImpl(new SimAudioManagerImpl());
	SysApp.checkSoundProfileOnBoot();
    
	simHardware.startClockThread();

	NetworkStatus netStat = NetworkStatus.instance();

	netStat.sendEvent(new Event(netStat,
				    400, 0, 1));

	netStat.sendEvent(new Event(netStat,
				    500, 0, 1));
    
	// This runs last, after every implementation is installed and the clock thread has started.
	BootCommon.run();
    }

}
