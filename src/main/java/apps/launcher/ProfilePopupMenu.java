package apps.launcher;

import danger.app.Listener;
import danger.audio.Profile;
import danger.audio.ProfileGallery;
import danger.ui.PopupMenu;

//-----------------------------------------------------------------------------------------------
/**
    Subclass of PopupMenu that shows a list of profiles.
*/
public class ProfilePopupMenu extends PopupMenu {
	/**
		Whether to report events when the menu is used.
	*/
	boolean		mWithEvents;

	/**
		Event to report when menu is used.
	*/
	int			mEvent;
	
	/**
		Listener to report to when menu is used.
	*/
	Listener	mListener;

	/**
		Turns on events with the given event and listener, then reloads the profiles.
	*/
	public void reloadProfiles(int event, Listener listener) {
		// Once this is called, events stay on for all later reloads.
		mWithEvents = true;
		mEvent = event;
		mListener = listener;
		reloadProfiles();
	}

	/**
		This should not be used with addItem(...) calls - it will destroy your menu!
		If events are turned on, selecting an item reports mEvent to the listener
		with the value being the index in the gallery.
		So, to get the profile, you should call ProfileGallery.get( event.value ), which will return
		the chosen profile.
	*/
	public void reloadProfiles() {
		// The selection is remembered by name, so it follows the same profile even if the gallery
		// order changed.
		String oldSelectedName = getItemText(getValue());

		removeAllItems();
		int count = ProfileGallery.getSize();
		for (int i=0; i<count; i++) {
			Profile profile = ProfileGallery.get( i );
			if (mWithEvents) {
				// The event value is the gallery index, so ProfileGallery.get(value) returns the
				// chosen profile.
				addItem( profile.getName(), mEvent, i, profile, mListener );
			} else {
				addItem( profile.getName());
			}
		}		
		// If nothing was selected before, the name is null and the first profile is selected.
		setProfileByName(oldSelectedName);
	}

	void setProfile(Profile profile) {
		int count = ProfileGallery.getSize();
		for (int i=0; i<count; i++) {
			// Profiles are matched by identity; if there is no match, the current value is left
			// unchanged.
			if (ProfileGallery.get(i)==profile) {
				setValue(i);
			}
		}
	
	}

	void setProfileByName(String name) {
		if (name!=null) {
			setProfile( ProfileGallery.get(name) );
		} else {
			setProfile( ProfileGallery.get(0) );
		}
	}

	Profile getProfile() {
		// Menu rows map one-to-one onto gallery indices because reloadProfiles adds every entry in
		// gallery order.
		return  ProfileGallery.get(getValue()) ; 
	}

	String getProfileName() {
		return getItemText(getValue());  
	}
	
	/**
		Default constructor. Sets up a popup menu with the profiles in it, but does
		not send events when the menu is used....
	*/
	public ProfilePopupMenu() {
		this( 0, null /* listener */, false /* no events */ );
	}

	/**
		Alternate constructor. Sets up a popup menu with events to be sent when item is selected.
	*/
	ProfilePopupMenu(int event, Listener listener) {
		this( event, listener, true /* with events */ );	
	}

	private ProfilePopupMenu(int event, Listener listener, boolean withEvents) {
		super( "Profile");
		mWithEvents = withEvents;
		mListener = listener;
		mEvent = event;
		reloadProfiles();
	}
}
