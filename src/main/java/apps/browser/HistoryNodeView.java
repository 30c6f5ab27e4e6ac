package apps.browser;

import danger.app.Event;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.View;
import danger.util.StringUtils;

class HistoryNodeView extends View
					  implements Resources, BrowserStrings
{
	HistoryNode		mNode;
	
	static int		mIconColWidth;
	static final int kLeftMargin = 2;
	static final int kTopMargin = 1;
	static final int kGap = 2;
	static Font		mFont;
	static Font		mBoldFont;
	static Bitmap	mIcon;		
	static int		mTitleLineHeight;
	static int		mURLLineHeight;
	
	public					HistoryNodeView(HistoryNode node)
	{
		mNode = node;
		
		if (mIcon == null)
        {
			mIcon = Browser.sBrowserIconSmall;
			
			// Icon width + Margin + Gap
			mIconColWidth = mIcon.getWidth() + kLeftMargin + kGap;
        }
		
		if (mFont == null)
		{
			mFont = Font.findSystemFont();
			mBoldFont = Font.findBoldSystemFont();
			mTitleLineHeight = mBoldFont.getAscent() + mBoldFont.getDescent() + 1;
			mURLLineHeight = mFont.getAscent() + mFont.getDescent() + 1;
		}
		
		// Example: with both line heights 14, a row is 1+14+14 = 29 with a title and 15 without.
		// The icon floor below can raise either value.
		int height = kTopMargin;
		
		// If the node has title add height for a 2nd line
		if (HasTitle() == true)
		{
			height += mTitleLineHeight;
		}
		
		height += mURLLineHeight;
		
		if(height < mIcon.getHeight()+kTopMargin)
        {
			height = mIcon.getHeight()+kTopMargin;
        }
		
		setHeight(height);
		setAcceptFocus(true);
	}
	
	boolean	HasTitle()
	{
		if (mNode.mTitle == null || mNode.mTitle.equals(""))
			return false;
		else
			return true;
	}
	
	String	GetURL()	{	return mNode.mURL;	}
	
	String	GetAbbeviatedURL()
	{
		String url = mNode.mURL;
		
		if (url.startsWith("http://"))
			url = url.substring(7);
		
		return url;
	}
	
	public void				paint(Pen p)
	{
		Rect bounds = getBounds();
		int ascent = mFont.getAscent();
		int top = kTopMargin;
		// Text starts at mIconColWidth, so this is the width left for the title and the URL.
		int labelWidth = bounds.right - bounds.left - mIconColWidth;
		String label;
		
		// If row is focused, fill with highlight color
		if (isFocused())
        {
			p.setColor(mStyle.getColor(30));
			p.fillRect(bounds.left,bounds.top,bounds.right,bounds.bottom);
        }
		
		p.setColor(mStyle.getLabelColor(true,isFocused()));
		
		// Draw the icon
		p.drawBitmap(kLeftMargin,top,mIcon);
		
		// If the node has title truncate and draw it
		if (HasTitle() == true)
		{
			label = StringUtils.truncate(mNode.mTitle, labelWidth, mBoldFont, 2);
			p.setFont(mBoldFont);
			p.drawText(mIconColWidth,top+ascent,label);
			
			// Add the gap for the URL line
			top += mTitleLineHeight;
		}
		
		label = StringUtils.truncate(GetAbbeviatedURL(), labelWidth, mFont, 2);
		p.setFont(mFont);
		p.drawText(mIconColWidth,top+ascent,label);
	}
	
	// Tell the main window to goto this url (and remove the history window)
	void	HistoryGotoURL()
	{
		sendEventToWindow(new Event(getWindow(),HistoryWindow.kCmd_HistoryGotoURL,0,0,mNode.mURL));
	}
	
	public boolean			eventWidgetUp(int widgetID, Event event)
	{
		switch (widgetID)
        {
		case -2:		HistoryGotoURL();  return true;
		}
		
		return super.eventWidgetUp(widgetID, event);
	}
	
	public boolean			eventKeyUp(char c, Event event)
	{
		// char is unsigned, so this only rejects a zero character.
		if (c < 1) return false;
		switch (c)
        {
		case '\r':
		{
			HistoryGotoURL();
			return true;
		}
        }
		
		return false;
	}
}
