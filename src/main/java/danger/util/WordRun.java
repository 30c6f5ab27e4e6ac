package danger.util;

/**
 * What a line breaker learns about one word: its characters (with the blanks after it), its
 * width with and without those blanks, and whether it holds a hyphen.
 */
public class WordRun
{
    public int mNumChars;
    public int mWidth;
    public int mWidthWithoutWhiteSpace;
    public boolean mHasHyphen;

    public void reset()
    {
        mNumChars = 0;
        mWidth = 0;
        mWidthWithoutWhiteSpace = 0;
        mHasHyphen = false;
    }
}
