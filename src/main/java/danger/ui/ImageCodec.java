package danger.ui;

/**
 * Decodes PNG and JPEG data into bitmaps through the codecs Boot installs.
 */
public class ImageCodec {

    private static SimJPEGCodecImpl sJPEGImpl;
    private static SimPNGCodecImpl sPNGImpl;

    public static void installJPEGImpl( SimJPEGCodecImpl theImpl ) {
        sJPEGImpl = theImpl;
    }

    public static void installPNGImpl( SimPNGCodecImpl theImpl ) {
        sPNGImpl = theImpl;
    }

    /**
     * The PNG image in theLength bytes of theData from theOffset, or null when no PNG codec is
     * installed or the image is empty. An unsupported or broken PNG throws a RuntimeException.
     */
    public static Bitmap decodePNG( byte[] theData, int theOffset, int theLength ) {
        return sPNGImpl == null ? null : sPNGImpl.decode( theData, theOffset, theLength );
    }

    /**
     * The JPEG image in theLength bytes of theData from theOffset, or null when no JPEG codec is
     * installed or the data cannot be read.
     */
    public static Bitmap decodeJPEG( byte[] theData, int theOffset, int theLength ) {
        return sJPEGImpl == null ? null : sJPEGImpl.decode( theData, theOffset, theLength );
    }
}
