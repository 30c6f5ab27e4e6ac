/*
 * Holds a mutable pixel position that translate shifts in place; the copy constructor copies both
 * coordinates.
 */
package danger.ui;

/**
 * A point: h across, v down.
 */
public class Point {
    public int h;
    public int v;

    public Point() {
    }

    public Point(int h, int v) {
	this.h = h;
	this.v = v;
    }

    public Point(Point p) {
	this(p.h, p.v);
    }

    /**
     * Negative offsets move the point left or up.
     */
    public void translate(int dh, int dv) {
	h += dh;
	v += dv;
    }
}
