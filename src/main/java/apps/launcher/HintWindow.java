package apps.launcher;

import danger.SystemStrings;
import danger.app.Application;
import danger.app.Event;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.system.Strings;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.util.format.StringFormat;

//------------------------------------------------------------------------------
// HintWindow
//------------------------------------------------------------------------------
// A Window that paginates through a few screens showing useful
// tips to the user

public class HintWindow extends DialogWindow implements LauncherResources,
														SystemStrings,
														ResourceIDs

{
	static HintWindow 				mInstance = null;
	
	static final int				kEvent_Previous	= 100;
	static final int				kEvent_Next		= 101;
	static final int				kEvent_Done		= 102;

	static final int				kRoundRectCorner	= 9;
	static final int				kLeftMargin		= 5;
	static final int				kRightMargin		= 4;

	//----------------------------------------------------------------------
	// newInstance()

	static void
	newInstance()
	{
		if (mInstance == null)
			mInstance = new HintWindow();
		mInstance.show();
	}


	//----------------------------------------------------------------------
	// hide()
    //----------------------------------------------------------------------
	// Call the inherited method, then forget the shared instance

	public void		
	hide()
	{
		super.hide();
		mInstance = null;
	}

	//----------------------------------------------------------------------
	// layout()
    //----------------------------------------------------------------------
	// Set up window title, create child objects as necessary

	void
	layout()
	{
		// Create title

		String title = mTitleFormat;
		
		title = StringFormat.withFormat(title,
										mHintTitles[mHintIndex],
										String.valueOf(mHintIndex + 1),
										String.valueOf(mHintCount)
										);

		setTitle(title);
		
		Bitmap image = ResourceDatabase.getSysBitmap(kHintBitmapIDs[mHintIndex]);
		
		if (mHintImageView == null)
		{
			// create the image view
		
			mHintImageView = new ImageView(image);

			addChild(mHintImageView);
			mHintImageView.show();
			
					// create and add previous button
			
			mPrevButton = new Button(Strings.get(-9204));
			Button extra = mPrevButton;
			addChild(extra);
			extra.setBitmap(ResourceDatabase.getSysBitmap(-1704));
			extra.setBitmapAlignment(0);
			extra.setBitmapInvertOnHighlight(true);
			extra.calcSize();
			Layout.positionBelow(extra, mHintImageView, 0, -2);
			extra.setEvent(this, kEvent_Previous);
			extra.setStyleFrameColor(mStyle.getColor(32));
			extra.show();
			
					// create add and position next button
			
			mNextButton = new Button(Strings.get(-9163));
			extra = mNextButton;
			addChild(extra);
			extra.setBitmap(ResourceDatabase.getSysBitmap(-1706));
			extra.setBitmapAlignment(1);
			extra.setBitmapInvertOnHighlight(true);
			extra.calcSize();
			Layout.positionBelow(extra, mHintImageView, 0, -2);
			extra.setRight(mHintImageView.getWidth());
			extra.setEvent(this, kEvent_Next);
			extra.setStyleFrameColor(mStyle.getColor(32));
			extra.show();

			// Set focus manually.

			setFocusedChild(mNextButton);
			
				// make sure the hint window is big enough

			snapToChildren(-2, -2, -2, -2);
			
		} else
			mHintImageView.setImage(image);
			
				// Show or hide the previous button
		
		if (mHintIndex > 0)
			mPrevButton.show();
		else
		{
			if (getFocusedChild() == mPrevButton)
			{
				mNextButton.show();
				setFocusedChild(mNextButton);
			}
			mPrevButton.hide();
		}
	
		// Show or hide the next button

		if (mHintIndex < (mHintCount - 1))
			mNextButton.show();
		else
		{
			if (getFocusedChild() == mNextButton)
			{
				mPrevButton.show();
				setFocusedChild(mCancelButton);
			}
			mNextButton.hide();
		}

		invalidate();
	}

	//----------------------------------------------------------------------
	// eventWidgetDown()
    //----------------------------------------------------------------------
	// Handle directional navigation keys
	 
	
	public boolean
	eventWidgetDown(int idWidgetTapped, Event theEvent)
	{
		switch (idWidgetTapped)
		{
		case -8:
		case -7:
			handleNext();
			return true;
			
		case -6:
		case -5:
			handlePrevious();
			return true;
		}
		
		return super.eventWidgetDown(idWidgetTapped, theEvent);
	}

	//----------------------------------------------------------------------
	// receiveEvent()
    //----------------------------------------------------------------------
	// Handle navigation event

	public boolean 
	receiveEvent(Event theEvent)
	{
		switch (theEvent.type)
		{
		case kEvent_Previous:
			handlePrevious();
			return true;
			
		case kEvent_Next:
			handleNext();
			return true;
			
		case kEvent_Done:
			hide();
			return true;
		}
		
		return super.receiveEvent(theEvent);
	}

	//----------------------------------------------------------------------
	// eventWidgetUp()
	//----------------------------------------------------------------------
	// If the close button was tapped then inactivate this window

	public boolean
	eventWidgetUp(int idWidgetTapped, Event theEvent)
	{
        if (idWidgetTapped == -9)
        {
            hide();
        }
		return super.eventWidgetUp(idWidgetTapped, theEvent);
	}

	//----------------------------------------------------------------------
	// handleNext()
	//----------------------------------------------------------------------
	// Move to and display the next page

	void
	handleNext()
	{
		if (mHintIndex < (mHintCount - 1))
		{
			mHintIndex++;
			
			if (getFocusedChild() == mPrevButton)
			{
				mNextButton.show();
				setFocusedChild(mNextButton);
			}
			layout();
		}
	}

	//----------------------------------------------------------------------
	// handlePrevious()
	//----------------------------------------------------------------------
	// Move to and display the previous page

	void
	handlePrevious()
	{
		if (mHintIndex > 0)
		{
			mHintIndex--;
			
			if (getFocusedChild() == mNextButton)
			{
				mPrevButton.show();
				setFocusedChild(mPrevButton);
			}
			layout();
		}
	}

	//----------------------------------------------------------------------
	// drawFrame
	//----------------------------------------------------------------------

 	public void drawFrame(Pen pen)
    {
        Rect bounds = mPaintRect;

        if(bounds != null)
            getBounds(mPaintRect);
        else
            mPaintRect = bounds = getBounds();
            
		pen.setColor(mStyle.getBackgroundColor(false));
  		
  		// fill round rect.
  		
		pen.fillRoundRect(bounds, kRoundRectCorner, kRoundRectCorner);
	    
		// Frame round rect (bold)

		pen.setColor(mStyle.getColor(47));
		bounds.inset(3);
		pen.setSize(3, 3);
		pen.drawRoundRect(bounds, kRoundRectCorner, kRoundRectCorner);

		// Reset pen size.
		
		pen.setSize(1, 1);

		// Fill inner round rect

		bounds.left -= 2;
		bounds.top -= 2;

		pen.setColor(mStyle.getColor(32));
		pen.fillRoundRect(bounds, kRoundRectCorner, kRoundRectCorner);

          // Draw title.

        String label = getTitle();

        if(label != null)
        {
            int cx = bounds.left + kLeftMargin + 2;
            Font font = Font.findBoldSystemFont();

            pen.setFont(font);
            pen.setColor(mStyle.getLabelColor(false));
            pen.drawText(cx, bounds.top + getTitleBarHeight() - font.getDescent() - 4 , label);
        }
    }

	//////////////////////////////////////////////////////////////////////////
    // Member variables
    //////////////////////////////////////////////////////////////////////////
    
	String[]		mHintTitles;
	int[]			kHintBitmapIDs;
	String			mTitleFormat;
	int				mHintCount;
	int				mHintIndex;
	
	ImageView 		mHintImageView;

	Rect				mPaintRect;
	Button			mPrevButton;
	Button			mNextButton;

	private final void
	initHintBitmapIDs()
	{
        kHintBitmapIDs = new int[] 
            { 
                -4100,
                -4101,
                -4102,
                -4103,
                -4104,
                -4105,
                -4106,
                -4107,
                -4108,
                -4109,
                -4110,
                -4111,
                -4112,
                -4113,
                -4114,
            };
    }

	
	//----------------------------------------------------------------------
	// Constructor()
	//----------------------------------------------------------------------

    public HintWindow()
    {
        super("", null, 0, true);
        
        initHintBitmapIDs();

		Application app = Application.getCurrentApp();
		
		mInstance			= this;
		mCancelButton.setTitle(Strings.get(-9071));
		mCancelButton.setStyleFrameColor(mStyle.getColor(32));
		setCancelButtonShortcutBitmap(MenuItem.getShortcutBitmap('\u0002'));
        setBackEvent(new Event(this, kEvent_Done, 0, 0, null));
        
        mHintTitles			= app.getStringArray(1);
        mHintCount = mHintTitles.length;
        mTitleFormat = app.getString(2);
        
        layout();
        centerOnScreen();
    }
	
}
