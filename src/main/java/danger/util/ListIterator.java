/*
 * Wraps a java.util.ListIterator to offer forward steps only; LinkedList.listIterator creates one
 * through the package-private constructor.
 */
package danger.util;

/**
 * Walks a LinkedList forward.
 */
public class ListIterator
{
    java.util.ListIterator mIterator;

    ListIterator(java.util.ListIterator iterator)
    {
        mIterator = iterator;
    }

    public boolean hasNext()
    {
        return mIterator.hasNext();
    }

    public Object next()
    {
        // Past the end, the wrapped iterator throws NoSuchElementException, so check hasNext
        // first.
        return mIterator.next();
    }
}
