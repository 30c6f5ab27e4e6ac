package danger.net;

import danger.app.IPCMessage;
import danger.app.Registrar;

import java.io.IOException;
import java.util.StringTokenizer;

/**
 * A URL, and the way to open one: gotoURL hands it to the application that handles its scheme
 * ("sms:", "mailto:", "http:" ...), which registered itself as the provider of the scheme with
 * Registrar.registerURLSchemeHandler; the URL goes in the message's "url". With a
 * URLStreamHandlerFactory installed, the handler of the URL's scheme parses it into host, file
 * and reference and opens its connection (getContent).
 */
public class URL {

    static URLStreamHandlerFactory sFactory;

    String mSpec;
    URLStreamHandler mHandler;
    /** What the handler parsed (null without a handler), and the reference after '#'. */
    String mHost;
    String mFile;
    String mRef;

    public URL(String spec) {
	mSpec = spec == null ? "" : spec;
	int hash = mSpec.indexOf('#');
	mRef = hash < 0 ? null : mSpec.substring(hash + 1);
	mHandler = sFactory == null ? null : sFactory.createURLStreamHandler(getProtocol());
	if (mHandler != null) {
	    mHandler.parseURL(this, mSpec, 0, hash < 0 ? mSpec.length() : hash);
	}
    }

    public static void setURLStreamHandlerFactory(URLStreamHandlerFactory factory) {
	sFactory = factory;
    }

    /**
     * The scheme of a URL string, as getProtocol gives it; "" for a host with a port and no
     * scheme ("localhost:8000/a").
     */
    public static String getProtocol(String url) {
	String p = new URL(url).getProtocol();
	int i = p.length();
	while (i < url.length() && Character.isDigit(url.charAt(i))) {
	    i++;
	}
	return i > p.length() && (i == url.length() || url.charAt(i) == '/') ? "" : p;
    }

    public static boolean equalURL(String a, String b) {
	return a != null && a.equals(b);
    }

    /** Whether two URLs are the same apart from their references ("#..."). */
    public static boolean equalURLNoFragment(String a, String b) {
	return a != null && b != null && equalURL(stripRef(a), stripRef(b));
    }

    static String stripRef(String url) {
	int hash = url.indexOf('#');
	return hash < 0 ? url : url.substring(0, hash);
    }

    /** The host, as the scheme's handler parsed it. */
    public String getHost() {
	return mHost;
    }

    /** The reference after '#', or null. */
    public String getRef() {
	return mRef;
    }

    /** Opens a connection through the scheme's handler and reads what it delivers. */
    public Object getContent() throws IOException {
	URLConnection c = mHandler == null ? null : mHandler.openConnection(this);
	if (c == null) {
	    throw new IOException("cannot open " + mSpec);
	}
	return c.getContent();
    }

    /** The URL as it was given. */
    public String getSpec() {
	return mSpec;
    }

    public String toString() {
	return mSpec;
    }

    /** The scheme in lower case with its colon ("im:", "http:"), or "" when there is none. */
    public String getProtocol() {
	int colon = mSpec.indexOf(':');
	return colon <= 0 ? "" : mSpec.substring(0, colon + 1).toLowerCase();
    }

    /**
     * What follows the scheme: "5551212" of "phone:5551212", "bob@x" of "mailto:bob@x?subject=hi";
     * of "http://host/path?q" the path with its query, "/path?q" (what a handler parsed: "path?q").
     */
    public String getFile() {
	if (mFile != null) {
	    return mFile;
	}
	int colon = mSpec.indexOf(':');
	String rest = mSpec.substring(colon + 1);
	if (rest.startsWith("//")) {
	    int slash = rest.indexOf('/', 2);
	    return slash < 0 ? "" : rest.substring(slash);
	}
	int query = rest.indexOf('?');
	return query < 0 ? rest : rest.substring(0, query);
    }

    /**
     * The value of a name=value argument of the query ("hi" of "mailto:bob@x?subject=hi" for
     * "subject"), with its %XX escapes decoded; "" when the URL has no such argument.
     */
    public String getArgument(String name) {
	int query = mSpec.indexOf('?');
	if (query < 0) {
	    return "";
	}
	StringTokenizer args = new StringTokenizer(mSpec.substring(query + 1), "&");
	while (args.hasMoreTokens()) {
	    String arg = args.nextToken();
	    int eq = arg.indexOf('=');
	    if (eq > 0 && arg.substring(0, eq).equalsIgnoreCase(name)) {
		return decode(arg.substring(eq + 1));
	    }
	}
	return "";
    }

    static String decode(String s) {
	StringBuffer out = new StringBuffer();
	for (int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    if (c == '%' && i + 2 < s.length()) {
		try {
		    out.append((char)Integer.parseInt(s.substring(i + 1, i + 3), 16));
		    i += 2;
		    continue;
		} catch (NumberFormatException e) {
		}
	    }
	    out.append(c);
	}
	return out.toString();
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
