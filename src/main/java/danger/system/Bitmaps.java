package danger.system;

import danger.app.ResourceDatabase;
import danger.ui.Bitmap;

/**
 * The system bundle's bitmaps, by their (negative) ids.
 */
public class Bitmaps
{
    /**
     * The bitmap, or null when the system bundle has none with that id.
     */
    public static Bitmap get(int id)
    {
        return ResourceDatabase.getSysBitmap(id);
    }
}
