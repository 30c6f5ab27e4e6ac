/*
 * Holds fixed text for the six standard folder names, the five mail protocol labels and three
 * character encodings; the trailing marker on each line flags the literal as one not meant for
 * translation.
 */
package apps.email;

public interface EmailStrings {
    public static final String kStr_Inbox = "Inbox"; //$NON-NLS-1$
    public static final String kStr_Saved = "Saved"; //$NON-NLS-1$
    public static final String kStr_Junk = "Junk"; //$NON-NLS-1$
    public static final String kStr_Sent = "Sent"; //$NON-NLS-1$
    public static final String kStr_Drafts = "Drafts"; //$NON-NLS-1$
    public static final String kStr_Trash = "Trash"; //$NON-NLS-1$
    public static final String kStr_POP_SSL = "POP/SSL"; //$NON-NLS-1$
    public static final String kStr_POP_APOP = "POP/APOP"; //$NON-NLS-1$
    public static final String kStr_POP = "POP"; //$NON-NLS-1$
    public static final String kStr_IMAP_SSL = "IMAP/SSL"; //$NON-NLS-1$
    public static final String kStr_IMAP = "IMAP"; //$NON-NLS-1$
    /**
     * These are standard charset names written in lowercase; Java's charset lookup matches such
     * names without regard to case.
     */
    public static final String kStr_ISO_8859_1 = "iso-8859-1"; //$NON-NLS-1$
    public static final String kStr_Win_1252 = "windows-1252"; //$NON-NLS-1$
    public static final String kStr_UTF_8 = "utf-8"; //$NON-NLS-1$
}
