package danger.ui;

/**
 * The colours a view paints with: a table of RGB colours by index, and the named colours of the
 * controls (background, label, text, frame) in their normal, highlighted and inactive states.
 */
public class Style {
    static final int kBackground = 0;
    static final int kBackgroundHilite = 1;
    static final int kBackgroundInactive = 2;
    static final int kForeground = 3;
    static final int kForegroundHilite = 4;
    static final int kForegroundInactive = 5;
    static final int kLabel = 6;
    static final int kLabelHilite = 7;
    static final int kLabelHiliteBackground = 8;
    static final int kLabelInactive = 9;
    static final int kText = 10;
    static final int kTextHilite = 11;
    static final int kLightText = 12;
    static final int kLightTextHilite = 13;
    static final int kDimText = 14;
    static final int kFrame = 16;
    static final int kFrameInactive = 17;
    static final int kFrameHilite = 18;
    static final int kTitleBar = 19;
    static final int kTitleBarPill = 20;
    static final int kTitleBarPillHilite = 21;
    static final int kTitleBarText = 22;
    static final int kWindow = 28;
    static final int kSelection = 30;
    static final int kDialogFrame = 33;
    static final int kCount = 64;

    /** The style every view starts with. */
    static final Style sDefault = new Style();

    int[] mColors = new int[kCount];
    /** True for a style several views use; such a style is copied before it is changed. */
    boolean mShared;

    private Style() {
	mShared = true;
	int[] c = mColors;
	for (int i = 0; i < kCount; i++) {
	    c[i] = 0x000000;
	}
	c[kBackground] = 0xffffff;
	c[kBackgroundHilite] = 0x000000;
	c[kBackgroundInactive] = 0xdddddd;
	c[kForeground] = 0x000000;
	c[kForegroundHilite] = 0xffffff;
	c[kForegroundInactive] = 0x888888;
	c[kLabel] = 0x000000;
	c[kLabelHilite] = 0xffffff;
	c[kLabelHiliteBackground] = 0x000000;
	c[kLabelInactive] = 0x888888;
	c[kText] = 0x000000;
	c[kTextHilite] = 0xffffff;
	c[kLightText] = 0x666666;
	c[kLightTextHilite] = 0xdddddd;
	c[kDimText] = 0x555555;
	c[kFrame] = 0x000000;
	c[kFrameInactive] = 0x888888;
	c[kFrameHilite] = 0x000000;
	c[kTitleBar] = 0x000000;
	c[kTitleBarPill] = 0x555555;
	c[kTitleBarPillHilite] = 0xffffff;
	c[kTitleBarText] = 0xffffff;
	c[kWindow] = 0xdddddd;
	c[kSelection] = 0x000000;
	c[kDialogFrame] = 0x000000;
	// The fill of the hint window and the phone's lookup field, under labels in the label colour.
	c[32] = 0xffffff;
	// The bar of a window's header (the contact list's "Contacts in ..." bar): hilited labels on it.
	c[38] = 0x555555;
	c[47] = 0x000000;
	c[49] = 0x000000;
	c[50] = 0xffffff;
	c[54] = 0x888888;
	c[55] = 0x444444;
    }

    /** A private copy of s that one view may change. */
    Style(Style s) {
	System.arraycopy(s.mColors, 0, mColors, 0, kCount);
    }

    /** The colour with the index (an RGB value). */
    public int getColor(int which) {
	return which >= 0 && which < kCount ? mColors[which] : 0;
    }

    public int getBackgroundColor(boolean active) {
	return mColors[active ? kBackground : kBackgroundInactive];
    }

    public int getBackgroundColor(boolean active, boolean hilite) {
	return hilite ? mColors[kBackgroundHilite] : getBackgroundColor(active);
    }

    public int getForegroundColor(boolean active, boolean hilite) {
	return mColors[hilite ? kForegroundHilite : active ? kForeground : kForegroundInactive];
    }

    public int getLabelColor(boolean hilite) {
	return mColors[hilite ? kLabelHilite : kLabel];
    }

    public int getLabelColor(boolean active, boolean hilite) {
	return mColors[hilite ? kLabelHilite : active ? kLabel : kLabelInactive];
    }

    public int getTextColor(boolean hilite) {
	return mColors[hilite ? kTextHilite : kText];
    }

    public int getTextColor(boolean active, boolean hilite) {
	return mColors[hilite ? kTextHilite : active ? kText : kLabelInactive];
    }

    public int getLightTextColor(boolean hilite) {
	return mColors[hilite ? kLightTextHilite : kLightText];
    }

    public int getFrameColor(boolean active) {
	return mColors[active ? kFrame : kFrameInactive];
    }

    public int getFrameColor(boolean active, boolean hilite) {
	return hilite ? mColors[kFrameHilite] : getFrameColor(active);
    }

    /** The rounded mark behind the title in the title bar. */
    public int getTitleBarPillColor(boolean hilite) {
	return mColors[hilite ? kTitleBarPillHilite : kTitleBarPill];
    }
}
