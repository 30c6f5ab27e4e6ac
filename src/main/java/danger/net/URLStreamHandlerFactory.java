package danger.net;

/**
 * Hands URL the handler of a scheme (given with its colon, "http:"); an application installs
 * its own with URL.setURLStreamHandlerFactory. The base knows no scheme.
 */
public abstract class URLStreamHandlerFactory {

    public URLStreamHandler createURLStreamHandler(String protocol) {
	return null;
    }
}
