package danger.net;

import java.io.IOException;

/**
 * Parses the URLs of a scheme into their parts and opens connections to them; a
 * URLStreamHandlerFactory hands out one for each scheme it knows.
 */
public abstract class URLStreamHandler {

    protected abstract URLConnection openConnection(URL u) throws IOException;

    /**
     * Reads scheme, host, port and file out of spec from start (a scheme there is skipped) up to
     * limit (the '#' of the reference, or the end): "http://host:80/a/b?q" gives host "host",
     * port 80 and file "a/b?q"; without a scheme the text up to the first '/' is the host.
     */
    protected void parseURL(URL u, String spec, int start, int limit) {
	String s = spec.substring(Math.max(0, start), limit);
	String protocol = "";
	int colon = s.indexOf(':');
	int slash = s.indexOf('/');
	if (colon > 0 && (slash < 0 || colon < slash)) {
	    protocol = s.substring(0, colon + 1).toLowerCase();
	    s = s.substring(colon + 1);
	}
	boolean authority = s.startsWith("//");
	if (authority) {
	    s = s.substring(2);
	}
	String host = "";
	String file = s;
	int port = -1;
	if (authority || protocol.length() == 0) {
	    int end = s.length();
	    for (int i = 0; i < s.length(); i++) {
		if (s.charAt(i) == '/' || s.charAt(i) == '?') {
		    end = i;
		    break;
		}
	    }
	    host = s.substring(0, end);
	    file = end < s.length() && s.charAt(end) == '/' ? s.substring(end + 1) : s.substring(end);
	    int p = host.indexOf(':');
	    if (p >= 0) {
		try {
		    port = Integer.parseInt(host.substring(p + 1));
		} catch (NumberFormatException e) {
		}
		host = host.substring(0, p);
	    }
	}
	setURL(u, protocol, host, port, file, u.getRef());
    }

    protected void setURL(URL u, String protocol, String host, int port, String file, String ref) {
	u.mHost = host;
	u.mFile = file;
	u.mRef = ref;
    }
}
