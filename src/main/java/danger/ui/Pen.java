package danger.ui;

import java.util.Vector;

/**
 * Draws on the screen or into a bitmap. Coordinates are local to the pen's origin; rectangles
 * are given as left, top, right, bottom with right and bottom exclusive. Colours are 0xRRGGBB.
 * SimPen and SimBitmapPen do the drawing.
 */
public abstract class Pen {

    /**
     * Pen states saved by push, the last one on top.
     */
    private Vector mPushed;

    public abstract void drawPoint( int x, int y );

    public abstract void drawLine( int x1, int y1, int x2, int y2 );

    public abstract void drawRect( int left, int top, int right, int bottom );

    public abstract void fillRect( int left, int top, int right, int bottom );

    public abstract void drawOval( int left, int top, int right, int bottom );

    public abstract void fillOval( int left, int top, int right, int bottom );

    public abstract void drawRoundRect( int left, int top, int right, int bottom, int arcWidth, int arcHeight );

    public abstract void fillRoundRect( int left, int top, int right, int bottom, int arcWidth, int arcHeight );

    public abstract void drawPoly( int[] xPoints, int[] yPoints );

    public abstract void fillPoly( int[] xPoints, int[] yPoints );

    /**
     * Draws c with its baseline at y and returns its advance.
     */
    public abstract int drawChar( int x, int y, char c );

    /**
     * Draws the text with its baseline at y and returns its advance.
     */
    public abstract int drawText( int x, int y, String text );

    public abstract void drawBitmap( int x, int y, Bitmap bitmap );

    public abstract void drawBitmap( int x, int y, Bitmap bitmap, boolean paintInverseColors );

    /**
     * Draws the part bitmapLeft, bitmapTop, bitmapRight, bitmapBottom of the bitmap at x, y.
     */
    public abstract void drawBitmap( int x, int y, Bitmap bitmap, int bitmapLeft, int bitmapTop,
            int bitmapRight, int bitmapBottom );

    public abstract void drawBitmap( int x, int y, Bitmap xorBitmap, int x2, Bitmap andBitmap, int y2 );

    /**
     * The clip in screen coordinates.
     */
    public abstract Rect getClipGlobal();

    public abstract boolean isClipEmpty();

    /**
     * The clip in local coordinates.
     */
    public abstract Rect getClip();

    /**
     * Narrows the clip to its intersection with the given screen rectangle.
     */
    public abstract void setClipGlobal( int left, int top, int right, int bottom );

    public abstract int getVisibleTop();

    public abstract int getVisibleBottom();

    public abstract void getVisibleRect( Rect rect );

    /**
     * The origin in screen coordinates.
     */
    protected abstract int getLeft();

    protected abstract int getTop();

    /**
     * Moves the origin; the clip stays where it is on the screen.
     */
    public abstract void offset( int dx, int dy );

    public abstract void setColorAlpha( int argb );

    public abstract int getColor();

    public abstract void setTextOutlineColor( int rgb );

    public abstract int getTextOutlineColor();

    public abstract void setFont( Font font );

    public abstract Font getFont();

    /**
     * Size of the point that lines and outlines are drawn with, 1..8 each way.
     */
    public abstract void setSize( int width, int height );

    /**
     * Takes over the state of pen (origin, clip, colours, font, size).
     */
    protected abstract void copy( Pen pen );

    public abstract Pen clonePen();

    /**
     * Sets an opaque colour.
     */
    public void setColor( int rgb ) {
        setColorAlpha( 0xff000000 | rgb );
    }

    public void setColor( int red, int green, int blue ) {
        setColor( ( red & 0xff ) << 16 | ( green & 0xff ) << 8 | ( blue & 0xff ) );
    }

    /**
     * Narrows the clip to the given local rectangle.
     */
    public void setClip( int left, int top, int right, int bottom ) {
        int x = getLeft();
        int y = getTop();
        setClipGlobal( left + x, top + y, right + x, bottom + y );
    }

    public void fillRect( Rect r ) {
        fillRect( r.left, r.top, r.right, r.bottom );
    }

    public void drawOval( Rect r ) {
        drawOval( r.left, r.top, r.right, r.bottom );
    }

    public void fillOval( Rect r ) {
        fillOval( r.left, r.top, r.right, r.bottom );
    }

    public void drawRoundRect( Rect r, int arcWidth, int arcHeight ) {
        drawRoundRect( r.left, r.top, r.right, r.bottom, arcWidth, arcHeight );
    }

    public void fillRoundRect( Rect r, int arcWidth, int arcHeight ) {
        fillRoundRect( r.left, r.top, r.right, r.bottom, arcWidth, arcHeight );
    }

    /**
     * Draws the part source of the bitmap at x, y.
     */
    public void drawBitmap( int x, int y, Bitmap bitmap, Rect source ) {
        drawBitmap( x, y, bitmap, source.left, source.top, source.right, source.bottom );
    }

    /**
     * Draws length characters of text from offset on.
     */
    public void drawText( int x, int y, String text, int offset, int length ) {
        drawText( x, y, text.substring( offset, offset + length ) );
    }

    /**
     * Saves the pen's state; pop brings it back.
     */
    public void push() {
        Pen saved = clonePen();
        saved.copy( this );
        if ( mPushed == null )
            mPushed = new Vector();
        mPushed.addElement( saved );
    }

    public void pop() {
        Pen saved = (Pen) mPushed.lastElement();
        mPushed.removeElementAt( mPushed.size() - 1 );
        copy( saved );
    }
}
