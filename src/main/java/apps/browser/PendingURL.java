/*
 * Request held while the service was down, with its post-data flag.
 */
package apps.browser;

class PendingURL {

	String mURL;
	boolean mContainsPostData;

	PendingURL() {
	}
}
