package apps.im;

import danger.ui.Font;
import danger.util.TextBuffer;
import danger.util.WordRun;

/****************************************************
 * ChatHistoryLineBreaker
 *
 * This object breaks text along word boundaries for the IM lib.
 *
 ****************************************************/

public class ChatHistoryLineBreaker {

    private int         mTextOffset;
    private TextBuffer  mText;
    private boolean     isString;
    private String      mString;
    private Font        mFont;
    private WordRun     mWordRun;       // word run structure used for storing word break info
    private int         mWidth;
    /**
     * mNextCR and mNextLF cache the next CR and LF at or after the offset. -1 forces a search, and
     * when none is found they become mTextLength so later calls skip the rescan.
     */
    private int         mNextCR;
    private int         mNextLF;
    private int         mTextLength;
   
    // implementation
    
    public void SetText(String s) {
        // Switches to string mode and resets the offset and cached newline positions, which
        // belonged to the previous text.
        mText = null;
        mString = s;
        mTextLength = mString.length();
        isString = true;
        mNextCR = -1;
        mNextLF = -1;
        mTextOffset = 0;
    }
    
    /**
     * start -1 continues from the last break. Strings go to NextLineBreakString; otherwise words
     * from NextWord are added while their width without trailing whitespace fits in mWidth -
     * rightOffset, and a word too wide for the line is cut by BreakWord and ends it. Returns the
     * offset after the last piece taken.
     */
    public int NextLineBreak(int start, int rightOffset) {
    
        int     line_length = 0;
        WordRun wordRun = mWordRun;
        
        if (isString) {
            return NextLineBreakString(start, rightOffset);
        }
    
        // update the testOffset if needed 
        if (-1 != start)
            mTextOffset = start;
            
        // adjust our runtime limit to account for rightOffset
        if (rightOffset >= mWidth)
            rightOffset = mWidth;
        
        // ready to start
        int result = NextWord(wordRun);
        
        while (-1 != result) {
            
            // see if this single word goes over rightOffset
            // THIS DOES NOT STRETCH WORDS FATTER THAN mWidth
            if (wordRun.mWidthWithoutWhiteSpace >= (mWidth - rightOffset)) {
            
                // the word does not fit onto a line by itself.
                // we need to do a character fit and break it up
                // if this breaks it up then NextWord was already
                // called and we'll have to remember to break out.
                // since the word needs to wrap we will have a done = true
                            
                // Adjust current mWidth to account for rightOffset.
                            
                BreakWord(wordRun, (mWidth - line_length) - rightOffset);
                // The cut piece is treated as a line end so the loop stops after taking it.
                result = 1;
            }
            
            // would it go over if we tacked it on this line?
            if (line_length + wordRun.mWidthWithoutWhiteSpace < (mWidth - rightOffset)) {
            
                // it fits, but has to build it out with white space later
                mTextOffset += wordRun.mNumChars;
                
                // if this is a \r or \n then we'll break
                if (1 == result) {
                    // The line ends at a newline, so trailing whitespace width is left out.
                    line_length += wordRun.mWidthWithoutWhiteSpace;
                    break;
                }
                line_length += wordRun.mWidth;
            } else
                break;
            
            result = NextWord(wordRun);
        }
        return mTextOffset;
    }
    
    /**
     * Returns where the next row begins. A CR or LF within reach wins; otherwise the last space or
     * tab, then (smileys off) the last hyphen, else a hard cut at the fit. The break character
     * stays on the current row: "hello world foo" with 9 characters fitting breaks at the space at
     * 5 and returns 6, and "hi\nthere" returns 3.
     */
    public int NextLineBreakString(int start, int rightOffset) {
    
        int                 breakOffset;
        int                 textOffset;
        int                 endOfText;
        int                 fitPosition;
        int                 newStart = -1;
        int                 smileysOn = IMPrefs.GetDoSmileys();
        
        // update the testOffset if needed 
        if (-1 != start)
            mTextOffset = start;
            
        // adjust our runtime limit to account for rightOffset
        if (rightOffset >= mWidth)
            rightOffset = mWidth;
           
        textOffset = mTextOffset;
        
        // see if we need to find the next CarriageReturn
                
        if (mNextCR < textOffset)
            mNextCR = mString.indexOf(13,textOffset);
        
        // see if we need to find the next LineFeed
                
        if (mNextLF < textOffset)
            mNextLF = mString.indexOf(10,textOffset);
        
        // when no CR or LF is found, use the end of the text
        
        if (mNextCR < 0)
            mNextCR = mTextLength;
        
        if (mNextLF < 0)
            mNextLF = mTextLength;
        
        // find the nearest of these
        
        breakOffset = (mNextCR < mNextLF) ? mNextCR : mNextLF;
        
        // see where would naturally break                      
                
        fitPosition = (smileysOn > 0) 
                    ? SmileyGetFitLtoR(mFont, mString,textOffset,mWidth - rightOffset)
                    : mFont.getFitLtoR(mString,textOffset,mWidth - rightOffset);
                
        // how long is the line that would fit    
        
        endOfText = textOffset + fitPosition;
        
        // if the CR or LF break point is within that, use it
        
        if ((breakOffset >= textOffset) && (breakOffset <= endOfText))
            newStart = breakOffset;
    
        if (-1 == newStart) {
        
            // need to figure out a natural break point
            // search through one past the fit for the whitespace test
            
            String strToSearch = "";
            
            // The search runs one character past the fit, so a space right after the last fitting
            // character still counts as a break.
            if (endOfText >= mTextLength)
                strToSearch = mString.substring(textOffset,mTextLength);
            else
                strToSearch = mString.substring(textOffset,endOfText + 1);
            
            int searchEnd = textOffset + strToSearch.length();
            
            // see if there are any spaces to break at
            
            int spaceBreak = textOffset + strToSearch.lastIndexOf(32);
            // lastIndexOf gives -1 when absent, which lands one before the search start; the
            // comparisons below reject it.
            int tabBreak;
            
            // look for a tab after the last space
            
            if (spaceBreak > textOffset)
                tabBreak = spaceBreak + mString.substring(spaceBreak,searchEnd).lastIndexOf(9);
            else
                tabBreak = textOffset + mString.substring(textOffset,searchEnd).lastIndexOf(9);
            
            if (tabBreak > spaceBreak)
                spaceBreak = tabBreak;
            
            // break at the last whitespace if there is any
            
            if (spaceBreak >= textOffset)
                newStart = spaceBreak;
            
            // A break on the extra character means the whitespace lies just past the fit; skip the
            // whole whitespace run so the next row starts at a non-blank.
            if (newStart == endOfText) {
                int c = newStart;
                while (c < mTextLength - 1) {
                    char tempC = mString.charAt(c + 1);            
                    if ((tempC == ' ') || (tempC == '\t') || (tempC == '\r') || (tempC == '\n'))
                        c++;        // keep scanning whitespace
                    else
                        break;
                }
                newStart = c;
            }
            
            // A hyphen break keeps the hyphen on this row; with none, the row is cut at endOfText.
            if (newStart == -1) { 
                // No whitespace get a hyphen
                
                int hyphenBreak = textOffset + mString.substring(textOffset,endOfText).lastIndexOf('-');
                
                // cannot break on hyphens when smileys are on: "8-)"
                if ((0 == smileysOn) && (hyphenBreak >= textOffset))
                    newStart = hyphenBreak;
                else
                    newStart = endOfText - 1;
            }
        }
                
        // adjust for the word break we get back
        
        newStart++;
            
        // After the increment the break character belongs to the current row; the clamp keeps the
        // offset within the text.
        newStart = newStart > mTextLength ? mTextLength : newStart;
                
        mTextOffset = newStart;
        
        return mTextOffset;
    }            
    
    public int NextLineBreak(int start) {
    
        return NextLineBreak(start,0);
    }
    
    // returns -1 at the end of the text, 1 if the word ends at a \r or \n, 0 otherwise
    
    public int NextWord(WordRun wordRun) {
    
        // Reads from mTextOffset without moving it; the caller advances by mNumChars. A newline is
        // counted in mNumChars but adds no width.
        boolean     done = false;
        char        c;
        
        wordRun.reset();
    
        // exit test
        
        if (mTextOffset == mTextLength)
            return -1;
        
        // first get the word itself, noting any hyphen
        int start = mTextOffset;
        
        while ((start < mTextLength) && !done) {
            c = (isString) ? mString.charAt(start) : mText.charAt(start);
            
            switch (c) {
            case 32:    // space
            case 9:     // tab
                done = true;
                // With done set, continue ends the loop without consuming the blank, leaving it
                // for the trailing-whitespace pass.
                continue;
            case 10:    // \n
            case 13:    // \r
                wordRun.mNumChars++;
                return 1;   
            
            case 45:    // hyphen
                wordRun.mHasHyphen = true;
            }
            wordRun.mWidthWithoutWhiteSpace += mFont.charWidth(c);
            wordRun.mNumChars++;
            start++;
        }
        
        wordRun.mWidth = wordRun.mWidthWithoutWhiteSpace;
        
        // then the trailing whitespace
        done = false;
        while ((start < mTextLength) && !done) {
        
            c = (isString) ? mString.charAt(start) : mText.charAt(start);
            
            switch (c) {
            case 32:    // space
            case 9:     // tab
                wordRun.mWidth += mFont.charWidth(c);
                wordRun.mNumChars++;
                start++;
                break;  
            case 10:    // \n
            case 13:    // \r
                wordRun.mNumChars++;
                return 1;
            default:
                done = true;
                break;
            }
        }
        
        return 0;
    }

    /**
     * Cuts a word too wide for the line, keeping characters whose total stays strictly below
     * leftToFit: widths of 5 with leftToFit 12 keep 2 characters (10 pixels). A hyphen past index
     * 1 in that span moves the cut to just after it, and the width is recomputed for the kept
     * piece.
     */
    public void BreakWord(WordRun wordRun, int leftToFit) {
    
        char c; 
        
        int bump = -1;
        int usedWidth = 0;
        int charWidth = 0;
    
        // Get the number of characters that can fit into remaining space
        
        while ((usedWidth + charWidth) < leftToFit) {
            usedWidth += charWidth;
            bump++;
            c = (isString) ? mString.charAt(mTextOffset + bump) : mText.charAt(mTextOffset + bump);
            charWidth = mFont.charWidth(c);
        }
        wordRun.mNumChars = bump;
        
        // If the word has a hyphen, break after that
        
        if (wordRun.mHasHyphen) {
        
            while (--bump > 1) {
                c = (isString) ? mString.charAt(mTextOffset + bump) : mText.charAt(mTextOffset + bump);
                if ('-' == c) {
                    wordRun.mNumChars = bump + 1;
                    break;
                }
            }
        }
        
        // Reset width to the width of the broken word chunk
        
        int width = 0;
        for (int c1 = 0; c1 < wordRun.mNumChars; c1++) {
            c = (isString) ? mString.charAt(mTextOffset + c1) : mText.charAt(mTextOffset + c1);
            width += mFont.charWidth(c);
        }
        wordRun.mWidth = width;
        wordRun.mWidthWithoutWhiteSpace = width;
    }
    
    // ------------------------------------
    // -------------- SMILEY SUPPORT  
    // ------------------------------------
    
    public int SmileyGetWidth(Font mFont, String str) {
    
        // Pixel width with each smiley counted as 12, matching DrawSmileyText.
        int         strLength = str.length();
        int         width = 0;
        SmileyInfo  si = null;
        int         start = 0;
        
        while (start < strLength) {
            si = IM.FindNextSmiley(si, str, start);
            if (si.mStartIndex == -1)
                return width + mFont.getWidth(str.substring(start, strLength));
            
            if (si.mStartIndex > start)
                width += mFont.getWidth(str.substring(start, si.mStartIndex));
            
            width += 12;
            start = si.mStartIndex + si.mLength;
        }
        return width;
    }                                
    
    public int SmileyGetFitLtoR(Font mFont, String str, int start, int width) {
    
        // Returns how many characters from start fit in width. A smiley is taken whole or not at
        // all, so a row never splits its code; a character fits while the remaining width stays at
        // or above zero. A find result of -1 never equals curX, so plain text proceeds one
        // character at a time.
        int         strLength = str.length();
        int         curX = start;
        int         nextStart = start;
        SmileyInfo  si = null;
        
        si = IM.FindNextSmiley(null, str, curX);
        
        while (curX < strLength) {
        
            int r = -1;
            
            if (curX == si.mStartIndex) {
             
                r = (width -= 12);
                
                if (r >= 0) {
                
                    nextStart = si.mStartIndex + si.mLength;
                    curX = nextStart;
                    si = IM.FindNextSmiley(si, str, curX);
                    continue;
                }
                break;
            } 
            else {
            
                width -= mFont.charWidth(str.charAt(curX));
                r = width;
                
                if (r >= 0)
                    curX += 1;
                else
                    break;
            }
            
        }
        return curX - start;
    }
    
    // ------------------------------------
    // -------------- INITIALIZE  
    // ------------------------------------
    
    void ConstructorCommon(Font theFont, int newWidth, int smileys) {
    
        mWidth = newWidth;
        mTextOffset = 0;
        mNextCR = -1;
        mNextLF = -1;
        
        // A breaker built from a String has mText null and so runs in string mode.
        if (null != mText) {            
            mTextLength = mText.length();
            isString = false;
        } else {
            mTextLength = mString.length();
            isString = true;
        }
        mFont = theFont;
        mWordRun = new WordRun();
    }   
     
    public ChatHistoryLineBreaker(String aString,Font theFont,int newWidth,int smileys) {
    
        mString = aString;
        ConstructorCommon(theFont, newWidth, smileys);
    }
}
