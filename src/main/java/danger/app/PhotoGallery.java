package danger.app;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

/**
 * The device's photos, for the pickers of the apps that attach them. This device has no camera:
 * in its place the gallery holds the JPEG files of the folder "photos" of the working directory,
 * read again each time the photos are listed; a file keeps its uid while it is there.
 */
public class PhotoGallery {
    static final String kFolder = "photos";
    static PhotoGallery sInstance;
    Vector mRecords = new Vector();
    int mNextUid = 1;

    public static synchronized PhotoGallery instance() {
	if (sInstance == null) {
	    sInstance = new PhotoGallery();
	}
	return sInstance;
    }

    /** The photos held, in the order of their file names. */
    public synchronized PhotoRecord[] getRecords() {
	File[] files = new File(kFolder).listFiles();
	Vector held = new Vector();
	if (files == null) {
	    files = new File[0];
	}
	Arrays.sort(files);
	for (int i = 0; i < files.length; i++) {
	    String name = files[i].getName();
	    String lower = name.toLowerCase();
	    if (!files[i].isFile() || !(lower.endsWith(".jpg") || lower.endsWith(".jpeg"))) {
		continue;
	    }
	    try {
		PhotoRecord old = getRecordWithName(name);
		held.addElement(new PhotoRecord(old != null ? old.mUid : mNextUid++, name,
						Files.readAllBytes(files[i].toPath())));
	    } catch (IOException e) {
		System.err.println("PhotoGallery: cannot read " + files[i] + ": " + e);
	    }
	}
	mRecords = held;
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

    PhotoRecord getRecordWithName(String name) {
	for (int i = 0; i < mRecords.size(); i++) {
	    if (((PhotoRecord) mRecords.elementAt(i)).mName.equals(name)) {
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
