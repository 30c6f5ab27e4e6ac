/*
 * Full-screen window that places one emergency call and shows its progress. The constructor builds
 * the fixed layout and a repeating 250 ms timer but starts nothing. DialNumber must be called
 * next, because it creates the CallInfo that UpdateStatus and the event handlers read. While the
 * call lasts, incoming events refresh the status text. When the call reaches state 4, the window
 * unregisters, stops its timer and hides, then sends the callback event or, if there is none and
 * the device is locked, enters lock mode.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.Timer;
import danger.sleep.Sleep;
import danger.sleep.SleepBaseWindow;
import danger.system.SysApp;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.GroupBox;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.NotificationManager;
import danger.ui.StaticTextBox;
import danger.util.DEBUG;

/** 
 * Window shown while an emergency call is placed
 */
class EmergencyDialScreen extends SleepBaseWindow implements Resources {

    /**
     * Builds the window top to bottom: the header bitmap, a 29-pixel status strip with icon,
     * status text and End button, then a box with two text blocks around a centred pair of images.
     * Every position is taken from the window's current width and height.
     */
    void Layout() {
        int width = getWidth();
        int height = getHeight();

        // Header
        Bitmap headerBitmap = PhoneBitmaps.Get(74);
        ImageView headerView = new ImageView(headerBitmap);
        headerView.setPosition(0,0);
        addChild(headerView);
        headerView.show();

        // Status
        TheGroupBox statusGroupBox = new TheGroupBox();
        Layout.positionBelow(statusGroupBox, headerView, 3);
        statusGroupBox.setLeft(0);
        statusGroupBox.setSize(width, kStatusGroupBoxHeight);
        statusGroupBox.setHasBorder(false);
        statusGroupBox.setBackgroundColor(mStyle.getFrameColor(true, false));
        addChild(statusGroupBox);
        statusGroupBox.show();

        int leftMargin = 9;
        int middleMargin = 6;
        int rightMargin = 1;
        int topMargin = 3;
        int bottomMargin = 3;

        // Icon
        ImageView imgView = new ImageView(PhoneBitmaps.Get(72));
        // The icon is centred vertically in the strip; the End button is centred the same way and
        // right-aligned 1 pixel from the edge.
        imgView.setPosition(leftMargin, (kStatusGroupBoxHeight - imgView.getHeight()) / 2);
        statusGroupBox.addChild(imgView);
        imgView.show();

        // Button
        mEndCallButton = new Button(PhoneBitmaps.Get(71),
            Telephone.sMe.getString(82));
        int top = (kStatusGroupBoxHeight - mEndCallButton.getHeight()) / 2;
        mEndCallButton.setTop(top);
        mEndCallButton.setRight(width - rightMargin);
        // Pressing End sends kMsg_End back to this window.
        mEndCallButton.setEvent(this, kMsg_End);
        statusGroupBox.addChild(mEndCallButton);
        mEndCallButton.show();

        // The status text gets the space left between icon and button: the width minus the 9-pixel
        // left margin, the icon, two 6-pixel gaps, the button and the 1-pixel right margin.
        int statusStaticTextWidth = width - leftMargin - imgView.getWidth() - middleMargin - middleMargin - mEndCallButton.getWidth() - rightMargin;
        mStatusTextBox = new StaticTextBox("");                
        Layout.positionToRight(mStatusTextBox, imgView, middleMargin);
        mStatusTextBox.setTop(topMargin);
        mStatusTextBox.setWidth(statusStaticTextWidth);
        mStatusTextBox.setHeight(kStatusGroupBoxHeight - topMargin - bottomMargin);
        mStatusTextBox.setAcceptFocus(false);
        mStatusTextBox.setHasBorder(false);
        mStatusTextBox.setBackgroundColor(mStyle.getFrameColor(true, false));
        mStatusTextBox.setFont(sBoldFont);
        // Auto-resize is off, so the text box keeps the strip's height whatever status text it
        // shows.
        mStatusTextBox.setAutoResize(false);
        statusGroupBox.addChild(mStatusTextBox);
        mStatusTextBox.show();

        // GroupBox
        GroupBox groupBox = new GroupBox();
        Layout.positionBelow(groupBox, statusGroupBox, 3);
        groupBox.setLeft(0);
        groupBox.setSize(width, height - 14 - kStatusGroupBoxHeight - 3);
        groupBox.setHasBorder(false);
        groupBox.setAcceptFocus(false);
        addChild(groupBox);
        groupBox.show(); 

        // Static Text 0
        int groupboxContentWidth = width - kGroupboxLeftMargin - kGroupboxRightMargin;
        StaticTextBox st = new StaticTextBox("");
        st.setPosition(kGroupboxLeftMargin, 0);
        st.setWidth(groupboxContentWidth);
        st.setAcceptFocus(false);
        st.setHasBorder(false);
        st.setFont(sFont);
        st.setAutoResize(true);
        st.setText(Telephone.sMe.getString(255));
        groupBox.addChild(st);
        st.show();

        // Image
        Bitmap leftBitmap = PhoneBitmaps.Get(76);
        Bitmap rightBitmap = PhoneBitmaps.Get(75);

        // The left edge that centres both images plus their 10-pixel gap; e.g. width 240 with 60-
        // and 40-pixel images gives 65.
        int middle = (width - leftBitmap.getWidth() - rightBitmap.getWidth() - 10) / 2;

        ImageView leftImgView = new ImageView(leftBitmap);
        Layout.positionBelow(leftImgView, st, 3);
        leftImgView.setLeft(middle);
        groupBox.addChild(leftImgView);
        leftImgView.show();

        ImageView rightImgView = new ImageView(rightBitmap);
        Layout.alignVertical(rightImgView, leftImgView);
        Layout.positionToRight(rightImgView, leftImgView, 10);
        groupBox.addChild(rightImgView);
        rightImgView.show();

        // Static Text 1
        StaticTextBox st2 = new StaticTextBox("");
        Layout.positionBelow(st2, leftImgView, 3);
        st2.setLeft(kGroupboxLeftMargin);
        st2.setWidth(groupboxContentWidth);
        st2.setAcceptFocus(false);
        st2.setHasBorder(false);
        st2.setFont(sFont);
        st2.setAutoResize(true);
        st2.setText(Telephone.sMe.getString(256));
        groupBox.addChild(st2);
        st2.show();

        // Focus starts on the status strip, which holds the End button.
        setFocusedChild(statusGroupBox);
    }

    /** 
     * constructor. 
     */
    EmergencyDialScreen(Event callbackEvent) {
        initFields();
        mCallbackEvent = callbackEvent;
        // The timer targets this window and runs only from DialNumber until the call ends or End
        // is pressed.
        mCallTimerUpdate = new Timer(250, true, this, null);
        Layout();
    }

    /** 
     * Dial emergency number. 
     */
    void DialNumber(String number) {
        mEmergencyNumber = number;
        DEBUG.p("EmergencyScreen - dialing " + mEmergencyNumber);
        // The CallInfo must exist before UpdateStatus runs, because UpdateStatus reads its state.
        mCallInfo = PhoneController.GetPhoneController().InitiateCall(number);
        mCallInfo.RegisterForChangedEvent(this, kMsg_CallInfoChanged);

        UpdateStatus();
        show();
        mCallTimerUpdate.start();
    }
    
    void UpdateStatus() {
        String status;
        // State 1 shows a fixed string instead of the running duration. The second line always
        // shows the dialed number followed by a fixed suffix.
        if (mCallInfo.mCallState == 1)
            status = Telephone.sMe.getString(154);
        else
            status = mCallInfo.GetDurationAsString();
        status += '\n';
        status += mEmergencyNumber;
        status += " - ";
        status += Telephone.sMe.getString(253);

        mStatusTextBox.setText(status);
    }

    static final int kStatusGroupBoxHeight = 29;
    static final int kGroupboxLeftMargin = 10;
    static final int kGroupboxRightMargin = 10;
    static final int kMsg_End = 1;
    static final int kMsg_CallInfoChanged = 2;

    public boolean receiveEvent(Event ev) {
        switch(ev.type) {
        // Each event of this type recomputes the duration text.
        case -33:
            UpdateStatus();         // update call duration
            return true;
        case kMsg_End:
            // Ending only hangs up and stops the timer; the window stays up until CallInfoChanged
            // sees state 4.
            mCallInfo.Hangup();
            mCallTimerUpdate.stop();
            return true;
        case kMsg_CallInfoChanged:
            CallInfoChanged(ev);
            return true;
        }
        return super.receiveEvent(ev);
    }

    public boolean eventWidgetUp(int w, Event ev) {
        switch (w) {
        case -9:
            NotificationManager.notify(1879048194);
            return true;
        }
        return super.eventWidgetUp(w,ev);
    }
    
    public void CallInfoChanged(Event ev) {
        if (mCallInfo.mCallState == 4) {
            mCallInfo.UnregisterForChangedEvent(this);
            mCallTimerUpdate.stop();
            hide();
            if (mCallbackEvent != null) {
                // Exceptions from the callback listener are caught and ignored, so the close
                // sequence does not fail midway.
                try {
                    mCallbackEvent.getListener().sendEvent(mCallbackEvent);
                } catch (Exception e) {}
            } else if (Sleep.isDeviceLocked()) {
                // With no callback, a locked device goes back to lock mode; on an unlocked device
                // the window just hides.
                SysApp.enterLockMode();
            }
        }
        else
            UpdateStatus();
    }

    /** 
     * Keeps the chooser blocked while this screen is up
     */
    public boolean blocksChooser() {
        return true;
    }

    private final void initFields() {
        mCallInfo = null;
    }

    StaticTextBox   mStatusTextBox;         // call status text
    String          mEmergencyNumber;
    Timer           mCallTimerUpdate;
    CallInfo        mCallInfo;
    Button       mEndCallButton;
    Event        mCallbackEvent;
}
