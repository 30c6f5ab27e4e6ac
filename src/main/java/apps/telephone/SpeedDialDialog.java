/*
 * Builds a dialog for creating or editing one speed-dial favorite, with a shortcut-slot popup, a
 * name field with contact type-ahead and a phone-number field. New-entry constructors leave mInfo
 * null and go through Init, while the edit constructor binds an existing SpeedDialInfo; both run
 * Layout before filling any field, because Layout creates the widgets. On OK the dialog adds or
 * updates the entry through SpeedDialInfo, and on Delete it removes it. Either way it hides itself
 * and reports through the optional edit-done event. For the voicemail entry only the number can be
 * edited, and it cannot be deleted.
 */
package apps.telephone;

import danger.SystemStrings;
import danger.app.Event;
import danger.audio.Meta;
import danger.internal.PhoneNumberTextField;
import danger.system.Strings;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.NotificationManager;
import danger.ui.PopupMenu;
import danger.ui.StaticText;

class SpeedDialDialog extends DialogWindow implements Resources, SystemStrings
{
    static final int kLeftMargin = 5;
    static final int kShortCutMenuWidth = 46;
    static final int kEntryFieldWidth = 130;

    /**
     * Event types this dialog sends to itself and handles in receiveEvent.
     */
    static final int kEventOk = 0;
    static final int kEventIgnore = 1;
    static final int kEventTypeAheadNameSelected = 2;
    static final int kEventDelete = 4;

    /**
     * Setup for new entries: lays out the widgets, then prefills only the values given, so a null
     * name, or a null or empty number, leaves that field blank.
     */
    private final void Init(String name, String number)
    {
        Layout();

        if (name != null)
            mNameField.setText(name);
        if (number != null && number.length() > 0)
            mNumberField.setPhoneNumber(number);
    }

    private final void Layout()
    {
        // Voicemail mode depends on mInfo, so the edit constructor must assign mInfo before
        // calling Layout.
        boolean isVoiceMail = mInfo != null && mInfo.IsVoiceMailEntry();

        Font f = Font.findBoldSystemFont();

        StaticText t;
        t = new StaticText(Telephone.sMe.getString(R.string.dial_favorite), f);
        addChild(t);
        t.setLeft(kLeftMargin);
        t.show();

        //ShortCut Menu//
        mShortCutMenu = new PopupMenu(null);
        addChild(mShortCutMenu);
        mShortCutMenu.show();
        mShortCutMenu.setWidth(kShortCutMenuWidth);
        // The name and number fields below take their left edge from this popup, so all controls
        // share one column with their labels placed to the left.
        Layout.positionToRight(mShortCutMenu, t, 2);
        Layout.alignVertical(t, mShortCutMenu);
        FillInShortCutMenu();

        //NameField//
        mNameField = new NameField(new ContactsFinder());
        addChild(mNameField);
        mNameField.SetContactSelectedEvent(new Event(this, kEventTypeAheadNameSelected));
        mNameField.show();
        mNameField.setLeft(mShortCutMenu.getLeft());
        mNameField.setWidth(kEntryFieldWidth);
        Layout.positionBelow(mNameField, mShortCutMenu, 2);

        t = new StaticText(Telephone.sMe.getString(R.string.Field_Name), f);
        addChild(t);
        t.show();
        Layout.positionToLeft(t, mNameField, 2);
        Layout.alignVertical(t, mNameField);

        //Number Field//
        mNumberField = new PhoneNumberTextField();
        addChild(mNumberField);
        mNumberField.show();
        mNumberField.setLeft(mShortCutMenu.getLeft());
        mNumberField.setWidth(kEntryFieldWidth);
        Layout.positionBelow(mNumberField, mNameField, 2);

        t = new StaticText(Telephone.sMe.getString(R.string.PhoneNumberField_defaultLabel), f);
        addChild(t);
        t.show();
        Layout.positionToLeft(t, mNumberField, 2);
        Layout.alignVertical(t, mNumberField);

        String okLabel;
        // Editing an existing entry puts a system string on the OK button, while a new entry shows
        // the add-favorite label.
        if (mInfo != null)
            okLabel = Strings.get(-9071);
        else
            okLabel = Telephone.sMe.getString(R.string.add_favorite);

        addBottomFrameButton(okLabel, kEventOk, 0, null, 2);

        // Sizes the dialog around its children only after every widget, including the bottom
        // button, has been added.
        snapToChildren(5, 5, 5, 5);

        if (isVoiceMail)
        {
            //voicemail entry is not editable except the number field.
            mShortCutMenu.disable();
            mNameField.disable();
            setFocusedChild(mNumberField);
        }
        else
        {
            setFocusedChild(mShortCutMenu);
        }

    }

    //Lists the free shortcut slots plus the edited entry's own slot, which gets selected.
    private final void FillInShortCutMenu()
    {
        SpeedDialInfo[] infos = SpeedDialInfo.GetInfos();

        // Defaults to the first listed slot; for an existing entry the loop below moves the
        // selection to that entry's own slot.
        mShortCutMenu.setValue(0);
        for (int x = 0; x < infos.length; x++)
        {
            if (infos[x] == null)
            {
                // Each item's event data is the character code of its shortcut, 49 being '1', so
                // slot index 2 yields label "3" and data 51, which receiveEvent casts back to the
                // char '3'.
                mShortCutMenu.addItem(String.valueOf(x+1), 1, 49 + x, null, this);
                continue;
            }

            // Identity comparison: slots held by other entries are left out, so the user can pick
            // only an empty slot or the current one, and the voicemail slot appears only when
            // voicemail is being edited.
            if (infos[x] == mInfo)
            {
                mShortCutMenu.addItem(String.valueOf(x+1), 1, 49 + x, null, this);
                mShortCutMenu.setValue(mShortCutMenu.itemCount()-1);
            }
        }
    }

    /**
     * Tells the Telephone app when this secondary window appears; hide does the same on
     * disappearing and runs after every OK or Delete.
     */
    public void show()
    {
        super.show();
        Telephone.sMe.OnSecondaryWindowShow();
    }

    public void hide()
    {
        super.hide();
        Telephone.sMe.OnSecondaryWindowHide();
    }

    public boolean receiveEvent(Event ev)
    {
        switch (ev.type)
        {
            default:
                return super.receiveEvent(ev);

            case kEventOk:
            {
                // An empty number blocks saving and keeps the dialog open after the alert.
                if (mNumberField.getString().length() == 0)
                {
                    NotificationManager.notify(1879048194);
                    Telephone.sMe.showAlert(R.string.Error_NoPhoneNumber);
                    return true;
                }

                if (mInfo == null)
                {
                    String s = mNumberField.getString();
                    if (s.length() > 0)
                    {
                        String name = mNameField.getString();
                        if (name.length() == 0)
                            name = Telephone.sMe.getString(R.string.Field_number);
                        // A new entry with no name gets the generic number label; Add returns null
                        // for a shortcut outside '1' to '9', and that null is what the done event
                        // then carries.
                        mInfo = SpeedDialInfo.Add(name, s,
                                (char)mShortCutMenu.getItem(mShortCutMenu.getValue()).getEvent().data);
                    }
                }
                else
                {
                    // An existing entry keeps an empty name as typed; Update moves the entry if
                    // the chosen slot changed, and for voicemail it only sets the voicemail
                    // number.
                    mInfo.Update(mNameField.getString(), mNumberField.getString(),
                            (char)mShortCutMenu.getItem(mShortCutMenu.getValue()).getEvent().data);
                }

                if (mEditDoneEvent != null)
                {
                    // Listeners receive the saved entry so they can select it.
                    mEditDoneEvent.argument = mInfo;
                    mEditDoneEvent.sendToTarget();
                }

                hide();
                return true;
            }

            case kEventTypeAheadNameSelected:
            {
                // Type-ahead selection delivers the contact's number as a String argument and
                // replaces whatever number was typed.
                mNumberField.setPhoneNumber((String)ev.argument);
                break;
            }

            case kEventDelete:
            {
                // A new, unsaved entry or the voicemail entry is not deleted and a sound plays
                // instead, yet the dialog still reports a null result and closes.
                if (mInfo == null || mInfo.IsVoiceMailEntry())
                    Meta.play(1879048194);
                else
                    mInfo.Delete();

                if (mEditDoneEvent != null)
                {
                    mEditDoneEvent.argument = null;
                    mEditDoneEvent.sendToTarget();
                }

                hide();
                return true;
            }

        }

        return true;
    }

    public void SetEditDoneEvent(Event event)
    {
        mEditDoneEvent = event;
    }

    /**
     * Null while creating a new entry; set to the created entry after a successful OK.
     */
    SpeedDialInfo mInfo;
    Event mEditDoneEvent;
    PopupMenu mShortCutMenu;
    NameField mNameField;
    PhoneNumberTextField mNumberField;

    //new entry//
    SpeedDialDialog()
    {
        this(null, null);
    }

    SpeedDialDialog(CallInfo info)
    {
        super(Telephone.sMe.getString(R.string.title_add_favorite), 2);

        // A call with a label names the entry as name, colon, label, so name A and label Work give
        // "A: Work".
        if (info.mEntryLabel != null && info.mEntryLabel.length() > 0)
            Init(info.mEntryName + ": " + info.mEntryLabel, info.mPhoneNumber);
        else
            Init(info.mEntryName, info.mPhoneNumber);
    }

    SpeedDialDialog(String name, String number)
    {
        super(Telephone.sMe.getString(R.string.title_add_favorite), 2);
        Init(name, number);
    }

    //edit existing entry//
    SpeedDialDialog(SpeedDialInfo info)
    {
        super(Telephone.sMe.getString(R.string.title_edit_favorite), 2);

        // The Delete frame button is offered only for non-voicemail entries.
        if (!info.IsVoiceMailEntry())
            addFrameButton(4, Telephone.sMe.getString(R.string.Uninstall1),
                    kEventDelete, 0, null);

        // mInfo must be set before Layout, which reads it for voicemail mode, the OK label and the
        // selected slot; the fields are filled afterwards because Layout creates them.
        mInfo = info;
        Layout();
        mNameField.setText(info.mFavoriteLabel);
        mNumberField.setPhoneNumber(info.GetPhoneNumber());
    }

}
