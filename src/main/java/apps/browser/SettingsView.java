/*
 * Settings panel that shows and edits the values kept in Pref. Init finds each control by ID and
 * wires the three clear buttons to send events 27, 26 and 28 to the Browser. It then calls
 * LoadFromPref, which fills the controls from Pref and BrowserInfo; SaveToPref writes them back.
 * Event 33 copies the current page URL into the home field.
 */
package apps.browser;

import danger.app.Event;
import danger.audio.RingToneObject;
import danger.ui.Button;
import danger.ui.CheckBox;
import danger.ui.PopupMenu;
import danger.ui.RingTonePicker;
import danger.ui.ScrollView;
import danger.ui.TextField;

public class SettingsView extends ScrollView implements Resources
{
	/**
	 * These controls are static, so they hold whichever view was set up last by Init.
	 */
	static TextField		mHomeField;
	static PopupMenu 		mSearchMenu;
	static CheckBox			mDownloadImageCheckbox;
	RingTonePicker			mRingTonePicker;
	
	void Init()
	{
		Browser	browser = Browser.mMe;
		Button button;
		mHomeField 				= (TextField)	getDescendantWithID(kID_SettingsHomePageField);
		mSearchMenu 			= (PopupMenu)	getDescendantWithID(kID_SettingsSearchEnginePopupMenu);
		mRingTonePicker = (RingTonePicker) getDescendantWithID(kID_SettingsRingTonePicker);
		
		mDownloadImageCheckbox  = (CheckBox)	getDescendantWithID(kID_SettingsDownLoadImageCheckbox);
		button	 				= (Button)getDescendantWithID(kID_SettingsButton_ClearHistory);
		button.setEvent(Browser.mMe,27);
		
		button	 				= (Button)getDescendantWithID(kID_SettingsButton_ClearCache);
		button.setEvent(Browser.mMe,26);
		
		button	 				= (Button)getDescendantWithID(kID_SettingsButton_ClearCookies);
		button.setEvent(Browser.mMe,28);
		LoadFromPref();
	}	
	
	public boolean receiveEvent(Event ev)
	{
		switch(ev.type)
		{
			// use the current page as the home page
			case 33:
			    String currentURL = Browser.mMe.GetCurrentURL();
			    // With no current page the field is cleared rather than left as it was.
			    if (currentURL != null)
                    mHomeField.setText(currentURL);
                else
                    mHomeField.setText("");
					
				invalidate();
				return true;
				
			default:
			    return super.receiveEvent(ev);
				
		}
	}
	void LoadFromPref()
	{
		String	home = Pref.GetHomeURL();
		String	searchEngine = Pref.GetSearchEngine();
		int		numEngines = BrowserInfo.GetNumSearchEngines();

		// A null home URL leaves whatever text the field already has.
		if (home != null)
			mHomeField.setText(home);					
		
		// The menu is rebuilt on each load, so repeated loads do not add duplicate items.
		mSearchMenu.removeAllItems();
		
		if (numEngines != 0)
		{
			mSearchMenu.enable();
		
			for (int i = 0; i < numEngines; i++)
			{
				String displayName 	= BrowserInfo.GetSearchEngineDisplayName(i);
				String engineURL 	= BrowserInfo.GetSearchEngine(i);
				mSearchMenu.addItem(displayName);
				// Engines are matched by URL; if none matches the saved engine, setValue is not
				// called for any item.
				if (engineURL.equals(searchEngine))
					mSearchMenu.setValue(i);
			}
		}
		else // there's no search engine to add, display default
		{
			mSearchMenu.addItem(Browser.mMe.getString(kDefaultSearchEngineDisplayName));
			mSearchMenu.disable();
		}
		mDownloadImageCheckbox.setValue(Pref.DownloadImage()?1:0);			
		RingToneObject	ringToneObj = null;
		int				ringToneID = Pref.GetRingToneID();
		// ID 0 means no ring tone, so the picker gets null.
		if (ringToneID != 0)
			ringToneObj = new RingToneObject(ringToneID, Pref.GetRingToneFilter());
 		mRingTonePicker.setRingTone(ringToneObj);
	}

	void SaveToPref()
	{
		Pref.SetHomeURL(mHomeField.getString());
		// The menu position is used as the BrowserInfo engine index; a null result leaves the
		// saved engine unchanged.
		Pref.SetSearchEngine(BrowserInfo.GetSearchEngine(mSearchMenu.getValue()));
		Pref.DownloadImage((mDownloadImageCheckbox.getValue() == 0)?false:true);
		
		// With no ring tone picked, 0 and 0 are saved, which LoadFromPref reads back as none.
		int 	ringToneID = 0;
		int		ringToneFilter = 0;
		RingToneObject	ringToneObj = mRingTonePicker.getRingTone();
		if (ringToneObj != null) {
		    ringToneID = ringToneObj.getID();
		    ringToneFilter = ringToneObj.getFilterFlags();
		}
		Pref.SetRingToneID(ringToneID);
		Pref.SetRingToneFilter(ringToneFilter);
	}
	void Exit()
	{
	    // Stops any ring tone preview still playing when the screen closes.
	    mRingTonePicker.stopPreview();
	}	
}
