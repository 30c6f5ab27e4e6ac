package danger.internal;

import danger.util.DEBUG;

/**
 * Logs events of the device's services (a call ended, a message sent) with the service's name;
 * on the simulator they go to the debug output.
 */
public class ServiceEventLogger {

    public static void log(String service, String event) {
	DEBUG.p("[" + service + "] " + event);
    }

    private ServiceEventLogger() { }
}
