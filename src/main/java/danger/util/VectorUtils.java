package danger.util;

import java.util.Comparator;
import java.util.Vector;

/**
 * Helpers over Vectors: lookups by identity rather than equals(), and sorted insertion.
 */
public class VectorUtils {

    /** The index of the element that is the very object o, or -1. */
    public static int eqIndexOf(Vector v, Object o) {
	for (int i = 0, n = v.size(); i < n; i++) {
	    if (v.elementAt(i) == o) {
		return i;
	    }
	}
	return -1;
    }

    /** Removes the element that is the very object o, if there is one. */
    public static void eqRemoveElement(Vector v, Object o) {
	int i = eqIndexOf(v, o);
	if (i >= 0) {
	    v.removeElementAt(i);
	}
    }

    /** Appends every element of from to to. */
    public static void addAll(Vector to, Vector from) {
	for (int i = 0, n = from.size(); i < n; i++) {
	    to.addElement(from.elementAt(i));
	}
    }

    /**
     * Inserts o after the elements that do not sort after it (Comparable order) and returns its
     * index.
     */
    public static int insertSorted(Vector v, Object o) {
	return insertSorted(v, o, null);
    }

    /**
     * Inserts o after the elements that do not sort after it and returns its index; a null
     * comparator means the elements' own Comparable order.
     */
    public static int insertSorted(Vector v, Object o, Comparator c) {
	int lo = 0, hi = v.size();
	while (lo < hi) {
	    int mid = (lo + hi) >>> 1;
	    if (Collections.compare(v.elementAt(mid), o, c) <= 0) {
		lo = mid + 1;
	    } else {
		hi = mid;
	    }
	}
	v.insertElementAt(o, lo);
	return lo;
    }

    /** Inserts s in sorted place unless an equal string is already there. */
    public static void insertUniqueSorted(Vector v, String s) {
	if (!v.contains(s)) {
	    insertSorted(v, s);
	}
    }

    /** Inserts a menu item in title order unless an item with the same title is already there. */
    public static void insertUniqueSorted(Vector v, danger.ui.MenuItem item) {
	String title = item.getTitle() == null ? "" : item.getTitle();
	for (int i = 0; i < v.size(); i++) {
	    String t = ((danger.ui.MenuItem) v.elementAt(i)).getTitle();
	    if (title.equals(t)) {
		return;
	    }
	}
	insertSorted(v, item, new Comparator() {
	    public int compare(Object x, Object y) {
		String a = ((danger.ui.MenuItem) x).getTitle(), b = ((danger.ui.MenuItem) y).getTitle();
		return (a == null ? "" : a).compareToIgnoreCase(b == null ? "" : b);
	    }
	});
    }

    private VectorUtils() { }
}
