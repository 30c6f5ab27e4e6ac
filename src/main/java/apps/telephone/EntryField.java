/*
 * Draws a phone number right-justified in a row of fixed-width slots, one bitmap per character. It
 * switches to a bold font when the text has more characters than there are slots, and wraps onto a
 * second line when even that text is too wide. Callers set the text with SetContents and clear it
 * with Erase, which also sends a copy of the event given to SetChangedEvent. The cursor slot at
 * the far right blinks because each periodic pulse flips mBlinkState and repaints; ShowCursor and
 * HideCursor only set the flags that paint reads.
 */
package apps.telephone;

import danger.app.Event;
import danger.ui.Bitmap;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;

/**
 * A custom widget that displays a single line of text
 * right-justified for speed dialing / phone number
 * dialing.
 * <br>  <br>
 * In addition, it provides an optional blinking cursor
 * drawn in the frame style color.
 */
class EntryField extends Container implements Resources
{
    /**
     * Horizontal gap added after each slot, so one slot is the placeholder bitmap width plus this.
     */
    final static int kDigitPad  = 1;
    /**
     * Vertical gap between the two text lines when the text wraps: the first baseline sits half of
     * this plus the descent above the middle, the second half of this plus the ascent below it.
     */
    final static int kLinePad   = 2;
    
    /**
     * Indexed by the character minus '0', so only '0' through '9' reach this table.
     */
    final static Bitmap [] sDigitBitmaps =
    {
        PhoneBitmaps.Get(33),
        PhoneBitmaps.Get(34),
        PhoneBitmaps.Get(35),
        PhoneBitmaps.Get(36),
        PhoneBitmaps.Get(37),
        PhoneBitmaps.Get(38),
        PhoneBitmaps.Get(39),
        PhoneBitmaps.Get(40),
        PhoneBitmaps.Get(41),
        PhoneBitmaps.Get(42)
    };

    /**
     * Twenty-six entries indexed by the character minus 'A'; lowercase letters match no branch in
     * paint and leave their slot blank.
     */
    final static Bitmap [] sAlphaBitmaps =
    {
        PhoneBitmaps.Get(45),
        PhoneBitmaps.Get(46),
        PhoneBitmaps.Get(47),
        PhoneBitmaps.Get(48),
        PhoneBitmaps.Get(49),
        PhoneBitmaps.Get(50),
        PhoneBitmaps.Get(51),
        PhoneBitmaps.Get(52),
        PhoneBitmaps.Get(53),
        PhoneBitmaps.Get(54),
        PhoneBitmaps.Get(55),
        PhoneBitmaps.Get(56),
        PhoneBitmaps.Get(57),
        PhoneBitmaps.Get(58),
        PhoneBitmaps.Get(59),
        PhoneBitmaps.Get(60),
        PhoneBitmaps.Get(61),
        PhoneBitmaps.Get(62),
        PhoneBitmaps.Get(63),
        PhoneBitmaps.Get(64),
        PhoneBitmaps.Get(65),
        PhoneBitmaps.Get(66),
        PhoneBitmaps.Get(67),
        PhoneBitmaps.Get(68),
        PhoneBitmaps.Get(69),
        PhoneBitmaps.Get(70)
    };
    
    final static Bitmap sBitmapPlus        = PhoneBitmaps.Get(29);
    final static Bitmap sBitmapStar        = PhoneBitmaps.Get(43);
    final static Bitmap sBitmapPound       = PhoneBitmaps.Get(44);
    final static Bitmap sBitmapComma       = PhoneBitmaps.Get(31);
    final static Bitmap sBitmapSemicolon   = PhoneBitmaps.Get(32);
    final static Bitmap sBitmapDash        = PhoneBitmaps.Get(30);
    
    /**
     * Flipped on every pulse; the cursor is drawn only while both this and mShowCursor are true.
     */
    boolean mBlinkState;
    boolean mShowCursor;
    
    /**
     * Current text to be shown.
     */
    String mContents;
    
    //
    // Sent when the field is erased
    Event mChangedEvent;
    
    /**
     * Returns true if there's nothing inside the field
     */
    boolean IsEmpty()
    {
        return ((mContents == null) || (mContents.length() == 0));
    }
    
    /**
     * When the field is erased, a copy of the provided
     * event will be sent to the target.
     */
    void SetChangedEvent(Event notifyEvent)
    {
        mChangedEvent = notifyEvent;
    }
    
    /**
     * Specifies the string to be shown right-justified.
     */
    void SetContents(String text)
    {
        mContents = text;
        invalidate();
    }
    
    /**
     * Returns the string that's being shown.
     */
    String GetContents()
    {
        return mContents;
    }

    void Erase()
    {
        mContents = null;
        // A fresh copy is sent, so the stored event stays unchanged for the next erase;
        // SetContents sends nothing.
        if(mChangedEvent != null)
        {
            (new Event(mChangedEvent)).sendToTarget();
        }
        invalidate();
    }
    
    /**
     * Shows a little blinking cursor.
     */
    void ShowCursor()
    {
        // Starting in the on phase makes the cursor visible at once instead of up to one pulse
        // later.
        mBlinkState = true;
        mShowCursor = true;
    }
    
    /**
     * Hides the little blinking cursor.
     */
    void HideCursor()
    {
        mShowCursor = false;
    }
    
    public boolean eventPeriodicPulse(int lastPulseInterval)
    {
        mBlinkState = !mBlinkState;
        invalidate();
        return super.eventPeriodicPulse(lastPulseInterval);
    }

    /**
     * Show the contents of the field and the blinking cursor (if active)
     */
    public void paint(Pen p)
    {
        int fillColor           = mStyle.getFrameColor(true, true);
        
        int w           = getWidth();
        int h           = getHeight();
        int bitmapWidth = PhoneBitmaps.Get(16).getWidth();
        int bitmapHeight= PhoneBitmaps.Get(16).getHeight();
        // Slots that fit across the width, minus the rightmost one kept for the cursor; for
        // example a width of 120 with 9-pixel bitmaps gives 120 / (9 + 1) - 1 = 11.
        int maxDigits   = (w / (bitmapWidth + kDigitPad)) - 1;
        int lenContent  = (mContents == null) ? 0 : mContents.length();
        
        // More characters than slots switch drawing from bitmaps to font text.
        if((mContents != null) && (maxDigits < lenContent))
        {
            Font f = Font.findFont("BortBold12");
            if(f == null)
            {
                f = Font.findBoldSystemFont();
            }
            p.setFont(f);    
            p.setColor(mStyle.getLabelColor(true, false));
    
            // big number hack
            int charWidth   = f.charWidth('7');
            // The width of a '7' is reserved for the cursor, so the text wraps once its own width
            // plus that space exceeds the field.
            int stringWidth = f.getWidth(mContents);
            if(stringWidth + charWidth > w)
            {
                // shift the number in
                int yPos    = (getHeight() - kLinePad) / 2 - f.getDescent();
                // The first line is filled from the left and stops before the character that would
                // reach the right edge; everything left goes on the second line, whose width is
                // not checked.
                int pos     = 0;
                int drawPos = 0;
                int cw      = f.charWidth(mContents.charAt(pos));
                
                // draw the first part
                while((pos < lenContent) && (drawPos + cw < w))
                {
                    p.drawChar(drawPos, yPos, mContents.charAt(pos));
                    drawPos += cw;
                    pos++;
                    if(pos < lenContent) { cw = f.charWidth(mContents.charAt(pos)); }
                }
                
                yPos    = (getHeight() + kLinePad) / 2 + f.getAscent();
                drawPos = 0;
                
                // draw the second part
                while(pos < lenContent)
                {
                    p.drawChar(drawPos, yPos, mContents.charAt(pos));
                    drawPos += f.charWidth(mContents.charAt(pos));
                    pos++;
                }
                
                // The cursor block follows the last character of the second line.
                if(mBlinkState & mShowCursor)
                {
                    p.setColor(fillColor);
                    p.fillRect(Rect.newXYWH(drawPos, yPos - f.getAscent(), charWidth, f.getAscent()));
                }
            }
            else
            {
                // big number hack
                p.drawText(w - stringWidth - charWidth, (getHeight() + f.getAscent()) / 2, mContents);
                // Unwrapped text ends one cursor width short of the right edge, and the cursor
                // fills that gap.
                if(mBlinkState & mShowCursor)
                {
                    p.setColor(fillColor);
                    p.fillRect(Rect.newXYWH(w - charWidth, (getHeight() - f.getAscent()) / 2, charWidth, f.getAscent()));
                }
            }
            
        }
        else
        {
            int yStart      = (h - bitmapHeight) / 2;         // center vertically
            int position    = 0;
            
            // Fill in the digits at the proper position
            for(position = 0 ; position < lenContent; position ++)
            {
                // Position 0 is the last character, placed one slot in from the right; with a
                // width of 120 and 10-pixel slots it starts at x 100, the next character at 90.
                int xStart = w - (position + 2) * (bitmapWidth + kDigitPad);
                char dialChar = mContents.charAt(lenContent - position - 1);
                if(dialChar >= '0' && dialChar <= '9')
                {
                    p.drawBitmap(xStart, yStart, sDigitBitmaps[dialChar - '0']);
                }
                else if(dialChar >= 'A' && dialChar <= 'Z')
                {
                    p.drawBitmap(xStart, yStart, sAlphaBitmaps[dialChar - 'A']);
                }
                else if(dialChar == '+')
                {
                    p.drawBitmap(xStart, yStart, sBitmapPlus);
                }
                else if(dialChar == '*')
                {
                    p.drawBitmap(xStart, yStart, sBitmapStar);
                }
                else if(dialChar == '#')
                {
                    p.drawBitmap(xStart, yStart, sBitmapPound);
                }
                else if(dialChar == ',')
                {
                    p.drawBitmap(xStart, yStart, sBitmapComma);
                }
                else if(dialChar == ';')
                {
                    p.drawBitmap(xStart, yStart, sBitmapSemicolon);
                }
                else if(dialChar == '-')
                {
                    p.drawBitmap(xStart, yStart, sBitmapDash);
                }
            }

            // Draw the rest of the empty digits
            for(; position < maxDigits; position ++)
            {
                // Remaining slots up to maxDigits get the empty placeholder bitmap, continuing
                // leftward after the last character.
                int xStart = w - (position + 2) * (bitmapWidth + kDigitPad);
                p.drawBitmap(xStart, yStart, PhoneBitmaps.Get(16));
            }
            
            // Fill in the little blinky thing
            if(mBlinkState && mShowCursor)
            {
                // The cursor slot at x = w - bitmapWidth - 1 is filled in the on phase and shows
                // the placeholder bitmap in the off phase.
                p.setColor(fillColor);
                p.fillRect(Rect.newXYWH(w - bitmapWidth - 1, yStart + 1, bitmapWidth, PhoneBitmaps.Get(16).getHeight() - 1));
            }
            else
            {
                p.drawBitmap(w - bitmapWidth - 1, yStart, PhoneBitmaps.Get(16));
            }
        }
    }
    
    //
    // Init
    
    private final void initState()
    {
        mBlinkState     = true;
        mShowCursor     = true;
        mChangedEvent   = null;
    }
    
    EntryField()
    {
        initState();
        // The field does not take focus; its text changes only through SetContents and Erase.
        setAcceptFocus(false);
    }
}
