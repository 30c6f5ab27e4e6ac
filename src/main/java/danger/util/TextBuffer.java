package danger.util;

/**
 * Editable text that a line breaker reads character by character.
 */
public class TextBuffer
{
    StringBuffer mChars = new StringBuffer();

    public char charAt(int index)
    {
        return mChars.charAt(index);
    }

    public int length()
    {
        return mChars.length();
    }
}
