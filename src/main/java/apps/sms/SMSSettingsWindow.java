/*
 * Shows the SMS settings screen, which is filled from and saved to the shared SMSSettings
 * instance. onDecoded finds three widgets by ID and loads their values. Widget -3 or event 24
 * saves and hides the window, event 25 hides it without saving, and event -30 is swallowed. The
 * sort order is neither shown nor changed here.
 */
package apps.sms;

import danger.app.Event;
import danger.ui.CheckBox;
import danger.ui.RingTonePicker;
import danger.ui.ScreenWindow;

public class SMSSettingsWindow extends ScreenWindow implements SMSCommands, SMSConstants {

    /** Constructor */

    public SMSSettingsWindow() { }

    /** View loaded in from the .danger file */

    public void
    onDecoded() {
        // IDs 1, 3 and 5 must match the decoded layout, or the casts throw ClassCastException.
        mNewMessageRingTonePicker = (RingTonePicker)getDescendantWithID(1); 
        mAutoDiscardMessagesCheckBox = (CheckBox)getDescendantWithID(3); 
        mSaveOutgoingCheckBox = (CheckBox)getDescendantWithID(5);
        // Runs after the lookups because LoadSettings reads these fields.
        LoadSettings(); 
    }

    /** Events */

    public final boolean 
    eventWidgetUp(int widgetID, Event evt) {
        switch (widgetID) {
        case -3:
            // The save runs before hide so the values are read while the widgets are still in
            // their current state.
            SaveSettings();
            hide();
            return true;
        default:
            return super.eventWidgetUp(widgetID, evt);
        }
    }

    public boolean
    receiveEvent(Event evt) {
        switch (evt.type) {
        // This event is consumed here so the superclass never handles it.
        case -30:
            return true;
        // This takes the same save-then-hide path as widget -3.
        case 24:
            SaveSettings();
            hide();
            return true;
        // Closes without saving, so changes are dropped.
        case 25:
            hide();
            return true;
        default:
            return super.receiveEvent(evt);
        }
    }

    /** Load and save */

    private final void
    LoadSettings() {
        // A getter may write a default into the store while loading, if its key can't be read.
        mNewMessageRingTonePicker.setRingTone(mSettings.GetNewMessageNotification());
        mAutoDiscardMessagesCheckBox.setValue(mSettings.GetAutoDiscardMessages());
        mSaveOutgoingCheckBox.setValue(mSettings.GetSaveOutgoingMessages());
    }

    private final void
    SaveSettings() {
        // Widget values are stored as they are, with no checking of the ring tone or the check box
        // values.
        mSettings.SetNewMessageNotification(mNewMessageRingTonePicker.getRingTone());
        mSettings.SetAutoDiscardMessages(mAutoDiscardMessagesCheckBox.getValue());
        mSettings.SetSaveOutgoingMessages(mSaveOutgoingCheckBox.getValue());
    }

    /** Member Variables */

    private SMSSettings mSettings = SMSSettings.Instance();
    /**
     * These fields stay null until onDecoded runs, so loading or saving before then throws
     * NullPointerException.
     */
    private RingTonePicker mNewMessageRingTonePicker;
    private CheckBox mAutoDiscardMessagesCheckBox;
    private CheckBox mSaveOutgoingCheckBox;

}
