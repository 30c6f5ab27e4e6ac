/*
 * Builds one section of the email preferences screen as a scrolling form of group boxes, check
 * boxes, pop-up menus and a ring-tone picker, then turns the user's choices back into a settings
 * object. Init takes a section code from PrefsWindow and creates only that section's controls,
 * seeding them from a cloned copy of the stored general mail settings and from MailPrefs.
 * FlattenUI later reads the same section's controls back into that copy and returns it, and
 * PrefsWindow saves it when it differs from the stored settings. PrefsWindow.Refresh removes all
 * children before calling Init again, so each Init starts from an empty view.
 */
package apps.email;

import danger.app.Event;
import danger.audio.RingToneObject;
import danger.ui.CheckBox;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.Layout;
import danger.ui.PopupMenu;
import danger.ui.RingTonePicker;
import danger.ui.ScrollView;
import danger.ui.StaticTextBox;
import danger.ui.View;

/**
 * The control fields belong to the section that Init built, and FlattenUI reads only that
 * section's fields, because the others are never assigned.
 */
class PrefsView extends ScrollView implements EmailResources, EmailCommands, EmailStrings {

    /**
     * The section must be one of PrefsWindow's kGeneral, kMessageManagement or kAttachmentLimits;
     * any other value builds no controls. Each call re-clones the stored settings, so edits that
     * were never flattened are dropped.
     */
    void Init(int section) {
        Font.findBoldSystemFont();
        mSection = section;

        // The clone lets the form be edited without touching the stored settings; SaveSettings in
        // PrefsWindow can then compare the edited copy against the stored one with Equals.
        mMailInfo = MailPrefs.GetGeneralMailInfo().Clone();
        setHasScrollbar( true );

        if ( mSection == PrefsWindow.kGeneral ) {
            GroupBox displayBox = new GroupBox(
                        Email.GetInstance().getString(215) );
            addChild(displayBox);
            // The height of 20 is only a starting size; auto-resize is turned on so the box can
            // follow the controls added into it.
            displayBox.setSize(getContentWidth(),20);
            displayBox.setAutoResize(true);
            displayBox.show();

            mShowSizes = new CheckBox(
                        Email.GetInstance().getString(175) );
            mShowSizes.setPosition(2, 12);
            mShowSizes.setValue(MailPrefs.ShowSizes() ? 1 : 0);
            displayBox.addChild(mShowSizes);
            mShowSizes.show();
            // Focus is set on the check box inside the box and then on the box inside this view,
            // so the first check box receives focus when the form opens.
            displayBox.setFocusedChild(mShowSizes);
            setFocusedChild(displayBox);

            mQuoteReplies = new CheckBox(
                        Email.GetInstance().getString(176));
            Layout.positionBelow(mQuoteReplies,mShowSizes,2,2);
            mQuoteReplies.setValue(mMailInfo.GetQuoteReplies() ? 1 : 0);
            displayBox.addChild(mQuoteReplies);
            mQuoteReplies.show();

            GroupBox notifyBox = new GroupBox(
                Email.GetInstance().getString(174) );
            Layout.positionBelow(notifyBox,displayBox,5);
            addChild(notifyBox);
            notifyBox.setSize(getContentWidth(),20);
            notifyBox.setAutoResize(true);
            notifyBox.show();

            mNotify = new RingTonePicker();
            // mTone keeps the notification as it was when the form was built; PrefsWindow compares
            // it with the picker's current tone to decide whether to save, then updates it after
            // saving.
            mTone = new
                RingToneObject( MailPrefs.GetNewMailNotification() );
            mNotify.setRingTone( MailPrefs.GetNewMailNotification() );
            mNotify.setPosition(2, 12);
            mNotify.setWidth(notifyBox.getWidth()-4);
            notifyBox.addChild(mNotify);
            mNotify.show();

            GroupBox encodingBox = new GroupBox(
                Email.GetInstance().getString(177) );
            Layout.positionBelow(encodingBox,notifyBox,5);
            addChild(encodingBox);
            encodingBox.setSize(getContentWidth(),20);
            encodingBox.setAutoResize(true);
            encodingBox.show();

            mEncoding = new PopupMenu("Encoding");
            // This call must come after mEncoding is created and mMailInfo is cloned, because it
            // appends items to the menu and reads the current encoding.
            PopulateEncodingMenu();
            mEncoding.setPosition(2, 12);
            mEncoding.setWidth(encodingBox.getWidth()-4);
            encodingBox.addChild(mEncoding);
            mEncoding.show();
        } if ( mSection == PrefsWindow.kMessageManagement ) {
            GroupBox mailBox = new GroupBox(
                Email.GetInstance().getString(183) );
            mailBox.setPosition(0,0);
            addChild(mailBox);
            mailBox.setSize(getContentWidth(),20);
            mailBox.setAutoResize(true);
            mailBox.show();

            mSaveCopy = new
            CheckBox(Email.GetInstance().getString(184) );
            mSaveCopy.setValue(MailPrefs.GetSaveCopy() ? 1 : 0);
            mSaveCopy.setPosition(8,12);
            mailBox.addChild(mSaveCopy);
            mSaveCopy.show();
            mailBox.setFocusedChild(mSaveCopy);
            setFocusedChild(mailBox);

            mEmptyTrash = new
            CheckBox(Email.GetInstance().getString(185));
            Layout.positionBelow(mEmptyTrash,mSaveCopy,8,2);
            mailBox.addChild(mEmptyTrash);
            mEmptyTrash.setValue(MailPrefs.GetAutoEmptyTrash() ? 1 : 0);
            mEmptyTrash.show();

            mAutoDiscard = new CheckBox(Email.GetInstance()
                .getString(186));
            mAutoDiscard.setValue(MailPrefs.GetAutoPurge() ? 1 : 0);
            // The group box takes the check box in place of a text title, so the auto-discard
            // toggle heads its own group.
            GroupBox discardBox = new GroupBox(mAutoDiscard);
            Layout.positionBelow(discardBox,mEmptyTrash,2,2);
            discardBox.setSize(mailBox.getWidth()-4,15);
            discardBox.setAutoResize(true);
            mailBox.addChild(discardBox);
            discardBox.show();

            // With a null anchor the help text sits at the top left of discardBox, and the
            // returned view becomes the anchor for the next check box.
            View lastView =
                SetHelpText(discardBox,null,Email.GetInstance()
                .getString(187));
            mDiscardWeekly = new CheckBox(Email.GetInstance()
                .getString(188));
            Layout.positionBelow( mDiscardWeekly,lastView,2,2 );
            discardBox.addChild(mDiscardWeekly);
            // The weekly box is read from AutoPurgeWeekly, but FlattenUI writes it back as
            // AutoPurgeDays, 7 when ticked and 0 otherwise.
            mDiscardWeekly.setValue(mMailInfo.AutoPurgeWeekly() ? 1 : 0);
            mDiscardWeekly.show();

            mFilterSpam = new
                CheckBox( Email.GetInstance().getString(189) );
            mFilterSpam.setValue(mMailInfo.GetFilterSpam() ? 1 : 0);
            mFilterSpam.show();

            GroupBox spamBox = new GroupBox(mFilterSpam);
            spamBox.setSize(getContentWidth(),20);
            spamBox.setAutoResize(true);
            spamBox.show();

            addChild(spamBox);
            Layout.positionBelow(spamBox,mailBox,5);

            lastView = SetHelpText(spamBox,null,Email.GetInstance()
                .getString(190));

            mTrashOldSpam = new CheckBox(Email.GetInstance()
                .getString(191));
            Layout.positionBelow(mTrashOldSpam,lastView,2,2);
            spamBox.addChild(mTrashOldSpam);
            mTrashOldSpam.setValue(mMailInfo.GetTrashOldSpam() ? 1 : 0);
            mTrashOldSpam.show();

            // The returned view is not needed because no control follows this help text.
            SetHelpText(spamBox,mTrashOldSpam,
                Email.GetInstance().getString(192));
        }
        if ( mSection == PrefsWindow.kAttachmentLimits ) {
            GroupBox attachmentBox = new GroupBox( Email.GetInstance()
                .getString(193) );
            attachmentBox.setPosition(0,0);
            addChild(attachmentBox);
            attachmentBox.setSize(getContentWidth(),20);
            attachmentBox.setAutoResize(true);
            attachmentBox.show();

            View fv=SetHelpText(attachmentBox,null,Email.GetInstance()
                .getString(194));

            mReject = new
                CheckBox(Email.GetInstance().getString(195));
            Layout.positionBelow(mReject,fv,2,2);
            attachmentBox.addChild(mReject);
            // A selection of -1 means no size limit, so the box is ticked for any other stored
            // value, including 0.
            mReject.setValue(mMailInfo.BytesMenuSelection()==-1 ? 0 : 1);
            // Toggling the box posts kCmd_ToggleSizeMenu back to this view, and receiveEvent uses
            // it to enable or disable the limits menu.
            mReject.setEvent(new Event(this,kCmd_ToggleSizeMenu));
            mReject.show();
            attachmentBox.setFocusedChild(mReject);
            setFocusedChild(attachmentBox);

            // The four items have indexes 0 to 3, and FlattenUI stores the selected index as
            // BytesMenuSelection.
            mLimitsMenu = new PopupMenu("Limit Sizes");
            mLimitsMenu.addItem(Email.GetInstance().getString(196));
            mLimitsMenu.addItem(Email.GetInstance().getString(197));
            mLimitsMenu.addItem(Email.GetInstance().getString(198));
            mLimitsMenu.addItem(Email.GetInstance().getString(199));
            Layout.positionBelow(mLimitsMenu,mReject,8,2);
            attachmentBox.addChild(mLimitsMenu);

            // no size limit: keep a default selection but grey the menu out
            if (mMailInfo.BytesMenuSelection()==-1) {
                mLimitsMenu.setValue(1);
                mLimitsMenu.disable();
            } else {
                // The stored index is used directly as the menu position, so it must be one of the
                // four item indexes.
                mLimitsMenu.setValue(mMailInfo.BytesMenuSelection());
            }
            mLimitsMenu.show();

            GroupBox typeBox = new GroupBox(Email.GetInstance()
                .getString(200));
            Layout.positionBelow(typeBox,mLimitsMenu,2,2);
            typeBox.setSize(attachmentBox.getWidth()-4,15);
            typeBox.setAutoResize(true);
            attachmentBox.addChild(typeBox);
            typeBox.show();

            mImages = new CheckBox(Email.GetInstance()
                .getString(201));
            mImages.setPosition(2,12);
            typeBox.addChild(mImages);
            mImages.setValue(mMailInfo.RejectsImage() ? 1 : 0);
            mImages.show();
            // Each help text is placed under its check box, and the next check box is placed under
            // the returned help text; lastView carries that chain down the box.
            View lastView=SetHelpText(typeBox,mImages,Email.GetInstance()
                .getString(202));

            mPDF = new CheckBox(Email.GetInstance()
                .getString(207));
            Layout.positionBelow(mPDF,lastView,2,2);
            typeBox.addChild(mPDF);
            mPDF.setValue(mMailInfo.RejectsPDF() ? 1 : 0);
            mPDF.show();

            mWord = new CheckBox(Email.GetInstance()
                .getString(208));
            Layout.positionBelow(mWord,mPDF,2,2);
            typeBox.addChild(mWord);
            mWord.setValue(mMailInfo.RejectsWord() ? 1 : 0);
            mWord.show();

            mExcel = new CheckBox(Email.GetInstance()
                .getString(205));
            Layout.positionBelow(mExcel,mWord,2,2);
            typeBox.addChild(mExcel);
            mExcel.setValue(mMailInfo.RejectsExcel() ? 1 : 0);
            mExcel.show();

            mPowerPoint = new
                CheckBox(Email.GetInstance().getString(206));
            Layout.positionBelow(mPowerPoint,mExcel,2,2);
            typeBox.addChild(mPowerPoint);
            mPowerPoint.setValue(mMailInfo.RejectsPowerPoint() ? 1 : 0);
            mPowerPoint.show();

            mSupportedAudio = new CheckBox(Email.GetInstance()
                .getString(209));
            Layout.positionBelow(mSupportedAudio,mPowerPoint,2,2);
            typeBox.addChild(mSupportedAudio);
            mSupportedAudio.setValue(mMailInfo.RejectsSupportedAudio() ? 1 : 0);
            mSupportedAudio.show();
            lastView=SetHelpText(typeBox,mSupportedAudio,Email.GetInstance()
                .getString(210));

            mUnsupportedAudio =
                new CheckBox(Email.GetInstance().getString(211));
            Layout.positionBelow(mUnsupportedAudio,lastView,2,2);
            typeBox.addChild(mUnsupportedAudio);
            mUnsupportedAudio.setValue(mMailInfo.RejectsUnsupportedAudio() ? 1 : 0);
            mUnsupportedAudio.show();
            lastView=SetHelpText(typeBox,mUnsupportedAudio,Email.GetInstance()
                .getString(212));

            mMultimedia =
                new CheckBox(Email.GetInstance().getString(203));
            Layout.positionBelow(mMultimedia,lastView,2,2);
            typeBox.addChild(mMultimedia);
            mMultimedia.setValue(mMailInfo.RejectsMultimedia() ? 1 : 0);
            mMultimedia.show();
            lastView=SetHelpText(typeBox,mMultimedia,Email.GetInstance()
                .getString(204));

            mOthers = new CheckBox(Email.GetInstance()
                .getString(213));
            Layout.positionBelow(mOthers,lastView,2,2);
            typeBox.addChild(mOthers);
            mOthers.setValue(mMailInfo.RejectsOther() ? 1 : 0);
            mOthers.show();

            SetHelpText(typeBox,mOthers,Email.GetInstance()
                .getString(214));
        }
    }

    /**
     * Adds one item per encoding, labelled from the string resource in sEncodingNames and carrying
     * the charset name from sEncodings as user data, then selects the item whose charset equals
     * the stored one. For example, a stored "utf-8" matches at i = 2, so item 2 is selected. The
     * menu only appends, so it must be filled once per freshly created mEncoding.
     */
    final void PopulateEncodingMenu() {
        String currentEncoding = mMailInfo.GetEncoding();

        // This first selection is the fallback: if the stored encoding matches no entry, or is
        // null, the first item stays selected.
        mEncoding.setValue(0);

        for(int i=0;i<sEncodings.length;i++) {
            mEncoding.addItem(Email.GetInstance()
                    .getString(sEncodingNames[i])).setUserData(sEncodings[i]);

            if(sEncodings[i].equals(currentEncoding)) {
                mEncoding.setValue(i);
            }
        }

    }

    /**
     * Adds a borderless, auto-resizing text box to the given container and returns it, so callers
     * can place the next control below it. With no previous view it goes at a fixed spot near the
     * top left of the container. Otherwise it is indented 2 past the previous view's left edge and
     * positioned below it. Its width is the container width minus 10.
     */
    private final View SetHelpText(Container perent,View lastLineView,String text) {
        StaticTextBox s = new StaticTextBox();
        s.setStyleColor(6,mStyle.getColor(14));
        s.setHasBorder(false);
        if ( lastLineView == null ) {
            s.setLeft(5);
            s.setTop(12);
        } else {
            s.setLeft(lastLineView.getLeft()+2);
            Layout.positionBelow(s,lastLineView,2);
        }
        s.setWidth(perent.getWidth()-10);
        s.setAutoResize(true);
        s.setText(text);
        perent.addChild(s);
        s.show();
        return s;
    }

    /**
     * Only the attachment section sets an event on mReject, so the toggle command arrives only
     * when mReject and mLimitsMenu exist; every other event goes to the superclass.
     */
    public final boolean receiveEvent(Event e) {
        if (e.type == kCmd_ToggleSizeMenu ) {
            if(mReject.getValue()==1) {
                mLimitsMenu.enable();
            } else {
                mLimitsMenu.disable();
            }
            return true;
        }

        return super.receiveEvent(e);
    }

    /**
     * Writes the current section's control states into mMailInfo and returns that same object, not
     * a new one. Fields of other sections keep the values cloned in Init. PrefsWindow.SaveSettings
     * calls this, then stores the result only if it differs from MailPrefs.
     */
    public final GeneralMailInfo FlattenUI() {
        if ( mSection == PrefsWindow.kGeneral ) {
            // Show-sizes is written straight to MailPrefs here rather than into the returned
            // object, so it takes effect whether or not the rest is saved.
            MailPrefs.ShowSizes(mShowSizes.getValue()==1 ? true : false);
            mMailInfo.SetQuoteReplies(mQuoteReplies.getValue()==1 ? true : false);
            mMailInfo.SetEncoding(
                (String)mEncoding.getItem(mEncoding.getValue()).getUserData());
        }
        if ( mSection == PrefsWindow.kMessageManagement ) {
            mMailInfo.SaveCopies(mSaveCopy.getValue()==1 ? true : false);
            mMailInfo.AutoEmptyTrash(mEmptyTrash.getValue()==1 ? true : false);
            mMailInfo.SetFilterSpam(mFilterSpam.getValue()==1 ? true : false);
            mMailInfo.SetTrashOldSpam(mTrashOldSpam.getValue()==1 ? true : false);
            mMailInfo.AutoPurge(mAutoDiscard.getValue()==1 ? true : false);
            mMailInfo.AutoPurgeDays(mDiscardWeekly.getValue()==1 ? 7 : 0);
        }
        if ( mSection == PrefsWindow.kAttachmentLimits ) {

            // An unticked box stores -1, meaning no limit, and discards the menu choice. A ticked
            // box stores the menu index; for example, the third item gives 2.
            mMailInfo.BytesMenuSelection( mReject.getValue()==1 ?
                mLimitsMenu.getValue() : -1 );
            mMailInfo.RejectsImage(mImages.getValue()==1 ? true : false);
            mMailInfo.RejectsMultimedia(mMultimedia.getValue()==1 ? true : false);
            mMailInfo.RejectsExcel(mExcel.getValue()==1 ? true : false);
            mMailInfo.RejectsPowerPoint(
                mPowerPoint.getValue()==1 ? true : false);
            mMailInfo.RejectsPDF(mPDF.getValue()==1 ? true : false);
            mMailInfo.RejectsWord(mWord.getValue()==1 ? true : false);
            mMailInfo.RejectsSupportedAudio(
                mSupportedAudio.getValue()==1 ? true : false);
            mMailInfo.RejectsUnsupportedAudio(
                mUnsupportedAudio.getValue()==1 ? true : false);
            mMailInfo.RejectsOther(mOthers.getValue()==1 ? true : false);
        }
        return mMailInfo;
    }

    // don't translate these!!!
    static final int[] sEncodingNames = {
        178,179,180};
    /**
     * Kept parallel to sEncodingNames: the loop walks both arrays by this array's length, so both
     * must stay the same length and order.
     */
    static final String[] sEncodings = {
        "iso-8859-1","windows-1252","utf-8"};

    /**
     * Working copy cloned in Init, filled by FlattenUI and handed to PrefsWindow.
     */
    GeneralMailInfo mMailInfo;
    CheckBox mShowSizes;
    CheckBox mQuoteReplies;
    RingTonePicker mNotify;
    /**
     * Baseline tone read directly by PrefsWindow.SaveSettings and updated there after a change is
     * saved.
     */
    RingToneObject mTone;
    PopupMenu mEncoding;

    CheckBox mSaveCopy;
    CheckBox mEmptyTrash;
    CheckBox mAutoDiscard;
    CheckBox mDiscardWeekly;
    CheckBox mFilterSpam;
    CheckBox mTrashOldSpam;

    CheckBox mReject;
    PopupMenu mLimitsMenu;
    CheckBox mImages;
    CheckBox mMultimedia;
    CheckBox mExcel;
    CheckBox mPowerPoint;
    CheckBox mPDF;
    CheckBox mWord;
    CheckBox mSupportedAudio;
    CheckBox mUnsupportedAudio;
    CheckBox mOthers;

    /**
     * The section code passed to Init, which decides both which controls are built and which ones
     * FlattenUI reads.
     */
    int mSection;

    /**
     * Event type that mReject posts; receiveEvent checks for it to switch the limits menu on or
     * off.
     */
    private final static int kCmd_ToggleSizeMenu = 1;
}
