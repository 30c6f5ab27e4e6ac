package danger.system;

/**
 * What the device knows about its service: the hosts it reaches for the service's functions.
 * The service is found through the "dispatcher" setting (this machine when it is not set).
 */
public class ServiceInfo {

    /** The service's host, as the "dispatcher" setting names it. */
    static String serviceHost() {
	String host = Settings.getStringValue("dispatcher");
	return host == null || host.length() == 0 ? "localhost" : host;
    }

    /** Where the service answers searches (an address lookup is "http://" + this + "/address?..."). */
    public static String getSearchRedirectURL() {
	return serviceHost();
    }

    /** The domain of the users' mail addresses on the service (USER@ this): the service's host. */
    public static String getDefaultMailDomain() {
	String host = serviceHost();
	return host.indexOf(':') < 0 ? host : host.substring(0, host.indexOf(':'));
    }

    private ServiceInfo() { }
}
