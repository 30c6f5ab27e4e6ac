/*
 * Draws a summary panel into a given view: a logon bitmap when not logged on with no chats,
 * otherwise a background bitmap, one row per open chat, a count of online buddies and a status
 * line with the user's name. Paint reads chat and status state from the IM instance stored by the
 * constructor and from static fields on IM, so the constructor must run before any Paint. The
 * application reference is static, so every instance uses the app passed to the most recent
 * constructor.
 */
package apps.im;

import danger.app.AppResources;
import danger.app.ResourceIDs;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.View;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

public class PreviewScreen implements AppResources, ResourceIDs, IMResources
{
    private static IM mApp;
    
	static final String	kFont_PreviewScreen = "TaidjaBold9";
	static final String kFont_PreviewScreen_Offline = "TaidjaItalic9";
	
	static final int	kLeftMargin = 6;
	static final int	kTopMargin = 30;
	static final int	kChatThreshold = 7; // Above this many chats the compact layout is used.

	
	public void Paint(View w, Pen pen)
	{
		Rect		rect		= w.getBounds();
		Font	font		= Font.findFont(kFont_PreviewScreen);
		Font	italic_font		= Font.findFont(kFont_PreviewScreen_Offline);
		Font	outlineFont	= Font.findBoldOutlineSystemFont();
		int			lh;
		int			i;
		int			numChats	= mApp.NumChats();
		Bitmap		shortcutDiamondPixMap;

		shortcutDiamondPixMap = MenuItem.getShortcutDiamondBitmap();
		
		if( !mApp.LoggedOn() && mApp.NumChats() == 0 ) {
			Bitmap logon = mApp.getBitmap(-1006);
			if( logon != null ) {
				pen.drawBitmap(0, 0, logon);
			}
			return;
		}
		
		int	statusIconMaxHeight = mApp.StatusIconMaxHeight();
		int	statusIconMaxWidth = mApp.StatusIconMaxWidth();
		// Each row is two pixels taller than the tallest status icon; for example, a 12-pixel icon
		// gives 14-pixel rows.
		lh = statusIconMaxHeight + 2;
		
		pen.setColor(w.getStyle().getBackgroundColor(true, false));
		pen.fillRect(rect);
		Bitmap background;
		// The background follows the same threshold as the layout: one bitmap for no chats, one
		// for up to seven chats and one for more than seven.
		if (numChats == 0) {
			background = mApp.getBitmap(6);
		}
		else if (numChats <= kChatThreshold) {
			background = mApp.getBitmap(4);
		}
		else {
			background = mApp.getBitmap(5);
		}
		pen.drawBitmap(0, 0, background);

		// The normal layout starts the first baseline at a fixed margin; the compact layout
		// indents to x=32 and puts the first baseline one row down, at lh.
		if (numChats <= kChatThreshold)
		{
			rect.left = kLeftMargin;
			rect.bottom = kTopMargin;
		}
		else
		{
			rect.left = 32;
			rect.bottom = lh;
		}
        rect.right -= 2;
		
		rect.top = rect.bottom - font.getAscent();
		// This is the width left for a name after the status icon, the shortcut diamond and one
		// digit's width, with two pixels of padding after each icon. It is used only when a name
		// is first truncated.
		int maxTextWidth = rect.right - rect.left - (statusIconMaxWidth + 2) - (shortcutDiamondPixMap.getWidth() + 2) - font.charWidth('0');
		pen.setFont(font);
		if (numChats > 0)
		{
			// All ten chat slots are scanned rather than numChats entries, since open chats may
			// sit in any slot. Only non-null slots move down to the next row.
			for (i=0; i<10; i++)
			{
				MessengerScreen chat = IM.mChats[i];
				if (chat != null)
				{
					BuddyRecord buddy = chat.Buddy();
					Bitmap statusIcon = buddy.GetStatusIcon();
					if (statusIcon != null)
						pen.drawBitmap(rect.left, rect.bottom - statusIcon.getHeight(), statusIcon);
					pen.setColor(w.getStyle().getTextColor(true, false));
					String tmpStr = buddy.TruncatedNameForPreview();
					// The truncated name is cached on the buddy, so later paints skip measuring
					// and truncating it.
					if (tmpStr == null)
					{
						tmpStr = buddy.DisplayName();
						tmpStr = StringUtils.truncate(tmpStr, maxTextWidth , font, 2);
						buddy.TruncatedNameForPreview(tmpStr);
					}
					// A status of -1 is drawn in the italic font, and every other status in the
					// regular font.
					if (buddy.Status() == -1)
						pen.setFont(italic_font);
					else
						pen.setFont(font);
					pen.drawText(rect.left + statusIconMaxWidth + 2, rect.bottom - 1, tmpStr);
					
					pen.setFont(outlineFont);
					pen.setColor(w.getStyle().getColor(49));
					pen.setTextOutlineColor(w.getStyle().getColor(50));
					// The chat slot's shortcut character is drawn in the outline font near the
					// right end of the row.
					pen.drawText(rect.right - 8, rect.bottom - 1,
									String.valueOf((char) 
									BuddyRecord.ChatSlotToShortcut(chat.Buddy().ChatSlot())));
					rect.translate(0, lh);
				
				}
			}
		}

		pen.setFont(outlineFont);
		pen.setColor(w.getStyle().getColor(49));
		pen.setTextOutlineColor(w.getStyle().getColor(50));
		String tmpStr;
		// The online count appears only while fewer than ten chats are open. With no chats it goes
		// below the first baseline; otherwise lh is subtracted to undo the last row step, so the
		// count lands near the last drawn row.
		if (numChats < 10) {
			int	numToShow = mApp.NumBuddiesOnline();
			if (1 == numToShow) {
				tmpStr = StringFormat.fromRsrc(254, String.valueOf(numToShow));
			}
			else {
				tmpStr = StringFormat.fromRsrc(255, String.valueOf(numToShow));
			}
			rect.left = w.getWidth() - outlineFont.getWidth(tmpStr);
			if (numChats == 0)
				rect.bottom += outlineFont.getAscent() + outlineFont.getDescent() + 8;
			else
			{
				rect.bottom -= lh;
				rect.bottom += outlineFont.getAscent() + outlineFont.getDescent() - 1;
			}
			pen.drawText(rect.left, rect.bottom, tmpStr);
		}

		// The status string depends on logon state and on whether an away window exists, and it is
		// always drawn right-aligned on the view's bottom edge.
		if (IM.mLoggedOn)
		{
			if (IM.mImAwayStatusWindow == null)
				tmpStr = StringFormat.fromRsrc(249, IM.mMyName);
			else
				tmpStr = StringFormat.fromRsrc(251, IM.mMyName);
		}
		else
			tmpStr = StringFormat.fromRsrc(250, IM.mMyName);

		rect.left = w.getWidth() - outlineFont.getWidth(tmpStr);
		rect.bottom = w.getHeight() - outlineFont.getDescent();
		pen.drawText(rect.left, rect.bottom, tmpStr);
	}
	
	public PreviewScreen( IM app )
	{
	    mApp = app;
	}
}
