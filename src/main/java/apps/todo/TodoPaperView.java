package apps.todo;

import danger.ui.Bitmap;
import danger.ui.Pen;
import danger.ui.Point;
import danger.ui.Rect;
import danger.ui.ScrollView;
import danger.ui.View;

class		TodoPaperView
extends 		ScrollView
{
	public void paint(Pen pen)
	{
		if(!isVisible())
		{
	  		return;
		}

		// The paper view draws a frame around all its children, with
		// paper holes along the left hand side.

   	    Todo mSharedTodo = Todo.mMe;
	    Rect bounds = getBounds();
		int ourHeight = getHeight();

		View bottomChild = getBottomChild();
		int childrenHeight;

		if(bottomChild != null)
		{
			childrenHeight = bottomChild.getTop() +
						bottomChild.getHeight() + 1;
		}
		else
		{
	    	childrenHeight = 0;
		}


		// The frame reaches at least the window's height, or otherwise four pixels below the
		// lowest child.
		if(childrenHeight < ourHeight)
		{
			// paper shorter than window, so that top and bottom edges are
			// visible on window.
			bounds.bottom = bounds.top + ourHeight;
		}
		else
		{
			// extend the paper below the last child.
			bounds.bottom = bounds.top + childrenHeight + 4;
		}

		// Children are painted first so the frame and holes are drawn over them.
		paintChildren(pen);

		pen.setColor(mStyle.getFrameColor(true, false));
		pen.setSize(2, 2);
		pen.drawRect(bounds.left, bounds.top, bounds.right - 1, bounds.bottom - 1);
		pen.drawBitmap(bounds.right - 11, 0, mSharedTodo.kBitmap_CornerTopRight);
		pen.drawBitmap(bounds.right - 11, bounds.bottom - 11,
					   mSharedTodo.kBitmap_CornerBottomRight);

		// Draw the paper holes.
		Point viewOrigin = getOrigin();

		int alignLine = 0;

		Bitmap holeBmp = mSharedTodo.kBitmap_PaperHole;

		int holeHeight = holeBmp.getHeight() + 4;
	
		int bottomLimit = bounds.bottom - 10;
		int holePos = -viewOrigin.v;
		// Rounds the scroll offset down to a hole boundary so the holes stay fixed on the paper
		// while scrolling. With a spacing of 14 and an offset of 30, the first hole is at 28.
		holePos = holePos - (holePos % holeHeight);

		// Goes one hole past the window height so a partly visible hole at the bottom is still
		// drawn.
		int lastHolePosition = (holePos + holeHeight) + ourHeight;
		// going from top to bottom of visible window, draw the holes.

		while(holePos < lastHolePosition)
		{
    		// Holes are skipped at or above the top edge and within 10 pixels of the frame's
    		// bottom.
    		if(holePos > 0 && holePos < bottomLimit)
    		{
				pen.drawBitmap(alignLine, holePos, holeBmp);
    		}
    		holePos += holeHeight;
		} // while
	}
}
