/*
 * Builds a scrolling window where the user picks the default ringtone for incoming calls and for
 * voicemail. It holds a box with a button that opens the system sound controls, then one
 * RingTonePicker for each kind, each preloaded from the app's current defaults. Done, from the
 * action menu or widget -3, stops both previews and writes both tones to ToneGallery before
 * hiding. Cancel stops the previews and hides without saving, so the defaults stay as they were.
 */
package apps.telephone;

import danger.SystemStrings;
import danger.app.Event;
import danger.audio.ToneGallery;
import danger.system.Strings;
import danger.system.SysApp;
import danger.ui.Button;
import danger.ui.GroupBox;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.RingTonePicker;
import danger.ui.ScrollView;
import danger.ui.StaticTextBox;

class RingtonesWindow extends PhoneSecondaryWindow
                    implements SystemStrings, Resources
{
    static final int kPad = 2;
    static final int kHMargin = 4;

    static final int kEventOpenTheControls = 0;
    static final int kEvent_Done = 1;
    static final int kEvent_Cancel = 2;

    /**
     * Previews are stopped first so no tone keeps playing once the window is hidden; both tones
     * are then saved even if only one changed.
     */
    void HandleDone()
    {
        mCallPicker.stopPreview();
        mVMPicker.stopPreview();
        ToneGallery.setDefaultCallRingTone(mCallPicker.getRingTone());
        ToneGallery.setDefaultVoicemailRingTone(mVMPicker.getRingTone());
        hide();
    }

    public boolean eventWidgetUp(int widget, Event ev)
    {
	// Widget -3 shares the Done path; any other widget falls through to the base class.
	if (widget == -3)
	{
            HandleDone();
            return true;
	}
	else
            return super.eventWidgetUp(widget, ev);
    }

    void BuildActionMenu()
    {
        Menu amenu = getActionMenu();

        // Done and Cancel send kEvent_Done and kEvent_Cancel back to this window, where
        // receiveEvent handles them.
        amenu.addItem(Strings.get(-9071), kEvent_Done, 0, null, this).setShortcut('\2');
        amenu.addDivider();
        amenu.addItem(Strings.get(-9026), kEvent_Cancel, 0, null, this).setShortcut('.');
    }

    /* (non-Javadoc)
     * @see danger.app.Window#receiveEvent(danger.app.Event)
     */
    public boolean receiveEvent(Event ev)
    {
        switch (ev.type)
        {
        // Sent by the button built in the constructor; event codes 0 to 2 are handled in this
        // switch before the base class sees them.
        case kEventOpenTheControls:
            SysApp.displaySoundControls();
            return true;

        case kEvent_Done :
            HandleDone();
            return true;

        case kEvent_Cancel :
            mCallPicker.stopPreview();
            mVMPicker.stopPreview();
            hide();
            return true;
        }
        return super.receiveEvent(ev);
    }

    RingtonesWindow()
    {
        Telephone app = Telephone.sMe;

        setTitle(app.getString(kRsrc_NotificationsTitle));
        setIcon(app.mIcon_Small);

        // a scroll view
        ScrollView scroll = new ScrollView();
        addChild(scroll);
        scroll.setTop(0);
        scroll.setLeft(0);
        scroll.setWidth(getWidth());
        scroll.setActualSize(getWidth(),getHeight());

        GroupBox box = new GroupBox();  // top contains sound controls button
        box.setTop(kPad);
        box.setLeft(kPad);
        box.setWidth(getWidth() - kHMargin);

        StaticTextBox text = new StaticTextBox("");
        text.setHasBorder(false);
        text.disableFocus();
        text.setTop(kPad);
        text.setLeft(kHMargin);
        text.setWidth(box.getWidth() - (kHMargin * 2));
        // Auto-resize is on only while the text is set, so the box grows to fit it, then it is
        // turned off to keep that height.
        text.setAutoResize(true);
        text.setText(app.getString(kRsrc_SetupRingtonesText0));
        text.setAutoResize(false);
        text.show();
        box.addChild(text);

        Button button = new Button(app.getString(kRsrc_OpenTheControls));
        button.setLeft(kHMargin);
        Layout.positionBelow(button, text, kPad);
        button.setEvent(this, kEventOpenTheControls);
        box.addChild(button);
        button.show();

        // The box height comes from its last child: button top plus button height plus kPad,
        // leaving 2 pixels below the button.
        box.setHeight(button.getTop() + button.getHeight() + kPad);

        scroll.addChild(box);
        box.show();

        GroupBox box1 = new GroupBox(app.getString(kRsrc_IncomingCallNotif));
        Layout.positionBelow(box1, box, kPad);
        box1.setLeft(kPad);
        box1.setWidth(scroll.getWidth() - kHMargin);
        box1.setAutoResize(true);
        scroll.addChild(box1);
        box1.show();

        mCallPicker = new RingTonePicker();
        mCallPicker.setPosition(kPad,12);
        mCallPicker.setWidth(box1.getWidth() - kHMargin);
        mCallPicker.setGroupFilter(9);
        box1.addChild(mCallPicker);
        mCallPicker.show();

        text = new StaticTextBox("");
        text.setHasBorder(false);
        text.disableFocus();
        text.setLeft(kPad + kHMargin);
        text.setWidth(mCallPicker.getWidth() - (kPad + kHMargin) * 2);
        text.setAutoResize(true);
        text.setText(app.getString(kRsrc_SetupRingtonesText1));
        text.setAutoResize(false);
        text.show();

        // The second text is placed below box1 only after the picker is inside box1, and box2 is
        // placed below this text, so the three sections stack in order.
        Layout.positionBelow(text, box1, kPad);
        scroll.addChild(text);

        GroupBox box2 = new GroupBox(app.getString(kRsrc_VMNotif));
        Layout.positionBelow(box2, text, kPad);
        box2.setLeft(kPad);
        box2.setWidth(scroll.getWidth() - kHMargin);
        box2.setAutoResize(true);
        scroll.addChild(box2);
        box2.show();

        mVMPicker = new RingTonePicker();
        mVMPicker.setPosition(kPad,12);
        mVMPicker.setWidth(box2.getWidth() - kHMargin);
        mVMPicker.setGroupFilter(2);
        box2.addChild(mVMPicker );
        mVMPicker.show();

        scroll.show();

        setFocusedChild(scroll);
        // The pickers are loaded from the app's current defaults only after they are built, so
        // Cancel leaves these values untouched in ToneGallery.
        mCallPicker.setRingTone(app.GetDefaultCallRingtone());
        mVMPicker.setRingTone(app.GetDefaultVMRingtone());

        BuildActionMenu();
    }

RingTonePicker mCallPicker;   // need to access these to save them
RingTonePicker mVMPicker;
}
