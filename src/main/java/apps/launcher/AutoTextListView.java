package apps.launcher;

import danger.ui.Bitmap;
import danger.ui.ListView;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.util.MetaKeyDictionary;

/**
   <code>ListView</code> for the auto-replace rules.  This is
   responsible for drawing a rule in the proper position, using the
   grayed arrow icon when the list is disabled.
*/
class AutoTextListView extends ListView implements LauncherResources {

    /*
     * Icons we draw to indicate that the list is enabled
     * or disabled.
     */
    private Bitmap mEnabledArrowGlyph;
    private Bitmap mDisabledArrowGlyph;

    public AutoTextListView() {
	Launcher me = Launcher.sMe;
	mEnabledArrowGlyph = me.getBitmap( 43 );
	mDisabledArrowGlyph = me.getBitmap( 42 );
    }

    public void drawListItem(Pen pen,
			     MenuItem item,
			     Rect itemRect,
			     boolean hilited)
    {
	Bitmap indicator = isEnabled() ? mEnabledArrowGlyph : 
	    mDisabledArrowGlyph;

	pen.setColor(mStyle.getLabelColor(isEnabled(), hilited));

	/*
	 * We have to go through this a bit interesting gymnastics
	 * to properly draw all the pieces in the right positions.
	 */
	AutoTextRule rule = (AutoTextRule)item.getEvent().argument;
	// Meta-key replacements are shown by their display string; other text is drawn unchanged.
	String replacement = 
	    MetaKeyDictionary.getDisplayString(rule.replaceWith);
	if (replacement == null) {
	    replacement = rule.replaceWith;
	}
	// x advances past the replaced text, a 2-pixel gap, the arrow, and another gap. The arrow is
	// measured with the enabled glyph in both states, so both glyphs must be the same width.
	int left = itemRect.left;

	// Draw the text being replaced.
	pen.drawText(left,
		     itemRect.top + mFont.getAscent(),
		     rule.replaced);

	// The width of the first string to draw.
	left += mFont.getWidth(rule.replaced) + 2;

	// The arrow, grayed when the list is disabled.
	pen.drawBitmap(left, itemRect.top + 2, indicator,
		       hilited);

	// The width of the arrow icon.
	left += mEnabledArrowGlyph.getWidth() + 2;

	// Finally, the text for what we replace this with.
	pen.drawText(left,
		     itemRect.top + mFont.getAscent(),
		     replacement);
    }

}
