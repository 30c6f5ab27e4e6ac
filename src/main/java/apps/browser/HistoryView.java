package apps.browser;

import danger.ui.Layout;
import danger.ui.Pen;
import danger.ui.ScrollView;
import danger.ui.View;

// Simple View to show and scroll over the list of history nodes...
public class HistoryView extends ScrollView
{
	static final int	kLeft = 0;
	static final int	kVGap = 0;
	
	/**
	 * Rebuilds every row from scratch in list order, newest at the top, each row full width and
	 * stacked with no gap.
	 */
	void	Init(History aHistory)
	{
		removeAllChildren();
		HistoryNode	node = aHistory.GetList();
		HistoryNodeView	prevView = null;
		
		while (node != null)
		{
			HistoryNodeView nodeView = new HistoryNodeView(node);
			
			// First history node added to the list
			if (prevView == null)
			{
				nodeView.setPosition(kLeft,kVGap);
			}
			else
			{
				Layout.positionBelow(nodeView,prevView,kVGap);
				nodeView.setLeft(kLeft);
			}
			
			nodeView.setWidth(getWidth());
			addChild(nodeView);
			nodeView.show();
			
			// Make the first node focused
			if (prevView == null)
			{
				// The first row gets focus, so selection starts at the most recent entry.
				setFocusedChild(nodeView);
			}
			
			prevView = nodeView;
			node = node.mNext;
		}
		
		// Scrolls back to the top after rebuilding.
		setOrigin(0,0); // reset origin
	}
	
	String	GetSelectedURL()
	{
		View selectedHistoryNodeView = getFocusedChild();
		
		if (selectedHistoryNodeView != null)
		{
			// Every child added in Init is a HistoryNodeView, so this cast holds.
			return ((HistoryNodeView)selectedHistoryNodeView).GetURL();
		}
		else
		{
			return null;
		}
	}
	
	
	public void	paint(Pen p)
	{
		super.paint(p);
	}
}
