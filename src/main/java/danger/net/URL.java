package danger.net;

import danger.app.IPCMessage;
import danger.app.Registrar;

/**
 * A URL, and the way to open one: gotoURL hands it to the application that handles its scheme
 * ("sms:", "mailto:", "http:" ...), which registered itself as the provider of the scheme with
 * Registrar.registerURLSchemeHandler; the URL goes in the message's "url".
 */
public class URL {

    String mSpec;

    public URL(String spec) {
	mSpec = spec == null ? "" : spec;
    }

    /**
     * What follows the scheme: "5551212" of "phone:5551212"; of "http://host/path?q" the path with
     * its query, "/path?q".
     */
    public String getFile() {
	int colon = mSpec.indexOf(':');
	String rest = mSpec.substring(colon + 1);
	if (rest.startsWith("//")) {
	    int slash = rest.indexOf('/', 2);
	    return slash < 0 ? "" : rest.substring(slash);
	}
	return rest;
    }

    /** Opens the URL in the application of its scheme. */
    public static void gotoURL(String url) throws URLException {
	int colon = url == null ? -1 : url.indexOf(':');
	if (colon <= 0) {
	    throw new URLException("not a URL: " + url);
	}
	String scheme = url.substring(0, colon + 1).toLowerCase();
	IPCMessage message = new IPCMessage();
	message.addItem("url", url);
	if (Registrar.sendMessage(scheme, message, null) == 0) {
	    throw new URLException("no application handles " + scheme);
	}
    }
}
