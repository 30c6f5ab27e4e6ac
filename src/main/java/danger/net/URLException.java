package danger.net;

/**
 * A URL could not be handled: it is malformed, or no application takes its scheme.
 */
public class URLException extends Exception {
    public URLException(String message) {
	super(message);
    }
}
