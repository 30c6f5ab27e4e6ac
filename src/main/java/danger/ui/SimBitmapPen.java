/*
 * Draws into a Bitmap's pixel array rather than onto the screen. The constructor picks a Brush by
 * the bitmap's colorspace: a two-byte colour brush for 265 or a packed 4-bit gray brush for 259.
 * Each has a thick variant that stamps a pen-sized block. The fill methods turn shapes into
 * drawPoint calls or horizontal drawLine spans, then call flushCache so that cached bitmap data no
 * longer reflects the old pixels.
 */
package danger.ui;

public class SimBitmapPen extends SimPen {

    /**
     * Force the invalidation of any pending cache data for the Bitmap.
     */
    void flushCache() {
        this.mBitmap.setCache( null );
    }

    /**
     * Keeps the low 4 bits of rgbDownsampleTo16Grays, giving a level from 0 to 15.
     */
    private static final int rgbToGray( int theRGB ) {
        return rgbDownsampleTo16Grays( theRGB ) & 0xf;
    }

    /**
     * Repeats the level in both nibbles of each channel, with full alpha: gray 0xA gives
     * 0xFFAAAAAA.
     */
    private static final int grayToRGB( int theGray ) {
        int g = theGray & 0xf;
        g |= ( g << 4 );
        return 0xff000000 | ( g << 16 ) | ( g << 8 ) | g;
    }

    class BrushThinBGR16 extends Brush {

        void drawPoint( int x, int y ) {
            // Any exception, such as an index outside mPixels, is swallowed, so such points are
            // simply dropped.
            try {
                // Two bytes per pixel, so x=3 on row y starts at y * mStride + 6.
                int loc = y * mBitmap.mStride + x * 2;

                int c = mColor;
                // The low byte of mColor goes to the top five bits, bits 8 to 15 to the middle six
                // and bits 16 to 23 to the low five, the same layout as PNG.ProcessPLTE, stored
                // low byte first. Example: 0x0000FF gives 0xF800, written as 0x00 then 0xF8.
                c = ( ( ( c ) & 0x000000ff ) >> 3 ) << 11 |
                        ( ( ( ( c ) & 0x0000ff00 ) >> 8 ) >> 2 ) << 5 |
                        ( ( ( ( c ) & 0x00ff0000 ) >> 16 ) >> 3 );
                mBitmap.mPixels[loc] = (byte) ( c );
                mBitmap.mPixels[loc + 1] = (byte) ( c >> 8 );
            }catch( Throwable e ) {
            }
        }

        Brush makeThick() {
            return new BrushThickBGR16();
        }

        Brush makeThin() {
            return this;
        }
    }

    class BrushThickBGR16 extends BrushThinBGR16 {

        /**
         * Stamps an mPenWidth by mPenHeight block with (x, y) at its top-left, one thin point at a
         * time.
         */
        void drawPoint( int x, int y ) {
            for ( int yi = 0; yi < mPenHeight; ++yi )
                for ( int xi = 0; xi < mPenWidth; ++xi ) {
                    super.drawPoint( x + xi, y + yi );
                }
        }

        Brush makeThin() {
            return new BrushThinBGR16();
        }

        Brush makeThick() {
            return this;
        }
    }

    class BrushThinGray4 extends Brush {

        void drawPoint( int x, int y ) {
            try {
                // Two pixels per byte, so x=5 lands in byte y * mStride + 2.
                int loc = y * mBitmap.mStride + ( x * 4 ) / 8;
                byte cVal = mBitmap.mPixels[loc];
                byte newVal = 0;
                int shiftAmount = 0;

                // Even x lives in the high nibble and odd x in the low one; the mask keeps the
                // neighbour's nibble and clears this pixel's nibble.
                if ( ( x & 1 ) == 0 ) {
                    shiftAmount = 4;
                    cVal &= 0xf;
                } else {
                    shiftAmount = 0;
                    cVal &= 0xf0;
                }
                // Gray is stored inverted, as PNG stores colorspace 259, so level 15 writes 0.
                // Example: x=4 with level 3 keeps the low nibble and sets the high nibble to 0xC.
                cVal |= ( 0xf - rgbToGray( mColor ) ) << shiftAmount;

                mBitmap.mPixels[loc] = cVal;
            }catch( Throwable e ) {
            }
        }

        Brush makeThick() {
            return new BrushThickGray4();
        }

        Brush makeThin() {
            return this;
        }
    }

    class BrushThickGray4 extends BrushThinGray4 {

        void drawPoint( int x, int y ) {
            for ( int yi = 0; yi < mPenHeight; ++yi )
                for ( int xi = 0; xi < mPenWidth; ++xi ) {
                    super.drawPoint( x + xi, y + yi );
                }
        }

        Brush makeThin() {
            return new BrushThinGray4();
        }

        Brush makeThick() {
            return this;
        }
    }

    /**
     * right and bottom are exclusive. Each pixel goes through the current brush, so a thick brush
     * stamps a block at every pixel.
     */
    public void fillRect( int left, int top, int right, int bottom ) {
        Brush brush = super.mBrush;
        for ( int y = top; y < bottom; ++y ) {
            for ( int x = left; x < right; ++x ) {
                brush.drawPoint( x, y );
            }
        }
        flushCache();
    }

    /**
     * The clone draws on the same Bitmap at 0, 0, and CopyCommon then copies the shared SimPen
     * state.
     */
    public Pen clonePen() {
        SimBitmapPen aClone = new SimBitmapPen( mBitmap );
        aClone.CopyCommon( this );
        return aClone;
    }

    /**
     * right and bottom are made inclusive before the centre and radii are taken, and each radius
     * is raised to at least 1.
     */
    public void fillOval( int left, int top, int right, int bottom ) {
        right--;
        bottom--;
        int cx = ( left + right ) / 2;
        int cy = ( top + bottom ) / 2;
        int rx = cx - left;
        int ry = cy - top;

        if ( rx < 1 ) rx = 1;
        if ( ry < 1 ) ry = 1;
        // Incremental circle on the larger radius, scaled down on the smaller
        // one; rows already drawn are skipped via the low/high limits.
        if ( rx > ry ) {
            // A point walks around a circle of the larger radius in 1/64-pixel fixed point: y
            // grows by x/r, x shrinks by the new y/r, and +32 >> 6 rounds back to pixels. Values
            // on the smaller axis are scaled by ry/rx.
            int lowLimit = -1;
            int highLimit = 0xFFFF;
            int yInter = 0;
            int xInter = rx * 64;
            int yc = 0;
            int xc = xInter + 32 >> 6;
            int ys = 0;
            int xs = xc * ry / rx;
            int yp, xp;
            // Ends once the point passes the diagonal, when xp is no longer above yp and the two
            // row sets have met.
            do {
                yp = yc;
                xp = xc;
                int yps = ys;
                int xps = xs;
                yInter += ( xInter / rx );
                xInter -= ( yInter / rx );
                yc = yInter + 32 >> 6;
                xc = xInter + 32 >> 6;
                ys = yc * ry / rx;
                xs = xc * ry / rx;

                // Rows near the centre raise lowLimit and rows near the edge lower highLimit, so
                // no row is filled twice. With rx=4 and ry=2, the first pass fills row cy from
                // cx-4 to cx+4, then rows cy-2 and cy+2 at cx alone.
                if ( ( yps > lowLimit ) && ( yps < highLimit ) ) {
                    this.drawLine( cx - xp, cy + yps, cx + xp, cy + yps ); //Bottom
                    if ( yps != 0 ) {
                        this.drawLine( cx - xp, cy - yps, cx + xp, cy - yps ); //Top
                    }
                    lowLimit = yps;
                }
                if ( ( xps < highLimit ) && ( xps > lowLimit ) ) {
                    this.drawLine( cx - yp, cy + xps, cx + yp, cy + xps ); //Bottom
                    this.drawLine( cx - yp, cy - xps, cx + yp, cy - xps ); //Top
                    highLimit = xps;
                }
            } while ( xp > yp );
        }else {
            // Same walk with ry as the larger radius, so rows come from unscaled values and span
            // widths are scaled by rx/ry.
            int lowLimit = -1;
            int highLimit = 0xFFFF;
            int yInter = 0;
            int xInter = ry * 64;
            int yc = 0;
            int xc = xInter + 32 >> 6;
            int ys = 0;
            int xs = xc * rx / ry;
            int yp, xp;
            do {
                yp = yc;
                xp = xc;
                int yps = ys;
                int xps = xs;
                yInter += ( xInter / ry );
                xInter -= ( yInter / ry );
                yc = yInter + 32 >> 6;
                xc = xInter + 32 >> 6;
                ys = yc * rx / ry;
                xs = xc * rx / ry;

                if ( ( yp > lowLimit ) && ( yp < highLimit ) ) {
                    this.drawLine( cx - xps, cy + yp, cx + xps, cy + yp ); //Bottom
                    if ( yp != 0 ) {
                        this.drawLine( cx - xps, cy - yp, cx + xps, cy - yp ); //Top
                    }
                    lowLimit = yp;
                }
                if ( ( xp < highLimit ) && ( xp > lowLimit ) ) {
                    this.drawLine( cx - yps, cy + xp, cx + yps, cy + xp ); //Bottom
                    this.drawLine( cx - yps, cy - xp, cx + yps, cy - xp ); //Top
                    highLimit = xp;
                }
            } while ( xp > yp );
        }
        flushCache();
    }

    /**
     * Fills the band between the corner arcs, then adds quarter-ellipse spans above ya and below
     * yb, stretched across the straight run from xa to xb. Each arc is capped at half the width or
     * height.
     */
    public void fillRoundRect( int left, int top, int right, int bottom, int arcx, int arcy ) {
        right--;
        bottom--;
        if ( arcx > ( right - left ) / 2 ) arcx = ( right - left ) / 2;
        if ( arcy > ( bottom - top ) / 2 ) arcy = ( bottom - top ) / 2;
        int xa = left + arcx;
        int xb = right - arcx;
        int ya = top + arcy;
        int yb = bottom - arcy;

        // Example: left 0, right 10 and arcx 3 give xa 3 and xb 6, filling columns 0 to 9 on rows
        // ya to yb.
        this.fillRect( xa - arcx, ya, xb + arcx + 1, yb + 1 );//Center Area

        // Raised to 1 only after the band is drawn, so the arc walk never divides by zero.
        if ( arcx < 1 ) arcx = 1;
        if ( arcy < 1 ) arcy = 1;
        if ( arcx > arcy ) {
            int lowLimit = -1;
            int highLimit = 0xFFFF;
            int yInter = 0;
            int xInter = arcx * 64;
            int yc = 0;
            int xc = xInter + 32 >> 6;
            int ys = 0;
            int xs = xc * arcy / arcx;
            int yp, xp;
            do {
                yp = yc;
                xp = xc;
                int yps = ys;
                int xps = xs;
                yInter += ( xInter / arcx );
                xInter -= ( yInter / arcx );
                yc = yInter + 32 >> 6;
                xc = xInter + 32 >> 6;
                ys = yc * arcy / arcx;
                xs = xc * arcy / arcx;

                if ( ( yps > lowLimit ) && ( yps < highLimit ) ) {
                    this.drawLine( xa - xp, yb + yps, xb + xp, yb + yps ); //Bottom
                    if ( yps != 0 ) {
                        this.drawLine( xa - xp, ya - yps, xb + xp, ya - yps ); //Top
                    }
                    lowLimit = yps;
                }
                if ( ( xps < highLimit ) && ( xps > lowLimit ) ) {
                    this.drawLine( xa - yp, yb + xps, xb + yp, yb + xps ); //Bottom
                    this.drawLine( xa - yp, ya - xps, xb + yp, ya - xps ); //Top
                    highLimit = xps;
                }
            } while ( xp > yp );
        }else {
            int lowLimit = -1;
            int highLimit = 0xFFFF;
            int yInter = 0;
            int xInter = arcy * 64;
            int yc = 0;
            int xc = xInter + 32 >> 6;
            int ys = 0;
            int xs = xc * arcx / arcy;
            int yp, xp;
            do {
                yp = yc;
                xp = xc;
                int yps = ys;
                int xps = xs;
                yInter += ( xInter / arcy );
                xInter -= ( yInter / arcy );
                yc = yInter + 32 >> 6;
                xc = xInter + 32 >> 6;
                ys = yc * arcx / arcy;
                xs = xc * arcx / arcy;

                if ( ( yp > lowLimit ) && ( yp < highLimit ) ) {
                    this.drawLine( xa - xps, yb + yp, xb + xps, yb + yp ); //Bottom
                    if ( yp != 0 ) {
                        this.drawLine( xa - xps, ya - yp, xb + xps, ya - yp ); //Top
                    }
                    lowLimit = yp;
                }
                if ( ( xp < highLimit ) && ( xp > lowLimit ) ) {
                    this.drawLine( xa - yps, yb + xp, xb + yps, yb + xp ); //Bottom
                    this.drawLine( xa - yps, ya - xp, xb + yps, ya - xp ); //Top
                    highLimit = xp;
                }
            } while ( xp > yp );
        }
        flushCache();
    }

    /**
     * thePen must be a SimBitmapPen; afterwards both pens draw on the same Bitmap.
     */
    protected void copy( Pen thePen ) {
        CopyCommon( (SimPen)thePen );
        this.mBitmap = ( (SimBitmapPen)thePen ).mBitmap;
    }

    /**
     * r and b get the bitmap's width and height. For colorspaces other than 265 and 259, mBrush is
     * not set here.
     */
    SimBitmapPen( Bitmap theBitmap, int left, int top ) {
        mBitmap = theBitmap;
        mColor = 0;
        mTextOutlineColor = 0xffffff;
        mLeft = left;
        mTop = top;
        mFont = (DeviceFont)Font.findSystemFont();
        r = mBitmap.mWidth;
        b = mBitmap.mHeight;

        switch ( mBitmap.getColorSpace() ) {
            case 265:
                mBrush = new BrushThinBGR16();
                break;

            case 259:
                mBrush = new BrushThinGray4();
                break;
            default:
                break;
        }
    }

    SimBitmapPen( Bitmap theBitmap ) {
        this( theBitmap, 0, 0 );
    }

    Bitmap mBitmap;
}
