/*
 * Passcode dialog that drives a Security object through three modes: unlocking, entering a new
 * passcode, and entering it again to verify it. Keys, widget presses and the rotating dial choose
 * a digit in mCurrentSelection. validateCode hands that digit to Security.keyEntry, and when that
 * returns true a timer event later reaches doValidateCode, which acts according to mMode.
 * New-passcode mode stores the entry in mNewCode and switches to verify mode; there a match
 * notifies the SecurityView and a mismatch raises an alert. paint draws the ring widget and the
 * dial only in the three active modes, using fonts and digit positions kept in static fields
 * shared by every instance.
 */
package apps.launcher;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.Timer;
import danger.sleep.WrongPasscodeWindow;
import danger.system.Security;
import danger.system.Strings;
import danger.ui.Bitmap;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.NotificationManager;
import danger.ui.Pen;
import danger.ui.Point;
import danger.ui.StandardAlertWindow;
import danger.util.DEBUG;

/**
 *  Dialog for unlocking the device with its passcode, or for entering and
 *  verifying a new passcode. Digits are picked on a dial that rotates
 *  around the selected digit.
 */
class PasscodeWindow extends DialogWindow
    implements LauncherResources, SystemStrings, LauncherCommands {

    /**
     * Shared by every instance and loaded only by a constructor that finds it still null.
     */
    static Font mFont;
    static int mFontAscent;
    /**
     * Ascent plus descent, used to center digit text vertically on its dial position.
     */
    static int mFontHeight;

    static Font mBoldFont;
    static int mBoldFontAscent;
    static int mBoldFontHeight;

    /**
     * Centers of the ten dial slots: slot 0 holds the selected digit and slots 1 to 9 hold the
     * digits after it; layoutDialer rebuilds the array in each constructor.
     */
    static Point[] sDigitPositions;

    // content size of the dialog
    final static int kContentWidth = 215;
    final static int kContentHeight = 78;

    // origin of the passcode widget
    final static int kComboWidget_x = 68;
    /**
     * Both values are offsets inside the content; the drawing code adds getTitleBarHeight() to the
     * y value.
     */
    final static int kComboWidget_y = 23;	// 23 below the title bar

    // ring diameters
    final static int kSmallRingSize = 16;
    /**
     * Small rings hold the entered digits; the big ring is the dial, 48 wide, the same as three
     * small rings.
     */
    final static int kBigRingSize = 48;

    // events
    final static int kEvent_HideWindow = 100;

    // window modes
    final static int kMode_None = 0;
    /**
     * Only these three modes paint the widget and accept digit keys; kMode_None leaves a bare
     * dialog.
     */
    final static int kMode_UnlockPasscode = 1;
    final static int kMode_NewPasscode = 2;
    final static int kMode_VerifyPasscode = 3;

    final static boolean USE_TIMER_DELAY = false;

    // link to spawning ui
    SecurityView mView;
    Security mSecurity;

    WrongPasscodeWindow mWrongPasscodeWindow;

    /**
     * Holds one of the kMode_ values and is changed through setMode, so the title follows it.
     */
    int mMode;

    // digit shown in the center of the dial
    int mCurrentSelection;

    /**
     * First passcode typed in new-passcode mode, compared with the second entry in verify mode.
     */
    String mNewCode;

    ////////////////////////////////////////////////////////////////////////////////////

    protected void positionDialog()
    {
        centerOnScreen(); // center it on the screen
    }

    void reset()
    {
        // Puts digit 0 back in the dial's selected slot.
        mCurrentSelection = 0;
    }

    void setMode(int iMode)
    {
        // Because only a change does anything, setting the current mode again leaves the title
        // alone, and switching to kMode_None keeps the last title.
        if (mMode != iMode)
        {
            mMode = iMode;

            switch (mMode)
            {
                // An unknown value is still stored in mMode but, like kMode_None, sets no title.
                default:
                case kMode_None:
                    break;
                case kMode_UnlockPasscode:
                    setTitle(Launcher.sMe.getString(139));
                    break;
                case kMode_NewPasscode:
                    setTitle(Launcher.sMe.getString(137));
                    break;
                case kMode_VerifyPasscode:
                    setTitle(Launcher.sMe.getString(138));
                    break;
            }
        }
    }

    public boolean receiveEvent(Event e)
    {
        boolean lRet = true;
        switch (e.type) {
            case -33: // timer

                Object o = e.argument;
                // A TimerContext of type 5 comes from validateCode; a timer event without a
                // TimerContext just shows the dialog again.
                if (o != null && o instanceof TimerContext)
                {
                    TimerContext tc = (TimerContext) o;
                    if (tc.mType == 5)
                        doValidateCode();
                }
                else
                    show();

                break;

            case kEvent_HideWindow:
                // Clearing the mode first makes paint skip the widget and eventKeyUp pass keys to
                // the superclass.
                setMode(kMode_None);
                hide();
                break;

            // Opens the dialog in new-passcode mode; show() first clears any earlier entry.
            case 10007:
                setMode(kMode_NewPasscode);
                show();
                break;

            // Leaves the dialog visible but inactive.
            case 10008:
                setMode(kMode_None);
                break;

            default:
                lRet = super.receiveEvent(e);
                break;
        }

        return lRet;
    }

    public boolean eventWidgetUp(int iWidget, Event e)
    {
        boolean lRet = true;
        switch (iWidget) {
            case -9:
                NotificationManager.notify(1879048193);
                break;

            case -1:
                advanceHilite();
                break;

            case -2:
                // Repaints so the digit in the selected slot is drawn before validateCode enters
                // it.
                invalidate(); // show selected key
                validateCode();
                break;

            default:
                lRet = super.eventWidgetUp(iWidget, e);
                break;
        }
        return lRet;
    }

    public boolean eventWidgetDown(int iWidget, Event e)
    {
        boolean lRet = true;
        switch (iWidget) {
            case -6:
                advanceHilite();
                break;

            case -8:
            case -1:
                reverseHilite();
                break;

            default:
                lRet = super.eventWidgetDown(iWidget, e);
                break;
        }
        return lRet;
    }

    public boolean eventKeyUp(char cChar, Event e)
    {
        if (cChar < 0)
            return false;

        switch (mMode) {
            case kMode_UnlockPasscode:
            case kMode_NewPasscode:
            case kMode_VerifyPasscode:
                // After the removal, backspace continues below: it is not a digit, so it also
                // takes the else notification.
                if (cChar == 8) // backspace
                    mSecurity.removeLastChar();

                invalidate();
                if (Character.isDigit(cChar))
                {
                    NotificationManager.notify(1879048193);
                    // Moves the dial so the typed digit sits in the selected slot, then enters it
                    // the same way a dial press would; typing '4' sets mCurrentSelection to 4.
                    mCurrentSelection = cChar - '0';
                    validateCode();
                }
                else
                    NotificationManager.notify(1879048194);
                break;

            case kMode_None:
            default:
                return super.eventKeyUp(cChar, e);
        }
        return true;
    }

    void advanceHilite()
    {
        // Wraps 9 back to 0 so the selection stays in 0..9 for drawDialerDigits.
        ++mCurrentSelection;
        if(mCurrentSelection > 9)
            mCurrentSelection = 0;

        invalidate();
    }
    void reverseHilite()
    {
        // Wraps 0 back to 9.
        --mCurrentSelection;
        if(mCurrentSelection < 0)
            mCurrentSelection = 9;

        invalidate();
    }

    void doValidateCode()
    {
        switch (mMode) {
            case kMode_UnlockPasscode:
                // On success the dialog is hidden and its mode cleared before the view is told,
                // and Security is reset so the next entry starts empty.
                if (mSecurity.verifyCode())
                {
                    hide();
                    setMode(kMode_None);
                    mSecurity.reset();
                    mView.deviceUnlockSucceeded();
                    mView.invalidate();
                }
                else
                {
                    // The wrong-passcode window reads the last entered code and the delay from
                    // Security, so it has to be shown before clearPasscode erases that entry.
                    showWrongPasscodeWindow();
                    mSecurity.clearPasscode();
                }
                break;

            case kMode_NewPasscode:
                DEBUG.p("Verify new passcode...");

                // Keeps the first entry; the reset below then empties Security for the second
                // entry.
                mNewCode = mSecurity.getLastPassCodeEntered();

                hide();

                mSecurity.reset();				// reset previous so there is no cumulative buildup
                setMode(kMode_VerifyPasscode);
                // show() clears the passcode and the selection, so verification starts from an
                // empty entry with 0 selected.
                show();
                break;

            case kMode_VerifyPasscode:
                // Read before the reset below, which clears the entry.
                String code = mSecurity.getLastPassCodeEntered();

                mSecurity.reset();
                hide();
                // On a mismatch the alert's button (10007) asks for a new passcode again.
                if (code.equals(mNewCode))
                {
                    mView.deviceUnlockSucceeded();

                    // confirms new passcode
                    Launcher.sMe.showAlert(206, this);
                }
                else
                {
                    // codes did not match
                    Launcher.sMe.showAlert(207, this);
                }
                break;

            default:
                break;
        }
    }

    void validateCode()
    {
        // Each digit is recorded; only when keyEntry returns true is the check scheduled.
        if(mSecurity.keyEntry(mCurrentSelection))
        {
            // validate after a short delay so the last digit can be seen
            TimerContext context = new TimerContext(5);
            // One-shot timer that has this window as its listener; its event reaches receiveEvent,
            // which calls doValidateCode.
            Timer timer = new Timer(200, false, this, context);
            timer.start();
        }
    }


    /////////////////////////////////////////////////////////////////////////////////
    public void show()
    {
        // Every appearance starts with an empty entry and digit 0 selected.
        mSecurity.clearPasscode();
        reset();
        super.show();
    }

    public void paint(Pen pen)
    {
        // draw window
        super.paint(pen);

        // In kMode_None only the plain dialog is drawn.
        if (mMode == kMode_UnlockPasscode ||
            mMode == kMode_NewPasscode||
            mMode == kMode_VerifyPasscode)
        {
            // Must run first, because it leaves the pen set to mBoldFont, which drawDialerDigits
            // uses for the selected digit.
            drawPasscodeWidget(pen);

            drawDialerDigits(pen);
        }
    }

    /**
     * drawPasscodeWidget(Pen pen)
     *  Draws three small rings for the entered digits, the big dial ring with
     *  the selection ring cut out of it, and a mark for each digit typed so far.
     */
    void drawPasscodeWidget(Pen pen)
    {
        int iTitle = getTitleBarHeight();

        // draw ring designs
        int ringOffset = 3;
        pen.setColor(mStyle.getFrameColor(true /*activeMode*/, false));

        // The ring row starts 3 to the right of the widget origin: from x 71, the three 16-wide
        // rings end at 119, and the gap of 9 puts the dial at 128.
        int iLeft = kComboWidget_x + ringOffset;
        int iTop = kComboWidget_y  + iTitle;

        int i;
        final int kRings = 3;
        int ringWidth = kSmallRingSize;
        // draw 3 rings
        for (i = 0; i < kRings; i++)
        {
            pen.drawOval(iLeft, iTop, iLeft + ringWidth, iTop + ringWidth);
            iLeft += ringWidth;
        }

        iLeft += 9;

        int bigringWidth = kBigRingSize;
        // The dial's top sits a third of its width (16) above the ring row, so its 48 height runs
        // from 16 above to 32 below the row top, centered on the small rings' middle.
        pen.fillOval(iLeft, iTop - bigringWidth / 3, iLeft + bigringWidth, iTop - bigringWidth / 3 + bigringWidth);

        // cut the selection ring and its neighbour out of the big ring
        {
            pen.setColor(mStyle.getBackgroundColor(true /*activeMode*/, false));
            // Background-colored outline at 128 and fill at 144; slot 0 from layoutDialer lies
            // inside the outlined hole, at x 136.
            pen.drawOval(iLeft, iTop, iLeft + kSmallRingSize, iTop + kSmallRingSize);
            iLeft += kSmallRingSize;
            pen.fillOval(iLeft, iTop, iLeft + kSmallRingSize, iTop + kSmallRingSize);
        }

        pen.setFont(mBoldFont);
        pen.setColor(mStyle.getLabelColor(true /*activeMode*/, false));

        // draw security typed passcode
        {
            // Marks fill the rings from the right: with one digit typed only ring 2 is marked,
            // with two rings 1 and 2 are marked, and three or more mark all three.
            int iTypedLetters = mSecurity.getLastPassCodeEntered().length();

            iLeft = kComboWidget_x;
            iLeft += ringOffset;

            for (i = 0; i < 3; i++)
            {
                if (i >= (3 - iTypedLetters))
                {
                    // Every mark is the same text from resource 140, not the typed digit.
                    pen.drawText( iLeft + kSmallRingSize / 2 - 4,
                    kComboWidget_y + iTitle + (kSmallRingSize - mBoldFontHeight) / 2 + mBoldFontAscent + 2, Launcher.sMe.getString(140));
                }

                iLeft += kSmallRingSize;
            }
        }
    }

    void drawDialerDigits(Pen pen)
    {
        // The selected digit goes in slot 0 and each later slot gets the next digit modulo 10, so
        // a selection of 7 puts 8, 9, 0, 1 ... 6 in slots 1 to 9.
        int iStart = mCurrentSelection;

        // selected digit in the current (bold) font
        pen.setColor(mStyle.getLabelColor(true /*activeMode*/, false));

        String s = String.valueOf(iStart);

        int fontSmall = mBoldFontHeight;
        int fontWidth = mBoldFont.getWidth(s);

        // Centered horizontally by half the text width and vertically by half the font height plus
        // the ascent.
        pen.drawText(
            sDigitPositions[0].h - fontWidth / 2,
            sDigitPositions[0].v - fontSmall / 2 + mBoldFontAscent - 1,
            s);

        ++iStart;
        if (iStart > 9)
            iStart = 0;

        // the following digits around the dial
        pen.setFont(mFont);

        // Nine slots follow slot 0, so each digit appears exactly once on the dial.
        for (int i = 1; i < 10; i++)
        {
            s = String.valueOf(iStart);

            fontSmall = mFontHeight;
            fontWidth = mFont.getWidth(s);

            pen.drawText(
                sDigitPositions[i].h - fontWidth / 2,
                sDigitPositions[i].v - fontSmall / 2 + mFontAscent,
                s);

            ++iStart;
            if (iStart > 9)
                iStart = 0;
        }
    }

    /////////////////////////////////////////////////////////////////////////////////
    // digit 0 sits left of the big ring's center, the others fan around it

    void layoutDialer()
    {
        int iTitle = getTitleBarHeight();
        // Repeats drawPasscodeWidget's arithmetic: 71 plus 48 for the rings, 9 for the gap and 8
        // for half a ring gives 136, the center of the hole; adding 16 gives 152, the center of
        // the dial that spans 128 to 176.
        int iLeft = kComboWidget_x + 3; // offset
        iLeft += 3 * kSmallRingSize;
        iLeft += 9 + kSmallRingSize / 2;
        int iCenter = iLeft + kSmallRingSize;	// center of the big ring
        int iTop = kComboWidget_y + iTitle;
        // Half a ring below the row top, which is also the dial's vertical center.
        iTop += kSmallRingSize / 2;

        sDigitPositions = new Point[10];
        // Slot 0, for the selected digit, is inside the hole; slots 1 to 9 run clockwise around
        // the dial's center, from upper left over the top and the right side down to lower left.
        sDigitPositions[0] = new Point(iLeft, iTop);
        sDigitPositions[1] = new Point(iCenter - 12, iTop - 13);
        sDigitPositions[2] = new Point(iCenter - 3, iTop - 16);
        sDigitPositions[3] = new Point(iCenter + 6, iTop - 15);
        sDigitPositions[4] = new Point(iCenter + 14, iTop - 10);
        sDigitPositions[5] = new Point(iCenter + 17, iTop);
        sDigitPositions[6] = new Point(iCenter + 14, iTop + 10);
        sDigitPositions[7] = new Point(iCenter + 6, iTop + 15);
        sDigitPositions[8] = new Point(iCenter - 3, iTop + 16);
        sDigitPositions[9] = new Point(iCenter - 12, iTop + 13);
    }

    // will show the wrong passcode window
    void showWrongPasscodeWindow()
    {
        // Created at the first wrong entry and reused after that.
        if (mWrongPasscodeWindow == null)
            mWrongPasscodeWindow = new WrongPasscodeWindow();

        mWrongPasscodeWindow.setPasscode(mSecurity.getLastPassCodeEntered());
        // The reset and the delay from Security.computeDelay are applied again on every showing.
        mWrongPasscodeWindow.reset();
        mWrongPasscodeWindow.setDelay(mSecurity.computeDelay());
        mWrongPasscodeWindow.show();
    }

    void showAlert(String aTitle, String aMessage)
    {
        // Each call builds a new alert window.
        new StandardAlertWindow(aTitle, aMessage).show();
    }

    void showAlert(String aTitle, String aMessage,Bitmap b)
    {
        StandardAlertWindow win = new StandardAlertWindow(aTitle, aMessage);
        win.setBitmap(b);
        win.show();
    }


    ////////////////////////////////////////////////////////////////////////
    /**
     * PasscodeWindow()
     */
    public PasscodeWindow(SecurityView spawn)
    {
        // make a dialog
        setWindowStyle(2);
        // The listener is the window itself, so its own receiveEvent handles events such as
        // kEvent_HideWindow from the top frame button.
        setListener(this);
        addTopFrameButton(Strings.get(-9026),kEvent_HideWindow,
            0,null,2);
        mView = spawn;

        // Each dialog has its own Security, whose entry is reset or cleared by show,
        // doValidateCode and backspace.
        mSecurity = new Security();

        // The fonts are static, so a constructor loads them only while mFont is still null.
        if (mFont == null)
        {
            mFont = Font.findFont("HamiltonCond6");
            mFontAscent = mFont.getAscent();
            mFontHeight = mFontAscent + mFont.getDescent();

            mBoldFont = Font.findBoldSystemFont();
            mBoldFontAscent = mBoldFont.getAscent();
            mBoldFontHeight = mBoldFontAscent + mBoldFont.getDescent();
        }

        // The digit positions include getTitleBarHeight(), read after the window style has been
        // set.
        layoutDialer();

        setAutoSize(false);
        // With auto size off, the content stays 215 by 78, the area the fixed widget offsets are
        // laid out in.
        setContentSize(kContentWidth, kContentHeight);
    }
}
