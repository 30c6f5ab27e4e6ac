/*
 * Maps a protocol string, colon included, to a handler that is created on first request and reused
 * afterwards. An empty protocol is served by the HTTP handler, and unmatched ones go to the
 * superclass.
 */
package apps.browser;

import danger.net.URLStreamHandler;
import danger.net.URLStreamHandlerFactory;

public class MyStreamHandlerFactory extends URLStreamHandlerFactory {

	dangerHandler mDangerHandler;
	httpHandler mHttpHandler;
	httpsHandler mHttpsHandler;
	pntpHandler mPntpHandler;
	
	public URLStreamHandler createURLStreamHandler(String protocol) {
		// Matching is exact and case-sensitive, so "HTTP:" falls through to the superclass.
		if (protocol.equals("danger:")) {
			if (mDangerHandler == null) {
				mDangerHandler = new dangerHandler();
			}
			return mDangerHandler;
		} else if (protocol.equals("https:")) {
			if (mHttpsHandler == null) {
				mHttpsHandler = new httpsHandler();
			}
			return mHttpsHandler;
		} else if (protocol.equals("pntp:")) {
			if (mPntpHandler == null) {
				mPntpHandler = new pntpHandler();
			}
			return mPntpHandler;
		} else if (protocol.equals("http:") || protocol.equals("")) {
			if (mHttpHandler == null) {
				mHttpHandler = new httpHandler();
			}
			return mHttpHandler;
		}
		return super.createURLStreamHandler(protocol);
	}
	
}
