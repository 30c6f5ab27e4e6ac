package apps.browser;

import java.util.Comparator;

/**
 * Orders bookmark UIDs (Integers) as their bookmarks stand in the store: by title, in the
 * reverse of Bookmarks.sComparator, as Bookmarks.Sort keeps them. An unknown UID counts as level.
 */
class BookmarkIdComparator implements Comparator
{
    public int compare(Object one, Object two)
    {
        Bookmark b1 = Bookmarks.sMe.GetBookmarkByUID(((Integer) one).intValue());
        Bookmark b2 = Bookmarks.sMe.GetBookmarkByUID(((Integer) two).intValue());
        if (b1 == null || b2 == null)
            return 0;
        return -Bookmarks.sComparator.compare(b1, b2);
    }
}
