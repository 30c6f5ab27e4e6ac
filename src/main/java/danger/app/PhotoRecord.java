package danger.app;

/**
 * A photo the gallery holds: its uid, name and the encoded image.
 */
public class PhotoRecord {
    public int mUid;
    String mName;
    byte[] mData;

    PhotoRecord(int uid, String name, byte[] data) {
	mUid = uid;
	mName = name;
	mData = data;
    }

    public String getName() {
	return mName;
    }

    public byte[] getRawBitmapData() {
	return mData;
    }

    public int getRawBitmapDataSize() {
	return mData.length;
    }
}
