/*
 * Decodes the given slice of a byte array as an image with javax.imageio and copies it pixel by
 * pixel into a Bitmap; a read error or unrecognised data gives null.
 */
package danger.ui;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The simulator's JPEG codec: javax.imageio reads the image, which is then stored in the
 * screen's colour space.
 */
public class SimJPEGCodecImpl {

    Bitmap decode( byte[] theData, int theOffset, int theLength ) {
        BufferedImage image;
        try {
            image = ImageIO.read( new ByteArrayInputStream( theData, theOffset, theLength ) );
        } catch ( IOException e ) {
            System.err.println( "JPEG: " + e );
            return null;
        }
        // ImageIO.read returns null rather than throwing when no installed reader recognises the
        // bytes.
        if ( image == null )
            return null;

        int w = image.getWidth();
        int h = image.getHeight();
        Bitmap bitmap = new Bitmap( w, h );
        for ( int y = 0; y < h; y++ )
            for ( int x = 0; x < w; x++ )
                bitmap.setRGB( x, y, image.getRGB( x, y ) & 0xffffff );
        return bitmap;
    }
}
