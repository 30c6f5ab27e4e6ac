package apps.browser;

import java.util.Comparator;

class BookmarkComparator implements Comparator
{
        
    /**
     * Orders by title. A null title, or any other exception, yields -1, which places item1 first.
     */
    public int compare(Object one, Object two)
    {
        Bookmark item1 = (Bookmark)one;
        Bookmark item2 = (Bookmark)two;
        
        int result = -1;
        
        // The sort criteria here is bookmark title
        // If doesn't matter which object is greater as
        // the sorting method uses of these criterion to
        // determine which goes first
        
        try {
            return item1.CompareTitleTo(item2);
        } catch (Exception e) {
            result = -1;
        }
        return result;
    }
  
}
