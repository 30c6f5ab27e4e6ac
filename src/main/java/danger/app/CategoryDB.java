package danger.app;

import danger.util.DEBUG;

import java.io.UnsupportedEncodingException;

/**
 * A named list of categories (folder names), each with an id that stays the same while it is
 * renamed and a word of flags; kept, in the order they were added, in the DataStore of the same
 * name: a record's UID is the category's id, its flags the category's, its bytes the name.
 */
public class CategoryDB
{
    DataStore mStore;

    public CategoryDB(String name, boolean autoSync)
    {
        mStore = DataStore.findDataStore(name);
        if (mStore == null) {
            mStore = DataStore.createDataStore(name, autoSync);
        }
        mStore.mCategoryIDs = true;
    }

    public void setAutoSyncNotifyee(Listener listener)
    {
        mStore.setAutoSyncNotifyee(listener);
    }

    /** Whether the categories are shown sorted by name; these keep the order they were added in. */
    public boolean getSortCategories()
    {
        return false;
    }

    public int numCategories()
    {
        return mStore.getRecordCount();
    }

    /** The index of the category with that name, or -1. */
    public int find(String name)
    {
        for (int i = 0; i < numCategories(); i++) {
            if (getCategory(i).equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public String getCategory(int index)
    {
        byte[] data = mStore.getRecordData(index);
        if (data == null) {
            return null;
        }
        try {
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(data);
        }
    }

    public int getCategoryID(int index)
    {
        return mStore.getRecordUID(index);
    }

    public int getCategoryIndexByID(int id)
    {
        return mStore.getRecordIndexByUID(id);
    }

    /** The name of the category with that id, or null. */
    public String getCategoryByID(int id)
    {
        int index = getCategoryIndexByID(id);
        return index < 0 ? null : getCategory(index);
    }

    /**
     * Adds a category; returns its new id. In an auto-sync store it is not below the seconds since
     * 1970, so that the user's other devices give other ids and the service keeps it.
     */
    public int addCategory(String name)
    {
        int id = mStore.mAutoSync ? (int)(System.currentTimeMillis() / 1000) : 1;
        for (int i = 0; i < numCategories(); i++) {
            id = Math.max(id, Math.abs(getCategoryID(i)) + 1);
        }
        mStore.addRecord(bytes(name), 0, id);
        return id;
    }

    /** Renames the category at index; false when another one has that name. */
    public boolean editCategory(int index, String name)
    {
        int other = find(name);
        if (index < 0 || index >= numCategories() || (other >= 0 && other != index)) {
            return false;
        }
        mStore.setRecordData(index, bytes(name));
        return true;
    }

    public boolean removeCategory(int index)
    {
        if (index < 0 || index >= numCategories()) {
            return false;
        }
        mStore.removeRecord(index);
        return true;
    }

    public int getCategoryFlags(int index)
    {
        return mStore.getRecordFlags(index);
    }

    public void setCategoryFlags(int index, int flags)
    {
        mStore.setRecordFlags(index, flags);
    }

    public void dumpStats()
    {
        for (int i = 0; i < numCategories(); i++) {
            DEBUG.p("(" + i + ") id=" + getCategoryID(i) + " flags=" + getCategoryFlags(i) + " " + getCategory(i));
        }
    }

    static byte[] bytes(String s)
    {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s.getBytes();
        }
    }
}
