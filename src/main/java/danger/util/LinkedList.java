package danger.util;

/**
 * A list of objects in the order they were added, read by index or with a ListIterator.
 */
public class LinkedList
{
    java.util.LinkedList mList = new java.util.LinkedList();

    public int size()
    {
        return mList.size();
    }

    public Object get(int index)
    {
        return mList.get(index);
    }

    public void add(Object o)
    {
        mList.add(o);
    }

    public void remove(int index)
    {
        mList.remove(index);
    }

    public void remove(Object o)
    {
        mList.remove(o);
    }

    public void clear()
    {
        mList.clear();
    }

    /** An iterator that starts at the index. */
    public ListIterator listIterator(int index)
    {
        return new ListIterator(mList.listIterator(index));
    }
}
