package apps.telephone;

import danger.SystemStrings;
import danger.app.DataStore;
import danger.app.Event;
import danger.audio.Meta;
import danger.internal.PhoneNumberFormatter;
import danger.system.Hardware;
import danger.system.Strings;
import danger.ui.Button;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.Layout;
import danger.ui.ListView;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.NotificationManager;
import danger.ui.ScrollView;
import danger.ui.StaticTextBox;

class SpeedDialSettingsWindow extends PhoneSecondaryWindow implements SystemStrings, Resources, TelephoneEvents
{
    static final int kEventAddEntry = 0;
    static final int kEventItemSelected = 1;
    static final int kEventSpeedDialInfoRestored = 2;
    static final int kEventDialogDone = 3;
    static final int kEventDiscardMenu = 4;
    static final int kEvent_Done = 5;
    static final int kEvent_Cancel = 6;

    void UpdateFavoritesList()
    {
        int index = 0;
        if (mListView.isFocused())
            index = mListView.getValue();


        SpeedDialInfo[] infos = SpeedDialInfo.GetInfos();
        mListView.removeAllItems();

        for (int x = 0; x < infos.length; x++)
        {
            SpeedDialInfo info = infos[x];
            if (info == null)
                continue;

            if (info.IsVoiceMailEntry())
            {
                mListView.addItem(info.mShortcut + ". " + info.mFavoriteLabel,
                        this, kEventItemSelected, x+1, info);
            }
            else
            {
                mListView.addItem(
                        info.mShortcut + ". " + info.mFavoriteLabel + ' ' +
                        PhoneNumberFormatter.formatPhoneNumber(info.GetPhoneNumber()),
                        this, kEventItemSelected, x+1, info);
            }
        }

        if (mListView.itemCount() >= SpeedDialInfo.kMaxFavorites)
            mAddButton.disable();
        else
            mAddButton.enable();

        mScrollView.setFocusedChild(mBox);
        mBox.setFocusedChild(mListView);

        if (index < mListView.itemCount())
            mListView.setSelection(index);
        else
            mListView.setSelection(mListView.itemCount() - 1);

        mListView.invalidate();

        Layout.positionBelow(mHowToUseText, mListView, 5);
        Layout.positionBelow(mAddButton, mHowToUseText, 4);
        mBox.snapToChildren(5, 12, 5, 5);
        mScrollView.reflowChildren(mBox, 0);
    }

    void SelectFavorite(SpeedDialInfo info)
    {
        SpeedDialInfo[] infos = SpeedDialInfo.GetInfos();
        int index = 0;
        for (int x = 0; x < infos.length; x++)
        {
            if (infos[x] == info)
            {
                mListView.setSelection(index);
                break;
            }
            else if (infos[x] != null)
                index++;
        }
    }

    void ConfirmDeleteCurrent()
    {
        if (IsSelectedVoiceMail())
        {
            Meta.play(1879048194);
            return;
        }

        Telephone.sMe.showAlert(R.string.Alert_DeleteFavorite, this);
    }

    private final SpeedDialInfo GetSelectedFavoriteInfo()
    {
        if (!mListView.isFocused())
            return null;

        return (SpeedDialInfo)mListView.getSelectedItem().getEvent().argument;
    }

    private final boolean IsSelectedVoiceMail()
    {
        SpeedDialInfo info = GetSelectedFavoriteInfo();
        return info != null && info.IsVoiceMailEntry();
    }

    public void adjustActionMenuState()
    {
        Menu m = getActionMenu();

        m.removeAllItems();
        MenuItem item = m.addItem(Strings.get(-9071), kEvent_Done,
                0, null, this);
        item.setShortcut('\u0002');

        m.addDivider();

        item = m.addItem(Telephone.sMe.getString(R.string.Uninstall1), kEventDiscardMenu, 0, null, this);
        item.setShortcut('\b');
        if (!mListView.isFocused() || IsSelectedVoiceMail())
            item.disable();

        m.addDivider();

        item = m.addItem(Strings.get(-9026), kEvent_Cancel, 0, null, this);
        item.setShortcut('.');
    }

    public void show()
    {
        //keep a copy of all the current favorites, in case we cancel.
        if (!isVisible())
            mOriginalInfos = SpeedDialInfo.GetInfosCopy();

        super.show();
    }

    public boolean receiveEvent(Event ev)
    {
        switch (ev.type)
        {
            default:
                return super.receiveEvent(ev);

            // delete confirmed in the alert
            case 32768:
                GetSelectedFavoriteInfo().Delete();
                NotificationManager.notify(1879048283);
                UpdateFavoritesList();
                return true;

            case kEvent_Done:
                hide();
                SpeedDialInfo.SetOnRestoredEvent(null);
                return true;

            case kEvent_Cancel:
                if (mOriginalInfos != null)
                    SpeedDialInfo.RestoreInfos(mOriginalInfos);
                hide();
                return true;

            case kEventDiscardMenu:
                ConfirmDeleteCurrent();
                return true;

            case kEventAddEntry:
            {
                SpeedDialDialog d = new SpeedDialDialog();
                d.SetEditDoneEvent(new Event(this, kEventDialogDone));
                d.centerOnScreen();
                d.show();
                return true;
            }

            case kEventItemSelected:
            {
                SpeedDialInfo info = (SpeedDialInfo)ev.argument;
                if (info.IsVoiceMailEntry() && info.GetPhoneNumber() == null &&
                        !Hardware.getPhoneInterface().isSIMReady())
                    Telephone.sMe.showAlert(R.string.Error_VoiceMailIndicationNotAvailable);
                else
                {
                    SpeedDialDialog d = new SpeedDialDialog(info);
                    d.SetEditDoneEvent(new Event(this, kEventDialogDone));
                    d.centerOnScreen();
                    d.show();
                }

                return true;
            }

            case kEventSpeedDialInfoRestored:
                UpdateFavoritesList();
                return true;

            case kEventDialogDone:
                UpdateFavoritesList();
                if (ev.argument != null)
                    SelectFavorite((SpeedDialInfo)ev.argument);
                return true;
        }
    }

    public boolean eventKeyUp(char ch, Event ev)
    {
        switch (ch)
        {
            case '\b':
                if (mListView.isFocused())
                {
                    ConfirmDeleteCurrent();
                    return true;
                }
                break;
        }

        return super.eventKeyUp(ch, ev);
    }

    public boolean eventWidgetUp(int widgetID, Event ev)
    {
        switch (widgetID)
        {
            case -3:
                hide();
                SpeedDialInfo.SetOnRestoredEvent(null);
                return true;
        }

        return super.eventWidgetUp(widgetID, ev);
    }

    ListView mListView;
    DataStore mStore;
    Button mAddButton;
    GroupBox mBox;
    ScrollView mScrollView;
    SpeedDialInfo[] mOriginalInfos;
    StaticTextBox mHowToUseText;

    SpeedDialSettingsWindow()
    {
        setTitle(Telephone.sMe.getString(R.string.title_settings_favorites));
        setIcon(Telephone.sMe.mIcon_Small);

        SpeedDialInfo.SetOnRestoredEvent(new Event(this, kEventSpeedDialInfoRestored));

        mScrollView = new ScrollView();
        addChild(mScrollView);
        mScrollView.show();
        mScrollView.setActualSize(getWidth(), getHeight());

        mBox = new GroupBox(Telephone.sMe.getString(R.string.SettingsWindow_groupBox));
        mBox.setTop(5);
        mBox.setLeft(5);
        mBox.enable();
        mBox.show();
        mScrollView.addChild(mBox);

        mListView = new ListView();
        mBox.addChild(mListView);
        mListView.setWidth(getWidth() - 18);
        mListView.autoResize(true);
        mListView.setFont(Font.findBoldSystemFont());
        mListView.show();
        mListView.enable();

        mHowToUseText = new StaticTextBox();
        mHowToUseText.setHasBorder(false);
        mBox.addChild(mHowToUseText);
        mHowToUseText.setWidth(getWidth() - 18);
        mHowToUseText.setText(Telephone.sMe.getString(R.string.Text_Favorites));
        mHowToUseText.setAutoResize(true);
        mHowToUseText.show();

        mAddButton = new Button(Telephone.sMe.getString(R.string.Context_AddFavorite));
        mAddButton.setEvent(this, kEventAddEntry);
        mAddButton.setRight(mListView.getWidth() + mListView.getLeft());
        mBox.addChild(mAddButton);
        mAddButton.show();

        setFocusedChild(mScrollView);
        UpdateFavoritesList();
    }
}
