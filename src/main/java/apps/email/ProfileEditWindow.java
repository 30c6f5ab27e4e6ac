/*
 * Runs a screen window that edits a clone of a mail profile through a scrolling ProfileEditView.
 * The constructor picks the basic or fuller layout, builds the view, and adds Save and Cancel menu
 * items that send events 46 and 30. Event 45 copies the fields into the clone, switches to the
 * fuller layout and rebuilds the view. Event 46 and widget -3 validate, save, refresh the accounts
 * window and hide.
 */
package apps.email;

import danger.SystemStrings;
import danger.app.AppResources;
import danger.app.Event;
import danger.system.Settings;
import danger.system.Strings;
import danger.ui.Menu;
import danger.ui.ScreenWindow;

public class ProfileEditWindow extends ScreenWindow implements EmailCommands, EmailResources, SystemStrings, AppResources
{

    public final boolean eventWidgetUp(int i, Event event)
    {
        switch(i)
        {
        default:
            return super.eventWidgetUp(i, event);

        // Same validate, save and hide path as event 46.
        case -3: 
            if(mView.IsValidInfo(mMoreChoices))
            {
                mView.SaveSettings(mMoreChoices);
                Email.GetInstance().GetAccountsWindow().Refresh();
                hide();
            }
            return true;
        }
    }

    private final void Discard()
    {
        // Passes null for this slot with changed set to false; reached only when cancelling a new
        // profile.
        MailPrefs.SetProfile(null, mProfile.GetSlot(), false);
        Email.GetInstance().GetAccountsWindow().Refresh();
    }

    public final boolean receiveEvent(Event event)
    {
        switch(event.type)
        {
        case 30:
            if(!mIsEdit)
                Discard();
            hide();
            return true;

        case 45:
            // The change count is ignored; this copies the on-screen values into mProfile so they
            // survive the rebuild below.
            mView.SaveFields(mMoreChoices);
            if(!mMoreChoices)
            {
                // Runs only on the first switch to the full view, and fills in the names that are
                // empty.
                CompleteEmptyFields();
                mMoreChoices = true;
            }
            // Init adds widgets without clearing old ones, so they must be removed first.
            mView.removeAllChildren();
            mView.Init(mProfile, mIsNew, mMoreChoices);
            return true;

        case 46:
            if(mView.IsValidInfo(mMoreChoices))
            {
                mView.SaveSettings(mMoreChoices);
                Email.GetInstance().GetAccountsWindow().Refresh();
                hide();
            }
            return true;
        }
        return super.receiveEvent(event);
    }

    private final void CompleteEmptyFields()
    {
        // Example: "Ann" and "Lee" give "Ann Lee"; the space is added even if a name is empty.
        String s = (new StringBuffer()).append(Settings.getUserFirstName()).append(' ').append(Settings.getUserLastName()).toString();
        if(mProfile.GetFromName().length() == 0)
            mProfile.SetFromName(s);
        if(mProfile.GetReplyToName().length() == 0)
            mProfile.SetReplyToName(s);
    }

    public ProfileEditWindow(MailProfile profile, boolean isNew)
    {
        mProfile = profile.Clone();
        mIsNew = isNew;
        mIsEdit = !mIsNew;
        mMoreChoices = false;
        // Slot 0 opens the fuller layout only if it already sends copies; other slots open it
        // whenever an existing profile is edited.
        if(mProfile.GetSlot() == 0)
        {
            if(mProfile.GetSendCopies())
                mMoreChoices = true;
        } else
        if(mIsEdit)
            mMoreChoices = true;
        if(isNew)
            setTitle(Email.GetInstance().getString(243));
        else
            setTitle(Email.GetInstance().getString(244));
        setIcon(Email.GetInstance().getBitmap(-1005));
        mView = new ProfileEditView();
        mView.setPosition(0, 0);
        mView.setActualSize(getWidth(), getHeight());
        addChild(mView);
        mView.Init(mProfile, mIsNew, mMoreChoices);
        mView.show();
        setFocusedChild(mView);
        Menu menu = getActionMenu();
        menu.addItem(Strings.get(-9071), 46, 0, null, this).setShortcut('\002');
        menu.addDivider();
        menu.addItem(Strings.get(-9026), 30, 0, null, this).setShortcut('.');
    }

    ProfileEditView mView;
    MailProfile mProfile;
    boolean mMoreChoices;
    boolean mIsNew;
    boolean mIsEdit;
}
