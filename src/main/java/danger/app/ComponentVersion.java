package danger.app;

/**
 * The version of a bundle or system component.
 */
public class ComponentVersion {
    public int mPubMajor;
    public String mPubMinor = "";
    public int mPubFlags;
    public String mOrigin = "";
    public int mTimeStamp;

    public ComponentVersion(String name) {
    }

    /** The build time as text. */
    public String timeStamp() {
	return new java.util.Date(mTimeStamp * 1000L).toString();
    }
}
