/*
 * Keeps a scrolling chat transcript as a doubly linked list of wrapped ChatLine rows and paints it
 * inside a bordered view with an optional title and scrollbar. AddInput, AddOutput and
 * AddOutputPending stamp the current time and pass text to AddLines, which wraps it with the line
 * breaker for that message type's font, appends each row through AddLine, then drops the oldest
 * rows through TrimForLength. mBottomDisplayLine and mCurrentSelection together hold the scroll
 * position: paint walks upward from that row, and the scroll and page methods move both in step.
 * setSize builds the line breakers and visible row count, and the constructor calls it once so
 * lines can be added at once.
 */
package apps.im;

import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.internal.Date;
import danger.system.Bitmaps;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.View;
import danger.util.format.StringFormat;

public class ChatHistory extends View implements ResourceIDs, IMResources {
    
    /**
     * Pen size used for the frame, and the inset applied to the bounds before the text rows are
     * laid out.
     */
    static final int kBorder = 2;
    /**
     * Extra pixels between rows; also used to lift smiley bitmaps relative to the text baseline.
     */
    static final int kLeading = 2;
    
    static final String kFont_ChatHistoryTitle = "HamiltonCond5";
    
    // -------------- 
    // private vars
    // -------------- 
    private Bitmap  sTrackTop;
    private Bitmap  sTrackBottom;
    /**
     * Set to -1 by CalcScrollThumb when every row fits, which tells PaintScrollbar to draw
     * nothing.
     */
    private int     mThumbHeight;
    private int     mThumbTop;
    private Rect    mWorkRect1;      // general utility
    
    private int mLimit;
    private int mTextSize;
    private int mNumLines;
    private int mNumDisplayLines;
    /**
     * Counts the rows after mBottomDisplayLine in the list, so it rises as the view scrolls up and
     * must move in step with that pointer.
     */
    private int mCurrentSelection;          // 0 = at bottom
    private int mLineHeight;
    /**
     * Holds the bold font's ascent plus descent, the full text height, not the ascent alone.
     */
    private int mAscent;
    private int mSmileyHeight;
    
    // lines
    private ChatLine mHead;
    /**
     * Lowest visible row; paint starts here and follows mPrev links upward.
     */
    private ChatLine mBottomDisplayLine;
    private ChatLine mTail;
    
    // date object
    private Date    mDate;
    
    // fonts
    private Font    mPlainFont;
    private Font    mBoldFont;
    private Font    mItalicFont;
    
    // a line breaker for each font
    private ChatHistoryLineBreaker mPlainLineBreaker;
    private ChatHistoryLineBreaker mBoldLineBreaker;
    private ChatHistoryLineBreaker mItalicLineBreaker;
    
    // State vars used during AddLines
    private boolean     mFirstMissed;
    
    private String      mTitle;
    private Font        mTitleFont;
    
    // ------------------------------
    // ------------------------------
    // -------- PUBLIC METHODS
    // ------------------------------
    // ------------------------------
    
    public void paint(Pen g) {
    
        Rect        bounds = getBounds();
        ChatLine    drawLine = mBottomDisplayLine;
        int         smileysOn = IMPrefs.GetDoSmileys();
        
        
        // ------------------------------
        // ---- draw the line around the view
        // ------------------------------
        
        g.setColor(0xffffff);
        g.fillRect(bounds);
        g.setColor(mStyle.getFrameColor(true));
        g.setSize(kBorder,kBorder);
        
        // Shrinks the bounds by one pixel so the frame drawn with the 2-pixel pen stays inside the
        // view; the next lines restore them.
        bounds.right--;
        bounds.bottom--;
        
        g.drawRoundRect(bounds, 3, 3);
        
        bounds.right++;
        bounds.bottom++;
        
        // ------------------------------
        // ---- draw title string
        // ------------------------------
        
        if (null != mTitle) {
        
            int borderInset = 6;
            int xPos;
            int yPos = 5;
            
            // erase a white rect that is wide enough to fit the string and a little bigger
            
            g.setColor(0xffffff);
            // Clears white space behind the title so the text sits over the top frame line instead
            // of being crossed by it.
            g.fillRect(borderInset, 0, borderInset + mTitleFont.getWidth(mTitle) + 3, yPos); 
            
            // paint the string
            
            xPos = borderInset + kBorder;
            g.setFont(mTitleFont);
            g.setColor(mStyle.getFrameColor(true));
            g.drawText(xPos, yPos, mTitle);
        }
        
        // paint scroll thumb and track if needed
        
        CalcScrollThumb(mCurrentSelection,mNumLines);
        PaintScrollbar(g);
        g.setSize(1,1);
        
        // ------------------------------
        // ---- draw the lines from the bottom up
        // ------------------------------
        
        bounds.inset(kBorder);
        int chatX = bounds.left;
        // Baseline of the bottom visible row, with rows then drawn upward; e.g. top 2, mLineHeight
        // 14, 6 display rows and mAscent 12 give 2 + 70 + 12 = 84.
        int chatY = bounds.top + (mLineHeight * (mNumDisplayLines - 1)) + mAscent;

        // offset for title string
        if (null != mTitle)
            chatY += 2;
        
        g.setColor(0);
        
        // Stops once the baseline reaches the top edge or the list runs out above the first row.
        while ((chatY > bounds.top) && (null != drawLine)) {
        
            Bitmap      bm;
            
            switch (drawLine.mType) {
                case 1:
                    g.setFont(mPlainFont);
                    bm = Bitmaps.get(-7540);
                    break;
                case 2:
                    g.setFont(mItalicFont);
                    bm = Bitmaps.get(-7540);        
                    break;
                default:
                    g.setFont(mBoldFont);
                    bm = Bitmaps.get(-7530);
                    break;
            }
            
            // Only the first row of each message gets a marker bitmap; a row whose mFirstMissed is
            // set gets a different bitmap placed 2 pixels further left.
            if (drawLine.mFirstLine) {
            
                // if this line needs a directional indicator then paint a bitmap 
                if (drawLine.mFirstMissed) {
                
                    bm = Bitmaps.get(-7520);
                    g.drawBitmap(chatX - 2, chatY - bm.getHeight(), bm);
                }
                else {
                    g.drawBitmap(chatX + 1, chatY - bm.getHeight(), bm);
                }
            }
            // now paint the text
            if (0 != smileysOn)
                DrawSmileyText(g, chatX + 6, chatY, drawLine.mText);
            else
                g.drawText(chatX + 6, chatY, drawLine.mText);
                
            // move backwards to the next line
            chatY -= mLineHeight;
            drawLine = drawLine.mPrev;
        }
    }
    
    private final void PaintScrollbar(Pen g) {
            
        // -1 means all rows fit, so there is no track or thumb to draw.
        if (mThumbHeight == -1)
            return;
            
        int width  = getWidth();
        int height = getHeight();
        int originY = getOriginY();
            
        // calc the visible rect for our view
        
        g.setColor(getBackgroundColor());
        
        mWorkRect1.left     = width - 3;
        // The negated origin places the strip within the visible part of the view rather than at
        // content position zero.
        mWorkRect1.top      = -originY;
        mWorkRect1.right    = width;
        mWorkRect1.bottom   = mWorkRect1.top  + height;
        g.fillRect(mWorkRect1);
        
        g.drawBitmap(width - sTrackTop.getWidth(), -originY, sTrackTop);
        g.drawBitmap(width - sTrackBottom.getWidth(),
                        height -  sTrackBottom.getHeight() -originY, sTrackBottom);
        
        // thumb  
        
        mWorkRect1.top      += mThumbTop;
        mWorkRect1.bottom   = mWorkRect1.top + mThumbHeight;
         
        g.setColor(0x666666);
        g.fillRect(mWorkRect1);
        // Single points just above and below the thumb round off its ends.
        g.drawPoint(mWorkRect1.left + 1, mWorkRect1.top - 1);
        g.drawPoint(mWorkRect1.left + 1, mWorkRect1.bottom);
    }
      
    private final void CalcScrollThumb(int selected, int total) {
        
        // No scrollbar when the whole history fits on screen.
        if (total <= mNumDisplayLines) {
            mThumbHeight = -1;
            return;
        }
        
        // Thumb size = (track_height * number_displayed) / total_number_text
        
        int trackHeight = getHeight() - sTrackTop.getHeight() - sTrackBottom.getHeight();
        
        mThumbHeight = trackHeight;
        mThumbHeight *= mNumDisplayLines;
        mThumbHeight /= total;
        // E.g. track 100, 5 visible rows, 20 total: 100 * 5 / 20 = 25, plus 1 gives a 26-pixel
        // thumb.
        mThumbHeight++;     // add in a slop factor
        
        // Thumb position = (track_height * selected) / total;
        mThumbTop = trackHeight;
        mThumbTop *= selected;
        // With 4 rows scrolled up: 100 * 4 / 20 = 20; the next line measures from the bottom, so
        // selection 0 puts the thumb against the bottom track bitmap and higher selections lift
        // it.
        mThumbTop /= total;
        
        // need to compensate for being drawn from the bottom up
        mThumbTop = getHeight() - sTrackBottom.getHeight() - mThumbHeight - mThumbTop;
    }              
    
    public void DrawSmileyText(Pen g, int x, int y, String str) {
    
        int start = 0;
        int nextDrawX = x;
        int nextDrawY = y;
        // Raises each smiley so its bottom sits kLeading pixels below the text baseline.
        int smileyDrawY = y - (mSmileyHeight - kLeading);
        int strLength = str.length();
        SmileyInfo si = null;
        Font f = g.getFont();
        
        while (start < strLength) {
            // Passing the previous SmileyInfo back in lets the search reuse it; a start index of
            // -1 means no smiley remains, so the rest is drawn as plain text.
            si = IM.FindNextSmiley(si, str, start);
            if (si.mStartIndex == -1) {
                g.drawText(nextDrawX, nextDrawY, str.substring(start, strLength));
                return;
            }
            if (si.mStartIndex > start) {
                // draw the string
                String subStr = str.substring(start, si.mStartIndex);
                g.drawText(nextDrawX, nextDrawY, subStr);
                nextDrawX += f.getWidth(subStr);
            }
            // draw the smiley
            g.drawBitmap(nextDrawX, smileyDrawY, si.mBitmap);
            // Every smiley advances 12 pixels whatever its bitmap width, the same step
            // SmileyGetWidth and SmileyGetFitLtoR count.
            nextDrawX += 12;
            // update start for next
            start = si.mStartIndex + si.mLength;
        }
    }    
       
    /**
     * Rebuilds all three breakers with width w - 8 and recounts the visible rows, dropping any
     * remainder; e.g. an inset height of 96 with mLineHeight 14 gives 6 rows.
     */
    public void setSize(int w, int h) {
            
        // We call super to set the size. We need to adjust the text break width, etc.
        super.setSize(w, h);
        
        // The line breakers need to be resized
        mPlainLineBreaker   = new ChatHistoryLineBreaker("", mPlainFont, w - 8, 0);
        mBoldLineBreaker    = new ChatHistoryLineBreaker("", mBoldFont, w - 8, 0);
        mItalicLineBreaker  = new ChatHistoryLineBreaker("", mItalicFont, w - 8, 0);
        
        // Compute the number of lines that can be displayed
        Rect bounds = getBounds();
        bounds.inset(kBorder);
        mNumDisplayLines = bounds.getHeight() / mLineHeight;
    }
    
    public void AddInput(String s) {
    
        mDate.setToday();
        // The type codes 0, 1 and 2 passed by these three methods match ChatLine's input, output
        // and pending-output constants.
        AddLines(s,0,mDate.getDangerTimeGMT());
    }
    
    public void AddOutput(String s) {
    
        mDate.setToday();
        AddLines(s,1,mDate.getDangerTimeGMT());
    }
    
    public void AddOutputPending(String s) {
    
        mDate.setToday();
        AddLines(s,2,mDate.getDangerTimeGMT());
    }
    
    void AddLines(String str, int chatType, int timestamp) {
    
        boolean first = true;
        int startPosition = 0;
        int endPosition = 0;
        
        // Only a view already at the bottom clears the flag; if the reader has scrolled up, the
        // next message's first row keeps it and gets the other marker.
        if (0 == mCurrentSelection) 
            mFirstMissed = false;
            
        // get correct break object
        ChatHistoryLineBreaker lb = null;
        
        switch (chatType) {
        case 1:
            lb = mPlainLineBreaker;
            break;
        case 2:
            lb = mItalicLineBreaker;
            break;
        default:
            lb = mBoldLineBreaker;
            break;
        }
        
        // Resets the breaker's offset and cached CR/LF positions for the new text.
        lb.SetText(str);
        ChatLine    cl;
        
        // iterate across the string breaking it into ChatLines
        while (endPosition < str.length()) {
        
            endPosition = lb.NextLineBreak(startPosition);
            // Only the first row of the message carries first = true and the pending mFirstMissed;
            // both are cleared for the rows that follow.
            cl = new ChatLine(str.substring(startPosition, endPosition), chatType, timestamp, first, mFirstMissed);
            AddLine(cl,chatType);  
            first = false;
            mFirstMissed = false;
            startPosition = endPosition;
        }
        
        // Trimming waits until every row of the message is in, so a long message may push out
        // several older rows at once.
        TrimForLength();
    }
    
    public void AddLine(ChatLine cl, int chatType) {
    
        Rect        bounds = getBounds();
        // Tested before the append, since appending moves mTail.
        boolean     wasAtBottom = (mBottomDisplayLine == mTail) ? true : false;
        
        mNumLines++;
        mTextSize += cl.mText.length();
        bounds.inset(kBorder);
        
        // add it to the data structure
        if (null == mHead) {
            mHead = cl;
            mBottomDisplayLine = cl;
            mTail = cl;
            return;
        }
        mTail.mNext = cl;
        cl.mPrev = mTail;
        mTail = cl;
        
        // stay scrolled up only if we were not at the bottom and this line is INPUT
        if ((!wasAtBottom) && (0 == chatType))
            mCurrentSelection++;
        else
        {
            // Any output row, or input while already at the bottom, snaps the view to the newest
            // row.
            mCurrentSelection = 0;
            mBottomDisplayLine = mTail;
        }
    }
    
    private final void TrimForLength() {
    
        // Removes whole rows from the head until the stored character count is at or under mLimit.
        while (mTextSize > mLimit) {
            // mNumLines - mCurrentSelection is the count of rows from the head through the bottom
            // visible row; if that no longer exceeds the screen, dropping the head would leave a
            // gap, so the view steps down one row first.
            if ((mCurrentSelection > 0) && (mNumDisplayLines >= (mNumLines - mCurrentSelection))) {
                mCurrentSelection--;
                mBottomDisplayLine = mBottomDisplayLine.mNext;
            }
            mTextSize -= mHead.mText.length();
            mHead.mNext.mPrev = null;
            mHead = mHead.mNext;
            mNumLines--;
        }
    }
    
    /**
     * E.g. 20 rows, selection 15 and 5 visible rows give 20 - 15 = 5, which is not above 5, so the
     * top is already showing.
     */
    public boolean CanScrollUp() { return (mNumLines - mCurrentSelection <= mNumDisplayLines) ? false : true; }
    public boolean CanScrollDown() { return (0 == mCurrentSelection) ? false : true; }
    
    public void ScrollUp() {
    
        if (!CanScrollUp())
            return;
        
        mCurrentSelection++;
        mBottomDisplayLine = mBottomDisplayLine.mPrev;
        // Scrolling up arms the flag so the next message's first row gets the other marker.
        mFirstMissed = true;
    }
    
    public void ScrollDown() {
    
        if (!CanScrollDown())
            return;
    
        mCurrentSelection--;
        mBottomDisplayLine = mBottomDisplayLine.mNext;
        
        // Back at the bottom, the flag is cleared.
        if (0 == mCurrentSelection)
            mFirstMissed = false;
    }
    
    public void PageUp() {
    
        int numLines = mNumDisplayLines;
        // The pre-decrement moves at most mNumDisplayLines - 1 rows, keeping one row of overlap;
        // e.g. 6 visible rows scroll 5.
        while (--numLines > 0) {
            if (!CanScrollUp())
                break;
            mCurrentSelection++;
            mBottomDisplayLine = mBottomDisplayLine.mPrev;
        }
        // Set even when nothing moved because the top was already showing.
        mFirstMissed = true;
    }
    
    public void PageDown() {
    
        int numLines = mNumDisplayLines;
        while (--numLines > 0) {
            if (!CanScrollDown())
                break;
            mCurrentSelection--;
            mBottomDisplayLine = mBottomDisplayLine.mNext;
        }
        if (0 == mCurrentSelection)
            mFirstMissed = false;
    }
    
    /**
     * Builds a plain-text transcript from oldest to newest, giving every wrapped row its own
     * label: the buddy's for input rows, the user's for output and pending output, each formatted
     * from string resource 256.
     */
    public String GetStringValue(String myAlias, String buddyAlias) {
    
    	StringBuffer sbuf = new StringBuffer();
        String      outLabel;
        String      inLabel;
        ChatLine    chatLine = mHead;
            
        outLabel = StringFormat.fromRsrc(256, myAlias);
        inLabel = StringFormat.fromRsrc(256, buddyAlias);
    
        while (null != chatLine) {
        
            if (ChatLine.kTYPE_INPUT != chatLine.mType)
                sbuf.append(outLabel);
            else
                sbuf.append(inLabel);
            
            sbuf.append(chatLine.mText);    
            // Adds a newline only when the row does not already end with one.
            if ('\n' != chatLine.mText.charAt(chatLine.mText.length() - 1))
                sbuf.append('\n');
            chatLine = chatLine.mNext;
        }
        
        return sbuf.toString();
    }  
    
    public void OutputNoLongerPending() {
    
        // Go through every line, marking pending output as sent
        ChatLine    chatLine = mHead;
        
        while (null != chatLine) {
        
            // Pending rows are drawn in italics and sent output in plain type, so this changes
            // their font on the next paint.
            if (ChatLine.kTYPE_OUTPUT_PENDING == chatLine.mType) {
                chatLine.mType = ChatLine.kTYPE_OUTPUT;
            }
            chatLine = chatLine.mNext;
        }
    }  
        
    
    // ------------------------------
    // ------------------------------
    // -------- UTILITY
    // ------------------------------
    // ------------------------------
    
    public ChatHistory(int maxTextSize, int smileyHeight) {
    
        // general intialization
        mLimit = maxTextSize;
        // The smiley height is used only for vertical placement; horizontal spacing is fixed at 12
        // pixels.
        mSmileyHeight = smileyHeight;

        // initialize the fonts
        mPlainFont = Font.findSystemFont();
        mBoldFont = Font.findBoldSystemFont();
        mItalicFont = Font.findItalicSystemFont();
        
        // Row height comes from the bold font alone and is used for all three fonts.
        mAscent = mBoldFont.getAscent() + mBoldFont.getDescent();
        mLineHeight = mAscent + kLeading;
        mWorkRect1 = new Rect();
        
        // get a date object
        mDate = new Date();
        
        // load resources
        if (null == sTrackTop) {
            // Track end bitmaps for the scrollbar; CalcScrollThumb subtracts their heights from
            // the view height to get the track length.
            sTrackTop       = ResourceDatabase.getSysBitmap(-1500);
            sTrackBottom    = ResourceDatabase.getSysBitmap(-1501);
        }
        
        // A placeholder size so the breakers and row count exist before the real size is set.
        setSize(20,10);
    }
}
