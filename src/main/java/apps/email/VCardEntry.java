/*
 * Pairs a name with an integer index; the constructor only stores both.
 */
package apps.email;

class VCardEntry
{
    String  mName;
    int     mIndex;

    VCardEntry(String inName, int inIndex)
    {
        mName = inName;
        mIndex = inIndex;
    }
}
