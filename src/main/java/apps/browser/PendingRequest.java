/*
 * Single URL and entry slot for the parser thread; Set(null, null) empties it.
 */
package apps.browser;

class PendingRequest {

	CacheEntry mCacheEntry;
	String mRequestURL;

	void Set(String url, CacheEntry ce) {
		mRequestURL = url;
		mCacheEntry = ce;
	}

}
