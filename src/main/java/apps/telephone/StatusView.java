package apps.telephone;

import danger.internal.PhoneNumberFormatter;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.Pen;
import danger.util.StringUtils;

/**
 * Draws the call status in three stacked text rows: the name or number on top, the number and
 * label or the DTMF echo in the middle, and the call timer at the bottom.
 */
class StatusView extends Container implements Resources {
    private void initFields() {
	mCallInfo = null;
	mEchoedDTMF = null;
	mBlinkCounter = 0;
    }
    
    StatusView() {
	initFields();
	setAcceptFocus(false);
	// Load Fonts
	mFontLarge = Font.findFont("BortBold12");
	mFontMedium = Font.findBoldSystemFont();
	mFontSmall = Font.findSystemFont();
	
	// Each baseline is the previous baseline plus that font's descent plus the next font's ascent,
	// so rows touch without overlapping. With ascents 12, 10, 9 and descents 3, 2, 2: top is 12,
	// middle is 25, bottom is 36, and the height is 38.
	mBaseTop = mFontLarge.getAscent();
	mBaseMiddle = mBaseTop + mFontLarge.getDescent() +
	    mFontMedium.getAscent();
	mBaseBottom = mBaseMiddle + mFontMedium.getDescent() +
	    mFontSmall.getAscent();

	mTimerText = new CallTimerView(mFontSmall);
	addChild(mTimerText);
	mTimerText.setTransparent(true);
	// Puts the timer in the third row, just below the middle row's descent.
	mTimerText.setTop(mBaseMiddle + mFontMedium.getDescent());
	mTimerText.show(); // active by default
	// Size
	setHeight(mBaseBottom + mFontSmall.getDescent());
    }
    
    void SetContents(CallInfo ci, String dtmfEcho) {
	mCallInfo = ci;
	mEchoedDTMF = dtmfEcho;
	invalidate();
    }
    
    public void setBackgroundColor(int color) {
	// Keeps the child timer's background in step with this view.
	mTimerText.setBackgroundColor(color);
	super.setBackgroundColor(color);
    }
    
    public void show() {
	super.show();
	// The timer text is refreshed only when a call is set; with no call it keeps its last text.
	if (mCallInfo != null)
	    mTimerText.UpdateTimerText(mCallInfo);
    }
    
    public void setSize(int width, int height) {
	super.setSize(width, height);
	mTimerText.setWidth(width);
    }
    
    public boolean eventPeriodicPulse(int modulus) {
	// The timer text needs to be periodically updated
	mTimerText.eventPeriodicPulse(modulus);
	if (mCallInfo != null)
	    mTimerText.UpdateTimerText(mCallInfo);
	
	return super.eventPeriodicPulse(modulus);
    }
    
    public void paint(Pen pen) {
	// Children are painted first, so the status text is drawn over them.
	paintChildren(pen);

	int w = getWidth();
	
	pen.setColor(mStyle.getTextColor(true, false));

	if (mCallInfo != null) {
	    if (mCallInfo.mIsVoiceMail) {
		pen.setFont(mFontLarge);
		pen.drawText(0, mBaseTop, Telephone.sMe.GetVMAlphaTag());
	    }
	    else if (mCallInfo.mEntryName != null &&
		     mCallInfo.mPhoneNumber != null) {
      		// We should show the buddy name (or shortened version)
		// and the buddy label (Home/Work/Mobile) if it exists.
		// Otherwise we should show the parsed phone number.

		// Show the name
		pen.setFont(mFontLarge);  
		pen.drawText(0, mBaseTop, 
			     StringUtils.truncate(mCallInfo.mEntryName, w,
						  mFontLarge,
						  2));
		// Show the number
		if (mEchoedDTMF == null) {
		    // Clip example with w=100 and gap=4. If phw=70 and labw=50, the total of 124 is too
		    // wide and both exceed 48, so each is cut to 48. If phw=90 and labw=20, only the
		    // number is cut, to 76.
		    int gap = 2*mFontMedium.getGap();
		    String ph = PhoneNumberFormatter.formatPhoneNumber(
			mCallInfo.mPhoneNumber);
		    // With no label, the resource string is still drawn, but labw stays 0, so it is left
		    // out of the width check.
		    String label = (mCallInfo.mEntryLabel == null ?
				    Telephone.sMe.getString(95) :
				    mCallInfo.mEntryLabel);
		    int phw = mFontMedium.getWidth(ph);
		    int labw = (mCallInfo.mEntryLabel != null ?
				mFontMedium.getWidth(label) : 0);

		    // Clip strings
		    if (phw + gap + labw > w) {
			if (phw > (w-gap)/2 && labw > (w-gap)/2) {
			    // Both phw and labw too long;
			    // clip to half the size each
			    ph = StringUtils.truncate(ph, (w-gap)/2,
						      mFontMedium,
						      2);
			    label = StringUtils.truncate(label, (w-gap)/2,
							 mFontMedium,
							 2);
			}
			else if (phw > labw) {
			    // Too wide; clip phw
			    ph = StringUtils.truncate(ph, w-gap-labw,
						      mFontMedium,
						      2);
			}
			else {
			    // Too wide; clip labw
			    label = StringUtils.truncate(label, w-gap-phw,
							 mFontMedium,
							 2);
			}
		    }
		    
		    // Draw
		    pen.setFont(mFontMedium);
		    pen.drawText(0, mBaseMiddle, ph);
		    // The label uses a separate style colour. The text colour is set again before the DTMF
		    // echo is drawn.
		    pen.setColor(mStyle.getColor(14));
		    pen.drawText(mFontMedium.getWidth(ph)+gap, mBaseMiddle,
				 label);
		}
	    }
	    // We at least have the phone number; retrieve the
	    // parsed number out of it
	    else if (mCallInfo.mPhoneNumber != null) {
		String s = PhoneNumberFormatter.formatPhoneNumber(
		    mCallInfo.mPhoneNumber);
		
		pen.setFont(mFontLarge);
		// Drawn in the large font, and its width is truncated against the large font.
		pen.drawText(0, mBaseTop, StringUtils.truncate(s, w, mFontLarge,
							       2));
	    }
	    // Neither name nor number is known
	    else {
		pen.setFont(mFontLarge);
		pen.drawText(0, mBaseTop, Telephone.sMe.getString(97));
	    }
	    
	    // Show the DTMF echo of the currently dialed number
	    if (mEchoedDTMF != null) {
		// The echo takes the middle row. The number and label are drawn only when there is no
		// echo, so the two never overlap.
		String s = StringUtils.truncate(mEchoedDTMF, w, mFontMedium,
						4);
		pen.setFont(mFontMedium);
		pen.setColor(mStyle.getTextColor(true, false));
		pen.drawText(0, mBaseMiddle, s);
	    }
	}
    }
    
    CallInfo mCallInfo;
    String mEchoedDTMF;
    CallTimerView mTimerText;
    
    Font mFontLarge;
    Font mFontMedium;
    Font mFontSmall;
    
    int mBaseTop;		// Y offset for text
    int mBaseMiddle;		// Y offset for text
    int mBaseBottom;		// Y offset for text
    
    int mBlinkCounter;
}
