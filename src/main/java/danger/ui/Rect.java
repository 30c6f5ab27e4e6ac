package danger.ui;

/**
 * A rectangle in pixels. Right and bottom are exclusive, so the width is right - left.
 */
public class Rect {

    public int left;
    public int top;
    public int right;
    public int bottom;

    public Rect() {
    }

    public Rect( int theLeft, int theTop, int theRight, int theBottom ) {
        left = theLeft;
        top = theTop;
        right = theRight;
        bottom = theBottom;
    }

    public Rect( Rect theRect ) {
        this( theRect.left, theRect.top, theRect.right, theRect.bottom );
    }

    /**
     * A rectangle given by its corner and size: newXYWH( 10, 20, 30, 40 ) is 10,20,40,60.
     */
    public static Rect newXYWH( int x, int y, int w, int h ) {
        return new Rect( x, y, x + w, y + h );
    }

    public int getWidth() {
        return right - left;
    }

    public int getHeight() {
        return bottom - top;
    }

    public void translate( int dx, int dy ) {
        left += dx;
        right += dx;
        top += dy;
        bottom += dy;
    }

    /**
     * True when the two rectangles share at least one pixel.
     */
    public boolean intersects( int theLeft, int theTop, int theRight, int theBottom ) {
        return left < theRight && theLeft < right && top < theBottom && theTop < bottom;
    }

    public boolean isEmpty() {
        return right <= left || bottom <= top;
    }

    /**
     * Moves every edge inwards by d; a negative d grows the rectangle.
     */
    public void inset( int d ) {
        inset( d, d );
    }

    public void inset( int dx, int dy ) {
        left += dx;
        right -= dx;
        top += dy;
        bottom -= dy;
    }

    /**
     * Sets this rectangle to the intersection of a and b (either may be this one). Without
     * overlap the result is empty, with right == left or bottom == top.
     */
    public void clip( Rect a, Rect b ) {
        int l = a.left > b.left ? a.left : b.left;
        int t = a.top > b.top ? a.top : b.top;
        int r = a.right < b.right ? a.right : b.right;
        int bt = a.bottom < b.bottom ? a.bottom : b.bottom;
        left = l;
        top = t;
        right = r < l ? l : r;
        bottom = bt < t ? t : bt;
    }
}
