/*
 * Lets the user pick a network band from a popup menu. onDecoded finds the menu and preselects it
 * from the stored "networkband" setting, and receiveEvent applies the choice through
 * NetworkWindow.changeNetworkBand. Band strings are indexed from 0, while menu item IDs start at
 * 1.
 */
package apps.launcher;

import danger.app.Event;
import danger.system.Settings;
import danger.ui.DialogWindow;
import danger.ui.PopupMenu;
import danger.ui.StandardAlertWindow;

/**
 * Dialog allowing user to change their wireless band.
 */

public class ChangeNetworkBandDialog extends DialogWindow implements LauncherResources,
																	 LauncherCommands,
																	 LauncherResourceEvents
{
	public void						onDecoded()
	{
		m_bandMenu = (PopupMenu)getDescendantWithID(4);
		// Must follow the lookup above, because it writes to m_bandMenu.
		restoreMenuFromSettings();
	}
	
	public boolean					receiveEvent(Event event)
	{
		switch (event.type)
		{
			case 32792:
				show();
				return true;

			case 32795:
				{
					// The band is chosen by item ID, while the alert text comes from the item at
					// the menu's current position.
					int which = m_bandMenu.getValueAsItemID();
					StandardAlertWindow alert = Launcher.sMe.getAlert(227, null);
					alert.setMessageFormatText(m_bandMenu.getItemText(m_bandMenu.getValue()));
					alert.show();
					NetworkWindow.changeNetworkBand(bandMenuItemIDToStringIndex(which));
				}
				return true;
			case 32796:
				Launcher.sMe.showAlert(226, this);
				return true;
		}
		return super.receiveEvent(event);
	}
	

	final void						restoreMenuFromSettings()
	{
		String bandStr = Settings.getStringValue("networkband");
		// Stays 0, the first band string, when the setting is missing or matches no visible
		// option.
		int which = 0;
		
		if (bandStr != null)
		{
			for (int i = 0; i < kNumVisibleBandOptions; i ++)
			{
				if (bandStr.equals(NetworkWindow.kNetworkBandStr[i]))
				{
					which = i;
					break;
				}
			}
		}
		
		int menuItem = bandStringIndexToMenuItemID(which);
		m_bandMenu.setValueWithItemID(menuItem);
	}
	
	/**
	 * Maps a string index to a menu item ID, so 1 gives 2; any other index falls back to item 1.
	 */
	int								bandStringIndexToMenuItemID(int stringIndex)
	{
		switch (stringIndex)
		{
			case 0:	return 1;
			case 1:	return 2;
		}
		return 1;
	}
	
	int								bandMenuItemIDToStringIndex(int menuItemID)
	{
		switch (menuItemID)
		{
			case 1:	return 0;
			case 2:	return 1;
		}
		return 0;
	}

	PopupMenu						m_bandMenu;

	static final int				kNumVisibleBandOptions = 2;
}
