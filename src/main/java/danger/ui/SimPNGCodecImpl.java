package danger.ui;

/**
 * The simulator's PNG codec: a first pass of PNG reads the size and format, a second one decodes
 * the pixels, with the palette after them at a 4-byte aligned offset.
 */
public class SimPNGCodecImpl {

    /**
     * Room for the largest palette, 256 entries of 2 bytes.
     */
    static final int kPaletteSize = 512;

    Bitmap decode( byte[] theData, int theOffset, int theLength ) {
        PNG info = new PNG( theData, theOffset, theLength, null );
        if ( info.width <= 0 || info.height <= 0 )
            return null;

        int paletteOffset = ( info.stride * info.height + 3 ) & ~3;
        byte[] pixels = new byte[paletteOffset + kPaletteSize];
        PNG png = new PNG( theData, theOffset, theLength, pixels );
        return new Bitmap( pixels, png.stride, png.width, png.height, png.colorspace,
                png.transparent, paletteOffset );
    }
}
