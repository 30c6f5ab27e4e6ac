package danger.util;

import danger.ui.Bitmap;

import java.util.Comparator;
import java.util.Vector;

/**
 * A titled list of items, open or closed, with an icon for each state: what a FolderView shows
 * as a folder row with its item rows below it while it is open.
 */
public class Folder
{
    /** Orders folders by title, ignoring case. */
    public static final Comparator CASE_INSENSITIVE_TITLE_COMPARATOR = new Comparator() {
        public int compare(Object a, Object b)
        {
            return ((Folder) a).getTitle().compareToIgnoreCase(((Folder) b).getTitle());
        }
    };

    public Vector mItems = new Vector();
    public String mTitle;
    boolean mOpen;
    Bitmap mOpenIcon;
    Bitmap mClosedIcon;
    /** The icon of a folder that was given none: a blank folder-sized placeholder. */
    static Bitmap sDefaultIcon;

    public Folder(String title)
    {
        mTitle = title;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public void setTitle(String title)
    {
        mTitle = title;
    }

    public int numItems()
    {
        return mItems.size();
    }

    public Object getItem(int index)
    {
        return mItems.elementAt(index);
    }

    public void addItem(Object item)
    {
        mItems.addElement(item);
    }

    /** Inserts the item after those that the comparator puts before it or level with it. */
    public void addItemSorted(Comparator comparator, Object item)
    {
        VectorUtils.insertSorted(mItems, item, comparator);
    }

    public void removeItem(Object item)
    {
        VectorUtils.eqRemoveElement(mItems, item);
    }

    public void removeItemAt(int index)
    {
        mItems.removeElementAt(index);
    }

    public void removeAllItems()
    {
        mItems.removeAllElements();
    }

    /** The index of that very item, or -1. */
    public int getItemIndex(Object item)
    {
        return VectorUtils.eqIndexOf(mItems, item);
    }

    public boolean isOpen()
    {
        return mOpen;
    }

    public void open()
    {
        mOpen = true;
    }

    public void close()
    {
        mOpen = false;
    }

    public void setOpenIcon(Bitmap icon)
    {
        mOpenIcon = icon;
    }

    public void setClosedIcon(Bitmap icon)
    {
        mClosedIcon = icon;
    }

    public Bitmap getOpenIcon()
    {
        return mOpenIcon != null ? mOpenIcon : defaultIcon();
    }

    public Bitmap getClosedIcon()
    {
        return mClosedIcon != null ? mClosedIcon : defaultIcon();
    }

    static synchronized Bitmap defaultIcon()
    {
        if (sDefaultIcon == null) {
            sDefaultIcon = new Bitmap(14, 12);
        }
        return sDefaultIcon;
    }
}
