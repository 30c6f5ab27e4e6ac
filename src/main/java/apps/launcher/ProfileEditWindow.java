/*
 * Screen window for editing the audio profiles held in ProfileGallery, opened from a SoundWindow
 * whose icons it borrows. init builds the controls once, and showProfile copies the profile at an
 * index into them and records that index in mEditingProfile. Every later event uses that index to
 * look the profile up again. Flash, buzz, volume and key-click changes are written to the profile
 * at once, while a typed name is applied only by checkRenameProfile, on a profile switch or on
 * done. The action menu adds, discards and restores profiles, and closing goes through hide, which
 * refreshes the SoundWindow.
 */
package apps.launcher;

import danger.app.Event;
import danger.app.ResourceIDs;
import danger.audio.Profile;
import danger.audio.ProfileGallery;
import danger.ui.Button;
import danger.ui.CheckBox;
import danger.ui.GroupBox;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ScreenWindow;
import danger.ui.Slider;
import danger.ui.StandardAlertWindow;
import danger.ui.StaticText;
import danger.ui.TextField;
import danger.util.DEBUG;
import danger.util.format.StringFormat;

class ProfileEditWindow extends ScreenWindow implements LauncherResources,
    PreferenceConstants,
    LauncherCommands,
    LauncherResourceEvents,
    ResourceIDs {

    //
    // events constants
    //
    private static final int kEvent_SwitchProfile = 1;
    private static final int kEvent_Move = 2;
    private static final int kEvent_ToggleFlash = 3;
    private static final int kEvent_ToggleBuzz = 4;
    private static final int kEvent_PriorityVolume = 5;
    private static final int kEvent_BackgroundVolume = 6;
    private static final int kEvent_SystemVolume = 7;
    private static final int kEvent_KeyClicks = 8;
    private static final int kEvent_NewProfile = 9;
    private static final int kEvent_Discard = 10;
    private static final int kEvent_RestoreDefaults = 11;
    private static final int kEvent_Done = 12;
    private static final int kEvent_Cancel = 13;
  
    //
    // Instance variables
    //
   
    // reference to sound window that spawned this.
    SoundWindow mSoundWindow;
    // move profiles window
    ProfileMoveWindow mProfileMoveWindow;
  
    // select a profile popup
    ProfilePopupMenu mProfilePopup;
    // name text field
    TextField mNameTextField;
    // flash checkbox
    CheckBox mFlashCheckBox;
    // buzz checkbox
    CheckBox mBuzzCheckBox;
    // priority sldier
    Slider mPrioritySlider;
    // background sldier
    Slider mBackgroundSlider;
    // system sldier
    Slider mSystemSlider;
    // key clicks checkbox
    CheckBox mKeyClickCheckBox;

    // current profile
    int mEditingProfile;
  
    /**
     * init()
     */
    void init(){

        // top groupbox.
        GroupBox box;
        {
            // Every control is added to this box, which resizes to fit them and spans the window
            // width minus both margins.
            box = new GroupBox(" ");
            box.setAutoResize(true);
            box.setLeft(kLeftMargin);
            box.setWidth(getWidth() - kLeftMargin - kRightMargin);
            addChild(box);
            box.show();
        }

        // select profile popup (top left)
        Button button;
        StaticText text;
        {
            // select an existing profile
            mProfilePopup = new ProfilePopupMenu(kEvent_SwitchProfile, this);
            // Placed at the top left of the box; the later controls are positioned relative to
            // this popup and the controls below it.
            mProfilePopup.setPosition(kLeftMargin + 1, 0);
            mProfilePopup.setWidth(120);
            box.addChild(mProfilePopup);
            mProfilePopup.show();

            // move a profile
            button = new Button(Launcher.sMe.getString(83));
            Layout.positionToRight(button, mProfilePopup, kLeftMargin);
            // "Move"
            Layout.alignVertical(button, mProfilePopup);
            button.setEvent(this, kEvent_Move);
            box.addChild(button);
            button.show();
        }

        // input text field
        {
            // "Name"
            String name = Launcher.sMe.getString(84);
            text = new StaticText(name);
            // Sits below the popup row: the top margin of 5 plus 19.
            text.setPosition(kLeftMargin, kTopMargin + 19);
            box.addChild(text);
            text.show();

            // text field
            mNameTextField = new TextField();
            mNameTextField.setTop(kGroupboxTopMargin);
            mNameTextField.setWidth(100);
            // Placed directly after the label, with no gap, and aligned with it vertically.
            Layout.positionToRight(mNameTextField, text, 0);
            Layout.alignVertical(mNameTextField, text);
            box.addChild(mNameTextField);
            mNameTextField.show();
        }

        // flash checkbox
        {
            // icon
            ImageView imageView = new ImageView(mSoundWindow.mIconFlash);
            // Starts the flash row below the name field, indented by the left margin.
            Layout.positionBelow(imageView, mNameTextField, kLeftMargin, kTopMargin);
            box.addChild(imageView);
            imageView.show();

            // "flash"
            mFlashCheckBox = new CheckBox(Launcher.sMe.getString(85));
            Layout.positionToRight(mFlashCheckBox, imageView, kLeftMargin);
            Layout.alignVertical(mFlashCheckBox, imageView);
            mFlashCheckBox.setEvent(this, kEvent_ToggleFlash, 0, null);
            box.addChild(mFlashCheckBox);
            mFlashCheckBox.show();

            // icon
            final int buzzLeft = 132;
            // The fixed left of 132 keeps the buzz column at the same x whatever the width of the
            // flash label; the key-click box later aligns to this column.
            ImageView buzzView = new ImageView(mSoundWindow.mIconBuzz);
            buzzView.setLeft(buzzLeft);
            Layout.alignVertical(buzzView, imageView);
            box.addChild(buzzView);
            buzzView.show();

            // "buzz"
            mBuzzCheckBox = new CheckBox(Launcher.sMe.getString(86));
            Layout.positionToRight(mBuzzCheckBox, buzzView, kLeftMargin);
            // Bottom-aligned with the flash checkbox so both checkboxes end on the same line.
            Layout.alignBottom(mBuzzCheckBox, mFlashCheckBox);
            mBuzzCheckBox.setEvent(this, kEvent_ToggleBuzz, 0, null);
            box.addChild(mBuzzCheckBox);
            mBuzzCheckBox.show();
        }

        // sliders
        final int sliderWidth = 135;
        {
            // priority
            mPrioritySlider = new Slider(Launcher.sMe.getString(66), 1);
            Layout.positionBelow(mPrioritySlider, mFlashCheckBox, kLeftMargin, kTopMargin);
            mPrioritySlider.setBitmaps(mSoundWindow.mSpeakerIcons);
            mPrioritySlider.setWidth(sliderWidth);
            mPrioritySlider.setEvent(this, kEvent_PriorityVolume, 0, null);
            // The maximum is 10: showProfile divides profile volumes by 10, and receiveEvent
            // multiplies slider values by 10.
            mPrioritySlider.setMaxValue(10);

            mPrioritySlider.setDescription(Launcher.sMe.getString(67));
            box.addChild(mPrioritySlider);
            mPrioritySlider.show();

            // background
            mBackgroundSlider = new Slider(Launcher.sMe.getString(68), 1);
            Layout.positionBelow(mBackgroundSlider, mPrioritySlider, kLeftMargin, kTopMargin);
            mBackgroundSlider.setBitmaps(mSoundWindow.mSpeakerIcons);
            mBackgroundSlider.setWidth(sliderWidth);
            mBackgroundSlider.setEvent(this, kEvent_BackgroundVolume, 0, null);
            mBackgroundSlider.setMaxValue(10);
				
            mBackgroundSlider.setDescription(Launcher.sMe.getString(69));
            box.addChild(mBackgroundSlider);
            mBackgroundSlider.show();

            // system
            mSystemSlider = new Slider(Launcher.sMe.getString(87), 1);
            Layout.positionBelow(mSystemSlider, mBackgroundSlider, kLeftMargin, kTopMargin);
            mSystemSlider.setBitmaps(mSoundWindow.mSpeakerIcons);
            mSystemSlider.setWidth(sliderWidth);
            mSystemSlider.setEvent(this, kEvent_SystemVolume, 0, null);
            mSystemSlider.setMaxValue(10);
            box.addChild(mSystemSlider);
            mSystemSlider.show();

            // key click
            mKeyClickCheckBox = new CheckBox(Launcher.sMe.getString(88));
            // Sits on the system slider's row, in the buzz column.
            Layout.alignVertical(mKeyClickCheckBox, mSystemSlider);
            Layout.alignLeft(mKeyClickCheckBox, mBuzzCheckBox);
            box.addChild(mKeyClickCheckBox);
            mKeyClickCheckBox.setEvent(this, kEvent_KeyClicks, 0, 0, null);
            mKeyClickCheckBox.show();
        }
      
        // default focus to the group box.
        setFocusedChild(box);
    }

    /**
     * showProfile(int index)
     */
    void showProfile(int index){

        // update select a profile popup.
        mProfilePopup.setValue(index);

        // The index must refer to an existing profile, since p is used directly below.
        Profile p = ProfileGallery.get(index);
 	int count = ProfileGallery.getSize();

 	// update title with profile index and count
 	String profileIndex = String.valueOf(index + 1);
 	String profileCount = String.valueOf(count);
 	// The title gets the 1-based position and the count; index 0 with 3 profiles gives "1" and
 	// "3".
 	String title = StringFormat.fromRsrc(82, profileIndex, profileCount);
 	setTitle(title);
	
 	mNameTextField.setText(p.getName());
 	mFlashCheckBox.setValue(p.allowFlash() ? 1 : 0);
 	mBuzzCheckBox.setValue(p.allowBuzz() ? 1 : 0);

 	// Integer division drops the remainder: a volume of 75 shows as 7, and moving the slider then
 	// writes back 70.
 	mPrioritySlider.setValue( (p.getForegroundVolume()) / 10);
 	mBackgroundSlider.setValue( (p.getBackgroundVolume()) / 10);
 	mSystemSlider.setValue( (p.getSystemVolume()) / 10);
 	// Key clicks show as on for any key volume above zero, and the box can be used only while the
 	// system volume is above zero, the same rule kEvent_SystemVolume applies.
 	mKeyClickCheckBox.setValue((p.getKeyVolume() > 0) ? 1 : 0 );
 	if (p.getSystemVolume() > 0)
 	    mKeyClickCheckBox.enable();
 	else
 	    mKeyClickCheckBox.disable();

 	// Set after the controls; receiveEvent uses it to fetch the profile on every event.
 	mEditingProfile = index;
    }

    /**
     * checkRenameCurrentProfile()
     */
    void checkRenameCurrentProfile(){
        // Applies the name to the profile being edited, not to the popup's current choice.
        checkRenameProfile(ProfileGallery.get(mEditingProfile));
    }

    /**
     * checkRenameProfile(Profile p)
     */
    void checkRenameProfile(Profile p){
        String str = mNameTextField.getString();
        // Nothing happens when the name is unchanged.
        if(!str.equals(p.getName()))
        {
            Profile duplicate  = ProfileGallery.get(str);
            // A name already held by a profile is refused with an alert and p keeps its old name,
            // while the field still shows the refused text.
            if(duplicate != null)
            {
                // alert user to problem and just exit. they can fix it manually
                StandardAlertWindow win = Launcher.sMe.getAlert(197, this);
                win.setMessageFormatText(str); // the name already in use
                win.show();
            }
            else
            {
                p.setName(str);
                // Reloads the popup so it lists the new name.
                mProfilePopup.reloadProfiles(); // reload
            }
        }
    }

    /**
     * adjustActionMenuState()
     * Set the action menu
     */
    public void adjustActionMenuState(){
        // clobber
        Menu actionMenu = this.getActionMenu();
        // Rebuilt from scratch each time so that Discard's enabled state follows the current
        // profile count.
        actionMenu.removeAllItems();
		
        // add
        actionMenu.addItem(Launcher.sMe.getString(62),
                           kEvent_NewProfile,0,null,this);
		
        MenuItem discardMenuItem = actionMenu.addItem(Launcher.sMe.getString(108),
                                                      kEvent_Discard,0,null,this);
        discardMenuItem.setShortcut((char) 8);
        //
        // make sure discard is disabled if we have only one profile
        //
        discardMenuItem.setEnabled(ProfileGallery.getSize() > 1);
		
        actionMenu.addDivider();
		
        // restore default
        actionMenu.addItem(Launcher.sMe.getString(109),
                           kEvent_RestoreDefaults,0,null,this);
		
        actionMenu.addDivider();
		
        // done & cancel
        actionMenu.addItem(Launcher.sMe.getString(48),
                           kEvent_Done,0,null,this).setShortcut('\002');
        actionMenu.addItem(Launcher.sMe.getString(47),
                           kEvent_Cancel,0,null,this).setShortcut('.');
    }

    /**
     * receiveEvent(Event event)
     */
    public boolean receiveEvent(Event e){

        // Fetched before the switch; for kEvent_SwitchProfile it is still the profile being left,
        // so its pending name is applied before the next one is shown.
        Profile profile = ProfileGallery.get(mEditingProfile);

        switch (e.type) {

        case kEvent_SwitchProfile:
            checkRenameProfile(profile);
            showProfile(mProfilePopup.getValue());
            return true;
            
        case kEvent_Move:{
            // Created on first use and reused afterwards.
            if(mProfileMoveWindow == null)
                mProfileMoveWindow = new ProfileMoveWindow(this);
            mProfileMoveWindow.show();
        }
            // Breaks out of the switch instead of returning, so the event also reaches
            // super.receiveEvent.
            break;

        case kEvent_ToggleFlash:{
            boolean flash = false;
            if(mFlashCheckBox.getValue() == 1)
                flash = true;
            profile.setFlash(flash);
            return true;
        }
            
        case kEvent_ToggleBuzz:{
            boolean buzz = false;
            if(mBuzzCheckBox.getValue() == 1)
                buzz = true;
            profile.setBuzz(buzz);
            return true;
        }
            
        case kEvent_PriorityVolume:
            // e.data carries the slider value, so 7 stores a volume of 70.
            profile.setForegroundVolume(e.data*10);
            return true;
        case kEvent_BackgroundVolume:
            profile.setBackgroundVolume(e.data*10);
            return true;
        case kEvent_SystemVolume:
            profile.setSystemVolume(e.data*10);
            // Same rule as in showProfile: key clicks can be changed only while the system volume
            // is above zero.
            if(e.data > 0)
                mKeyClickCheckBox.enable();
            else
                mKeyClickCheckBox.disable();
            return true;
	    
        case kEvent_KeyClicks:{
            if(mKeyClickCheckBox.getValue() == 0) {
                DEBUG.p("Muting keys");
                // Unchecking stores 0; checking always stores 40, not the volume the profile had
                // before.
                profile.setKeyVolume(0);  // mute keys
            }
            else{
                DEBUG.p("Un-muting keys");
                profile.setKeyVolume(40); // un-mute keys
            }
            return true;
        }
            
        case kEvent_NewProfile:{
            // add the profile only if we have a free one
            if (ProfileGallery.getSize() >= 7){
                StandardAlertWindow win = Launcher.sMe.getAlert(195, this);
                win.setMessageFormatText(Integer.toString(7));
                win.show();
            }
            else{
                //  create the name of the new profile (user may not rename profile so need unique name)
                String candidateName;
                int counter = 0;
                // Counts up from 1 until the formatted name is not yet used; if the names for 1
                // and 2 exist, the new profile gets the name for 3.
                do{
                    ++counter;
                    candidateName = StringFormat.fromRsrc(63, Integer.toString(counter));
                }while(ProfileGallery.get(candidateName) != null );

                // profile values are the default, high volume sounds, flash & buzz
                ProfileGallery.add(new Profile(candidateName,
                    100,
                    100,
                    100,
                    100,
                    true,
                    true,
                    0,
                    0    ));
                // The new profile was appended, so it is shown at the last index.
                mProfilePopup.reloadProfiles(); // reload
                showProfile(ProfileGallery.getSize() - 1);
            }
        }
            return true;
        case kEvent_Discard:{
            // Removes the profile being edited.
            ProfileGallery.remove(profile);
            mProfilePopup.reloadProfiles(); // reload
			
            // Removing index 2 shows index 1; removing index 0 clamps to 0, which then shows the
            // profile that moved into slot 0.
            --mEditingProfile; // show the profile before the removed one
            if(mEditingProfile < 0)
                mEditingProfile = 0;
            showProfile(mEditingProfile);
        }
            return true;
        case kEvent_RestoreDefaults:{
	    // ask user for restore defaults confirmation
	    Launcher.sMe.showAlert(196, this);
        }
	    return true;
        case kEvent_Done:
            done();
            return true;

        case kEvent_Cancel:
            cancel();
            return true;
        // Restores through the SoundWindow, reloads the popup and shows the first profile.
        case 32773:
            mSoundWindow.restoreDefaults();
            mProfilePopup.reloadProfiles(); // reload
            showProfile(0);
            return true;
        default:
            break;
        }
        return super.receiveEvent(e);
    }

    /**
     * doneMovingProfiles()
     */
    void doneMovingProfiles() {
        // Keeps the popup's selected name across the reload, then finds its new index by name; if
        // no profile matches, nothing is shown.
        String name = mProfilePopup.getProfileName();
        mProfilePopup.reloadProfiles(); // reload
        int s = ProfileGallery.getSize();
        for(int i=0; i < s; i++)
        {
            Profile p = ProfileGallery.get(i);
            if(p.getName().equals(name))
            {
                showProfile(i);
                break;
            }
        }
    }

    /**
     * done()
     */
    void done(){
        // Applies a pending name before closing; cancel skips this, so it drops only the name
        // edit, since the other changes were already written.
        checkRenameCurrentProfile();
        hide();
    }

    /**
     * cancel()
     */
    void cancel(){
        hide();
    }

    /**
     * hide()
     */
    public void hide(){
        // Each close through done or cancel refreshes the SoundWindow before the window hides.
        mSoundWindow.update();
        super.hide();
    }

    /**
     * eventWidgetUp(int id, Event evt)
     */
    public boolean eventWidgetUp(int id, Event evt){
        switch(id){
            case -3:
                // Widget -3 takes the same path as the Done menu item.
                done();
                return true;
        }
        return super.eventWidgetUp(id,evt);
    }

    //////////////////////////////////////////////////////////
    /**
     * ProfileEditWindow()
     */
    ProfileEditWindow(SoundWindow parent){
        // Must be set before init, which takes its icons from the SoundWindow.
        mSoundWindow = parent;
        setIcon(Launcher.sMe.getBitmap(25));
        init();
    }	
}
