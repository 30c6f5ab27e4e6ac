package apps.email;

import danger.SystemStrings;
import danger.app.ResourceIDs;
import danger.system.Strings;
import danger.ui.Button;
import danger.ui.CheckBox;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.Layout;
import danger.ui.MenuItem;
import danger.ui.PasswordTextField;
import danger.ui.PopupMenu;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.ui.TextField;
import danger.ui.View;
import danger.util.StringUtils;
import danger.util.TextInputFilter;

class ProfileEditView extends ScrollView implements EmailResources, EmailCommands, EmailStrings, SystemStrings, ResourceIDs
{
    final void Init(MailProfile profile, boolean isNew, boolean moreChoices)
    {
        GroupBox copyBox = null;
        Font font = Font.findBoldSystemFont();
        String fromNameHelp = null;
        String fromAddressHelp = null;
        String replyToNameHelp = null;
        int i = profile.GetSlot();
        if(!moreChoices && i != 0)
        {
            String labels[] = new String[6];
            labels[0] = Email.GetInstance().getString(222);
            labels[1] = Email.GetInstance().getString(225);
            labels[2] = Email.GetInstance().getString(228);
            labels[3] = Email.GetInstance().getString(234);
            labels[4] = Email.GetInstance().getString(235);
            labels[5] = Email.GetInstance().getString(224);
            mRight = StringUtils.widestWidth(labels, font) + 4;
        } else
        {
            String labels[] = new String[10];
            labels[0] = Email.GetInstance().getString(222);
            labels[1] = Email.GetInstance().getString(225);
            labels[2] = Email.GetInstance().getString(228);
            labels[3] = Email.GetInstance().getString(234);
            labels[4] = Email.GetInstance().getString(235);
            labels[5] = Email.GetInstance().getString(230);
            labels[6] = Email.GetInstance().getString(231);
            labels[7] = Email.GetInstance().getString(232);
            labels[8] = Email.GetInstance().getString(233);
            labels[9] = Email.GetInstance().getString(224);
            mRight = StringUtils.widestWidth(labels, font) + 4;
        }
        setHasScrollbar(true);
        mProfile = profile;
        GroupBox collectBox;
        if(moreChoices && i != 0)
        {
            collectBox = new GroupBox(Email.GetInstance().getString(215));
            collectBox.setAutoResize(true);
            collectBox.setSize(getContentWidth(), 12);
            addChild(collectBox);
            collectBox.show();
            mCollect = new CheckBox(Email.GetInstance().getString(220));
            mCollect.setPosition(5, 12);
            collectBox.addChild(mCollect);
            if(mProfile.IsSuspended())
                mCollect.setValue(0);
            else
                mCollect.setValue(1);
            mCollect.show();
            mRemoveMail = new CheckBox(Email.GetInstance().getString(221));
            Layout.positionBelow(mRemoveMail, mCollect, 5, 2);
            collectBox.addChild(mRemoveMail);
            if(mProfile.RemoveRetrievedMail())
                mRemoveMail.setValue(1);
            mRemoveMail.show();
            collectBox.setFocusedChild(mCollect);
            setFocusedChild(collectBox);
        } else
        {
            collectBox = null;
        }
        GroupBox serverBox = new GroupBox(Email.GetInstance().getString(227));
        serverBox.setAutoResize(true);
        serverBox.setSize(getContentWidth(), 20);
        if(moreChoices && i != 0)
            Layout.positionBelow(serverBox, collectBox, 2);
        addChild(serverBox);
        serverBox.show();
        if(i != 0)
        {
            mServerAddress = AddField(serverBox, font, Email.GetInstance().getString(222), Email.GetInstance().getString(223), false, false);
            mServerAddress.setText(profile.GetServer());
            mProtocol = new PopupMenu("Protocol");
            Layout.positionBelow(mProtocol, mServerAddress, mRight, 2);
            mProtocol.setWidth(getContentWidth() - mRight - 5);
            serverBox.addChild(mProtocol);
            PopulateProtocolMenu();
            mProtocol.show();
            StaticText statictext = new StaticText(Email.GetInstance().getString(224));
            statictext.setFont(font);
            Layout.positionToLeft(statictext, mProtocol, 2);
            statictext.setTop(mProtocol.getTop() + 2);
            serverBox.addChild(statictext);
            statictext.show();
            mPort = AddField(serverBox, font, Email.GetInstance().getString(225), Email.GetInstance().getString(226), false, false);
            mPort.setInputFilter(TextInputFilter.newNumericFilter());
            mPort.setText(String.valueOf(mProfile.GetPort()));
            mLogin = AddField(serverBox, font, Email.GetInstance().getString(228), Email.GetInstance().getString(229), false, false);
            mLogin.setText(mProfile.GetLogin());
            mLogin.setInputFilter(TextInputFilter.newLengthFilter(40));
            mPassword = new PasswordTextField();
            Layout.positionBelow(mPassword, serverBox.getBottomChild(), mRight, 2);
            mPassword.setWidth(getContentWidth() - mRight - 5);
            serverBox.addChild(mPassword);
            mPassword.insert(mProfile.GetPassword());
            mPassword.show();
            StaticText statictext1 = new StaticText(Email.GetInstance().getString(234));
            statictext1.setFont(font);
            Layout.positionToLeft(statictext1, mPassword, 2);
            Layout.alignVertical(statictext1, mPassword);
            serverBox.addChild(statictext1);
            statictext1.show();
            mFolder = new PopupMenu("Folder");
            Layout.positionBelow(mFolder, mPassword, mRight, 2);
            mFolder.setWidth(getContentWidth() - mRight - 5);
            serverBox.addChild(mFolder);
            PopulateFolderMenu();
            mFolder.show();
            SetHelpText(serverBox, mFolder, Email.GetInstance().getString(236));
            StaticText statictext2 = new StaticText(Email.GetInstance().getString(235));
            statictext2.setFont(font);
            Layout.positionToLeft(statictext2, mFolder, 2);
            statictext2.setTop(mFolder.getTop() + 2);
            serverBox.addChild(statictext2);
            statictext2.show();
        }
        if(moreChoices || i == 0)
        {
            mFromName = AddField(serverBox, font, Email.GetInstance().getString(230), fromNameHelp, false, true);
            mFromName.setText(mProfile.GetFromName());
            mFromAddress = AddField(serverBox, font, Email.GetInstance().getString(231), fromAddressHelp, true, false);
            mFromAddress.setText(mProfile.GetFromAddress());
            mReplyToName = AddField(serverBox, font, Email.GetInstance().getString(232), replyToNameHelp, false, true);
            mReplyToName.setText(mProfile.GetReplyToName());
            mReplyToAddress = AddField(serverBox, font, Email.GetInstance().getString(233), null, true, false);
            mReplyToAddress.setText(mProfile.GetReplyToAddress());
        }
        if(moreChoices)
        {
            mCopyOutgoing = new CheckBox(Email.GetInstance().getString(251));
            mCopyOutgoing.setValue(mProfile.GetSendCopies() ? 1 : 0);
            copyBox = new GroupBox(mCopyOutgoing);
            copyBox.setAutoResize(true);
            copyBox.setSize(getContentWidth(), 12);
            addChild(copyBox);
            Layout.positionBelow(copyBox, serverBox, 2);
            copyBox.show();
            mBlindMenu = new PopupMenu("CC/BCC");
            mBlindMenu.setPosition(15, 14);
            mBlindMenu.setWidth(60);
            copyBox.addChild(mBlindMenu);
            mBlindMenu.show();
            mBlindMenu.addItem(Email.GetInstance().getString(109));
            mBlindMenu.addItem(Email.GetInstance().getString(110));
            if(mProfile.GetBlind())
                mBlindMenu.setValue(1);
            else
                mBlindMenu.setValue(0);
            mCopyAddress = new AddressField();
            mCopyAddress.setText(mProfile.GetCopyAddress());
            mCopyAddress.setPosition(15 + mBlindMenu.getWidth() + 2, 13);
            mCopyAddress.setWidth(getContentWidth() - mBlindMenu.getRight() - 4);
            copyBox.addChild(mCopyAddress);
            mCopyAddress.show();
        }
        Button button;
        if(i == 0)
            button = new Button(Strings.get(-9071));
        else
        if(isNew)
            button = new Button(Email.GetInstance().getString(245));
        else
            button = new Button(Strings.get(-9071));
        button.setShortcut('\u0002');
        button.setEvent(getParent(), 46);
        if(copyBox != null)
            Layout.positionBelow(button, copyBox, 2);
        else
            Layout.positionBelow(button, serverBox, 2);
        button.setRight(getContentWidth() - 2);
        if(!moreChoices)
        {
            Button button1 = new Button(Email.GetInstance().getString(246));
            button1.setEvent(getParent(), 45);
            button1.setTop(button.getTop());
            Layout.positionToLeft(button1, button, 2);
            addChild(button1);
            button1.show();
            if(i == 0)
                serverBox.setFocusedChild(mFromName);
            else
                serverBox.setFocusedChild(mServerAddress);
        }
        setFocusedChild(serverBox);
        addChild(button);
        button.show();
    }

    private final View SetHelpText(Container container, View view, String s)
    {
        StaticTextBox statictextbox = new StaticTextBox();
        Font font = Font.findFont("Bort7");
        statictextbox.setStyleColor(6, mStyle.getColor(14));
        statictextbox.setHasBorder(false);
        statictextbox.setFont(font);
        statictextbox.setWidth(view.getWidth() - 2);
        statictextbox.setLeft(view.getLeft() + 2);
        Layout.positionBelow(statictextbox, view, 2);
        statictextbox.setAutoResize(true);
        statictextbox.setText(s);
        container.addChild(statictextbox);
        statictextbox.show();
        return statictextbox;
    }

    private final void PopulateFolderMenu()
    {
        MailFolderView mailfolderview = Email.GetInstance().GetFolderView();
        int i = mailfolderview.folderCount();
        int j = 0;
        mFolder.setValue(0);
        for(int k = 0; k < i; k++)
        {
            MailFolder mailfolder = (MailFolder)mailfolderview.getFolder(k);
            if(mailfolder.IsCustomFolder() || mailfolder.getTitle().equals("Inbox"))
            {
                MenuItem menuitem = mFolder.addItem(EmailUtils.GetFolderDisplayName(mailfolder.getTitle()));
                menuitem.setUserData(mailfolder.getTitle());
                if(mailfolder.getTitle().equals(mProfile.GetFolder()))
                    mFolder.setValue(j);
                j++;
            }
        }

    }

    private final void PopulateProtocolMenu()
    {
        String s = mProfile.GetProtocol();
        mProtocol.setValue(0);
        for(int i = 0; i < sProtocols.length; i++)
        {
            MenuItem menuitem = mProtocol.addItem(Email.GetInstance().getString(sProtocolNames[i]));
            menuitem.setUserData(sProtocols[i]);
            if(sProtocols[i].equals(s))
                mProtocol.setValue(i);
        }

    }

    final int SaveFields(boolean moreChoices)
    {
        int i = mProfile.GetSlot();
        int j = 0;
        if(i == 0)
        {
            if(moreChoices)
                j += SaveAddressingFields() + SaveCopyFields();
            else
                j += SaveAddressingFields();
        } else
        {
            if(moreChoices)
            {
                boolean suspended = mCollect.getValue() == 1 ? false : true;
                if(suspended != mProfile.IsSuspended())
                {
                    mProfile.SetSuspended(suspended);
                    j++;
                }
                boolean removeMail = mRemoveMail.getValue() == 0 ? false : true;
                if(removeMail != mProfile.RemoveRetrievedMail())
                {
                    mProfile.SetRemoveRetrievedMail(removeMail);
                    j++;
                }
            }
            if(!mProfile.GetServer().equalsIgnoreCase(mServerAddress.getString()))
            {
                mProfile.SetServer(mServerAddress.getString());
                j++;
            }
            if(mProfile.GetPort() != StringUtils.toInt(mPort.getString()))
            {
                mProfile.SetPort(StringUtils.toInt(mPort.getString()));
                j++;
            }
            String s = (String)mProtocol.getItem(mProtocol.getValue()).getUserData();
            if(!mProfile.GetProtocol().equalsIgnoreCase(s))
            {
                mProfile.SetProtocol(s);
                j++;
            }
            if(!mProfile.GetLogin().equalsIgnoreCase(mLogin.getString()))
            {
                mProfile.SetLogin(mLogin.getString());
                j++;
            }
            if(!mProfile.GetPassword().equals(mPassword.getString()))
            {
                mProfile.SetPassword(mPassword.getString());
                j++;
            }
            String s2 = (String)mFolder.getItem(mFolder.getValue()).getUserData();
            if(!mProfile.GetFolder().equalsIgnoreCase(s2))
            {
                mProfile.SetFolder(s2);
                j++;
            }
            if(moreChoices)
                j += SaveAddressingFields() + SaveCopyFields();
        }
        return j;
    }

    private final int SaveAddressingFields()
    {
        int i = 0;
        if(!mProfile.GetFromName().equals(mFromName.getString()))
        {
            mProfile.SetFromName(mFromName.getString());
            i++;
        }
        if(!mProfile.GetFromAddress().equalsIgnoreCase(mFromAddress.getString()))
        {
            mProfile.SetFromAddress(mFromAddress.getString());
            i++;
        }
        if(!mProfile.GetReplyToName().equals(mReplyToName.getString()))
        {
            mProfile.SetReplyToName(mReplyToName.getString());
            i++;
        }
        if(!mProfile.GetReplyToAddress().equalsIgnoreCase(mReplyToAddress.getString()))
        {
            mProfile.SetReplyToAddress(mReplyToAddress.getString());
            i++;
        }
        return i;
    }

    private final int SaveCopyFields()
    {
        int i = 0;
        boolean value = mCopyOutgoing.getValue() != 0;
        if(value != mProfile.GetSendCopies())
        {
            mProfile.SetSendCopies(value);
            i++;
        }
        value = mBlindMenu.getValue() != 0;
        if(value != mProfile.GetBlind())
        {
            mProfile.SetBlind(value);
            i++;
        }
        String s = mCopyAddress.getString();
        if(!s.equals(mProfile.GetCopyAddress()))
        {
            mProfile.SetCopyAddress(s);
            i++;
        }
        return i;
    }

    final void SaveSettings(boolean moreChoices)
    {
        boolean changed = false;
        int i = SaveFields(moreChoices);
        if(i != 0 || mProfile.GetSlot() != 0 && !mProfile.IsValid())
            changed = true;
        MailPrefs.SetProfile(mProfile, mProfile.GetSlot(), changed);
    }

    final boolean IsValidInfo(boolean moreChoices)
    {
        if(mProfile.GetSlot() == 0)
            return true;
        // Server, login and password must be given all together.
        int i = 0;
        if(!StringUtils.isEmpty(mServerAddress.getString()))
            i++;
        if(!StringUtils.isEmpty(mLogin.getString()))
            i++;
        if(!StringUtils.isEmpty(mPassword.getString()))
            i++;
        if(i > 0 && i != 3)
        {
            WarnMissingLoginInfo();
            return false;
        }
        if(i == 3)
            return true;
        if(!moreChoices)
        {
            WarnMissingLoginInfo();
            return false;
        }
        if(StringUtils.isEmpty(mFromAddress.getString()))
        {
            WarnMissingAddress();
            return false;
        } else
        {
            return true;
        }
    }

    final void WarnMissingLoginInfo()
    {
        Email.GetInstance().getAlert(277, null).show();
    }

    final void WarnMissingAddress()
    {
        Email.GetInstance().getAlert(278, null).show();
    }

    private final TextField AddField(GroupBox groupbox, Font font, String label, String help, boolean isAddress, boolean isName)
    {
        View view = groupbox.getBottomChild();
        TextField field;
        if(isAddress)
            field = new AddressField();
        else
            field = new TextField(false, isName);
        if(view == null)
            field.setPosition(mRight, 12);
        else
            Layout.positionBelow(field, view, mRight, 2);
        field.setWidth(groupbox.getWidth() - 2 - mRight);
        groupbox.addChild(field);
        field.show();
        StaticText statictext = new StaticText(label);
        statictext.setFont(font);
        Layout.positionToLeft(statictext, field, 2);
        Layout.alignVertical(statictext, field);
        groupbox.addChild(statictext);
        statictext.show();
        if(help != null)
            SetHelpText(groupbox, field, help);
        return field;
    }

    static final int sProtocolNames[] = {
        238, 239, 240, 241, 242
    };
    static final String sProtocols[] = {
        "POP/SSL", "POP/APOP", "POP", "IMAP/SSL", "IMAP"
    };
    MailProfile mProfile;
    CheckBox mCollect;
    CheckBox mRemoveMail;
    TextField mServerAddress;
    PopupMenu mProtocol;
    TextField mPort;
    TextField mLogin;
    PasswordTextField mPassword;
    PopupMenu mFolder;
    TextField mFromName;
    TextField mFromAddress;
    TextField mReplyToName;
    TextField mReplyToAddress;
    CheckBox mCopyOutgoing;
    PopupMenu mBlindMenu;
    TextField mCopyAddress;
    int mRight;
}
