package danger.app;

import danger.util.DEBUG;

/** The device's store of photos (the smallest part of it that the browser's debug page calls). */
public class PhotoGallery
{
    static PhotoGallery sInstance;

    public static synchronized PhotoGallery instance()
    {
        if (sInstance == null) {
            sInstance = new PhotoGallery();
        }
        return sInstance;
    }

    /** Writes what the gallery holds to the debug output. */
    public void dumpDB()
    {
        DataStore store = DataStore.findDataStore("photos");
        DEBUG.p("PhotoGallery: " + (store == null ? 0 : store.getRecordCount()) + " photos");
    }
}
