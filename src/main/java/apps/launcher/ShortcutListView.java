/*
 * Lists jump targets with their hot keys. Each row shows the key glyph and character, or a
 * placeholder string, then the title indented 35 pixels. Backspace clears the selected app's
 * mapping through the parent window.
 */
package apps.launcher;

import danger.app.Bundle;
import danger.app.Event;
import danger.app.HotKeyManager;
import danger.ui.Bitmap;
import danger.ui.ListView;
import danger.ui.MenuItem;
import danger.ui.NotificationManager;
import danger.ui.Pen;
import danger.ui.Rect;

//-----------------------------------------------------------------------------------------------
class ShortcutListView extends ListView implements LauncherResources
{
	JumpShortcutsWindow mParentWindow;
	
   	private Bitmap 				mHotKeyGlyph;

	public void drawListItem(Pen pen, MenuItem item, Rect r, boolean isHighlighted)
	{
		int indent = 35;
		int left = r.left;
		pen.setColor(mStyle.getLabelColor(isEnabled(), isHighlighted));
		boolean fill = isHighlighted;
		// Each item's event argument is expected to be a JumpInfo; its app decides which hot key
		// is shown.
		JumpInfo ji = (JumpInfo) item.getEvent().argument;
		char hotKey = HotKeyManager.hotKeyForApp( ji.app );
		
		if (hotKey != (char) 0)
		{
			pen.drawBitmap( left + 3, r.top + 2, mHotKeyGlyph, fill );
			// The key character follows the glyph with a 2-pixel gap.
			pen.drawChar( left + 3 + mHotKeyGlyph.getWidth() + 2, r.top + mFont.getAscent(), hotKey );
		}
		else
			pen.drawText( left + 4, r.top + mFont.getAscent(), Launcher.sMe.getString( 58 ) );
		pen.drawText( left + indent, r.top + mFont.getAscent(), item.getTitle() );
	}
	
	public boolean eventKeyUp(char ch, Event event) {
		MenuItem item;
		
		if (ch == ' ')
		{
   			NotificationManager.notify( 1879048194 ); // buzz
			return true;			
		}

		if ('\b' == ch)
		{
			item = this.getSelectedItem();
			// With nothing selected, the backspace is still consumed.
			if (item == null)
				return true;

			Bundle app = ((JumpInfo) item.getEvent().argument).app;

			// removing hotkey
			mParentWindow.removeMapping( app );
			return true;
		}
		return super.eventKeyUp(ch, event);
	}
		
	ShortcutListView( JumpShortcutsWindow par )
	{
		super();
		mParentWindow = par;
		mHotKeyGlyph = Launcher.sMe.getBitmap( 44 );
	}
}
