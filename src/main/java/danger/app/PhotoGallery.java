package danger.app;

import java.util.Vector;

/**
 * The device's photos, for the pickers of the apps that attach them. This device has no camera,
 * so it holds none.
 */
public class PhotoGallery {
    static PhotoGallery sInstance;
    Vector mRecords = new Vector();

    public static synchronized PhotoGallery instance() {
	if (sInstance == null) {
	    sInstance = new PhotoGallery();
	}
	return sInstance;
    }

    /** The photos held, oldest first. */
    public synchronized PhotoRecord[] getRecords() {
	PhotoRecord[] records = new PhotoRecord[mRecords.size()];
	mRecords.copyInto(records);
	return records;
    }

    /** The photo with that uid, or null. */
    public synchronized PhotoRecord getRecordWithUid(int uid) {
	for (int i = 0; i < mRecords.size(); i++) {
	    if (((PhotoRecord) mRecords.elementAt(i)).mUid == uid) {
		return (PhotoRecord) mRecords.elementAt(i);
	    }
	}
	return null;
    }

    /** Prints what the gallery holds on the console. */
    public synchronized void dumpDB() {
	System.err.println("PhotoGallery: " + mRecords.size() + " photos");
	for (int i = 0; i < mRecords.size(); i++) {
	    PhotoRecord r = (PhotoRecord) mRecords.elementAt(i);
	    System.err.println("  " + r.mUid + " " + r.mName + " " + r.mData.length + " bytes");
	}
    }
}
