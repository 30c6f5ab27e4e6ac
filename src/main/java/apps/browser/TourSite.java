/*
 * Holds one tour entry, a URL and the link depth still left to follow.
 */
package apps.browser;

class TourSite {
    String mURL;
    short mDepth;
    public TourSite(String url, short depth)
    {
	mURL = url;
	mDepth = depth;
    }
}
