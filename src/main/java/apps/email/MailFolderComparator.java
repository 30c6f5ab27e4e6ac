/*
 * Orders mail folders so the fixed system folders sit in a set sequence around user folders: Inbox
 * ranks -1, user folders 0, then Saved 1, Drafts 2, Sent 3, Junk 4 and Trash 5. Folders of equal
 * rank are ordered by case-insensitive name. The compare method casts both arguments to Folder and
 * ranks their titles. A second overload applies the same ranking to MailDataRecord values through
 * their own case-insensitive name comparison.
 */
package apps.email;

import danger.util.Folder;

import java.util.Comparator;

public class MailFolderComparator implements Comparator, EmailResources, EmailStrings
{
    public int compare(Object object, Object object1)
    {
        Folder folder = (Folder)object;
        Folder folder1 = (Folder)object1;
        return FolderNameCompare(folder.getTitle(), folder1.getTitle());
    }

    public static int FolderNameCompare(String s, String s1)
    {
        // Names equal ignoring case give 0 before any ranking. For example, "Work" against "Saved"
        // ranks 0 against 1 and returns -1, so every user folder lands between Inbox and Saved.
        if(s.equalsIgnoreCase(s1))
            return 0;
        int i = FolderSortOrder(s); 
        int j = FolderSortOrder(s1);
        if(i == j)
            return s.compareToIgnoreCase(s1);
        if(i < j)
            return -1;
        else
            return 1;
    }

    public static int FolderNameCompare(MailDataRecord maildatarecord, MailDataRecord maildatarecord1)
    {
        // This mirrors the String overload, but names are compared through
        // MailDataRecord.FolderNameCompareIgnoreCase instead of reading the strings directly.
        if(maildatarecord.FolderNameCompareIgnoreCase(maildatarecord1) == 0)
            return 0;
        int i = FolderSortOrder(maildatarecord);
        int j = FolderSortOrder(maildatarecord1);
        if(i == j)
            return maildatarecord.FolderNameCompareIgnoreCase(maildatarecord1);
        if(i < j)
            return -1;
        else
            return 1;
    }

    private static final int FolderSortOrder(String s)
    {
        // Any name that is not one of the six listed keeps rank 0, so all user folders share one
        // rank and fall back to alphabetical order.
        int i = 0;
        if(s.equalsIgnoreCase("Inbox"))
            i = -1;
        else
        if(s.equalsIgnoreCase("Saved"))
            i = 1;
        else
        if(s.equalsIgnoreCase("Drafts"))
            i = 2;
        else
        if(s.equalsIgnoreCase("Sent"))
            i = 3;
        else
        if(s.equalsIgnoreCase("Junk"))
            i = 4;
        else
        if(s.equalsIgnoreCase("Trash"))
            i = 5;
        return i;
    }

    private static final int FolderSortOrder(MailDataRecord maildatarecord)
    {
        if(maildatarecord.FolderNameCompareIgnoreCase("Inbox") == 0)
            return -1;
        if(maildatarecord.FolderNameCompareIgnoreCase("Saved") == 0)
            return 1;
        if(maildatarecord.FolderNameCompareIgnoreCase("Drafts") == 0)
            return 2;
        if(maildatarecord.FolderNameCompareIgnoreCase("Sent") == 0)
            return 3;
        if(maildatarecord.FolderNameCompareIgnoreCase("Junk") == 0)
            return 4;
        if(maildatarecord.FolderNameCompareIgnoreCase("Trash") == 0)
            return 5;
        else
            return 0;
    }

    public MailFolderComparator()
    {
    }
}
