package danger.system;

import danger.app.IPCMessage;

/**
 * The build's configuration, fixed once at boot from the message Boot hands to install():
 * items "simulator" (int, 1 on the simulator), "bootapp" (bundle name to start at boot),
 * "dont_prelaunch" (int, 1 to start applications only when first used) and "dispatcher" (the
 * service's host:port, from the setting of that name).
 * The other getters have no item and return this build's fixed values.
 */
public class Config
{
    static boolean sSimulator;
    static String sBootApp;
    static boolean sDontPrelaunch;
    static String sDispatcher;

    /** Where the service is when no "dispatcher" setting says: its stand-in on this machine. */
    static final String kDefaultDispatcher = "localhost:5000";

    static final String kBuildName = "simulator";

    public static void install(IPCMessage config)
    {
        sSimulator = config.findInt("simulator") == 1;
        sBootApp = config.findString("bootapp");
        sDontPrelaunch = config.findInt("dont_prelaunch") == 1;
        sDispatcher = config.findString("dispatcher");
    }

    /**
     * True when running on the simulator rather than on the device.
     */
    public static boolean SIMULATOR()
    {
        return sSimulator;
    }

    /**
     * The bundle name to switch to once the launcher shows, or null.
     */
    public static String BOOT_APP()
    {
        return sBootApp;
    }

    /**
     * The service's host:port.
     */
    public static String DISPATCHER()
    {
        return sDispatcher != null ? sDispatcher : kDefaultDispatcher;
    }

    /**
     * True when the applications are not all started at boot.
     */
    public static boolean DONT_PRELAUNCH()
    {
        return sDontPrelaunch;
    }

    /**
     * True for a build given out to others, which leaves out the internal test and service
     * tools. This build keeps them.
     */
    public static boolean EXTERNAL()
    {
        return false;
    }

    public static String BUILD_NAME()
    {
        return kBuildName;
    }

    /**
     * True when sounds attached to mail may not be saved as ring tones.
     */
    public static boolean NO_RINGTONES_FROM_MAIL()
    {
        return false;
    }
}
