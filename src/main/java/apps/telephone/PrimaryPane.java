/*
 * Runs the phone app's top pane. The constructor creates and lays out its buttons, the entry
 * field, contact icon, dial pad, status view and notice texts. mState then decides which of them
 * show: 1 is idle, 2 is a number being entered, 3 shows a call, and 6 is set when the shown call's
 * mCallState is 4. Keys, pastes and dial-pad taps pass through InternalProcessKey. Outside a call
 * they edit mDialedNumber; during an active or connecting call they are sent as DTMF and echoed in
 * mEchoedDTMF. Buttons and menu items post Events back to this pane, and receiveEvent dispatches
 * them. Methods that change state finish by calling StateChanged, which rebuilds the whole view
 * from the fields.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.ResourceIDs;
import danger.internal.PhoneNumberFormatter;
import danger.internal.PhoneUtils;
import danger.sleep.Sleep;
import danger.system.Bitmaps;
import danger.system.GSMSecurity;
import danger.system.Hardware;
import danger.system.SysApp;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.MenuItem;
import danger.ui.NotificationManager;
import danger.ui.Pen;
import danger.ui.PopupMenu;
import danger.ui.Screen;
import danger.ui.StaticText;
import danger.ui.View;
import danger.util.Pasteboard;
import danger.util.StringUtils;

import java.util.Vector;

class PrimaryPane extends Container implements Resources, ResourceIDs {
    static final int kButtonsPadLeft = 12;
    static final int kButtonsPadRight = 7;
    static final int kContactIconHeight = 64;
    static final int kContactIconOffsetX = 3;
    static final int kContactIconOffsetY = 15;
    static final int kContactIconWidth = 64;
    static final int kDialPadOffsetX = 6;
    static final int kEntryFieldHeight = 44;
    static final int kEntryFieldPadRight = 4;
    static final int kEntryFieldShortWidth = 154;
    static final int kEntryFieldWidth = 165;
    /**
     * Event type codes that this pane's buttons, menu items and registrations post to it.
     * receiveEvent switches on the same values written as literals.
     */
    static final int kEventCallLogChanged = 6;
    static final int kEventCallVM = 12;
    static final int kEventDTMFPostDial = 13;
    static final int kEventFavSelected = 10;
    static final int kEventFavoritesChanged = 5;
    static final int kEventHoldResume = 4;
    static final int kEventLookUp = 2;
    static final int kEventRecentItemSelected = 11;
    static final int kEventSendEnd = 1;
    static final int kEventShowCallLog = 8;
    static final int kEventShowDialPad = 3;
    static final int kEventUnlock = 7;
    static final int kHorizontalRuleXOffset = 12;
    static final int kHorizontalRuleYOffset = 24;
    static final int kIconWellPadLeft = 4;
    /**
     * AppendDialChar rejects characters once mDialedNumber holds this many. One of its checks uses
     * the literal 28, so that check must change along with this constant.
     */
    static final int kMaxDigits = 28;
    /**
     * These are the values held in mState, but the code compares mState against the literals 1, 2,
     * 3 and 6 rather than these names.
     */
    static final int kPP_CallEnded_State_Unused = 6;
    static final int kPP_Entry = 2;
    static final int kPP_Initial = 1;
    static final int kPP_StatusDisplay = 3;
    static final int kPad = 2;
    /**
     * The constructor sets the pane height with the literal 96. The sum 72 + 24 used for the
     * send/end row assumes that height.
     */
    static final int kPaneHeight = 96;
    static final int kPopupMenuPadWidth = 20;
    static final int kRecentSpeedPad = 5;
    static final int kStatusViewOffsetX = 88;
    Bitmap mBkrnd;
    /**
     * The call being displayed. StateChanged sets it to null in states 1 and 2, while states 3 and
     * 6 dereference it.
     */
    CallInfo mCallInfo;
    IconWell mContactIcon;
    /**
     * The formatted number typed so far. It is kept as "" rather than null because many paths call
     * length() on it without checking.
     */
    String mDialedNumber;
    DialPad mDialPad;
    /**
     * Digits sent or reported during the current call, appended for display in mStatusView. null
     * means nothing has been echoed yet. It is cleared when a different call is shown and in
     * states 1, 2 and 6.
     */
    String mEchoedDTMF;
    EntryField mEntryField;
    /**
     * Controls only whether AppendDialChar plays a tone. OnPaste switches it off while it replays
     * pasted text.
     */
    boolean mDTMFFeedback;
    MMIFunctions mMMI;
    Button mLookup;
    /**
     * Set from SetPhoneNumber's flag, so that the next key-up is replayed once as a key-down. Any
     * key-down or paste clears it.
     */
    private boolean mKeyUpComingFromChooser;
    PhoneController mPhoneController;
    Button mResumeButton;
    CheatingPopupMenu mRecentMenu;
    boolean mShowDialPad;
    Button mShowDialPadButton;
    int mState;
    MySendEndButton mSendEnd;
    StatusView mStatusView;
    StaticText mTextEmergencyOnly;
    StaticText mTextNoService;
    StaticText mTextOpenScreen;
    VolumeButton mVolume;
    Button mUnlock;

    /* Popup menu that only shows its initial selection while it is being entered. */
    private static class CheatingPopupMenu extends PopupMenu implements Resources {
        final PrimaryPane mOwner;
        int mSelection;

        /**
         * onEnter copies this index into mValue. UpdateRecentMenu sets it to i + 1, the position
         * after i favourites and their divider.
         */
        public void SetInitialSelection(int i) {
            this.mSelection = i;
        }

        /**
         * Preselects mSelection only while the menu is open. onExit resets mValue to -1, so no
         * item stays selected.
         */
        protected void onEnter() {
            this.mValue = this.mSelection;
        }

        protected void onExit() {
            this.mValue = -1;
        }

        /**
         * Draws the closed menu as if nothing were selected, then restores mValue so that an open
         * menu keeps its highlighted item.
         */
        public void drawClosedMenu(Pen pen) {
            int i = this.mValue;
            this.mValue = -1;
            super.drawClosedMenu(pen);
            this.mValue = i;
        }

        private final void initFields() {
            this.mSelection = 0;
        }

        CheatingPopupMenu(PrimaryPane primaryPane, String str) {
            super(str);
            this.mOwner = primaryPane;
            initFields();
        }
    }

    /**
     * Accepted only in states 1, 2 and 6; during a call (state 3) the number is ignored. The flag
     * is stored before formatting, even if nothing else changes. A non-empty formatted result
     * replaces the entry, moves to state 2 and focuses send/end. An empty result leaves state and
     * entry untouched.
     */
    void SetPhoneNumber(String str, boolean z) {
        if (this.mState != 1 && this.mState != 2 && this.mState != 6) {
            return;
        }
        this.mKeyUpComingFromChooser = z;
        String formatPhoneNumber = PhoneNumberFormatter.formatPhoneNumber(str);
        if (formatPhoneNumber.length() > 0) {
            this.mDialedNumber = formatPhoneNumber;
            this.mState = 2;
            StateChanged();
            SetFocusSendEnd();
        }
    }

    void ShowDialPad() {
        this.mShowDialPad = true;
        StateChanged();
    }

    void ToggleDialPad() {
        this.mShowDialPad = !this.mShowDialPad;
        StateChanged();
    }

    /**
     * A voicemail call counts as showing the pad, matching StateChanged case 3, which forces the
     * pad visible for it.
     */
    boolean IsDialPadShown() {
        return this.mShowDialPad || (this.mCallInfo != null && this.mCallInfo.mIsVoiceMail);
    }

    void OnAppResume() {
        SetDefaultFocus();
    }

    /**
     * Detaches event 13 from the previously shown call before switching, so only the displayed
     * call reports post-dial digits here. With null, states 3 and 6 return to idle through
     * ResetState, and other states just redraw. A call whose mCallState is 4 selects state 6, and
     * any other call selects state 3.
     */
    void ShowStatusForCall(CallInfo callInfo) {
        if (this.mCallInfo != null) {
            this.mCallInfo.SetDTMFPostDialEvent(null, 0);
        }
        // The echoed digits belong to a single call, so they survive only when the same call is
        // shown again.
        if (callInfo != this.mCallInfo) {
            this.mEchoedDTMF = null;
        }
        this.mCallInfo = callInfo;
        if (callInfo == null) {
            if (this.mState == 6 || this.mState == 3) {
                ResetState();
                return;
            }
        } else {
            if (this.mCallInfo.mCallState == 4) {
                this.mState = 6;
            } else {
                this.mState = 3;
            }
            // Event 13 from this call lands in receiveEvent, which appends the digit to
            // mEchoedDTMF.
            this.mCallInfo.SetDTMFPostDialEvent(this, 13);
        }
        StateChanged();
    }

    /**
     * Returns to idle with an empty entry. StateChanged case 1 then unregisters from mCallInfo,
     * drops it and sets mEchoedDTMF back to null.
     */
    void ResetState() {
        this.mDialedNumber = "";
        this.mEchoedDTMF = "";
        this.mState = 1;
        StateChanged();
    }

    String GetEntryFieldContents() {
        return this.mDialedNumber;
    }

    /**
     * Send/end is disabled in state 1, so focus stays put until a number exists.
     */
    void SetFocusSendEnd() {
        if (this.mSendEnd.isEnabled()) {
            setFocusedChild(this.mSendEnd);
        }
    }

    /**
     * Focus priority: the resume button when a held call shows it, then an enabled send/end, then
     * the recent menu, and finally the volume button.
     */
    void SetDefaultFocus() {
        if (this.mResumeButton.isVisible()) {
            setFocusedChild(this.mResumeButton);
        } else if (this.mSendEnd.isEnabled()) {
            setFocusedChild(this.mSendEnd);
        } else if (this.mRecentMenu.isVisible()) {
            setFocusedChild(this.mRecentMenu);
        } else {
            setFocusedChild(this.mVolume);
        }
    }

    /**
     * Rebuilds visibility, button modes, entry width and focus from mState, mShowDialPad and
     * mCallInfo, plus the registration, SIM, hinge and lock status read fresh on every call. That
     * is why event -43 and the dial-pad toggles can simply call it again. Values of mState other
     * than 1, 2, 3 and 6 only refresh the entry and status contents and repaint.
     */
    void StateChanged() {
        // Contents are pushed before the switch, so values the switch then clears reach the views
        // only on the next call.
        this.mEntryField.SetContents(this.mDialedNumber);
        this.mStatusView.SetContents(this.mCallInfo, this.mEchoedDTMF);
        int registrationStatus = Hardware.getPhoneInterface().getRegistrationStatus();
        int simStatus = GSMSecurity.getSIMStatus();
        switch (this.mState) {
            case 1:
                // Unregisters this pane from the call before dropping it, so that no CallInfo
                // stays registered after leaving a call display.
                if (this.mCallInfo != null) {
                    this.mCallInfo.UnregisterForChangedEvent(this);
                }
                this.mCallInfo = null;
                this.mEchoedDTMF = null;
                this.mUnlock.hide();
                this.mLookup.show();
                this.mVolume.hide();
                this.mRecentMenu.show();
                this.mStatusView.hide();
                this.mResumeButton.hide();
                this.mShowDialPadButton.show();
                this.mSendEnd.SetSendMode();
                this.mSendEnd.disable();
                // With the pad shown, the entry field narrows from 165 to 154 pixels and keeps its
                // right edge 4 pixels in from the pane edge. The pad then takes the contact icon's
                // place on the left.
                if (this.mShowDialPad) {
                    this.mEntryField.setWidth(kEntryFieldShortWidth);
                    this.mEntryField.setRight(getWidth() - 4);
                    this.mContactIcon.hide();
                    this.mDialPad.show();
                } else {
                    this.mEntryField.setWidth(kEntryFieldWidth);
                    this.mEntryField.setRight(getWidth() - 4);
                    this.mContactIcon.show();
                    this.mDialPad.hide();
                }
                // Registration status 2, 0 or -1, or a SIM status other than 1, hides the entry
                // behind a notice. The message checks -1 first, so with both -1 and a bad SIM,
                // string 113 is shown rather than 112.
                if (registrationStatus == 2 || registrationStatus == 0 || registrationStatus == -1 || simStatus != 1) {
                    if (registrationStatus == -1) {
                        this.mTextNoService.setText(Telephone.sMe.getString(113));
                    } else if (simStatus != 1) {
                        this.mTextNoService.setText(Telephone.sMe.getString(112));
                    } else {
                        this.mTextNoService.setText(Telephone.sMe.getString(111));
                    }
                    this.mTextNoService.show();
                    this.mTextOpenScreen.hide();
                    this.mTextEmergencyOnly.hide();
                    this.mEntryField.hide();
                } else {
                    this.mTextNoService.hide();
                    // Registration status 3 adds the emergency-only text but keeps the entry
                    // usable.
                    if (registrationStatus == 3) {
                        this.mTextEmergencyOnly.show();
                    } else {
                        this.mTextEmergencyOnly.hide();
                    }
                    // The entry appears only with the hinge open or the pad shown. Otherwise the
                    // open-screen prompt takes its place and the icon uses bitmap 9 instead of 10.
                    if (Hardware.isHingeOpen() || this.mShowDialPad) {
                        this.mContactIcon.SetBitmap(PhoneBitmaps.Get(10));
                        this.mEntryField.show();
                        this.mTextOpenScreen.hide();
                    } else {
                        this.mContactIcon.SetBitmap(PhoneBitmaps.Get(9));
                        this.mEntryField.hide();
                        this.mTextOpenScreen.show();
                    }
                }
                // If the focus sits on a child that is missing or not focusable, for example a
                // control the switch just hid, it moves to the recent menu, which both idle states
                // show.
                if (IsBogusFocused()) {
                    setFocusedChild(this.mRecentMenu);
                    break;
                }
                break;
            // Unlike case 1, the entry is shown whatever the registration, SIM or hinge status,
            // and send is enabled so the typed number can be called.
            case 2:
                if (this.mCallInfo != null) {
                    this.mCallInfo.UnregisterForChangedEvent(this);
                }
                this.mCallInfo = null;
                this.mEchoedDTMF = null;
                this.mLookup.show();
                this.mVolume.hide();
                this.mUnlock.hide();
                this.mRecentMenu.show();
                this.mEntryField.show();
                this.mTextNoService.hide();
                this.mTextOpenScreen.hide();
                if (registrationStatus == 3) {
                    this.mTextEmergencyOnly.show();
                } else {
                    this.mTextEmergencyOnly.hide();
                }
                this.mStatusView.hide();
                this.mResumeButton.hide();
                this.mShowDialPadButton.show();
                this.mSendEnd.SetSendMode();
                this.mSendEnd.enable();
                if (this.mShowDialPad) {
                    this.mEntryField.setWidth(kEntryFieldShortWidth);
                    this.mEntryField.setRight(getWidth() - 4);
                    this.mContactIcon.hide();
                    this.mDialPad.show();
                } else {
                    this.mEntryField.setWidth(kEntryFieldWidth);
                    this.mEntryField.setRight(getWidth() - 4);
                    this.mContactIcon.show();
                    this.mDialPad.hide();
                    if (Hardware.isHingeOpen()) {
                        this.mContactIcon.SetBitmap(PhoneBitmaps.Get(10));
                    } else {
                        this.mContactIcon.SetBitmap(PhoneBitmaps.Get(9));
                    }
                }
                this.mEntryField.show();
                this.mTextOpenScreen.hide();
                if (IsBogusFocused()) {
                    setFocusedChild(this.mRecentMenu);
                    break;
                }
                break;
            // State 3 dereferences mCallInfo without a check. ShowStatusForCall enters this state
            // only with a non-null call.
            case 3:
                this.mDialedNumber = "";
                this.mLookup.hide();
                // Focus jumps to the volume button only when it was hidden before, so repeated
                // refreshes during a call don't pull focus away from other controls.
                boolean z2 = !this.mVolume.isVisible();
                this.mVolume.show();
                if (z2) {
                    setFocusedChild(this.mVolume);
                }
                if (Sleep.isDeviceLocked()) {
                    this.mUnlock.show();
                } else {
                    this.mUnlock.hide();
                }
                this.mRecentMenu.hide();
                this.mEntryField.hide();
                this.mStatusView.show();
                this.mTextNoService.hide();
                this.mTextOpenScreen.hide();
                this.mTextEmergencyOnly.hide();
                // In call state 3, the same state in which HoldResume calls Resume, the resume
                // button replaces the dial-pad button at the same position.
                if (this.mCallInfo.IsCallState(3)) {
                    this.mResumeButton.show();
                    this.mShowDialPadButton.hide();
                } else {
                    this.mResumeButton.hide();
                    this.mShowDialPadButton.show();
                }
                this.mSendEnd.SetEndBackMode();
                this.mSendEnd.enable();
                // Voicemail calls always show the pad. Otherwise the icon is the call's large icon
                // when it has one, or bitmap 11.
                if (this.mShowDialPad || this.mCallInfo.mIsVoiceMail) {
                    this.mContactIcon.hide();
                    this.mDialPad.show();
                } else if (this.mCallInfo.mIconLarge != null) {
                    this.mContactIcon.show();
                    this.mDialPad.hide();
                    this.mContactIcon.SetBitmap(this.mCallInfo.mIconLarge);
                } else {
                    this.mContactIcon.show();
                    this.mDialPad.hide();
                    this.mContactIcon.SetBitmap(PhoneBitmaps.Get(11));
                }
                // Misplaced focus goes to whichever of resume or send/end the held check above
                // made relevant.
                if (IsBogusFocused()) {
                    if (this.mCallInfo.IsCallState(3)) {
                        setFocusedChild(this.mResumeButton);
                        break;
                    } else {
                        setFocusedChild(this.mSendEnd);
                        break;
                    }
                }
                break;
            // State 6 keeps mCallInfo and the status view. It also shows the lookup button and
            // recent menu, puts send/end in redial mode and keeps mDialedNumber while the entry
            // field stays hidden.
            case 6:
                this.mEchoedDTMF = null;
                this.mLookup.show();
                this.mVolume.hide();
                this.mUnlock.hide();
                this.mRecentMenu.show();
                this.mEntryField.hide();
                this.mStatusView.show();
                this.mTextNoService.hide();
                this.mTextOpenScreen.hide();
                this.mTextEmergencyOnly.hide();
                this.mResumeButton.hide();
                this.mShowDialPadButton.show();
                this.mSendEnd.SetRedialMode();
                this.mSendEnd.enable();
                if (Hardware.isHingeOpen()) {
                    this.mContactIcon.SetBitmap(PhoneBitmaps.Get(10));
                } else {
                    this.mContactIcon.SetBitmap(PhoneBitmaps.Get(9));
                }
                if (IsBogusFocused()) {
                    setFocusedChild(this.mSendEnd);
                    break;
                }
                break;
        }
        invalidate();
    }

    /**
     * Taps leave redial mode first, then follow the typed-key path with true, which keeps focus on
     * the pad instead of moving it to send/end.
     */
    void DialPadKeySelected(char c) {
        LeaveRedialMode();
        InternalProcessKey(c, true);
    }

    boolean DialPadKeyHeld(char c) {
        return KeyHeld(c);
    }

    /**
     * Holding delete clears the whole number, but only in state 2. LeaveRedialMode runs first, so
     * in state 6 the pane ends up idle and the hold reports false.
     */
    private final boolean DelHeld() {
        LeaveRedialMode();
        if (this.mState != 2) {
            return false;
        }
        EraseDialedNumber();
        return true;
    }

    /**
     * Holding 0 replaces a one-character entry in state 2 with "+". Holding 1 to 9 in states 1 or
     * 2 speed-dials slot c - '0'; for example, '3' becomes SpeedDial(3), which reads array index
     * 2. All other cases return false.
     */
    private final boolean KeyHeld(char c) {
        LeaveRedialMode();
        if (c == '0') {
            if (this.mState != 2 || this.mDialedNumber.length() != 1) {
                return false;
            }
            this.mDialedNumber = "+";
            StateChanged();
            return true;
        } else if ((this.mState != 2 && this.mState != 1) || c < '1' || c > '9') {
            return false;
        } else {
            SpeedDial(c - '0');
            return true;
        }
    }

    /**
     * Send calls the typed number in state 2 and end hangs up in state 3. Send/end presses in any
     * other state do nothing here.
     */
    private final void SendEnd() {
        if (this.mState == 2) {
            CallDialedNumber();
        } else if (this.mState == 3) {
            this.mCallInfo.Hangup();
        }
    }

    /**
     * A call in state 3 is resumed; a call in any other state is put on hold. mCallInfo must be
     * non-null, which holds while the resume button is visible in state 3.
     */
    private final void HoldResume() {
        if (this.mCallInfo.mCallState == 3) {
            this.mCallInfo.Resume();
        } else {
            this.mCallInfo.Hold();
        }
    }

    /**
     * True when this pane has focus but its focused child is null or not focusable, for instance a
     * child that StateChanged just hid.
     */
    private final boolean IsBogusFocused() {
        View focusedChild = getFocusedChild();
        return isFocused() && (focusedChild == null || !focusedChild.isFocusable());
    }

    /**
     * Every input path calls this first, so any input after a call ends in state 6 starts again
     * from an empty idle state.
     */
    private final void LeaveRedialMode() {
        Telephone.sMe.mPhoneWindow.LeaveRedialMode();
        if (this.mState == 6) {
            ResetState();
        }
    }

    /**
     * Lowercase letters are upcased, so 'c' becomes 'C' (it moves by 65 - 'a'). The allowed
     * characters are A to Z, 0 to 9, '#', '*', ',', ';', and '+' only as the first character, all
     * while fewer than 28 characters are present. The whole number is reformatted after each
     * append.
     */
    private final boolean AppendDialChar(char c) {
        if (c >= 'a' && c <= 'z' && this.mDialedNumber.length() < kMaxDigits) {
            c = (char) ((c - 'a') + 65);
        } else if ((c < 'A' || c > 'Z') && (c < '0' || c > '9') && c != '#' && c != '*' && c != ',' && c != ';'
                && (c != '+' || this.mDialedNumber.length() != 0) || this.mDialedNumber.length() >= 28) {
            return false;
        }
        if (this.mDTMFFeedback) {
            Telephone.PlayDTMFTone(c);
        }
        this.mDialedNumber = PhoneNumberFormatter.formatPhoneNumber(new StringBuffer().append(this.mDialedNumber).append(c).toString());
        if (this.mState == 1) {
            this.mState = 2;
        }
        StateChanged();
        // A '#' typed in state 2 lets MMIFunctions check the whole entry as an implicit command.
        // If the check returns true, the entry is cleared. Either way the character counts as
        // accepted.
        if (this.mState != 2 || c != '#' || !this.mMMI.CheckExecuteImplicitMMICommand(this.mDialedNumber)) {
            return true;
        }
        ResetState();
        return true;
    }

    /**
     * Callers must make sure mDialedNumber is not empty; InternalProcessKey checks before calling.
     * The last character of the formatted text is removed and the rest reformatted. If that
     * empties the entry, state 2 falls back to 1.
     */
    private final void DeleteDialChar() {
        this.mDialedNumber = PhoneNumberFormatter.formatPhoneNumber(this.mDialedNumber.substring(0, this.mDialedNumber.length() - 1));
        if (this.mDialedNumber.length() == 0 && this.mState == 2) {
            this.mState = 1;
        }
        StateChanged();
    }

    private final void EraseDialedNumber() {
        this.mDialedNumber = "";
        if (this.mState == 2) {
            this.mState = 1;
        }
        StateChanged();
    }

    /**
     * True only in state 3 with the call in state 2 or 1, which are the only conditions under
     * which keys become DTMF.
     */
    private final boolean StateCallActiveOrConnecting() {
        return this.mState == 3 && this.mCallInfo != null && (this.mCallInfo.IsCallState(2) || this.mCallInfo.IsCallState(1));
    }

    /**
     * In states 1 and 2, backspace (char 8) deletes a character, or posts a notification when the
     * entry is empty. Other keys go to AppendDialChar. z true means the dial pad sent the key, so
     * focus stays put; false moves focus to send/end. During an active or connecting call, keys
     * are mapped to DTMF characters, where 0 means no mapping. Otherwise it returns false and the
     * key stays unhandled.
     */
    private final boolean InternalProcessKey(char c, boolean z) {
        if (this.mState == 1 || this.mState == 2) {
            if (c == 8) {
                if (this.mDialedNumber.length() == 0) {
                    NotificationManager.notify(1879048194);
                } else {
                    DeleteDialChar();
                }
                return true;
            }
            boolean AppendDialChar = AppendDialChar(c);
            if (z) {
                return AppendDialChar;
            }
            SetFocusSendEnd();
            return AppendDialChar;
        } else if (!StateCallActiveOrConnecting()) {
            return false;
        } else {
            char convertCharToNumber = PhoneUtils.convertCharToNumber(c);
            if (convertCharToNumber == 0) {
                return false;
            }
            // The tone here plays regardless of mDTMFFeedback, so muting during a paste does not
            // silence digits sent in a call.
            Telephone.PlayDTMFTone(c);
            this.mPhoneController.DialDTMFCode(convertCharToNumber);
            if (this.mEchoedDTMF != null) {
                this.mEchoedDTMF = new StringBuffer().append(this.mEchoedDTMF).append(convertCharToNumber).toString();
                // Only a '#' can complete this sequence, so the check runs just then. It looks at
                // the tail of everything echoed, not just the latest key.
                if (convertCharToNumber == '#' && this.mEchoedDTMF.endsWith("*#06#")) {
                    this.mMMI.CheckExecuteImplicitMMICommand("*#06#");
                }
            } else {
                this.mEchoedDTMF = new StringBuffer().append(convertCharToNumber).toString();
            }
            StateChanged();
            return true;
        }
    }

    /**
     * Rebuilds the menu from scratch. Favourites come first: null slots are skipped, the voicemail
     * entry posts 12, and other entries post 10 with their number. Then, when the call log has
     * entries, come a divider and recent calls that post 11. Last come a divider and an item that
     * posts 8 to open the call log window.
     */
    private final void UpdateRecentMenu() {
        this.mRecentMenu.removeAllItems();
        SpeedDialInfo[] infos = SpeedDialInfo.GetInfos();
        int i = 0;
        for (int i2 = 0; i2 < infos.length; i2++) {
            if (infos[i2] != null) {
                MenuItem item;
                if (infos[i2].IsVoiceMailEntry()) {
                    item = this.mRecentMenu.addItem(infos[i2].mFavoriteLabel, 12, 0, null, this);
                    item.setIcon(Bitmaps.get(-5030));
                } else {
                    item = this.mRecentMenu.addItem(infos[i2].mFavoriteLabel, 10, 0, infos[i2].GetPhoneNumber(), this);
                }
                // Counts only favourites actually added. That count places the initial selection
                // past them.
                i++;
                item.setShortcut(infos[i2].mShortcut);
            }
        }
        Vector vector2 = new Vector();
        Vector vector3 = new Vector();
        Vector vector4 = new Vector();
        // Fills three parallel vectors: label, number and optional icon id. A size mismatch
        // between them throws.
        CallLog.GetUniqueRecentCalls(vector2, vector3, vector4);
        if (vector2 != null && vector3 != null && vector4 != null) {
            if (vector2 == null || (vector3 == null && vector4 == null)) {
                throw new RuntimeException("Invalid recent call data.");
            } else if (vector2.size() != vector3.size() || vector3.size() != vector4.size()) {
                throw new RuntimeException("Invalid recent call data.");
            } else {
                // With, say, 3 favourites, the selection becomes 4, the first recent call after
                // the divider. With no recent calls, the selection set earlier is kept.
                if (vector2.size() > 0) {
                    this.mRecentMenu.addDivider();
                    this.mRecentMenu.SetInitialSelection(i + 1);
                }
                int size = vector2.size();
                for (int i3 = 0; i3 < size; i3++) {
                    String str = (String) vector2.elementAt(i3);
                    String str2 = (String) vector3.elementAt(i3);
                    Integer num = (Integer) vector4.elementAt(i3);
                    MenuItem addItem2 = this.mRecentMenu.addItem(str, 11, 0, str2, this);
                    if (num != null) {
                        addItem2.setIcon(Bitmaps.get(num.intValue()));
                    }
                }
            }
        }
        this.mRecentMenu.addDivider();
        this.mRecentMenu.addItem(Telephone.sMe.getString(182), 8, 0, null, this);
    }

    /**
     * An empty entry does nothing. A null result from InitiateCall resets to idle; a non-null
     * result leaves the entry and state as they were.
     */
    void CallDialedNumber() {
        if (this.mDialedNumber.length() == 0) {
            return;
        }
        if (this.mPhoneController.InitiateCall(this.mDialedNumber) == null) {
            ResetState();
        }
    }

    /**
     * Activate characters are returned unhandled so the focused control gets them. Letters in
     * state 1 open the mini phone book with the key forwarded instead of starting a number. In
     * state 2, letters are appended. The check follows LeaveRedialMode, so a letter in state 6
     * also opens the phone book.
     */
    public boolean ParentKeyDown(char c, Event event) {
        this.mKeyUpComingFromChooser = false;
        if (StringUtils.isActivateChar(c)) {
            return false;
        }
        LeaveRedialMode();
        if (this.mState != 1 || !Character.isLetter(c)) {
            return InternalProcessKey(c, false);
        }
        MiniPhoneBook Get = MiniPhoneBook.Get();
        Get.eventKeyDown(c, event);
        Get.SetEnteredWithAlphaKey();
        Get.show();
        return true;
    }

    /**
     * Held backspace and held digits report handled even when DelHeld or KeyHeld declined, so
     * those holds are always consumed here.
     */
    public boolean ParentKeyHeld(char c, Event event) {
        if (c == 8) {
            DelHeld();
            return true;
        }
        if (c < '0' || c > '9') {
            return false;
        }
        KeyHeld(c);
        return true;
    }

    /**
     * Only the first key-up after SetPhoneNumber(..., true) is acted on, and it is replayed as a
     * key-down. Clearing the flag first means later key-ups are ignored again.
     */
    public boolean ParentKeyUp(char c, Event event) {
        if (!this.mKeyUpComingFromChooser) {
            return false;
        }
        this.mKeyUpComingFromChooser = false;
        return ParentKeyDown(c, event);
    }

    /**
     * Pasted text that starts with a letter, in state 1, goes to the mini phone book. Any other
     * paste is fed one character at a time through InternalProcessKey, with entry tones muted and
     * then restored. Rejected characters are silently dropped, and focus moves to send/end after
     * each one.
     */
    public void OnPaste() {
        String string = Pasteboard.getString();
        this.mKeyUpComingFromChooser = false;
        LeaveRedialMode();
        if (!StringUtils.isEmpty(string) && this.mState == 1 && Character.isLetter(string.charAt(0))) {
            MiniPhoneBook Get = MiniPhoneBook.Get();
            Get.PasteFromMainScreen();
            Get.SetEnteredWithAlphaKey();
            Get.show();
        } else {
            boolean z = this.mDTMFFeedback;
            this.mDTMFFeedback = false;
            int length = string.length();
            for (int i = 0; i < length; i++) {
                InternalProcessKey(string.charAt(i), false);
            }
            this.mDTMFFeedback = z;
        }
    }

    /**
     * The slot number is 1-based, so SpeedDial(1) reads index 0. An empty slot, or one past the
     * array end, does nothing. Instead of calling directly, it posts event 12 or 10 to this pane,
     * so speed dials go through receiveEvent just like menu selections.
     */
    public void SpeedDial(int i) {
        SpeedDialInfo speedDialInfo;
        int i2 = i - 1;
        SpeedDialInfo[] infos = SpeedDialInfo.GetInfos();
        try {
            speedDialInfo = infos[i2];
        } catch (ArrayIndexOutOfBoundsException unused) {
            speedDialInfo = null;
        }
        if (speedDialInfo != null) {
            if (speedDialInfo.IsVoiceMailEntry()) {
                new Event(this, 12).sendToTarget();
                return;
            }
            new Event(this, 10, 0, 0, speedDialInfo.GetPhoneNumber()).sendToTarget();
        }
    }

    /**
     * While the recent menu is usable it alone handles shortcuts, the ones set from favourites in
     * UpdateRecentMenu. Its result is returned even when nothing matched, so the superclass is not
     * consulted.
     */
    public boolean eventShortcut(char c) {
        if (this.mRecentMenu.isVisible() && this.mRecentMenu.isEnabled()) {
            return this.mRecentMenu.matchAndDispatchShortcut(c);
        }
        return super.eventShortcut(c);
    }

    /**
     * App events return true at once. Event -50 is forwarded to the volume button and -43
     * refreshes the view, but both still fall through to the superclass.
     */
    public boolean receiveEvent(Event event) {
        switch (event.type) {
            case 1:
                SendEnd();
                return true;
            case 2:
                MiniPhoneBook.Get().show();
                return true;
            case 3:
                ToggleDialPad();
                return true;
            case 4:
                HoldResume();
                return true;
            case 12:
                this.mPhoneController.InitiateVMCall();
                return true;
            case 13:
                // Event 13 carries one character in data, posted by the call registered in
                // ShowStatusForCall. It is appended just like a typed DTMF digit.
                char c = (char) event.data;
                if (this.mEchoedDTMF != null) {
                    this.mEchoedDTMF = new StringBuffer().append(this.mEchoedDTMF).append(c).toString();
                } else {
                    this.mEchoedDTMF = new StringBuffer().append(c).toString();
                }
                StateChanged();
                return true;
            // A change to favourites (5) or to the call log (6) rebuilds the whole menu.
            case 5:
            case 6:
                UpdateRecentMenu();
                return true;
            case 7:
                SysApp.enterLockMode();
                return true;
            case 8:
                new CallLogWindow().show();
                return true;
            case 10:
            case 11:
                // Events 10 and 11 carry the number as their argument, set by SpeedDial or by the
                // menu items.
                this.mPhoneController.InitiateCall((String) event.argument);
                return true;
            case -50:
                this.mVolume.receiveEvent(event);
                break;
            case -43:
                StateChanged();
                break;
        }
        return super.receiveEvent(event);
    }

    /**
     * Passes each pulse to the children in index order, stopping at the first null, and always
     * reports handled.
     */
    public boolean eventPeriodicPulse(int i) {
        for (int i2 = 0; getChildAt(i2) != null; i2++) {
            getChildAt(i2).eventPeriodicPulse(i);
        }
        return true;
    }

    /**
     * The background bitmap is drawn at the origin instead of a fill.
     */
    public void clear(Pen pen) {
        pen.drawBitmap(0, 0, this.mBkrnd, false);
    }

    /**
     * Starts idle with an empty, non-null number and entry tones on.
     */
    private final void initFields() {
        this.mDialedNumber = "";
        this.mState = 1;
        this.mEchoedDTMF = null;
        this.mDTMFFeedback = true;
        this.mKeyUpComingFromChooser = false;
    }

    /**
     * Order matters in this constructor. mLookup's height also sizes send/end, volume, unlock, the
     * recent menu and both lower-left buttons, and send/end's width sets the widths of the recent
     * menu and volume. Controls anchored 7 pixels from the right must be placed before
     * Layout.positionToLeft puts their neighbours 2 pixels to the left.
     */
    PrimaryPane() {
        initFields();
        this.mPhoneController = PhoneController.GetPhoneController();
        this.mMMI = MMIFunctions.Instance();
        setWidth(Screen.getWidth());
        setHeight(96);
        this.mBkrnd = PhoneBitmaps.Get(1);
        this.mUnlock = new Button(PhoneBitmaps.Get(77), Telephone.sMe.getString(84));
        addChild(this.mUnlock);
        this.mUnlock.setBitmapInvertOnHighlight(true);
        this.mUnlock.setEvent(this, 7);
        this.mUnlock.setHasFrame(false);
        this.mLookup = new Button(PhoneBitmaps.Get(8), Telephone.sMe.getString(89));
        addChild(this.mLookup);
        this.mLookup.setBitmapInvertOnHighlight(true);
        // Centres lookup in the top 24-pixel band: with a height of 16, the top is (24 - 16) / 2 =
        // 4.
        this.mLookup.setTop((24 - this.mLookup.getHeight()) / 2);
        this.mLookup.setEvent(this, 2);
        this.mLookup.setHasFrame(false);
        this.mVolume = new VolumeButton();
        addChild(this.mVolume);
        this.mVolume.setHasFrame(false);
        this.mRecentMenu = new CheatingPopupMenu(this, Telephone.sMe.getString(90));
        addChild(this.mRecentMenu);
        this.mRecentMenu.setHasFrame(false);
        this.mDialPad = new DialPad(this);
        addChild(this.mDialPad);
        this.mShowDialPadButton = new Button(PhoneBitmaps.Get(7));
        this.mShowDialPadButton.setBitmapInvertOnHighlight(true);
        addChild(this.mShowDialPadButton);
        this.mShowDialPadButton.setEvent(this, 3);
        this.mShowDialPadButton.show();
        this.mShowDialPadButton.setHasFrame(false);
        this.mResumeButton = new Button(Telephone.sMe.getString(92));
        addChild(this.mResumeButton);
        this.mResumeButton.setEvent(this, 4);
        this.mResumeButton.setHasFrame(false);
        this.mSendEnd = new MySendEndButton();
        addChild(this.mSendEnd);
        this.mSendEnd.setRight(getWidth() - 7);
        this.mSendEnd.ForceSetSize(this.mSendEnd.getWidth(), this.mLookup.getHeight());
        // Centres send/end in the bottom band from 72 to 96: with a height of 20, the top is 72 +
        // 2 = 74.
        this.mSendEnd.setTop(72 + ((24 - this.mSendEnd.getHeight()) / 2));
        this.mSendEnd.setBitmapInvertOnHighlight(true);
        this.mSendEnd.setEvent(this, 1);
        this.mSendEnd.show();
        this.mSendEnd.setHasFrame(false);
        this.mRecentMenu.setWidth(this.mSendEnd.getWidth());
        this.mVolume.setWidth(this.mSendEnd.getWidth());
        this.mVolume.setRight(getWidth() - 7);
        this.mRecentMenu.setRight(getWidth() - 7);
        // Unlock and lookup share one spot left of volume. No state shows both.
        Layout.positionToLeft(this.mLookup, this.mVolume, 2);
        Layout.positionToLeft(this.mUnlock, this.mVolume, 2);
        this.mUnlock.setTop(this.mLookup.getTop());
        this.mUnlock.setHeight(this.mLookup.getHeight());
        this.mVolume.setTop(this.mLookup.getTop());
        this.mVolume.setHeight(this.mLookup.getHeight());
        this.mRecentMenu.setTop(this.mLookup.getTop());
        this.mRecentMenu.setHeight(this.mLookup.getHeight());
        this.mShowDialPadButton.setHeight(this.mSendEnd.getHeight());
        Layout.positionToLeft(this.mShowDialPadButton, this.mSendEnd, 2);
        this.mShowDialPadButton.setTop(this.mSendEnd.getTop());
        this.mResumeButton.setHeight(this.mSendEnd.getHeight());
        Layout.positionToLeft(this.mResumeButton, this.mSendEnd, 2);
        this.mResumeButton.setTop(this.mSendEnd.getTop());
        this.mEntryField = new EntryField();
        addChild(this.mEntryField);
        this.mEntryField.setTop(26);
        this.mEntryField.setWidth(kEntryFieldWidth);
        this.mEntryField.setRight(getWidth() - 4);
        this.mEntryField.setHeight(kEntryFieldHeight);
        this.mContactIcon = new IconWell();
        addChild(this.mContactIcon);
        this.mContactIcon.setLeft(3);
        this.mContactIcon.setTop(15);
        this.mContactIcon.setWidth(64);
        this.mContactIcon.setHeight(64);
        this.mContactIcon.setBackgroundColor(mStyle.getColor(28));
        this.mContactIcon.show();
        // Centres the pad vertically in the 96-pixel pane, 6 pixels from the left, where it
        // replaces the contact icon.
        this.mDialPad.setTop((getHeight() - this.mDialPad.getHeight()) / 2);
        this.mDialPad.setLeft(6);
        this.mTextOpenScreen = new StaticText(Telephone.sMe.getString(110), Font.findSystemFont());
        this.mTextOpenScreen.setTransparent(true);
        this.mTextOpenScreen.setStyleColor(6, mStyle.getLabelColor(true, false));
        this.mTextOpenScreen.setBackgroundColor(mStyle.getColor(28));
        Layout.alignVertical(this.mTextOpenScreen, this.mEntryField);
        Layout.alignHorizontal(this.mTextOpenScreen, this.mEntryField);
        addChild(this.mTextOpenScreen);
        this.mTextNoService = new StaticText(Telephone.sMe.getString(111), Font.findFont("BortBold12"));
        this.mTextNoService.setTransparent(true);
        this.mTextNoService.setBackgroundColor(mStyle.getColor(28));
        this.mTextNoService.setAlignment(2);
        Layout.alignVertical(this.mTextNoService, this.mEntryField);
        Layout.alignHorizontal(this.mTextNoService, this.mEntryField);
        addChild(this.mTextNoService);
        this.mTextEmergencyOnly = new StaticText(Telephone.sMe.getString(114), Font.findBoldSystemFont());
        this.mTextEmergencyOnly.setTransparent(true);
        this.mTextEmergencyOnly.setBackgroundColor(mStyle.getColor(28));
        Layout.alignHorizontal(this.mTextEmergencyOnly, this.mEntryField);
        // Places the bottom of the emergency text 2 pixels above the send/end band, at 96 - 24 - 2
        // = 70.
        this.mTextEmergencyOnly.setBottom((getHeight() - 24) - 2);
        addChild(this.mTextEmergencyOnly);
        this.mStatusView = new StatusView();
        addChild(this.mStatusView);
        // The status view spans from x = 88 to the right edge and is aligned vertically with the
        // pane.
        this.mStatusView.setLeft(88);
        this.mStatusView.setWidth(getWidth() - 88);
        Layout.alignVertical(this.mStatusView, this);
        this.mStatusView.setBackgroundColor(mStyle.getColor(28));
        // Idle is the initial state, and there send/end is disabled, so focus starts on the recent
        // menu.
        setFocusedChild(this.mRecentMenu);
        SpeedDialInfo.SetEventFavoritesChanged(new Event(this, 5));
        PhoneController.GetPhoneController().RegisterForCallLogChangedEvent(this, 6);
        UpdateRecentMenu();
    }
}
