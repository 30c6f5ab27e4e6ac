/*
 * Shows an animated credits screen. A credit string is parsed once into a ring of sections, each
 * with its own list of lines, and a repeating timer scrolls the current section's lines diagonally
 * up through a fading band. The tick handler and paint share fields: each tick lowers adjust and
 * repaints, and paint sets next once the last line has risen above the band. The following tick
 * then moves display to the next section, resets adjust and rotates the three icons. Paint also
 * records whether a '!' special credit was in view, which decides whether the action menu offers
 * the snow window.
 */
package apps.launcher;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.Timer;
import danger.internal.DangerLicenseWindow;
import danger.system.Strings;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Pen;

class AboutBox extends ModuleWindow
    implements LauncherResources, SystemStrings
{

// =================================================
// format of credit string
// '#' = line feed
// '*' = new header
// '!' = special credit
// 'Name#' = normal credit
// =================================================

    private static int[] kFadeGradient =
	{0xffffff,0xeeeeee,0xdddddd,0xcccccc,
	 0xbbbbbb,0xaaaaaa,0x999999,0x888888,
	 0x777777,0x666666,0x555555,0x444444,
	 0x333333,0x222222,0x111111,0x000000
    };

    /**
     * Lines start kIndent plus adjust from the left, and each later line steps kSpacing right and
     * kSpacing down, so a section runs diagonally.
     */
    static final int kIndent = 10;
    /**
     * kTop and kBottom bound the band where lines are drawn and faded: a line is drawn only while
     * below kTop, and painting stops once a line would pass kBottom.
     */
    static final int kTop    = 75;
    static final int kBottom = 140;
    static final int kSpacing = 13;
    /**
     * buildList starts reading at index 1 and stops when the '#' it finds is the last character,
     * so the string must open with one throwaway character and end with '#'. A '#' right after
     * another yields a zero-length blank line.
     */
    private static String CREDITS = 
  "#" // first character is skipped by buildList
+ "*" // header
+ "Copyrights" + "#"
+ "hiptop\u2122 Operating System" + "#"
+ "and hiptop\u2122 Applications" + "#"
+ "Copyright \u00a9 2002, 2003" + "#"
+ "Example Corp." + "#"
+ "All rights reserved." + "#"
+ "*" // header
+ "Example Corp" + "#"
+ "Contributor 1" + "#"
+ "Contributor 2" + "#"
+ "Contributor 3" + "#"
+ "Contributor 4" + "#"
+ "!" // special credit
+ "Contributor 5" + "#"
+ "Contributor 6" + "#"
+ "Contributor 7" + "#"
+ "Contributor 8" + "#"
+ "Contributor 9" + "#"
+ "Contributor 10" + "#"
+ "Contributor 11" + "#"
+ "Contributor 12" + "#"
+ "Contributor 13" + "#"
+ "Contributor 14" + "#"
+ "Contributor 15" + "#"
+ "Contributor 16" + "#"
+ "Contributor 17" + "#"
+ "Contributor 18" + "#"
+ "Contributor 19" + "#"
+ "Contributor 20" + "#"
+ "Contributor 21" + "#"
+ "Contributor 22" + "#"
+ "Contributor 23" + "#"
+ "Contributor 24" + "#"
+ "Contributor 25" + "#"
+ "Contributor 26" + "#"
+ "Contributor 27" + "#"
+ "Contributor 28" + "#"
+ "Contributor 29" + "#"
+ "Contributor 30" + "#"
+ "Contributor 31" + "#"
+ "Contributor 32" + "#"
+ "Contributor 33" + "#"
+ "Contributor 34" + "#"
+ "Contributor 35" + "#"
+ "Contributor 36" + "#"
+ "Contributor 37" + "#"
+ "Contributor 38" + "#"
+ "Contributor 39" + "#"
+ "Contributor 40" + "#"
+ "Contributor 41" + "#"
+ "Contributor 42" + "#"
+ "Contributor 43" + "#"
+ "Contributor 44" + "#"
+ "Contributor 45" + "#"
+ "Contributor 46" + "#"
+ "Contributor 47" + "#"
+ "Contributor 48" + "#"
+ "Contributor 49" + "#"
+ "Contributor 50" + "#"
+ "Contributor 51" + "#"
+ "Contributor 52" + "#"
+ "Contributor 53" + "#"
+ "Contributor 54" + "#"
+ "Contributor 55" + "#"
+ "Contributor 56" + "#"
+ "Contributor 57" + "#"
+ "Contributor 58" + "#"
+ "Contributor 59" + "#"
+ "Contributor 60" + "#"
+ "Contributor 61" + "#"
+ "Contributor 62" + "#"
+ "Contributor 63" + "#"
+ "Contributor 64" + "#"
+ "Contributor 65" + "#"
+ "Contributor 66" + "#"
+ "Contributor 67" + "#"
+ "Contributor 68" + "#"
+ "Contributor 69" + "#"
+ "Contributor 70" + "#"
+ "Contributor 71" + "#"
+ "Contributor 72" + "#"
+ "Contributor 73" + "#"
+ "Contributor 74" + "#"
+ "Contributor 75" + "#"
+ "Contributor 76" + "#"
+ "Contributor 77" + "#"
+ "Contributor 78" + "#"
+ "Contributor 79" + "#"
+ "Contributor 80" + "#"
+ "Contributor 81" + "#"
+ "Contributor 82" + "#"
+ "Contributor 83" + "#"
+ "Contributor 84" + "#"
+ "Contributor 85" + "#"
+ "Contributor 86" + "#"
+ "Contributor 87" + "#"
+ "Contributor 88" + "#"
+ "Contributor 89" + "#"
+ "Contributor 90" + "#"
+ "Contributor 91" + "#"
+ "Contributor 92" + "#"
+ "Contributor 93" + "#"
+ "Contributor 94" + "#"
+ "Contributor 95" + "#"
+ "Contributor 96" + "#"
+ "Contributor 97" + "#"
+ "Contributor 98" + "#"
+ "Contributor 99" + "#"
+ "Contributor 100" + "#"
+ "Contributor 101" + "#"
+ "Contributor 102" + "#"
+ "Contributor 103" + "#"
+ "Contributor 104" + "#"
+ "Contributor 105" + "#"
+ "Contributor 106" + "#"
+ "Contributor 107" + "#"
+ "Contributor 108" + "#"
+ "Contributor 109" + "#"
+ "Contributor 110" + "#"
+ "##" // add some space before special thanks
+ "Special Thanks:" + "#"
+ "Font Contributor" + "#"
+ "  for the Naga-10 font" + "#"
+ "*" // header
+ "Example Carrier" + "#"
+ "Carrier Contact 1" + "#"
+ "Carrier Contact 2" + "#"
+ "Carrier Contact 3" + "#"
+ "Carrier Contact 4" + "#"
+ "Carrier Contact 5" + "#"
+ "Carrier Contact 6" + "#"
+ "Carrier Contact 7" + "#"
+ "Carrier Contact 8" + "#"
+ "Carrier Contact 9" + "#"
+ "Carrier Contact 10" + "#"
+ "Carrier Contact 11" + "#"
+ "Carrier Contact 12" + "#"
+ "Carrier Contact 13" + "#"
+ "Carrier Contact 14" + "#"
+ "Carrier Contact 15" + "#"
+ "Carrier Contact 16" + "#"
+ "Carrier Contact 17" + "#"
;

    /**
     * Repeating timer whose ticks drive the scroll; it is stopped before the box hides.
     */
    Timer            timer;
    boolean          pause;
    Font             BigFont, SmallFont;
    /**
     * Pixel offset added to both coordinates of the first line; each tick lowers it by one, and it
     * is reset to 78 for every new section.
     */
    int              adjust;
    /**
     * Current section header; its list field holds the scrolling lines, and its next field leads
     * round the ring of sections.
     */
    Item             display;
    String           credits = CREDITS;
    DangerLicenseWindow 	mLicenseWindow;
    /**
     * Set by paint when a '!' line was drawn in a pass that reached kBottom; it gates the hidden
     * menu item.
     */
    boolean          secret;
    Bitmap           bitmap = Launcher.sMe.getBitmap( 18 );
    /**
     * Set by paint once the last line is above kTop; the next tick clears it and advances the
     * section.
     */
    boolean          next;
    int              icon;

    Bitmap[]         mIcons = new Bitmap [ 3 ];
          
// =================================================
// init
// =================================================

    void buildList()
    {
        // Headers are linked into a circular ring through next; each header's lines hang off its
        // list field and chain through next, ending in null.
        Item       init = null, head = null, last = null, next = null, header = null;
        int        end  = (credits.length() - 1), loc = 0;

        while ( true )
        {
            int        len;

            // Incrementing before reading skips the leading character on the first pass and the
            // '#' terminator on later passes.
            loc++;
            next = new Item();

            if ( credits.charAt(loc) == '*' )
            {
                if ( head == null )
                {
                    head = init = next;
                    // The first header points at itself, forming a one-element ring.
                    head.next = init;
                }
                else
                {
                    // Each later header is spliced in after the newest one and points back to
                    // init, keeping the ring in string order: init -> second -> third -> init.
                    next.next = head.next;
                    head.next = next;
                    head = next;
                }
                last = next;
                header = next;
                // Skips the '*' so the header text starts at its first letter.
                loc++;
            }
            else 
            {
                // first entry under a header hangs off its list
                if ( last == header )
                    last.list = next;
                else
                    last.next = next;

                last = next;
                next.next = null;
            }
            next.offset = loc;

            len         = credits.indexOf( '#', loc );
            next.length = (len - next.offset);
            loc         = len;
            // The loop ends only when the '#' found is the last character of credits.
            if ( len == end )
                break;
        }

        display = init;
        icon    = 0;
    }

// =================================================
// view things
// =================================================

    public boolean receiveEvent( Event evt )
    {
        switch ( evt.type )
        {
        case -33: // timer tick
            if ( pause == true )
                return true;
            // A finished section advances to the next header, restarts 78 pixels lower and rotates
            // the icons without repainting; otherwise the lines rise one pixel and the box
            // repaints.
            if ( next )
            {
                next    = false;
                adjust  = 78;
                display = display.next;
                icon++;
                if ( icon >= mIcons.length )
                    icon = 0;
            }
            else
            {
                adjust--;
                invalidate();
            }
            return true;

        case kSecretMenu:
            secret();
            return true;

        case kViewLicense:
            // The license window is made on first request and reused afterwards.
            if ( mLicenseWindow == null )
                mLicenseWindow = new DangerLicenseWindow(false);
            mLicenseWindow.show();
            return true;

        default:
            break;
        }

        return super.receiveEvent(evt);
    }

// =================================================
// paint 
// =================================================

    private final Bitmap Icon( int inIcon )
    {
        // Wraps one step past either end, which covers the icon - 1 and icon + 1 lookups that
        // paint makes with icon in 0..2.
        if ( inIcon < 0 )
            return mIcons[ ( mIcons.length - 1 ) ];
        else if ( inIcon >= mIcons.length )
            return mIcons[ 0 ];
        else
            return mIcons[ inIcon ];
    }

    public void paint( Pen pen )
    {
        int        colr, play;
        Item       list;
        boolean    blit = false;

        getHeight();
        clear( pen );

        //
        //  draw laundry list
        //

        pen.drawBitmap( 0, 10, bitmap );
        pen.drawBitmap( 185, 49, Icon( icon    ) );
        pen.drawBitmap( 216, 19, Icon( icon + 1 ) );
        pen.drawBitmap( 216, 81, Icon( icon - 1 ) );

        pen.setColor( 0xffffff );
        pen.setFont( BigFont );
        // The header is drawn in white at a fixed position; only its lines scroll.
        pen.drawText( 30, 52, credits, display.offset, display.length );

        pen.setColor( kFadeGradient[15] );
        pen.setFont( SmallFont );
        pen.setClip( 0, kTop, getWidth(), kBottom );
        list = display.list;
        // With adjust at 78 the first line sits at (88, 153), below kBottom, so a new section
        // scrolls in from beneath the band.
        play = kIndent + adjust;
        colr = kTop + adjust;
        while ( list != null )
        {
            // Lines at or above kTop are skipped but still advance the position, so later lines
            // keep their place.
            if ( colr > kTop )
            {
                int new_colr;

                // The shade index drops one step per pixel within 13 pixels of either edge. A line
                // at y = 80 gets 15 - (88 - 80) = 7, or 0x777777, and one at y = 135 gets 15 -
                // (135 - 127) = 7; mid-band lines get 15, which is black.
                if ( colr < (kTop + 13) )
                    new_colr = 15 - (kTop + 13 - colr);
                else if ( colr > (kBottom - 13) )
                    new_colr = 15 - (colr - (kBottom - 13));
                else
                    new_colr = 15;

                // Clamping to 4..15 keeps edge lines no lighter than 0xbbbbbb.
                if ( new_colr < 4 )
                    new_colr = 4;
                if ( new_colr > 15 )
                    new_colr = 15;

                pen.setColor( kFadeGradient[new_colr] );
                // The '!' marker is left out of the drawn text, and the pass is flagged as showing
                // a special credit.
                if ( credits.charAt(list.offset) == '!' )
                {
                    pen.drawText(play, colr, credits, (list.offset + 1), (list.length - 1));
                    blit = true;
                }
                else
                    pen.drawText(play, colr, credits, list.offset, list.length);
            }
            play += kSpacing;
            colr += kSpacing;
            // Once the next line would pass kBottom nothing further can show, so painting stops
            // here and publishes the special-credit flag.
            if ( colr > kBottom )
            {
                secret = blit;
                return;
            }

            list = list.next;
        }

        // This is reached only when every line fits above kBottom; a position above kTop means the
        // whole section has left the band.
        if ( colr < kTop )
            next = true;
    }

// =================================================
// submenu's
// =================================================

    public void adjustActionMenuState()
    {
        MenuItem    item;
        Menu        menu;
        String      str;

        menu = getActionMenu();
        menu.removeAllItems();
        menu.addItem( Strings.get( -9343 ), kViewLicense, 0, null, this );
        if ( secret )
        {
            str  = "Winter Wonderland";
            item = menu.addItem( str, kSecretMenu, 0, null, this );
            item.setShortcut( '*' );
        }
    }

    public boolean eventKeyUp( char key, Event e )
    {
        // Releasing any key stops the timer and closes the box.
        timer.stop();
        hide();
        return true;
    }

    public boolean eventShortcut( char key )
    {
        if ( key == '*' )
        {
            secret();
            return true;
        }
        else
        if ( key == ' ' )
        {
            // While paused, ticks still arrive but are ignored.
            pause = !pause;
            return true;
        }
        return super.eventShortcut(key);
    }

   /* Secret snow menu ha ha. */
   private static SnowWindow snow = null;
   private static final int kSecretMenu      = 1;
   private static final int kViewLicense     = 2;

   private final void secret()
   {
        // One SnowWindow is shared by every AboutBox and created on first use.
        if ( snow == null )
            snow = new SnowWindow();
        snow.show();
   }

    public boolean eventWidgetUp( int id, Event evt )
    {
        boolean done = false;

        switch ( id )
        {
        // Ids -3 and -2 fall through to -9, so all three stop the timer and hide the box; any
        // other id goes to the superclass.
        case -3:
        case -2:
            done = true;
        case -9:
            timer.stop();
            hide();
            done = true;
            break;
        }

        return done ? true : super.eventWidgetUp(id, evt);
    }

// =================================================
// construction
// =================================================

    public AboutBox()
    {
        super(true);
        mIcons[ 0 ] = Launcher.sMe.getBitmap( 19 );
        mIcons[ 1 ] = Launcher.sMe.getBitmap( 20 );
        mIcons[ 2 ] = Launcher.sMe.getBitmap( 21 );
        BigFont     = Font.findFont( "BortBold12" );
        SmallFont   = Font.findFont( "BortBold9" );
        // The list is built before the timer starts, because ticks and paint read display.
        buildList();
        timer       = new Timer( 100, true, this );
        timer.start();

        adjust = 78;
    }
}
