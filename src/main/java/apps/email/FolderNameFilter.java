/*
 * Filters folder-name typing. Once the text reaches 50 characters every key is rejected with '\0'.
 * Otherwise only letters, digits, spaces, hyphens and underscores pass.
 */
package apps.email;

import danger.util.TextInputFilter;

class FolderNameFilter extends TextInputFilter
{

    FolderNameFilter()
    {
    }

    public char processChar(char c)
    {
        if(mText.length() + 1 > 50)
            return '\0';
        if(Character.isLetterOrDigit(c))
            return c;
        if(c != ' ' && c != '-' && c != '_')
            return '\0';
        else
            return c;
    }

    int mCharLimit;
}
