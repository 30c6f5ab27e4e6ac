/*
 * Runs the phone application: it takes call events from PhoneController, IPC requests under the
 * "telephone" provider, launcher shortcuts and phone: URLs, and routes them to a PhoneWindow that
 * is created only when first needed. Each new call starts a 1000 ms Timer; its events add
 * connected seconds to an odometer that is stored in the "Phone" SettingsDB and refresh the call
 * duration in the title bar. Keyboard sound feedback is muted or restored depending on the static
 * sSecondaryShow flag, which the secondary window show and hide handlers switch. The constructor
 * publishes the instance in sMe, which this class and VolumeButton use to read strings.
 * Please-wait requests nest through a counter, and ShowPhoneMainScreen respects that counter.
 */
package apps.telephone;

import danger.SystemStrings;
import danger.app.AppResources;
import danger.app.Application;
import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.app.ResourceIDs;
import danger.app.SettingsDB;
import danger.app.SettingsDBException;
import danger.app.Timer;
import danger.audio.AudioManager;
import danger.audio.Meta;
import danger.audio.RingToneObject;
import danger.audio.ToneGallery;
import danger.helpers.AddToContactsHelper;
import danger.internal.PhoneNumberFormatter;
import danger.internal.PhoneUtils;
import danger.net.URL;
import danger.system.Bitmaps;
import danger.system.Hardware;
import danger.system.Strings;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.NotificationManager;
import danger.ui.Pen;
import danger.ui.View;
import danger.ui.Window;
import danger.util.DEBUG;

import java.util.Vector;

public class Telephone extends Application implements Resources, AppResources, ResourceIDs, SystemStrings {

    /**
     * Set by the constructor to the instance being built. renderSplashScreen, GetVMAlphaTag and
     * VolumeButton's constructor read strings through it, so it must be set before any of them
     * runs.
     */
    static Telephone sMe;

    // Event/Message Codes

    final static int kEventNewCall = 1;
    final static int kEventCallLogChanged = 2;
    final static int kEventContactEdit = 4;
    final static int kEventContactAdd = 5;
    final static int kEventContactCallInfoAdd = 6;
    /**
     * Used as the event type when the constructor registers for unsolicited +CREG reports, so each
     * report refreshes the preview screen.
     */
    final static int kEventRegistrationChanged = 7;
    final static int kEventSIMReady = 8;
    final static int kEventWakeup = 10;

    /**
     * The what value given to Registrar.registerProvider for "telephone". receiveEvent answers an
     * IPC event only when it carries this value.
     */
    final static int kWhat_TelephoneService = 1;

    boolean mIsInSleepMode; // set when we're in screen saver mode
    /**
     * Nesting depth of StartPleaseWait calls. While it is above zero, ShowPhoneMainScreen leaves
     * the phone window unshown.
     */
    int mPleaseWaitCount;
    SettingsDB mSettingsDB;
    Timer mTimer; // drives call duration and odometer updates
    /**
     * Taken from the argument of the one-shot dial event. IsInOneShotCallMode tests only whether
     * it is set, and nothing in this class resets it once it has been set.
     */
    Event mOneShotHangupEvent; // occurs when call is over and oneshot
    /**
     * Counted in seconds. It is loaded from the "odometer" key at construction and written back
     * when no calls remain in progress, and also on reset.
     */
    int mPhoneOdometer; // keeps track of how long phone has been connected since odo reset
    Event mOdometerUpdateEvent; // send when the elapsed time odometer changes
    PleaseWaitDialog mPleaseWaitDialog;
    /**
     * True while a secondary window is up. It lets the two handlers below switch sound feedback
     * only on a real change, and QuietAudioFeedbackForMainScreen does nothing while it is set.
     */
    static boolean sSecondaryShow;

    /**
     * The flag is cleared before muting because QuietAudioFeedbackForMainScreen checks it. The
     * primary pane is told of the change even when the flag was already clear.
     */
    void OnSecondaryWindowHide() {
        if(sSecondaryShow) {
            sSecondaryShow = false;
            QuietAudioFeedbackForMainScreen();
        }
        mPhoneWindow.mPrimaryPane.StateChanged();
    }

    /**
     * Only the first show after a hide restores feedback, and repeated shows change nothing.
     */
    void OnSecondaryWindowShow() {
        if(!sSecondaryShow) {
            sSecondaryShow = true;
            RestoreAudioFeedback();
        }
    }

    /**
     * Length, gap and volume used for every key tone this class plays, both here and for the
     * show-from-chooser request.
     */
    static public final int kDTMFToneLengthMS = 8;
    static public final int kDTMFToneGapMS = 0;
    static public final int kDTMFToneVolume = 15;

    /**
     * Maps the character to its dial digit and plays it without blocking. A character that maps to
     * '\0' produces no tone.
     */
    static void PlayDTMFTone(char c)
    {
        char cc = PhoneUtils.convertCharToNumber(c);
        if(cc != '\0') {
            AudioManager.playDTMFToneAsync(cc, kDTMFToneLengthMS, kDTMFToneGapMS, kDTMFToneVolume);
        }
    }

    PhoneController mPhone;
    /**
     * Ensures the phone window exists so the preview can be refreshed, then unmutes the ear-piece
     * sounds that the main screen silences.
     */
    public void suspend()
    {
        if(mPhoneWindow == null) {
            mPhoneWindow = new PhoneWindow();
        }
        updatePreviewScreen();
        RestoreAudioFeedback();
    }

    /**
     * With no front window, the phone window is created if needed and shown. Otherwise an
     * emergency screen on top is hidden, and whatever window is in front is redrawn.
     */
    public void resume()
    {
        Window w = getFrontWindow();
        if(w == null) {
            if(mPhoneWindow == null) {
                mPhoneWindow = new PhoneWindow();
            }
            mPhoneWindow.show();
        }
        else {
            if(w instanceof EmergencyScreen) {
                w.hide();
            }
            w.invalidate();
        }
        QuietAudioFeedbackForMainScreen();
        mPhoneWindow.OnAppResume();
    }


    /**
     * Each handled case returns true. Unmatched types, and IPC events whose what is not
     * kWhat_TelephoneService, go to Application.
     */
    public boolean receiveEvent(Event event) {
        switch(event.type) {
            // Storing the carried event makes IsInOneShotCallMode true. The method then dials the
            // number held in a system string resource.
            case -53: {
                mOneShotHangupEvent = (Event)event.argument;
                if(mPhoneWindow == null) {
                    mPhoneWindow = new PhoneWindow();
                    mPhoneWindow.show();
                }
                mPhoneWindow.DialPhoneNumber(Strings.get(-9048));
                return true;
            }
            // Both IPC event types share this handler. A missing "action" is treated as empty, so
            // the equals checks below cannot throw.
            case -45:
            case -44: {
                switch(event.what) {
                    case kWhat_TelephoneService: {
                        IPCIncoming ic = (IPCIncoming) event.argument;
                        IPCMessage msg = ic.getMessage();
                        String action = msg.findString("action");
                        if(action == null) {
                            action = "";
                        }
                        // When "number" is present, only dial, show and show-from-chooser are
                        // accepted, and all other actions need it absent. For example, a "hangup"
                        // request that also carries a number is logged as malformed and nothing
                        // hangs up.
                        String number = msg.findString("number");

                        // Creating and showing the window here lets every branch below use
                        // mPhoneWindow.
                        if(mPhoneWindow == null) {
                            mPhoneWindow = new PhoneWindow();
                            mPhoneWindow.show();
                        }
                        // Stays true unless a branch accepts the request. A malformed request is
                        // only logged and is still reported as handled.
                        boolean malformed = true;
                        if(number != null) {
                            if(action.equals("dial")) {
                                ShowPhoneMainScreen();
                                mPhoneWindow.DialPhoneNumber(number);
                                malformed = false;
                            }
                            else if(action.equals("show")) {
                                ShowPhoneMainScreen();
                                mPhoneWindow.SetPhoneNumber(number);
                                malformed = false;
                            }
                            else if(action.equals("show-from-chooser")) {
                                ShowPhoneMainScreen();
                                mPhoneWindow.SetPhoneNumber(number, true);
                                if(number.length() > 0) {
                                    // Sounds the tone for the last character only; for example,
                                    // "5551" plays the tone for 1. An empty number plays nothing.
                                    char c = PhoneUtils.convertCharToNumber(number.charAt(number.length() - 1));
                                    if(c != '\0') {
                                        AudioManager.playDTMFTone(c, kDTMFToneLengthMS, kDTMFToneGapMS, kDTMFToneVolume);
                                    }
                                }
                                malformed = false;
                            }
                        }
                        else if(action.equals("dial-voicemail")) {
                            ShowPhoneMainScreen();
                            mPhoneWindow.DialVoicemail();
                            malformed = false;
                        }
                        else if(action.equals("hangup")) {
                            mPhone.HangupActiveOrAll();
                            malformed = false;
                        }
                        else if(action.equals("speed-dial")) {
                            // A zero from findType is taken as the field being absent, and the
                            // request then stays malformed.
                            if(msg.findType("speed-dial-entry") != 0) {
                                ShowPhoneMainScreen();
                                int se = msg.findInt("speed-dial-entry");
                                mPhoneWindow.SpeedDial(se);
                                malformed = false;
                            }
                        }
                        else if(action.equals("query-speed-dial-and-recent")) {
                            IPCMessage speeddial = new IPCMessage();
                            IPCMessage recent = new IPCMessage();

                            // to service query the speed dial, we'll just pull the data from
                            // our favorites vector and convert them to what they client is expecting
                            SpeedDialInfo[] sd = SpeedDialInfo.GetInfos();

                            // first we need to determine how many valid entries there
                            // are in our array
                            int count = 0;
                            // Slots may be null, so counting first sizes the arrays to the filled
                            // slots only. For example, slots [A, null, B] give count 2 and arrays
                            // holding A then B.
                            for(int i = 0; i < sd.length; i++) {
                                if(sd[i] != null) {
                                    count++;
                                }
                            }

                            // now we to create the appropriate arrays to contain all
                            // our data
                            String[] labels = null;
                            int[] shortcuts = null;
                            int[] icons = null;
                            // With no filled slots, the three items below are added as null rather
                            // than as empty arrays.
                            if(count > 0) {
                                labels = new String[count];
                                shortcuts = new int[count];
                                icons = new int[count];

                                // now we have to index _our_ array and add any entries that
                                // contain valid records (not null) to their respective
                                // corresponding arrays
                                int j = 0;
                                for(int i = 0; i < sd.length; i++) {
                                    if(sd[i] != null) {
                                        labels[j] = sd[i].mFavoriteLabel;
                                        shortcuts[j] = sd[i].mShortcut;
                                        // Voicemail entries get a fixed icon value and all other
                                        // entries get 0.
                                        icons[j] = sd[i].IsVoiceMailEntry() ? -5030 : 0;
                                        j++;
                                    }
                                }
                            }

                            // add all of our new arrays to a new message
                            speeddial.addItem("speedDialLabels", labels);
                            speeddial.addItem("speedDialShortcuts", shortcuts);
                            speeddial.addItem("speedDialIcons", icons);


                            // Filled in parallel by the call log and read below as label strings,
                            // number strings and Integer icons.
                            Vector d1 = new Vector();
                            Vector d2 = new Vector();
                            Vector d3 = new Vector();

                            // pull the recent calls from the call log
                            CallLog.GetUniqueRecentCalls(d1, d2, d3);

                            // our recent call data begins as null data. this makes the
                            // logic for switching over contruction easier
                            labels = null;
                            String[] data = null;
                            int[] icon = null;

                            if(d1 != null && d2 != null && d3 != null) {
                                if(d1 == null || (d2 == null && d3 == null)) {
                                    throw new RuntimeException("Invalid recent call data.");
                                }
                                else if(d1.size() != d2.size() || d2.size() != d3.size()) {
                                    // Index i of each vector describes the same call, so a length
                                    // mismatch throws out of receiveEvent instead of pairing wrong
                                    // data.
                                    throw new RuntimeException("Invalid recent call data.");
                                }

                                // all three are the same size, so one size serves for all
                                count = d1.size();
                                if(count > 0) {
                                    labels = new String[count];
                                    data = new String[count];
                                    icon = new int[count];

                                    for(int i = 0; i < count; i++) {
                                        labels[i] = (String)d1.elementAt(i);
                                        data[i] = (String)d2.elementAt(i);
                                        // Each d3 element must be an Integer, or this cast throws.
                                        icon[i] = ((Integer)d3.elementAt(i)).intValue();
                                    }
                                }
                            }

                            // add all of our new arrays to a new message
                            recent.addItem("recentLabels", labels);
                            recent.addItem("recentNumbers", data);
                            recent.addItem("recentIcons", icon);

                            // The answer is attached to the request message under "results" as a
                            // two-element array: speed dial at index 0 and recent calls at index
                            // 1.
                            IPCMessage msgs[] = { speeddial, recent };
                            msg.addItem("results", msgs);

                            malformed = false;
                        }
                        else if(action.equals("lookup")) {
                            // Brings the app forward with the phone window underneath and the mini
                            // phone book on top. The call-log branch does the same with a new
                            // CallLogWindow.
                            bringToForeground();
                            mPhoneWindow.show();
                            MiniPhoneBook.Get().show();
                            malformed = false;
                        }
                        else if(action.equals("call-log")) {
                            bringToForeground();
                            mPhoneWindow.show();
                            new CallLogWindow().show();
                            malformed = false;
                        }

                        if(malformed) {
                            DEBUG.p("Telephone: invalid or malformed IPC request - " + action);
                        }

                        return true;
                    }
                }
                break;
            }
            case -35: {
                ShowEmergencyWindow((Event)event.argument);
                return true;
            }
            // Each such event adds at most one second to the odometer and then refreshes the
            // duration shown in the title bar.
            case -33: {
                UpdatePhoneOdometer();
                UpdateTitleBarIcons();
                return true;
            }
            case kEventCallLogChanged: {
                CallLogChanged();
                return true;
            }
            case kEventNewCall: {
                NewCall((CallInfo)event.argument);
                return true;
            }
            case kEventRegistrationChanged: {
                updatePreviewScreen();
                return true;
            }
            case kEventSIMReady: {
                UpdateCallForwardingAlert();
                updatePreviewScreen();
                return true;
            }
            // Asks Contacts to go to the entry whose phone field matches the number in the
            // argument. No reply target is given.
            case kEventContactEdit: {
                IPCMessage msg = new IPCMessage();
                msg.addItem("type", "goto");
                msg.addItem("queryfield", "phone");
                msg.addItem("query", (String)event.argument);
                Registrar.sendMessage("Contacts", msg, null);
                return true;
            }
            case kEventContactAdd: {
                // Opens the add-to-contacts helper with the formatted number prefilled in slot 0
                // of its other fields.
                AddToContactsHelper helper = AddToContactsHelper.newPhoneInterface(1);
                String pn = PhoneNumberFormatter.formatPhoneNumber((String)event.argument);
                helper.SetOther(0, pn);
                helper.show();
                return true;
            }
            case kEventContactCallInfoAdd: {
                CallInfo info = (CallInfo)event.argument;
                AddToContactsHelper helper = AddToContactsHelper.newPhoneInterface(1);
                String pn = PhoneNumberFormatter.formatPhoneNumber(info.mPhoneNumber);
                helper.SetOther(0, pn);
                // The helper is given an event whose target is the CallInfo and whose type is 10,
                // to be used when the contact is added.
                Event e = new Event(info, 10);
                helper.setOnAddEvent(e);
                helper.show();
                return true;
            }
        }
        return super.receiveEvent(event);
    }

    /**
     * A digit speed-dials its own value, since subtracting 48 turns '7' into 7. A space opens the
     * mini phone book over the phone window, and any other key is ignored.
     */
    public void handleLauncherMenuShortcut(char shortcut) {
        if(Character.isDigit(shortcut)) {
            ShowPhoneMainScreen();
            mPhoneWindow.SpeedDial(shortcut - 48);
            Registrar.bringToForeground(this);
        }
        else if(shortcut == ' ') {
            mPhoneWindow.show();
            MiniPhoneBook.Get().show();
            Registrar.bringToForeground(this);
        }
    }

    /**
     * Only the file part of the URL is used. It is placed in the dialer without calling.
     */
    public void openURL(URL url) {
        ShowPhoneMainScreen();
        mPhoneWindow.SetPhoneNumber(url.getFile());
    }

    EmergencyScreen mEmergencyScreen;

    /**
     * The screen is built once, from the first event it is shown for. Later events only reshow it,
     * and the stored event is not replaced.
     */
    void ShowEmergencyWindow(Event event)
    {
        if(mEmergencyScreen == null) {
            mEmergencyScreen = new EmergencyScreen(event);
        }
        mEmergencyScreen.show();
    }

    // these comprise the screensaver
    Font mFont;
    Bitmap mSplashScreen;

    /**
     * Draws the splash bitmap, then the odometer near the top left, then the operator name centred
     * at the bottom. For a 176-wide view and 60-pixel text, x = (176 - 60) / 2 = 58, and the
     * baseline sits one descent above the bottom. A failure while drawing the bitmap is swallowed
     * so the text is still drawn.
     */
    public void renderSplashScreen(View v, Pen p)
    {
        try {
            p.drawBitmap(0, 0, mSplashScreen);
        }
        catch(Exception e) {
        }
        p.setFont(Font.findBoldOutlineSystemFont());
        p.setColor(v.getStyle().getColor(49));
        p.setTextOutlineColor(v.getStyle().getColor(50));
        p.drawText(3, 32, sMe.getString(197) + PhoneUtils.formatDurationString(mPhoneOdometer));
        String s = Hardware.getPhoneInterface().getOperatorAlpha();
        if(s != null) {
            Font f = Font.findBoldOutlineSystemFont();
            p.setFont(f);
            p.drawText((v.getWidth() - f.getWidth(s)) / 2, v.getHeight() - f.getDescent(), s);
        }
    }

    /**
     * The timer is built once and restarted for every new call. Calls in state 0 also raise the
     * incoming-call alert.
     */
    private final void NewCall(CallInfo call)
    {
        if(mTimer == null) {
            mTimer = new Timer(1000, true, this);
        }
        mTimer.start();

        UpdateTitleBarIcons();

        if(call.mCallState == 0) {
            IncomingCallAlert.OnIncomingCall(call);
        }
    }

    /**
     * Stops the timer and saves the odometer only when no calls remain. The stored value is
     * therefore updated as calls end, not on every tick.
     */
    private final void CallLogChanged()
    {
        if(mPhone.GetCountInProgressCalls() == 0) {
            mTimer.stop();
            // update phone odometer
            mSettingsDB.setIntValue("odometer", mPhoneOdometer);
            UpdateTitleBarIcons();
        }
    }

    // call ringtones are something applications query dynamically. this way
    // if a user changes them, they automatically get the most current values

    RingToneObject GetDefaultCallRingtone()
    {
        return ToneGallery.getDefaultCallRingTone();
    }

    RingToneObject GetDefaultVMRingtone()
    {
        return ToneGallery.getDefaultVoicemailRingTone();
    }

    int GetPhoneOdometer()
    {
        return mPhoneOdometer;
    }

    void ResetPhoneOdometer()
    {
        mPhoneOdometer = 0;
        mSettingsDB.setIntValue("odometer", mPhoneOdometer);
        updatePreviewScreen();
    }

    /**
     * Only one event is kept. A later call replaces it, and null stops the odometer notifications.
     */
    void SetOdometerUpdateEvent(Event e)
    {
        mOdometerUpdateEvent = e;
    }

    String GetVMAlphaTag()
    {
        String s = Hardware.getPhoneInterface().getVoiceMailNumberAlphaTag();
        if(s == null) {
            // fall back to the default label
            s = sMe.getString(80);
        }
        return s;
    }

    /**
     * True from the one-shot dial request onward.
     */
    boolean IsInOneShotCallMode()
    {
        return mOneShotHangupEvent != null;
    }

    /**
     * Returns the stored event to its target, and does nothing when no one-shot request came in.
     */
    void OneShotCallModeComplete()
    {
        if(mOneShotHangupEvent != null) {
            mOneShotHangupEvent.sendToTarget();
        }
    }

    /**
     * If no call is in state 2 or 3, the title bar keeps its previous text. For example, states
     * [3, 1, 2] give the third call. With no calls at all, passing null clears the duration.
     */
    private final void UpdateTitleBarIcons()
    {
        int count = mPhone.GetCountInProgressCalls();
        if(count > 0) {
            Vector c = mPhone.GetInProgressCalls();
            CallInfo call = null;
            int t = c.size();
            for(int i = 0; i < t; i++) {
                CallInfo candidate = (CallInfo)c.elementAt(i);
                if(candidate == null) {
                    continue;
                }
                // the last active or held call supplies the duration
                if(candidate.mCallState == 2 ||
                   candidate.mCallState == 3) {
                    call = candidate;
                }
            }
            if(call != null) {
                NotificationManager.phoneCallDurationChanged(call.GetDurationAsStringShort());
            }
        }
        else {
            // turn off timer icon
            NotificationManager.phoneCallDurationChanged(null);
        }
    }

    /**
     * Shows the "call-forwarding" icon exactly when the phone interface reports unconditional
     * forwarding. It runs at construction and again on each SIM-ready event.
     */
    protected void UpdateCallForwardingAlert()
    {
        NotificationManager.setPendingIconVisible("call-forwarding",
                Hardware.getPhoneInterface().getForwardUnconditionalFlag());
    }

    /**
     * The odometer advances by one second per event however many calls are connected, so two
     * connected calls still add 1. The preview and the listener are notified only when it
     * advanced.
     */
    protected void UpdatePhoneOdometer()
    {
        // mTimer ticks once a second while calls are in progress; the second counts when one of
        // them is connected (active or held)
        int secondsSinceLastUpdate = 0;
        Vector calls = mPhone.GetInProgressCalls();
        for(int i = 0; i < calls.size(); i++) {
            int state = ((CallInfo)calls.elementAt(i)).mCallState;
            if(state == 2 || state == 3) {
                secondsSinceLastUpdate = 1;
            }
        }
        mPhoneOdometer += secondsSinceLastUpdate;
        if(secondsSinceLastUpdate != 0) {
            updatePreviewScreen();
            if(mOdometerUpdateEvent != null) {
                sendEvent(mOdometerUpdateEvent);
            }
        }
    }

    PhoneWindow mPhoneWindow;

    /**
     * Unlike the quiet method, this ignores sSecondaryShow and leaves speaker feedback as it is.
     */
    private final void RestoreAudioFeedback()
    {
        getFrontWindow();

        // restore ear piece audio feedback
        Meta.unmuteID(1879048216);
        Meta.unmuteID(1879048217);
    }

    // turns off keyboard click/press sounds when on the main screen

    private final void QuietAudioFeedbackForMainScreen()
    {
        getFrontWindow();

        // Skipped while a secondary window is up, so its ear-piece sounds stay on.
        if(!sSecondaryShow) {
            // turn off ear piece audio feedback
            Meta.muteID(1879048216);
            Meta.muteID(1879048217);

            // ensure we have speaker audio feedback
            Meta.unmuteID(1879048218);
            Meta.unmuteID(1879048219);
        }
    }

    /**
     * Hides front windows until the phone window or the please-wait dialog is on top, so a pending
     * please-wait is not dismissed. The phone window is shown only when no please-wait is active,
     * but its primary pane is refreshed either way.
     */
    void ShowPhoneMainScreen()
    {
        if(mPhoneWindow == null) {
            mPhoneWindow = new PhoneWindow();
        }
        bringToForeground();
        Window w = getFrontWindow();
        // The front window is read again after each hide. The loop ends when no window is left, or
        // when the phone window or the please-wait dialog comes to the front.
        while(w != null && w != mPhoneWindow) {
            if(w == mPleaseWaitDialog) {
                break;
            }
            w.hide();
            w = getFrontWindow();
        }
        if(mPleaseWaitCount <= 0) {
            mPhoneWindow.show();
        }
        mPhoneWindow.mPrimaryPane.StateChanged();
    }

    /**
     * Calls nest, and each needs a matching StopPleaseWait. For example, Start, Start, Stop leaves
     * the count at 1 with the dialog still shown. The dialog must already exist, as the
     * constructor creates it.
     */
    void StartPleaseWait()
    {
        mPleaseWaitCount++;
        mPleaseWaitDialog.show();
    }

    void StopPleaseWait()
    {
        mPleaseWaitCount--;
        // Clamping keeps an unmatched Stop from cancelling a later Start. For example, Stop at 0
        // would give -1, and a following Start would then leave 0, so ShowPhoneMainScreen would
        // treat the dialog as inactive.
        if(mPleaseWaitCount <= 0) {
            mPleaseWaitCount = 0;
            mPleaseWaitDialog.hide();
        }
    }

    /**
     * Clears instance state before the constructor builds anything. Each cleared field is later
     * assigned by the constructor or on first use.
     */
    private final void initFields() {
        mIsInSleepMode = false;
        mPleaseWaitCount = 0;
        mTimer = null;
        mOneShotHangupEvent = null;
        mOdometerUpdateEvent = null;
        mPleaseWaitDialog = null;
        mPhoneWindow = null;
    }

    Bitmap mIcon_Small;
    Bitmap mIndicatorIcon;
    Bitmap mIndicatorIcon_i;

    static {
        sSecondaryShow = false;
        sMe = null;
    }

    /**
     * sMe is set before anything that reads strings through it, and mPhone is obtained before the
     * UpdateTitleBarIcons call at the end. The codes registered here are the event types that
     * receiveEvent switches on.
     */
    public Telephone() {
        initFields();

        sMe = this;

        mFont = Font.findBoldSystemFont();

        mIcon_Small = getBitmap(-1005);
        mSplashScreen = getBitmap(-1006);

        mPhone = PhoneController.GetPhoneController();
        mPhone.RegisterForNewCallEvent(this, kEventNewCall);
        mPhone.RegisterForCallLogChangedEvent(this, kEventCallLogChanged);

        Registrar.registerURLSchemeHandler("phone:");
        Registrar.registerProvider("telephone", this, kWhat_TelephoneService);

        mSettingsDB = new SettingsDB("Phone", false);
        // A missing or unreadable stored value starts the odometer at zero.
        try {
            mPhoneOdometer = mSettingsDB.getIntValue("odometer");
        }
        catch(SettingsDBException exp) {
            mPhoneOdometer = 0;
        }

        // watch for network registration changes
        Hardware.getPhoneInterface().registerForUnsolicited("+CREG", this, kEventRegistrationChanged);
        // Each SIM-ready event refreshes the forwarding alert and the preview.
        Hardware.getPhoneInterface().registerForSIMReady(this, kEventSIMReady);

        mPleaseWaitDialog = new PleaseWaitDialog();

        // Registered before UpdateCallForwardingAlert toggles the same "call-forwarding" key.
        NotificationManager.registerPendingIcon("call-forwarding", Bitmaps.get(-1178),
                                                Bitmaps.get(-1179));

        UpdateTitleBarIcons();
        UpdateCallForwardingAlert();

        // The main screen starts with ear-piece feedback muted, because sSecondaryShow starts
        // false.
        QuietAudioFeedbackForMainScreen();
    }


}
