package apps.launcher;

import danger.app.Event;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.audio.Profile;
import danger.audio.ProfileGallery;
import danger.audio.RingToneObject;
import danger.audio.VolumeManager;
import danger.internal.Date;
import danger.system.Preferences;
import danger.system.SysApp;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.DateTimeEditor;
import danger.ui.EventManager;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.ImageView;
import danger.ui.PopupMenu;
import danger.ui.RadioGroup;
import danger.ui.RingTonePicker;
import danger.ui.ScrollView;

/** The sound settings window. */
public class SoundWindow extends ModuleWindow
							implements	LauncherResources,
										ResourceIDs,
										LauncherResourceEvents
{
	/**
	 * Points at the most recently constructed SoundWindow; each constructor call overwrites it.
	 */
	public static SoundWindow s_soundWindow;

	/**
	 * Event type handled in receiveEvent; its argument must be a Profile, whose name becomes the
	 * current profile.
	 */
	public static final int kEvent_UpdateMainProfile = 1;

	// stores whether or not a revert can be made. It is set when the defaults
	// are restored and cleared again when the window is reverted.
	boolean mRevertable;
	
	// this popup menu shows the available profiles so the user can switch
	// between them
	ProfilePopupMenu mProfilePopup;

	// these image views show icons inside the profile popup menu which
	// represent what is enabled
	ImageView mPriorityVolumeView;
	ImageView mFlashView;
	ImageView mBuzzView;
	ImageView mBackgroundVolumeView;
	ImageView mSystemVolumeView;

	// this button allows editing the profiles
	Button mEditButton;

	// these icons are used for displaying the volume level, from a speaker
	// with nothing coming out up to a speaker with five ) shapes
	Bitmap[] mSpeakerIcons;
	Bitmap mIconBuzz;
	Bitmap mIconFlash;

	// the three ways to make nice alignment		
	static final int kSliderWidth = 190;
	static final int kSliderPortionWidth = 90;
	static final int kCheckBoxContentLeft = 40;

////////// widgets in the Scheduling panel. {
	GroupBox mTopGroupbox;

		// allows changing ringtone
		RingTonePicker mPendingRingtonePicker;

		// the amount of time for the pending ring
		PopupMenu mPendingRingSecondsPopup;
		
	GroupBox mSwitchToGroupbox;
		// specifies which profile to choose from
		ProfilePopupMenu mSwitchToProfilePopup;

		// specifies the time to start using that profile
		DateTimeEditor mSwitchToTimeEditor;

	GroupBox mSwitchBackGroupbox;
		// specifies which profile to choose from
		ProfilePopupMenu mSwitchBackProfilePopup;

		// specifies the time to start using that profile
		DateTimeEditor mSwitchBackTimeEditor;
		
	GroupBox mEveryWeekGroupbox;
	
		// specifies which profile to choose from
		ProfilePopupMenu mSwitchToWeekProfilePopup;

		// specifies when to switch
		RadioGroup mWeekendRadioButtons;
		
////////// }
	
	
	ProfileEditWindow mProfileEditWindow;

	
	public SoundWindow()
	{
		super();
		init();
		s_soundWindow = this;
	}

	private void init()
	{
		mRevertable = false;
	}
	
	

	public void onDecoded() {
		
		Font.findBoldSystemFont();

		// Seven entries, but update() only computes indices 0 through 5 while a volume stays at or
		// below getMaxVolume(); the last entry covers index 6.
		mSpeakerIcons = new Bitmap [] {
			ResourceDatabase.getSysBitmap(-1805),
			ResourceDatabase.getSysBitmap(-1804),
			ResourceDatabase.getSysBitmap(-1803),
			ResourceDatabase.getSysBitmap(-1802),
			ResourceDatabase.getSysBitmap(-1801),
			ResourceDatabase.getSysBitmap(-1800),
			ResourceDatabase.getSysBitmap(-1800)	// this icon should never be shown but just
													// in case there is some error
													// it won't try to load a null
													// bitmap and crash
		};		

		ScrollView scrollView = (ScrollView) getDescendantWithID(1);

		mIconBuzz = ResourceDatabase.getSysBitmap(-1806);
		mIconFlash = ResourceDatabase.getSysBitmap(-1807);

		mTopGroupbox = (GroupBox) getDescendantWithID(2);
		{
	////////// set up the profile popup
			mProfilePopup = (ProfilePopupMenu) getDescendantWithID(3);
			mPriorityVolumeView = (ImageView) getDescendantWithID(5);
			mFlashView = (ImageView) getDescendantWithID(6);
			mBuzzView = (ImageView) getDescendantWithID(7);
			mBackgroundVolumeView = (ImageView) getDescendantWithID(9);
			mSystemVolumeView = (ImageView) getDescendantWithID(11);
			mEditButton = (Button) getDescendantWithID(12);

			// The 1 here equals kEvent_UpdateMainProfile, the event receiveEvent handles with the
			// chosen Profile.
			mProfilePopup.reloadProfiles(1, this);
			// Placeholder icons; update() at the end of onDecoded replaces them from the current
			// profile.
			mPriorityVolumeView.setImage(mSpeakerIcons[0]);
			mFlashView.setImage(mIconFlash);
			mBuzzView.setImage(mIconBuzz);
			mBackgroundVolumeView.setImage(mSpeakerIcons[0]);
			mSystemVolumeView.setImage(mSpeakerIcons[0]);
	////////// finished setting up profile popup
        }
		
		
		GroupBox pendingRingGroupbox = (GroupBox) getDescendantWithID(13);
		{
			// set up under the profiles, the one that allows setting the
			// pending ring tone
			mPendingRingtonePicker = (RingTonePicker) getDescendantWithID(15);
			
			// A stored ID of 0 means no tone: the picker gets null, and save() writes 0 back for a
			// null tone.
			int ringToneID = Preferences.getIntValue("PENDINGRING", 0);
			RingToneObject ringTone = null;
			if(ringToneID!=0)
			{
				ringTone = new RingToneObject(ringToneID);
			}
			mPendingRingtonePicker.setRingTone(ringTone);
			
			mPendingRingSecondsPopup = (PopupMenu) getDescendantWithID(17);
			// Defaults to 600 seconds (10 minutes); a stored value with no matching menu item also
			// shows as 10 minutes.
			int pendingRingSeconds = Preferences.getIntValue("PENDINGRINGSECONDS", 10*60);
			setPendingRingSecondsInUI(pendingRingSeconds);
		}

        GroupBox pendingRingSecondsGroupbox = (GroupBox) getDescendantWithID(18);

////////////////////////// begin scheduling widgets
        
		mSwitchToGroupbox = (GroupBox) getDescendantWithID(20);
		{
			// enable/disable
			boolean isEnabled = Preferences.getBooleanValue("SWITCHTOENABLED", true);
			// Group box value 1 means enabled; save() treats any value above 0 as enabled.
			mSwitchToGroupbox.setValue(isEnabled ? 1 : 0);
			
			// which profile
			mSwitchToProfilePopup = (ProfilePopupMenu) getDescendantWithID(22);
			
			mSwitchToProfilePopup.setProfileByName(Preferences.getStringValue("SWITCHTOPROFILE"));
			
			// at which time to start using the profile (defaults to 22:00)
			mSwitchToTimeEditor = (DateTimeEditor) getDescendantWithID(24);
			
			Date date = new Date();
			// Stored as seconds since midnight: 22 × 3600 = 79200. restoreDefaults() uses the same
			// constant, so change both together.
			int timeInSeconds = Preferences.getIntValue("SWITCHTOTIME", 79200);
			date.setTime( timeInSeconds );
			mSwitchToTimeEditor.setDate(date);
		}

		mSwitchBackGroupbox = (GroupBox) getDescendantWithID(26);
		{
			// enable/disable
			boolean isEnabled = Preferences.getBooleanValue("SWITCHBACKENABLED", false);
			mSwitchBackGroupbox.setValue(isEnabled ? 1 : 0);
			
			// which profile to switch back to
			mSwitchBackProfilePopup = (ProfilePopupMenu) getDescendantWithID(28);
			
			mSwitchBackProfilePopup.setProfileByName(Preferences.getStringValue("SWITCHBACKPROFILE"));

			// at which time to start using the profile (defaults to 7:00)
			Date date = new Date();
			// 7 × 3600 = 25200; must match the value used in restoreDefaults().
			int timeInSeconds = Preferences.getIntValue("SWITCHBACKTIME", 25200);
			date.setTime( timeInSeconds );
			mSwitchBackTimeEditor = (DateTimeEditor) getDescendantWithID(30);
			mSwitchBackTimeEditor.setDate(date);
			
		}

		mEveryWeekGroupbox = (GroupBox) getDescendantWithID(32);
		{
			// enable/disable
			boolean isEnabled = Preferences.getBooleanValue("WEEKSCHEDENABLED", false);
			mEveryWeekGroupbox.setValue(isEnabled ? 1 : 0);
			
			// which profile to use
			mSwitchToWeekProfilePopup = (ProfilePopupMenu) getDescendantWithID(34);
			
			mSwitchToWeekProfilePopup.setProfileByName(Preferences.getStringValue("WEEKSCHEDPROFILE"));

			// when to start using the profile
			mWeekendRadioButtons = (RadioGroup) getDescendantWithID(35);
			
			// The radio group value is stored and restored as is, so the order of its buttons
			// defines what the saved number means.
			int whichDays = Preferences.getIntValue("WEEKSCHEDVALUE", 0);
			mWeekendRadioButtons.setValue(whichDays);

		}
		
		
		
////////////////////////// finished populating scheduling widgets
		
		update();
	}
	
	/**
	 * Volume change events are received only while the window is shown; hide() undoes the
	 * registration.
	 */
	public void show()
	{
		super.show();
        EventManager.registerForVolumeChangedEvent(this);
	}
	
	public void hide()
	{
		super.hide();
        EventManager.unregisterForVolumeChangedEvent(this);
	}

	
	/**
	 * Writes the profiles and every scheduling preference, then reschedules the mute alarms; that
	 * call must stay last so it sees the values just written.
	 */
	void save()
	{
		ProfileGallery.save();

		// pending ring tone picker		
		int pendingRingToneID = 0;
		RingToneObject pendingRingTone = mPendingRingtonePicker.getRingTone();
		if(pendingRingTone!=null)
		{
			pendingRingToneID = pendingRingTone.getID();
		}
		Preferences.setIntValue("PENDINGRING", pendingRingToneID);

		// pending ring seconds
		int pendingRingSeconds = getPendingRingSecondsFromUI();
		Preferences.setIntValue("PENDINGRINGSECONDS", pendingRingSeconds);

		     // scheduling panel
		     
		     // switch to
		     boolean switchToEnabled = false;
		     if(mSwitchToGroupbox.getValue()>0)
		     {
		     	switchToEnabled = true;
		     }
		     Preferences.setBooleanValue("SWITCHTOENABLED", switchToEnabled);
		     Preferences.setStringValue("SWITCHTOPROFILE", mSwitchToProfilePopup.getProfileName());
		     int switchToTime = mSwitchToTimeEditor.getDate().getTime();
		     Preferences.setIntValue("SWITCHTOTIME", switchToTime);

		     // switch back
		     boolean switchBackEnabled = false;
		     if(mSwitchBackGroupbox.getValue()>0)
		     {
		     	switchBackEnabled = true;
		     }
		     Preferences.setBooleanValue("SWITCHBACKENABLED", switchBackEnabled);
		     Preferences.setStringValue("SWITCHBACKPROFILE", mSwitchBackProfilePopup.getProfileName());
		     int switchBackTime = mSwitchBackTimeEditor.getDate().getTime();
		     Preferences.setIntValue("SWITCHBACKTIME", switchBackTime);

		     // every week
		     boolean everyWeekEnabled = false;
		     if(mEveryWeekGroupbox.getValue()>0)
		     {
		     	everyWeekEnabled = true;
		     }
		     Preferences.setBooleanValue("WEEKSCHEDENABLED", everyWeekEnabled);
		     Preferences.setStringValue("WEEKSCHEDPROFILE", mSwitchToWeekProfilePopup.getProfileName());
		     int whichWeekendsValue = mWeekendRadioButtons.getValue();
		     Preferences.setIntValue("WEEKSCHEDVALUE", whichWeekendsValue);

		     
		     // reschedule the mute alarms with the new settings
		     SysApp.resetMuteAlarms();
	}
	

	/**
	 * Profiles and volumes are reset at once, but the scheduling widgets change only on screen;
	 * their preferences are written only if save() runs later.
	 */
	void restoreDefaults()
	{
		ProfileGallery.resetDefaults();
		VolumeManager.resetDefaults();
		
		     // reset the scheduling widgets
		     
		     // turn off switching to a profile
		     mSwitchToGroupbox.setValue(0);

		     // set the DateTimeEditor widgets to their default times
		     Date switchToTime = new Date();
		     Date switchBackTime = new Date();
		     
		     switchToTime.setTime(79200);
		     switchBackTime.setTime(25200);
		     mSwitchToTimeEditor.setDate(switchToTime);
		     mSwitchBackTimeEditor.setDate(switchBackTime);
		     mEveryWeekGroupbox.setValue(0);
		     mWeekendRadioButtons.setValue(0);

		     // put the window in a revertable state
		     mRevertable = true;

		update();
	}


	public void revert()
	{
		// Profiles are reloaded before update() so the popups and icons are rebuilt from the
		// loaded set.
		ProfileGallery.load();

		// put the scheduling widgets back to the stored schedule
		mSwitchToGroupbox.setValue(Preferences.getBooleanValue("SWITCHTOENABLED", true) ? 1 : 0);
		Date switchToTime = new Date();
		switchToTime.setTime(Preferences.getIntValue("SWITCHTOTIME", 79200));
		mSwitchToTimeEditor.setDate(switchToTime);
		Date switchBackTime = new Date();
		switchBackTime.setTime(Preferences.getIntValue("SWITCHBACKTIME", 25200));
		mSwitchBackTimeEditor.setDate(switchBackTime);
		mEveryWeekGroupbox.setValue(Preferences.getBooleanValue("WEEKSCHEDENABLED", false) ? 1 : 0);
		mWeekendRadioButtons.setValue(Preferences.getIntValue("WEEKSCHEDVALUE", 0));

		mRevertable = false;

		update();
	}

/**
 * Update everything in the dialog to reflect the new current profile.
 */
	void update()
	{
		// All four popups are reloaded before any selection is set, so an added, renamed or
		// removed profile shows up in each of them.
		mProfilePopup.reloadProfiles();

		mSwitchToProfilePopup.reloadProfiles();
		mSwitchBackProfilePopup.reloadProfiles();
		mSwitchToWeekProfilePopup.reloadProfiles();

		Profile profile = ProfileGallery.getCurrent();

		// set the current selected item to the current profile
		mProfilePopup.setProfile(profile);

	    {
	    	// update the foreground volume icon
			int foregroundVolume = profile.getForegroundVolume();

			// initialize icon to 0 lines
			int index = 0;

			if(foregroundVolume>0)
			{
				// Maps volumes 1..max onto icons 1..5: with 7 icons and a max of 10, volume 1
				// gives 5/11+1 = 1 and volume 10 gives 50/11+1 = 5. Zero stays on icon 0.
				index = (mSpeakerIcons.length-2) * foregroundVolume;
				index /= profile.getMaxVolume()+1;

				index+=1;
			}

			mPriorityVolumeView.setImage(mSpeakerIcons[index]);
		}
		
		if(profile.allowBuzz())
		{
			mBuzzView.setImage(mIconBuzz);
		}
		else
		{
			mBuzzView.setImage(null);
		}

		if(profile.allowFlash())
		{
			mFlashView.setImage(mIconFlash);
		}
		else
		{
			mFlashView.setImage(null);
		}

		{
		    // update the application volume icon
			int backgroundVolume = profile.getBackgroundVolume();

			// initialize icon to 0 lines
			int backgroundIndex = 0;

			if(backgroundVolume>0)
			{
				// Same mapping as the foreground volume; keep the three blocks in step if the icon
				// count changes.
				backgroundIndex = (mSpeakerIcons.length-2) * backgroundVolume;
				backgroundIndex /= profile.getMaxVolume()+1;

				backgroundIndex+=1;
			}

			mBackgroundVolumeView.setImage(mSpeakerIcons[backgroundIndex]);
		}

		{
		    // update the system volume icon
			int systemVolume = profile.getSystemVolume();

			// initialize icon to 0 lines
			int systemIndex = 0;

			if(systemVolume>0)
			{
				systemIndex = (mSpeakerIcons.length-2) * systemVolume;
				systemIndex /= profile.getMaxVolume()+1;

				systemIndex+=1;
			}

			mSystemVolumeView.setImage(mSpeakerIcons[systemIndex]);
		}
		
	}
	
	/**
	 * The edit window is created once and reused; it opens on the profile selected in the main
	 * popup.
	 */
	void editProfiles()
	{
		if(mProfileEditWindow==null)
		{
			mProfileEditWindow = new ProfileEditWindow(this);
		}

		mProfileEditWindow.showProfile(mProfilePopup.getValue());

		mProfileEditWindow.show();
	}
	
	/**
	 * Inverse of setPendingRingSecondsInUI(): item IDs 1 to 4 map to 60, 120, 300 and 600 seconds;
	 * any other ID yields 600.
	 */
	private final int getPendingRingSecondsFromUI()
	{
	    switch(mPendingRingSecondsPopup.getValueAsItemID())
	    {
	        case 1:
	            return 60;
	        case 2:
	            return 120;
	        case 3:
	            return 5*60;
	        case 4:
	            return 10*60;
	    }
	    
	    return 10*60;
	}
	
	/**
	 * Seconds without a matching item select item 4, so the next save() stores 600.
	 */
	private final void setPendingRingSecondsInUI(int pendingRingSeconds)
	{
	    int itemID = 4;
	    
	    switch(pendingRingSeconds)
	    {
	        case 60:
	            itemID = 1;
	            break;
	        case 120:
	            itemID = 2;
	            break;
	        case 5*60:
	            itemID = 3;
	            break;
	        case 10*60:
	            itemID = 4;
	            break;
	    }
	    
	    mPendingRingSecondsPopup.setValueWithItemID(itemID);
	}
	

	public boolean receiveEvent(Event event)
	{
		switch(event.type)
		{
			case kEvent_UpdateMainProfile:
			{
					// The cast throws if the argument is not a Profile; the profile is then looked
					// up again by its name.
					String profileName = ((Profile) (event.argument)).getName();

					ProfileGallery.setCurrent(profileName);

					update();
			}
			return true;

	///////////////
	// upper menu
	//////////////

			case 32805:
				// Saves before hide(), which also stops volume change events.
				save();
				hide();
			return true;

			// Resets without closing, so the user can still save or revert.
			case 32806:
				restoreDefaults();
			return true;

			case 32807:
				// Reloads the profiles, then closes.
				revert();
				hide();
			return true;

	//////////////////////////
	// inside widgets
	//////////////////////////
			case 32808:
				editProfiles();
			return true;

		}// switch(eventID)
		
		return super.receiveEvent(event);
	}


////////////////////////// event widget methods {

	public boolean eventWidgetUp(int widgetID, Event e)
	{
	    switch(widgetID)
	    {
	        case -3:
	        {
					// Same as the save-and-close menu command.
					save();
					hide();
	        }
	        return true;

	    }
	    
		return super.eventWidgetUp(widgetID, e);
	}

////////////////////////// }
}
