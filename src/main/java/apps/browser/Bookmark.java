/*
 * Bookmark record with title, URL and folder ID, plus its byte encoding for storage. ToBytes and
 * SetData write and read the current layout: a 4-byte big-endian folder, then title and URL, each
 * as a 2-byte big-endian length followed by bytes in the platform's default charset.
 * ConvertBookmarkFormat reads revision 0 data, loads it into this object and re-encodes it in the
 * current layout.
 */
package apps.browser;

public class Bookmark
{
    /**
     * Two-byte marker that ConvertBookmarkFormat checks for to recognise revision 0 data carrying
     * a version header; ToBytes no longer writes it.
     */
    static final char[]     kVersionSigniture = { 'v', 's' };  // for versioning
    static final int        kMajorVersion1 = 1;
    static final int        kMinorVersion1 = 1;
    static final int        kCurrentMajorVersion = 1;
    static final int        kCurrentMinorVersion = 1;

    String      mTitle;
    String      mURL;
    int         mFolder;

    void SetTitle(String title)
    {
        mTitle = title;
    }

    String GetTitle()
    {
        return mTitle;
    }

    void SetURL(String url)
    {
        mURL = url;
    }

    String GetURL()
    {
        return mURL;
    }

    void SetFolder(int num)
    {
        mFolder = num;
    }

    int GetFolder()
    {
        return mFolder;
    }

    /**
     * A null mURL throws inside the try and yields false, so it never equals anything, not even
     * null.
     */
    boolean UrlEquals(String url)
    {
        try {
            return mURL.equals(url);
        }
        catch (Exception e) {
        }
        return false;
    }

    boolean UrlEquals(Bookmark rhs)
    {
        try {
            return mURL.equals(rhs.mURL);
        }
        catch (Exception e) {
        }
        return false;

    }

    /**
     * Plain String ordering; a null title on either side throws NullPointerException.
     */
    int CompareTitleTo(Bookmark rhs)
    {
        return mTitle.compareTo(rhs.mTitle);
    }
    
    byte[] ToBytes()
    {
    //
    // Create and populate the data array. Start by converting the two strings
    // to arrays of bytes
    //
        byte[]  titleBytes = null;
        int     titleLen = 0;

        // A null title is written as length 0, which SetData reads back as an empty string.
        if (mTitle != null) {
            titleBytes = mTitle.getBytes();
            titleLen = titleBytes.length;
        }

        byte[]  urlBytes = null;
        int     urlLen = 0;

        if (mURL != null) {
            urlBytes = mURL.getBytes();
            urlLen = urlBytes.length;
        }

        // Four folder bytes plus two length bytes per string: a 4-byte title and a 10-byte URL
        // give 4+2+4+2+10 = 22 bytes.
        int size = 4+2 + titleLen + 2 + urlLen;

        byte[] byteArray = new byte[size];
        int index = 0;

        //
        // NOTE: We're no longer storing the two version bytes
        //

    //
    // Folder
    //
        byteArray[index++] = (byte)(mFolder >> 24);
        byteArray[index++] = (byte)(mFolder >> 16);
        byteArray[index++] = (byte)(mFolder >> 8);
        byteArray[index++] = (byte)mFolder;

    //
    // Title
    //
        byteArray[index++] = (byte)(titleLen >> 8);
        byteArray[index++] = (byte)titleLen;
        if (titleBytes != null)
            System.arraycopy(titleBytes, 0, byteArray, index, titleLen);
        index += titleLen;

    //
    // URL
    //
        byteArray[index++] = (byte)(urlLen >> 8);
        byteArray[index++] = (byte)urlLen;
        if (urlBytes != null)
            System.arraycopy(urlBytes, 0, byteArray, index, urlLen);

        return byteArray;
    }


    Bookmark()
    {
    }

	Bookmark(String title, String url, int folder)
	{
		mTitle = title;
		mURL = url;
        mFolder = folder;
	}

    Bookmark(byte[] bytes)
    {
        SetData(bytes);
    }

    void SetData(byte[] bytes)
    {
        // A short or corrupt array throws and is silently ignored, leaving the fields read so far
        // set and the rest unchanged.
        try {
    //
    // Read in the bookmark data
    //
            int index = 0;
    //
    // Folder
    //
            mFolder = (bytes[index++] & 0x000000ff) << 24;
            mFolder |= (bytes[index++] & 0x000000ff) << 16;
            mFolder |= (bytes[index++] & 0x000000ff) << 8;
            mFolder |= (bytes[index++] & 0x000000ff);

    //
    // Title
    //
            int titleLen = (bytes[index++] & 0x000000ff) << 8;
            titleLen |= (bytes[index++] & 0x000000ff);
            if (titleLen > 0) {
                mTitle = new String(bytes, index, titleLen);
                index += titleLen;
            }
            else
                mTitle = "";

    //
    // URL
    //
            int urlLen = (bytes[index++] & 0x000000ff) << 8;
            urlLen |= (bytes[index++] & 0x000000ff);
            if (urlLen > 0)
                mURL = new String(bytes, index, urlLen);
            else
                mURL = "";

        }
        catch (Exception e) {
        }
    }

    byte[] ConvertBookmarkFormat(byte[] flattenedBookmark, int oldRev)
    {
        int index;
        byte[] newFlattenedBookmark = null;

    //
    // Read in the bookmark data
    //
        switch(oldRev) {
        // Only revision 0 is handled; any other revision returns null.
        case 0:
            try {
                char a = (char)flattenedBookmark[0];
                char b = (char)flattenedBookmark[1];
                index = 0;
                boolean isNewformat = false;
                if (a == kVersionSigniture[0] && b == kVersionSigniture[1])
                    isNewformat = true;
                // Data that starts with the signature has two version bytes and then the current
                // layout; otherwise the legacy layout stores the folder as one unmasked signed
                // byte, so 0xFF becomes -1.
                if (isNewformat) {
                    // We're reading old revision 0 bookmarks with a special case where the data
                    // contains a new version signiture
                    index = 2;  // skip the signature
                    // skip the major/minor version numbers
                    index += 2;

                    // Folder
                    mFolder = (flattenedBookmark[index++] & 0x000000ff) << 24;
                    mFolder |= (flattenedBookmark[index++] & 0x000000ff) << 16;
                    mFolder |= (flattenedBookmark[index++] & 0x000000ff) << 8;
                    mFolder |= (flattenedBookmark[index++] & 0x000000ff);

                    // If the title or URL can't be read, both become empty and the folder already
                    // read is kept.
                    try {
                        //
                        // Title
                        //
                        int titleLen = (flattenedBookmark[index++] & 0x000000ff) << 8;
                        titleLen |= (flattenedBookmark[index++] & 0x000000ff);
                        if (titleLen > 0) {
                            mTitle = new String(flattenedBookmark, index, titleLen);
                            index += titleLen;
                        }
                        else
                            mTitle = "";

                        //
                        // URL
                        //
                        int urlLen = (flattenedBookmark[index++] & 0x000000ff) << 8;
                        urlLen |= (flattenedBookmark[index++] & 0x000000ff);

                        if (urlLen > 0) {
                            mURL = new String(flattenedBookmark, index, urlLen);
                        }
                        else
                            mURL = "";
                    }
                    catch (Exception e) {
                        // Recover from title or URL not being written
                        mTitle = "";
                        mURL = "";
                    }
                } else {
                    // Revision 0 bookmarks
                    {
                        // Folder
                        mFolder = flattenedBookmark[index++];

                        // Title
                        int titleLen = (flattenedBookmark[index++] & 0x000000ff) << 8;
                        titleLen |= (flattenedBookmark[index++] & 0x000000ff);
                        if (titleLen > 0) {
                            mTitle = new String(flattenedBookmark, index, titleLen);
                            index += titleLen;
                        }
                        else
                            mTitle = "";

                        // URL
                        int urlLen = (flattenedBookmark[index++] & 0x000000ff) << 8;
                        urlLen |= (flattenedBookmark[index++] & 0x000000ff);
                        if (urlLen > 0) {
                            mURL = new String(flattenedBookmark, index, urlLen);
                        }
                        else
                            mURL = "";
                    }
                }
                // Fields are loaded into this object before re-encoding; on any exception the
                // trace is printed and null is returned.
                newFlattenedBookmark = ToBytes();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }
        return newFlattenedBookmark;
    }


}
