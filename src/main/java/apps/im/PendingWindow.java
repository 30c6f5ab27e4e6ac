/*
 * Keeps a static singly linked list of buddies that have unread messages and a chat slot, with the
 * most recently updated buddy at the head. Paint draws one numbered balloon per entry. Update does
 * all the inserting and unlinking here.
 */
package apps.im;

import danger.ui.Font;
import danger.ui.Pen;

/**
 * PendingWindow.java
 * 
 * Draws the balloons of chats with pending messages.
 */
public class PendingWindow implements IMResources
{
    final static String 		kFont_PendingBalloon			= "AddisonBook5";

	static BuddyNode			mListHead;
	Font						mFont;

    private static IM 			mApp;

	/**
	 * Function: Paint.
	 * 
	 * Description: Draws a balloon for each pending chat that is not shown in front.
	 * 
	 */
 
	public void Paint( Pen pen, int w, int h )
	{
		int 				y = 0;
		BuddyRecord			buddy;
		BuddyNode			node;
		MessengerScreen		chat;
		

	    // Drawing is shifted by (w, h) and shifted back at the end. A chat is skipped only when it
	    // is the front window and its title still equals the buddy's display name.
	    pen.offset(w,h);
		
		for(node = mListHead;node != null;node = node.mNext)
		{
			buddy = node.mBuddy;
			
			if (buddy.ChatSlot() != -1)
			{
				chat = buddy.Chat();
				if ( (mApp.getFrontWindow() != chat) || 
					 (!chat.getTitle().equalsIgnoreCase(chat.Buddy().DisplayName())) )
				{
					DrawBuddyBalloon(pen,buddy,y);
					// Rows are 13 pixels apart, so the third balloon drawn starts at y = 26.
					y += 13;	
				}
			}
		}
		pen.offset(-w,-h);
	}
	
	private final void DrawBuddyBalloon( Pen pen, BuddyRecord buddy, int ytop )
	{
		int 	x;
		
		if (buddy.PendingMessages() != 0)
		{
			pen.drawBitmap(0, ytop, IM.mChatBalloon);
			pen.setColor(0x000000);
			pen.setFont(mFont);			
			// Centers a glyph as wide as '0': a balloon 11 pixels wide and a glyph 5 wide give x =
			// 3.
			x = (IM.mChatBalloon.getWidth() - mFont.charWidth('0'))/2;
			if (buddy.ChatSlot() < 10)
				pen.drawText(x, ytop + 8, String.valueOf((char)BuddyRecord.ChatSlotToShortcut(buddy.ChatSlot())));
			else
				pen.drawText(x, ytop + 8, String.valueOf((char)BuddyRecord.ChatSlotToShortcut(buddy.ChatSlot())));
		}
	}

	/**
	 * Function: Update.
	 * 
	 * Description:  Moves the specified Buddy to the front of the pending list,
	 * or removes it when it has no pending messages or no chat slot.
	 * 
	 */
	
	public final static void Update( BuddyRecord buddy )
	{
		BuddyNode	node;
				
		node = FindBuddyNode(buddy);
		
		// A listed buddy is unlinked first, so it is either pushed back at the head or dropped.
		if (node == null)
		{
			if (buddy.PendingMessages() < 1)
				return;

			node = new BuddyNode();
			node.mBuddy = buddy;
		}
		else
			RemoveNode(node);
		
		// A buddy with 2 pending messages and slot 3 moves to the head. Once its count drops to 0,
		// it was unlinked above and stays out.
		if ( (buddy.PendingMessages() > 0) && (buddy.ChatSlot() != -1) )
			PushNode(node);
	}
	

	final static int BuddyNodes()
	{
		int 				nodes = 0;
		BuddyNode 	node;
		
		for(node = mListHead;node != null;node = node.mNext)
			nodes++;
		
		return nodes;
	}

	final static BuddyNode FindBuddyNode(BuddyRecord record)
	{
		BuddyNode node;
		
		if (record == null)
			return null;
		
		for(node = mListHead;node != null;node = node.mNext)
			if (record.compareTo(node.mBuddy) == 0)
				return node;
		
		return null;
	}
	
	final static void PushNode (BuddyNode node)
	{
		node.mNext = mListHead;
		mListHead = node;
	}
	
	/**
	 * Expects a node that is in the list, as Update passes one found by FindBuddyNode.
	 */
	final static void RemoveNode(BuddyNode node)
	{
		BuddyNode last;
		
		if (node == mListHead)
		{
			mListHead = node.mNext;
			node.mNext = null;
			return;
		}

		for(last = mListHead;last.mNext != null;last = last.mNext)
			if (node == last.mNext)
			{
				last.mNext = node.mNext;
				node.mNext = null;
				return;
			}
	}
	
	public PendingWindow( IM app )
	{
	        mApp = app;
		mFont = Font.findFont(kFont_PendingBalloon);
	}
}
