/*
 * Draws each profile row with its volume, buzz and move-arrow icons, and in move mode turns
 * highlight steps into reordering of ProfileGallery.
 */
package apps.launcher;

import danger.audio.Profile;
import danger.audio.ProfileGallery;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.ListView;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Rect;

//-----------------------------------------------------------------------------------------------
class ProfilesListView extends ListView
{
	ProfileMoveWindow	mParent;

	public void drawListItem(Pen pen, MenuItem item, Rect r, boolean isHighlighted)
	{
		boolean fill = isHighlighted;

		pen.setColor(mStyle.getLabelColor(isEnabled(), isHighlighted));
		Profile profile = (Profile) item.getEvent().argument;
		pen.drawText( r.left + 4, r.top + mFont.getAscent(), profile.getName() );
		int col = r.right - r.left - 60;
		Bitmap volIcon;
		if (profile.getForegroundVolume() == 0)
			volIcon = mParent.mIconMute;
		else
		{
			// Scales volume onto the five icons: with a maximum of 10, volume 10 gives 50/11 = 4
			// and volume 1 gives 5/11 = 0.
			int whichIcon = (profile.getForegroundVolume() * mParent.mSpeakerIcons.length) / (profile.getMaxVolume()+1);
			volIcon = mParent.mSpeakerIcons[ whichIcon ];
		}
		pen.drawBitmap( col, r.top + 1, volIcon, fill );
		col += 30;
		if (profile.allowBuzz())
			pen.drawBitmap (col, r.top, mParent.mIconBuzz, fill );
		col += 20;
		if (isHighlighted  &&  mParent.mMoveMode)
			pen.drawBitmap (col, r.top, mParent.mIconArrow, fill );
    }

	protected boolean advanceHilite(int step) {
		if (mParent.mMoveMode) {
			int oldValue = mValue;
			boolean result = super.advanceHilite(step);
			
			// gotta swap 'em
			for (int i=oldValue; i<mValue; i++) {
				ProfileGallery.swap(i, i+1);
			}
			mParent.initListView();
			return result;
		} else {
			return super.advanceHilite(step);
		}
	}

	protected boolean reverseHilite(int step) {
		if (mParent.mMoveMode) {
			int oldValue = mValue;
			boolean result = super.reverseHilite(step);
			
			// gotta swap 'em
			for (int i=oldValue; i>mValue; i--) {
				ProfileGallery.swap(i, i-1);
			}
			mParent.initListView();
			return result;
		} else {
			return super.reverseHilite(step);
		}
	}
	
	ProfilesListView(ProfileMoveWindow parent)
	{
		mParent = parent;

   		Font f = Font.findBoldSystemFont();
    	this.setFont( f );
    	this.setLineHeight( f.getAscent() + f.getDescent() + 2 );
	}
}
