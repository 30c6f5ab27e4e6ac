/*
 * Builds a fixed-size call dialog with one or two frame buttons, a 64x64 contact icon on the left
 * and a text block on the right. The text is either name, number with label, and an optional third
 * line, or only the number centred vertically. Init must run first, because it creates the fonts,
 * the icon view and the text geometry that UpdateFromCallInfo and paint depend on.
 * UpdateFromCallInfo truncates the call's strings to fit and caches them. paint and
 * getSleepScreenMessage then lay out those cached strings in the same order.
 */
package apps.telephone;

import danger.SystemStrings;
import danger.internal.PhoneNumberFormatter;
import danger.system.Strings;
import danger.system.SystemTimer;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.ImageView;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.util.StringUtils;

class CallDialog extends DialogWindow implements Resources, SystemStrings
{
	/**
	 * Width in pixels of the text block, which is aligned to the right edge of the content area.
	 */
	static final int kWidthTextArea = 150;
	static final int kPad = 2;
	
	protected static final int kTopMargin = 4;
	protected static final int kLeftMargin = 10;
	protected static final int kRightMargin = 8;
	protected static final int kBottomMargin = 3;
	
	static final int kCmd_Button1 = 0;
	static final int kCmd_Button2 = 1;
	/**
	 * Equals kCmd_Button2, the highest command ID used in this class.
	 */
	static final int kCmd_CallDialog_Last = 1;
	
	Font mFont1;
	Font mFont2;
	Font mFont3;
	
	// 
	// Runtime elements
	//
	SystemTimer mMuteRingerTimer;
    ImageView mIconView;
    int mTextTop;
    int mTextLeft;
    int mTextMiddleLine;
    int mTextWidth;
	Button mButton1, mButton2;
	
	/**
	 * A null mDisplayName selects the one-line layout in both paint and getSleepScreenMessage.
	 */
	String mDisplayName;
	String mDisplayNumber;
	String mDisplayLabel;
	String mDisplayLine3;
	
	//
	// CallDialog()
	//
	CallDialog(String title)
	{
		super(title, 3);
	}
	
	//
	// Init()
	//
	void Init(String button1Text, String button2Text, boolean isTrulyFlat, boolean isButton1Default)
	{
		// Autosize is turned off so the fixed 238x114 size set next is kept.
		setAutoSize(false);
		setSize(238, 114);
		Rect contentRect = getContentRect();
		
		// get some fonts and strings
		mFont1 = Font.findFont("BortBold12");
		mFont2 = Font.findBoldSystemFont();
		mFont3 = Font.findSystemFont();
		
		// create buttons
		Button bRef = null;
		int kind = 0;
		if (button2Text.equals(Strings.get(-9026)))
		{
			kind = 3;
		}
		
		
			// The second button is created for every call. The first is added only when
			// button1Text is non-null.
			bRef = addFrameButton(kind, button2Text, kCmd_Button2, 0, null, 2);
			mButton2 = bRef;
		
		if (button1Text != null)
		{
			bRef = addBottomFrameButton(button1Text, kCmd_Button1, 0, null, 0);
			mButton1 = bRef;
		}
		
        // create the icon view
        mIconView = new ImageView();
        mIconView.setSize(64, 64);
        mIconView.setTop(contentRect.top + 2);
        mIconView.setLeft(contentRect.left + 8);
        addChild(mIconView);
        
        mIconView.show();
        
		// Falls back to the second button when button1 is not wanted as the default or was never
		// created, so a default button is always set.
		if (isButton1Default && mButton1 != null)
		{
			setDefaultFrameButton(mButton1);
		}
		else
		{
			setDefaultFrameButton(mButton2);
		}
		
		mTextTop = mIconView.getTop();
		// The text block ends kPad pixels before the right edge of the content. For example, a
		// content right edge of 230 gives a left edge of 230 − 2 − 150 = 78.
		mTextLeft = contentRect.right - kPad - kWidthTextArea;
		mTextWidth = kWidthTextArea;
		// This is the vertical midpoint of the content. For example, top 20 and bottom 100 give
		// 60.
		mTextMiddleLine = contentRect.top + (contentRect.bottom - contentRect.top)/2; 
		
        centerOnScreen();
	}
	
	void UpdateFromCallInfo(CallInfo callInfo)
	{		
		// Name/Label/Number
		if (callInfo.mEntryName != null)
		{
			mDisplayName = StringUtils.truncate(callInfo.mEntryName, mTextWidth, mFont1, 2);
			
			String untruncatedPhoneNumber = PhoneNumberFormatter.formatPhoneNumber(callInfo.mPhoneNumber, true);
			mDisplayNumber = StringUtils.truncate(untruncatedPhoneNumber, mTextWidth, mFont2, 2);
			
			// If the phone number displayed is not truncated, display the entry's label.
			if (mDisplayNumber.equals(untruncatedPhoneNumber))
			{
				int displayLabelLeft = mFont2.getWidth(mDisplayNumber) + kPad;
				mDisplayLabel = StringUtils.truncate(callInfo.mEntryLabel, mTextWidth - displayLabelLeft, mFont2, 2);
			}
			else
			{
				// In this branch the label is set on both paths, because paint and
				// getSleepScreenMessage call its length() whenever a name is present.
				mDisplayLabel = "";
			}  			
		}
		else
		{
			mDisplayName = null;
			mDisplayLabel = null;
			
			if (callInfo.mPhoneNumber != null)
			{
				// With no name, the number takes the name's larger font1, since it is the only
				// line shown.
				mDisplayNumber = StringUtils.truncate(PhoneNumberFormatter.formatPhoneNumber(callInfo.mPhoneNumber, true), mTextWidth, mFont1, 2);
			}
			else
			{
				mDisplayNumber = Telephone.sMe.getString(164);
			}
		}

		if (callInfo.mIconLarge != null)
		{
			mIconView.setImage(callInfo.mIconLarge);
		}
		else
		{
			mIconView.setImage(PhoneBitmaps.Get(12));
		}

		// Marks the window for repaint so paint draws the new cached strings.
		invalidate();
	}
	
	//
	// paint()
	//
    public void paint(Pen pen)
    {    	
    	super.paint(pen);
    	    		
		if (mDisplayName != null) 
		{
			int textLeftLine = mTextTop + mFont1.getAscent();
			int textRightLine = textLeftLine + mFont1.getDescent() + mFont2.getAscent();
			// Baselines are stacked from font metrics. For example, with top 20, ascents 12/10/9
			// and descents 3/2/2, the baselines fall at 32, 32 + 3 + 10 = 45, and 45 + 2 + 9 = 56.
			int textFooterLine = textRightLine + mFont2.getDescent() + mFont3.getAscent();
			
			pen.setFont(mFont1);
			pen.setColor(0);
			pen.drawText(mTextLeft, textLeftLine, mDisplayName);
			
		    pen.setFont(mFont2);
		    pen.setColor(0);
		    pen.drawText(mTextLeft, textRightLine, mDisplayNumber);
		    
			if (mDisplayLabel.length() > 0)
			{
				int displayLabelLeft = mTextLeft + mFont2.getWidth(mDisplayNumber) + kPad;
				pen.setFont(mFont2);
				pen.setColor(mStyle.getFrameColor(true));
				pen.drawText(displayLabelLeft, textRightLine, mDisplayLabel);
			}
			
			if (mDisplayLine3 != null)
			{
			    pen.setFont(mFont3);
			    pen.setColor(mStyle.getFrameColor(true));
			    pen.drawText(mTextLeft, textFooterLine, mDisplayLine3);
			}			
		}
		else 
		{
			// Puts the single line's baseline half an ascent below the midpoint. For example, with
			// a midpoint of 60 and an ascent of 12, the baseline is at 66.
			int textLine = mTextMiddleLine + mFont1.getAscent() / 2;
			pen.setFont(mFont1);
			pen.setColor(0);
			pen.drawText(mTextLeft, textLine, mDisplayNumber);
		}
    }
    
	public String getSleepScreenMessage()
	{
		StringBuffer message = new StringBuffer();
		
		if (mDisplayName != null) 
		{
			message.append(mDisplayName);
			// Lines are separated with '\r', matching the row order that paint uses.
			message.append('\r');			
			message.append(mDisplayNumber);
			
			if (mDisplayLabel.length() > 0)
			{
				message.append(' ');
				message.append(mDisplayLabel);
			}
			
			// This separator is added even when there is no third line, so the message then ends
			// with '\r'.
			message.append('\r');			

			if (mDisplayLine3 != null)
			{
				message.append(mDisplayLine3);
			}
		}
		else
		{
			message.append(mDisplayNumber);
		}
		
		return message.toString();
	}
}
