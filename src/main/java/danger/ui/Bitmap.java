package danger.ui;

import java.io.IOException;

/**
 * An image in one of the device's pixel formats (colour spaces):
 * 259 = 4-bit gray, two pixels a byte, high nibble first, 0 white and 15 black;
 * 265 = 16-bit 5-6-5 colour, low byte first, red in the low 5 bits;
 * 519 / 520 = 4-bit / 8-bit palette indices, the palette being 5-6-5 entries at mPaletteOffset.
 * Rows are mStride bytes apart.
 */
public class Bitmap {

    static final int kGray4 = 259;
    static final int kColor16 = 265;
    static final int kIndexed4 = 519;
    static final int kIndexed8 = 520;

    byte[] mPixels;
    int mStride;
    int mWidth;
    int mHeight;
    int mPaletteOffset;
    int mColorSpace;

    /**
     * The pixel value that is not drawn, or -1.
     */
    int mTransparentColor = -1;

    /**
     * What the pen made of the pixels to draw them faster (an AWT image); null when the pixels
     * changed.
     */
    private Object mCache;

    Bitmap( byte[] thePixels, int theStride, int theWidth, int theHeight, int theColorSpace,
            int theTransparentColor, int thePaletteOffset ) {
        mPixels = thePixels;
        mStride = theStride;
        mWidth = theWidth;
        mHeight = theHeight;
        mColorSpace = theColorSpace;
        mTransparentColor = theTransparentColor;
        mPaletteOffset = thePaletteOffset;
    }

    /**
     * A white bitmap in the screen's colour space.
     */
    public Bitmap( int theWidth, int theHeight ) {
        mWidth = theWidth;
        mHeight = theHeight;
        mColorSpace = Screen.getColorSpace();
        if ( mColorSpace == kColor16 ) {
            mStride = theWidth * 2;
            mPixels = new byte[mStride * theHeight];
            java.util.Arrays.fill( mPixels, (byte) 0xff );
        } else {
            mColorSpace = kGray4;
            mStride = ( theWidth + 1 ) / 2;
            mPixels = new byte[mStride * theHeight];
        }
    }

    /**
     * Decodes a PNG or JPEG file. Returns null when the data is neither.
     */
    public static Bitmap newFromEncodedData( byte[] theData ) throws IOException {
        if ( theData == null || theData.length < 4 )
            return null;
        try {
            if ( ( theData[0] & 0xff ) == 0x89 && theData[1] == 'P' && theData[2] == 'N' && theData[3] == 'G' )
                return ImageCodec.decodePNG( theData, 0, theData.length );
            if ( ( theData[0] & 0xff ) == 0xff && ( theData[1] & 0xff ) == 0xd8 )
                return ImageCodec.decodeJPEG( theData, 0, theData.length );
        } catch ( RuntimeException e ) {
            throw new IOException( "cannot decode image: " + e.getMessage() );
        }
        return null;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getColorSpace() {
        return mColorSpace;
    }

    public int getTransparentColor() {
        return mTransparentColor;
    }

    Object getCache() {
        return mCache;
    }

    void setCache( Object theCache ) {
        mCache = theCache;
    }

    /**
     * A pen that draws into this bitmap (4-bit gray and 16-bit colour only).
     */
    public Pen createPen() {
        return Screen.sImpl.createBitmapPen( this, 0, 0 );
    }

    /**
     * The pixel at x, y: the gray level (0 white .. 15 black) in a gray bitmap, else its colour
     * as 0xRRGGBB widened from 5-6-5 (white reads 0xf8fcf8). -1 outside the bitmap and for a
     * transparent palette pixel.
     */
    public int getPoint( int x, int y ) {
        if ( x < 0 || y < 0 || x >= mWidth || y >= mHeight )
            return -1;
        if ( mColorSpace == kGray4 )
            return getRaw( x, y );
        return getRGB( x, y );
    }

    /**
     * Copies the part theFrom of this bitmap into theDest at theTo; the parts may overlap.
     * Where the sizes differ, the smaller one counts.
     */
    public void copyBitsTo( Bitmap theDest, Rect theTo, Rect theFrom ) {
        int w = Math.min( theTo.getWidth(), theFrom.getWidth() );
        int h = Math.min( theTo.getHeight(), theFrom.getHeight() );
        if ( w <= 0 || h <= 0 )
            return;
        boolean raw = theDest.mColorSpace == mColorSpace
                && ( mColorSpace == kGray4 || mColorSpace == kColor16 || theDest.mPixels == mPixels );
        int[] values = new int[w * h];
        for ( int y = 0; y < h; y++ )
            for ( int x = 0; x < w; x++ ) {
                int sx = theFrom.left + x;
                int sy = theFrom.top + y;
                if ( sx < 0 || sy < 0 || sx >= mWidth || sy >= mHeight )
                    values[y * w + x] = -2;
                else
                    values[y * w + x] = raw ? getRaw( sx, sy ) : getRGB( sx, sy );
            }
        for ( int y = 0; y < h; y++ )
            for ( int x = 0; x < w; x++ ) {
                int v = values[y * w + x];
                int dx = theTo.left + x;
                int dy = theTo.top + y;
                if ( v == -2 || dx < 0 || dy < 0 || dx >= theDest.mWidth || dy >= theDest.mHeight )
                    continue;
                if ( raw )
                    theDest.setRaw( dx, dy, v );
                else
                    theDest.setRGB( dx, dy, v < 0 ? 0xffffff : v );
            }
        theDest.mCache = null;
    }

    /**
     * Fills this bitmap with theSource scaled to its size.
     */
    public void copyScaled( Bitmap theSource ) {
        int sw = theSource.mWidth;
        int sh = theSource.mHeight;
        if ( sw <= 0 || sh <= 0 )
            return;
        for ( int y = 0; y < mHeight; y++ ) {
            int sy = y * sh / mHeight;
            for ( int x = 0; x < mWidth; x++ ) {
                int rgb = theSource.getRGB( x * sw / mWidth, sy );
                setRGB( x, y, rgb < 0 ? 0xffffff : rgb );
            }
        }
        mCache = null;
    }

    /**
     * The stored value of a pixel: gray level, palette index or 5-6-5 word.
     */
    private int getRaw( int x, int y ) {
        switch ( mColorSpace ) {
            case kGray4:
            case kIndexed4: {
                int b = mPixels[y * mStride + x / 2];
                return ( ( x & 1 ) == 0 ? b >> 4 : b ) & 0xf;
            }
            case kIndexed8:
                return mPixels[y * mStride + x] & 0xff;
            default: {
                int at = y * mStride + x * 2;
                return ( mPixels[at] & 0xff ) | ( mPixels[at + 1] & 0xff ) << 8;
            }
        }
    }

    private void setRaw( int x, int y, int v ) {
        switch ( mColorSpace ) {
            case kGray4:
            case kIndexed4: {
                int at = y * mStride + x / 2;
                if ( ( x & 1 ) == 0 )
                    mPixels[at] = (byte) ( ( mPixels[at] & 0x0f ) | ( v & 0xf ) << 4 );
                else
                    mPixels[at] = (byte) ( ( mPixels[at] & 0xf0 ) | ( v & 0xf ) );
                break;
            }
            case kIndexed8:
                mPixels[y * mStride + x] = (byte) v;
                break;
            default: {
                int at = y * mStride + x * 2;
                mPixels[at] = (byte) v;
                mPixels[at + 1] = (byte) ( v >> 8 );
                break;
            }
        }
    }

    /**
     * The colour of a pixel as 0xRRGGBB, or -1 for a transparent one.
     */
    private int getRGB( int x, int y ) {
        int v = getRaw( x, y );
        if ( mColorSpace != kColor16 && v == mTransparentColor )
            return -1;
        if ( mColorSpace == kGray4 ) {
            int level = ( 15 - v ) * 17;
            return level << 16 | level << 8 | level;
        }
        if ( mColorSpace == kIndexed4 || mColorSpace == kIndexed8 ) {
            int at = mPaletteOffset + v * 2;
            v = ( mPixels[at] & 0xff ) | ( mPixels[at + 1] & 0xff ) << 8;
        }
        return ( ( v & 0x1f ) << 3 ) << 16 | ( ( v >> 5 & 0x3f ) << 2 ) << 8 | ( v >> 11 & 0x1f ) << 3;
    }

    /**
     * Stores a 0xRRGGBB colour into a gray or 16-bit pixel; palette bitmaps are left alone.
     */
    void setRGB( int x, int y, int rgb ) {
        int r = rgb >> 16 & 0xff;
        int g = rgb >> 8 & 0xff;
        int b = rgb & 0xff;
        if ( mColorSpace == kGray4 )
            setRaw( x, y, 15 - ( ( r + ( g << 1 ) + b ) >> 2 >> 4 ) );
        else if ( mColorSpace == kColor16 )
            setRaw( x, y, ( b >> 3 ) << 11 | ( g >> 2 ) << 5 | ( r >> 3 ) );
    }
}
