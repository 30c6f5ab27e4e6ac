package danger.util;

import java.util.Comparator;
import java.util.Vector;

/**
 * Sorting of Vectors and arrays, by the elements' Comparable order or by a Comparator. The sort
 * is stable: equal elements keep their order.
 */
public class Collections {

    /** Sorts a Vector of Comparable elements. */
    public static void sort(Vector v) {
	sort(v, null);
    }

    /** Sorts a Vector or an Object[]; a null comparator means the elements' own order. */
    public static void sort(Object list, Comparator c) {
	if (list instanceof Vector) {
	    Vector v = (Vector) list;
	    Object[] a = new Object[v.size()];
	    v.copyInto(a);
	    sortArray(a, c);
	    for (int i = 0; i < a.length; i++) {
		v.setElementAt(a[i], i);
	    }
	} else if (list instanceof Object[]) {
	    sortArray((Object[]) list, c);
	}
    }

    private static void sortArray(Object[] a, final Comparator c) {
	java.util.Arrays.sort(a, new Comparator() {
	    public int compare(Object x, Object y) {
		return Collections.compare(x, y, c);
	    }
	});
    }

    static int compare(Object x, Object y, Comparator c) {
	return c != null ? c.compare(x, y) : ((Comparable) x).compareTo(y);
    }

    /**
     * Searches a Vector sorted in its elements' own order for key: its index, or -(insertion
     * point) - 1 when it is not there.
     */
    public static int binarySearch(Vector v, Object key) {
	int lo = 0, hi = v.size() - 1;
	while (lo <= hi) {
	    int mid = (lo + hi) >>> 1;
	    int c = compare(v.elementAt(mid), key, null);
	    if (c < 0) {
		lo = mid + 1;
	    } else if (c > 0) {
		hi = mid - 1;
	    } else {
		return mid;
	    }
	}
	return -(lo + 1);
    }

    private Collections() { }
}
