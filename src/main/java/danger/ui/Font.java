package danger.ui;

import java.util.Hashtable;

/**
 * A bitmap font of the device: metrics, widths, and lookup by name. The glyphs are drawn by the
 * DeviceFont subclasses that the installed ScreenImpl loads.
 */
public abstract class Font {

    static final String kSystemFont = "Bort9";
    static final String kBoldSystemFont = "BortBold9";
    static final String kOutlineSystemFont = "BortOutline9";
    static final String kBoldOutlineSystemFont = "BortBoldOutline9";
    static final String kItalicSystemFont = "BortItalic9";
    static final String kBoldItalicSystemFont = "BortBoldItalic9";

    /**
     * Fonts already loaded, by name.
     */
    private static final Hashtable sFonts = new Hashtable();

    /**
     * Pixels from the top of the line to the baseline.
     */
    public abstract int getAscent();

    /**
     * Pixels from the baseline to the bottom of the line.
     */
    public abstract int getDescent();

    /**
     * Pixels added after every glyph.
     */
    public abstract int getGap();

    /**
     * The advance of one character, the gap included.
     */
    public abstract int charWidth( int theChar );

    public abstract String getName();

    /**
     * The advance of the whole string.
     */
    public int getWidth( String theText ) {
        int width = 0;
        int length = theText.length();
        for ( int i = 0; i < length; i++ )
            width += charWidth( theText.charAt( i ) );
        return width;
    }

    /**
     * How many characters of theText, from theOffset on, fit left to right in theWidth pixels.
     */
    public int getFitLtoR( String theText, int theOffset, int theWidth ) {
        int length = theText.length();
        int width = 0;
        int i = theOffset;
        while ( i < length ) {
            width += charWidth( theText.charAt( i ) );
            if ( width > theWidth )
                break;
            i++;
        }
        return i - theOffset;
    }

    /**
     * The named font, loaded once through the installed screen. Null when there is no screen yet
     * or the font cannot be loaded.
     */
    public static synchronized Font findFont( String theName ) {
        Font font = (Font) sFonts.get( theName );
        if ( font == null && Screen.sImpl != null ) {
            font = Screen.sImpl.createFont( theName );
            if ( font != null )
                sFonts.put( theName, font );
        }
        return font;
    }

    public static Font findSystemFont() {
        return findFont( kSystemFont );
    }

    public static Font findBoldSystemFont() {
        return findFont( kBoldSystemFont );
    }

    public static Font findOutlineSystemFont() {
        return findFont( kOutlineSystemFont );
    }

    public static Font findBoldOutlineSystemFont() {
        return findFont( kBoldOutlineSystemFont );
    }

    public static Font findItalicSystemFont() {
        return findFont( kItalicSystemFont );
    }

    public static Font findBoldItalicSystemFont() {
        return findFont( kBoldItalicSystemFont );
    }
}
