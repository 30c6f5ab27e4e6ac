package danger.ui;

import danger.app.ResourceDatabase;

/**
 * The system's galleries of icons a user picks for a record: gallery 0 holds the contact icons,
 * gallery 1 the calendar's. Each icon comes in sizes 0 (large, 64x64), 1 (medium) and 2 (small).
 * The icons are system bitmaps numbered -(6000 + 1000 * gallery + 100 * size + index), so the
 * contact icon 3 in medium size is bitmap -6103.
 */
public class IconGallery {

    /** An icon of a gallery in a size, or null when the gallery has no such icon. */
    public static Bitmap getIcon(int gallery, int size, int index) {
	return ResourceDatabase.getSysBitmap(-(6000 + 1000 * gallery + 100 * size + index));
    }

    /** How many icons a gallery has in a size: those numbered from 0 up to the first missing one. */
    public static int getIconCount(int gallery, int size) {
	int n = 0;
	while (n < 100 && getIcon(gallery, size, n) != null) {
	    n++;
	}
	return n;
    }

    private IconGallery() { }
}
