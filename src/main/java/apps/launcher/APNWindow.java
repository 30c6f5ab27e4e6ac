/*
 * Edits one string setting, stored under the key "apn", through a single text field in a module
 * window. restore fills the field from settings or a built-in default. save writes the field back
 * and then notifies the phone interface. The action menu's Done, Restore Defaults and Cancel items
 * post the command events that receiveEvent handles.
 */
package apps.launcher;

import danger.app.Event;
import danger.system.Hardware;
import danger.system.Settings;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.StaticText;
import danger.ui.TextField;

class APNWindow extends ModuleWindow implements LauncherResources {

    static final int kLeftMargin = 5;
    static final int kTopMargin = 14;
    static final int kDivider = 40;
    static final int kFieldWidth = 150;

    /**
     * Command ids posted by the items built in adjustActionMenuState and dispatched in
     * receiveEvent.
     */
    static final int kCmd_Cancel = 10;
    static final int kCmd_Done = 11;
    static final int kCmd_RestoreDefaults = 12;

    static final String kAPN_Key = "apn";
    static final String kDefaultAPN = "apn.carrier.example";

    private TextField mAPN;

    // ==================================================================
    //  Event handling

    public boolean receiveEvent( Event evt )
    {
        switch (evt.type) {
        case kCmd_Cancel:
            // Cancel reloads the stored value before hiding, so edits made since the last restore
            // are dropped from the field.
            revert();
            hide();
            return true;
        case kCmd_Done:
            hide();
            return true;
        case kCmd_RestoreDefaults:
            restoreDefaults();
            // This command breaks instead of returning, so the event still reaches the superclass
            // handler.
            invalidate();
            break;
        }

        return super.receiveEvent(evt);
    }

    public boolean eventWidgetUp(int id, Event event)
    {
        switch (id) {
        case -3:
            // Dismiss the window.
            hide();
            return true;
        }
        return super.eventWidgetUp(id, event);
    }

    // ==================================================================
    //  Screen initialization

    void layout()
    {
        Launcher app = Launcher.sMe;
        setTitle(app.getString(171));

        mAPN = new TextField();
        addChild(mAPN);
        // The field starts at x = 5 + 40 + 3 = 48, which leaves the divider space to its left for
        // the label.
        mAPN.setPosition(kLeftMargin + kDivider + 3, kTopMargin);
        mAPN.setSize(kFieldWidth, 12);
        mAPN.show();

        StaticText label = new StaticText(app.getString(172));
        addChild(label);
        Layout.positionToLeft(label, mAPN, 3);
        label.setTop(16);
        label.show();

        setFocusedChild(mAPN);
    }

    //  Settings manipulation
    // ==================================================================

    void save()
    {
        Settings.setStringValue(kAPN_Key, mAPN.getString());
        // The notification follows the write; the field is not checked, so an empty string is
        // stored as it is.
        Hardware.getPhoneInterface().apnChanged();
    }

    final void restore()
    {
        String apn = Settings.getStringValue(kAPN_Key);
        // Only a missing setting falls back to the default; a stored empty string is shown as
        // empty.
        if (apn == null) {
            apn = kDefaultAPN;
        }

        mAPN.setText(apn);
    }

    // ==================================================================
    //  App logic

    void revert()
    {
        restore();
    }

    void restoreDefaults()
    {
        // The field shows kDefaultAPN; nothing is written until save
        // runs.
        mAPN.setText(kDefaultAPN);
    }

    // ==================================================================
    //  Action menu

    public void adjustActionMenuState()
    {
        Launcher app = Launcher.sMe;
        Menu menu = getActionMenu();
        MenuItem mi;
        menu.removeAllItems();
        mi = menu.addItem(app.getString(48), kCmd_Done, 0, null, this);
        mi.setShortcut('\2'); // ctrl+b
        menu.addDivider();
        mi = menu.addItem(app.getString(109),
                          kCmd_RestoreDefaults, 0, null, this);
        mi = menu.addItem(app.getString(47), kCmd_Cancel, 0, null, this);
        // '.' triggers Cancel, which reverts the field and hides the window.
        mi.setShortcut('.');
    }
}
