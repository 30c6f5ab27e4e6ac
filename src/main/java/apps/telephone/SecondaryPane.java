/*
 * Shows the state of one call as a strip holding an icon well, name or number text, a call timer
 * and two buttons. ShowStatusForCall and EnableButtons store their input and then call UpdatePane,
 * which picks the icon, the button modes, their enabled state and mState from the call's state.
 * The buttons send kEventEndRedial and kEventResume back to this pane, and receiveEvent turns
 * those into hang up, call again, resume or a parent callback, based on mState and the call state.
 * Periodic pulses drive the timer and refresh its text.
 */
package apps.telephone;

import danger.app.Event;
import danger.internal.PhoneNumberFormatter;
import danger.ui.Bitmap;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.Pen;
import danger.ui.Screen;
import danger.util.StringUtils;

//
//	The Secondary Pane is a horizontal container showing the caller's icon,
//	the call text, the Call Timer, an End / Redial button and a
//	Switch / Resume button.
//
class SecondaryPane extends Container implements Resources
 {
    /**
     * Event types the two buttons send to this pane through setEvent in the constructor.
     */
    static final int kEventEndRedial = 2;
    static final int kEventResume = 3;
 
///////////////////////////////////////////////////
//
//	Constants & Instance Variables
//
///////////////////////////////////////////////////

    static final int	kPaneHeight		= 38;
    static final int	kIconWellPadLeft 	= 6;
    static final int	kPad			= 2;
    static final int	kEndPadRight		= 4;
    static final int	kTextOffsetLeft 	= 45;
    static final int	kTextPadRight		= 6;
    static final int	kIconWellWidth 		= 32;
    static final int	kIconWellHeight		= 32;
    /**
     * mState values: in kSP_StatusDisplay the End/Redial button hangs up, and in kSP_Redial it
     * calls again.
     */
    static final int	kSP_StatusDisplay	= 1;
    static final int	kSP_Redial		= 2;
 
    PhoneWindow				mParent;
    BaseCall			mCallInfo;	// Called Info ptr
    IconWell				mIconWell;
    EndRedialButton			mEndRedial;
    SwitchResumeButton		mSwitchResume;
    CallTimerView 			mCallTimer;

    /**
     * Also gates focus through isFocusable, so a pane with disabled buttons cannot take focus.
     */
    boolean					mEnableButtons;
    int						mState;

///////////////////////////////////////////////////
//
//	Background Bitmap
//
///////////////////////////////////////////////////

    Bitmap					mBkrnd;

///////////////////////////////////////////////////
//
//	Interface To Main Pane
//
///////////////////////////////////////////////////

    void ShowStatusForCall(BaseCall newCall)
     {
	// Update Instance Pointers

	mCallInfo	= newCall;

	// UpdatePane reads mCallInfo.mCallState without a null check, so newCall must be non-null.
	UpdatePane( );
     }

    void EnableButtons(boolean enable)
     {
	mEnableButtons = enable;
	UpdatePane( );
     }

    void UpdatePane( )
     {
	// We actually have 2 states from an end call / redial perspective:
	//
	//	 1.	We're initiating a call or in a call.  In this case we're just ending a call
	//	 2.	The user ended the call and wants to redial.  In this case, disable redial if
	//	 	no string to recall.
	
	boolean disableRedial = false;

	mCallTimer.UpdateTimerText( mCallInfo);

 	// Uses the caller's medium icon when present, otherwise bitmap 13.
 	if (mCallInfo != null && mCallInfo.mIconMed != null)
	 mIconWell.SetBitmap(mCallInfo.mIconMed);
	else
	 mIconWell.SetBitmap(PhoneBitmaps.Get( 13));
	 
	// Call state 2 offers End plus Resume, state 4 offers only Redial, and any other state offers
	// End plus Switch when more than one call is in progress, else Resume.
	if (mCallInfo.mCallState == 2)
	 {
	    mEndRedial.show( );
	    mEndRedial.SetEndMode( );

	    mSwitchResume.show( );
	    mSwitchResume.SetResumeMode( );
	    
	    mState = kSP_StatusDisplay;
	 }
	else if (mCallInfo.mCallState != 4)
	 {
	    mEndRedial.show( );
	    mEndRedial.SetEndMode( );
	    mSwitchResume.show( );
	    
	    if (PhoneController.GetPhoneController( ).GetCountInProgressCalls( ) > 1)
	     mSwitchResume.SetSwitchMode( );
	    else
	     mSwitchResume.SetResumeMode( );

	    mState = kSP_StatusDisplay;
	 }
	else // Call ended, offer redial
	 {
	    // Redial is disabled when the ended call has no number to dial again.
	    disableRedial = mCallInfo.mPhoneNumber == null;

	    mEndRedial.show( );
	    mEndRedial.SetRedialMode( );

	    mSwitchResume.hide( );

	    mState = kSP_Redial;
	 }

	// Disabling overrides everything; when enabled, Switch/Resume is enabled even if it was just
	// hidden.
	if (mEnableButtons) {
		mSwitchResume.enable();
		if (disableRedial) {
			 mEndRedial.disable();
			 } else {
			 mEndRedial.enable();
			 }
	} else {
	    mSwitchResume.disable();
	    mEndRedial.disable();
	}

	invalidate( );
     }


///////////////////////////////////////////////////
//
//	Event Handlers
//
///////////////////////////////////////////////////

    public boolean eventPeriodicPulse(int nanosecondsSinceLastEvent)
     {
	// The timer view always gets the pulse, but its text is only refreshed while a call is set.
	mCallTimer.eventPeriodicPulse(nanosecondsSinceLastEvent);
	
	if (mCallInfo != null) {
	    // Update Call Timer...
	    mCallTimer.UpdateTimerText( mCallInfo);
	}		

	return super.eventPeriodicPulse(nanosecondsSinceLastEvent);
     }

    public boolean receiveEvent(Event e)
     {
	switch (e.type)
	 {
	  // END RELAY EVENT HANDLER:

	  case kEventEndRedial:

							if (mCallInfo != null)
							 {
							    // The action depends on mState as set by the last UpdatePane, not
							    // on the current call state.
							    if (mState == kSP_StatusDisplay)
							     mCallInfo.Hangup( );
				     			else
							     mCallInfo.CallAgain( );
							 }

							return true;

	  // RESUME RELAY EVENT HANDLER:

	  case kEventResume:
							if (mCallInfo != null)
							 {
							    // Only a held call (state 3) is resumed here; in any other state
							    // the parent window decides what Resume means.
							    if (mCallInfo.mCallState == 3) // Held
	    						     mCallInfo.Resume( );
							    else
	    						     mParent.OnSecondaryPaneResumeNotHeld(mCallInfo);
							 }

							return true;
	  default:
							return super.receiveEvent(e);
	 }
     }

    public boolean isFocusable( ) {return mEnableButtons && super.isFocusable( );}

    public void clear(Pen p)
     {
 	// Drawing the background bitmap replaces a plain fill; paint calls clear first so the old text
 	// is covered.
 	p.drawBitmap(0, 0, mBkrnd, false);
     }

    public void paint(Pen p)
     {
	Font		firstFont = Font.findBoldSystemFont();
	int		firstColor = mStyle.getLabelColor(true, false);
	Font		secondFont = Font.findSystemFont();
	int		secondColor = mStyle.getLabelColor(true, false);
	Font		thirdFont = Font.findBoldSystemFont();
	int		thirdColor = mStyle.getLabelColor(false, false);
	// Puts the text line's descenders just above y = 19, clear of the call timer placed at top 20.
	int		baseLine = 19 - firstFont.getDescent( ) - 1;

	clear(p);

	// Text priority: voicemail tag, then multiparty label, then name with number and label, then
	// number alone, then the blank string.
	if (mCallInfo.mIsVoiceMail)
	 {
	    p.setFont(firstFont);
	    p.setColor(firstColor);
	    p.drawText(kTextOffsetLeft, baseLine, Telephone.sMe.GetVMAlphaTag( ));
	 }
	else if (mCallInfo.IsMultiParty( ))
 	 {
	    p.setFont(firstFont);
	    p.setColor(firstColor);
	    p.drawText(kTextOffsetLeft, baseLine, Telephone.sMe.getString(101));
	 }
	else if (mCallInfo.mPhoneNumber != null && mCallInfo.mEntryName != null)
	 {
	    // Width left for text is the pane width minus 45 and 6; a 240-pixel pane gives 189.
	    int	pad	= firstFont.getGap( ) * 2;
	    int	width 	= getWidth( ) - kTextOffsetLeft;
	    width -= kTextPadRight;
	    String		number = PhoneNumberFormatter.formatPhoneNumber(mCallInfo.mPhoneNumber); 
	    // Falls back to string 95 when the entry has no label.
	    String		iTag = mCallInfo.mEntryLabel == null ? Telephone.sMe.getString(95) : mCallInfo.mEntryLabel;
	    String		cName = mCallInfo.mEntryName;

	    int	labelWidth = thirdFont.getWidth(iTag);
	    int	nameWidth = firstFont.getWidth(cName);
	    int	numberWidth = secondFont.getWidth(number);

	    // The label is drawn only if name, number and label all fit with gaps, and the number only
	    // if name and number fit; the name is always drawn, truncated to the width.
	    if (width >= (nameWidth + pad + numberWidth + pad + labelWidth))
	     {
		p.setFont(thirdFont);
		p.setColor(thirdColor);
		p.drawText(kTextOffsetLeft + nameWidth + pad + numberWidth + pad, baseLine, iTag);
	     }

	    if (width >= (nameWidth + pad + numberWidth))
	     {
		p.setFont(secondFont);
		p.setColor(secondColor);
		p.drawText(kTextOffsetLeft + nameWidth + pad, baseLine, number);
	     }

	    p.setFont(firstFont);
	    p.setColor(firstColor);
    	    p.drawText(kTextOffsetLeft, baseLine, StringUtils.truncate(cName, width, firstFont, 2));
	 }
	else if (mCallInfo.mPhoneNumber != null)
	 {
	    String		number = PhoneNumberFormatter.formatPhoneNumber(mCallInfo.mPhoneNumber);
	    // A bare number is truncated to the same text width in the regular font.
	    String		cName = StringUtils.truncate(number, getWidth( ) - kTextOffsetLeft - kTextPadRight, secondFont, 2);

	    p.setFont(secondFont);
	    p.setColor(secondColor);
    	    p.drawText(kTextOffsetLeft, baseLine, cName);
	 }
	else
	 {
	    // Display Blank

	    p.setFont(firstFont);
	    p.setColor(firstColor);
	    p.drawText(kTextOffsetLeft, baseLine, Telephone.sMe.getString(97));
	 }

	// Paint Children

	paintChildren(p);
     }


    /**
     * Defaults before construction: buttons enabled and End meaning hang up.
     */
    private final void initDefaults( ){
		mEnableButtons = true;
        mState = kSP_StatusDisplay;
	}

///////////////////////////////////////////////////
//
//	Constructor
//
///////////////////////////////////////////////////

    SecondaryPane(PhoneWindow parent)
     {
	// Initialize Defaults
	
	initDefaults( );

 	// Instance Variable Assign

	mParent = parent;

	// Configuration

	setWidth(Screen.getWidth( ));
	// Width is taken from the screen; the End button's right edge and the timer width are derived
	// from it below.
	setHeight(kPaneHeight);

	mBkrnd = PhoneBitmaps.Get( 2);

	//
	//	Construct IconWell
	//

	mIconWell = new IconWell( );
	addChild(mIconWell);
	mIconWell.setLeft(kIconWellPadLeft);
	mIconWell.setWidth(kIconWellWidth);
	mIconWell.setHeight(kIconWellHeight);
	// The icon well is vertically centered in the 38-pixel pane with a style color behind the
	// icon.
	mIconWell.setBackgroundColor(mStyle.getColor(28));
	mIconWell.show( );
 	Layout.alignVertical(mIconWell, this);

	//
	//	Construct End / Redial Button
	//

	mEndRedial = new EndRedialButton( );
	mEndRedial.setBitmapInvertOnHighlight(true);
	// The End button is pinned to the bottom-right, 4 pixels from the edge; the Switch button is
	// placed from its position, so it must be placed first.
	mEndRedial.setBottom(kPaneHeight);
	mEndRedial.setRight(getWidth( ) - kEndPadRight);
	mEndRedial.show( );
	mEndRedial.setEvent(this, kEventEndRedial);
	mEndRedial.setHasFrame(false);

	//
	//	Construct Switch / Resume Button
	//

	mSwitchResume = new SwitchResumeButton( );
	Layout.positionToLeft(mSwitchResume, mEndRedial, kPad);
	mSwitchResume.setTop(mEndRedial.getTop( ));
 	// Keeps Switch/Resume's own width but forces it to the End button's height so the two line up.
 	mSwitchResume.ForceSetSize(mSwitchResume.getWidth( ), mEndRedial.getHeight( ));
	mSwitchResume.show( );
	mSwitchResume.setEvent(this, kEventResume);
	mSwitchResume.setHasFrame(false);

 	mCallTimer = new CallTimerView(Font.findSystemFont( ));
	addChild(mCallTimer);
	mCallTimer.setTransparent(true);
	mCallTimer.show( );

	// The timer sits on a second line under the call text, starting at the same left offset.
	mCallTimer.setTop(20);
	mCallTimer.setLeft(kTextOffsetLeft);
	mCallTimer.setWidth(getWidth( ) - kTextOffsetLeft);
	
	//
	//	Add Children
	//

	addChild(mSwitchResume);
	addChild(mEndRedial);
     }

 }	// SecondaryPane
