/*
 * Margin sizes shared by windows that implement this interface: outer margins for content, and
 * inner margins for group boxes with a taller top for the title.
 */
package apps.launcher;

public interface PreferenceConstants {

    public static final int kLeftMargin = 5;
    public static final int kTopMargin = 5;
    public static final int kRightMargin = 5;
    public static final int kBottomMargin = 5;
	
    public static final int kGroupboxLeftMargin = 5;
    public static final int kGroupboxTopMargin = 14;	// leaves room for the group box title
    public static final int kGroupboxRightMargin = 5;
    public static final int kGroupboxBottomMargin = 5;

    /**
     * Reuses the outer left margin, 5, as the top inset of a group box without a title.
     */
    public static final int kGroupboxNoTitleTopMargin = kLeftMargin;

}
