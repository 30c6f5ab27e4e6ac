package apps.launcher;

import danger.app.Event;
import danger.app.Timer;
import danger.system.GSMOperatorRecord;
import danger.system.Hardware;
import danger.system.PhoneException;
import danger.system.Settings;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.PopupMenu;
import danger.ui.ProgressBar;
import danger.ui.ScrollView;
import danger.ui.StandardAlertWindow;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.util.DEBUG;
import danger.util.format.StringFormat;

/**
 * Shows the current operator and selection mode. Scans, operator changes and band resets all go
 * through NetworkAsync, and their results come back as events here.
 */
public class NetworkWindow extends ModuleWindow implements LauncherResources, LauncherCommands, LauncherResourceEvents
{
	// Events
	static final int kEventChangeButton = 1;
	static final int kEventScanComplete = 2;
	static final int kEventSelectionDialogClosed = 3;
	static final int kEventSetComplete = 4;
	static final int kEventRegistrationChanged = 5;
	static final int kEventScanningCancel = 6;

	// Events
	static final int kEvent_ManualScanComplete = 7;
	static final int kEvent_AutoComplete = 8;
	static final int kEvent_ManualComplete = 9;

	static final String kNetworkBand_Key = "networkband";

	/**
	 * Stored as-is under kNetworkBand_Key. kDefaultNetworkBandIndex picks the first entry.
	 */
	public static final String[] kNetworkBandStr =
	{
	    "19",
	    "918",
	    "18",
	    "9",
	    "919"
	};
	
	public static final int kDefaultNetworkBandIndex = 0;
	
	/**
	 * Registering for "+CREG" turns registration changes into kEventRegistrationChanged. Focus
	 * goes to the auto button only in manual mode, because automatic mode disables it.
	 */
	public void onDecoded()
	{
		// Save controls
		ScrollView image = (ScrollView)(getDescendantWithID(1));
		m_networkNameText = (StaticText)(getDescendantWithID(3));
		m_networkSelectionTypeText = (StaticText)(getDescendantWithID(4));
		m_autoButton = (Button)(getDescendantWithID(5));

		// Get the string descriptors
		m_selectionTypeText = m_networkSelectionTypeText.getText();

		// Register for events when the phone's registration status changes
		Hardware.getPhoneInterface().registerForUnsolicited("+CREG", this, kEventRegistrationChanged);

		// Set the correct button state and network name
		if (update() == false)
		{
			// Set the default focused control
			setFocusedChild(m_autoButton);
		}
	}
	
	public boolean receiveEvent(Event e)
	{
		switch (e.type)
		{
			// Animate throbbers
			case -33:
				// Each progress bar is set to null when its dialog goes away, so only a showing
				// one advances.
				if (m_scanProgress != null)
				{
					m_scanProgress.advanceState();
				}
				
				if (m_selectingProgress != null)
				{
					m_selectingProgress.advanceState();
				}
				
				return true;
				
			// Update
			case kEventRegistrationChanged:
				{
					// Update the user
					update();
				}
				return true;

			// Operator set automatic complete
			case kEvent_AutoComplete:
				{
					// Hide the progress animation
					hideScanProgressDialog();

					if (e.argument instanceof PhoneException)
					{
						Launcher.sMe.showAlert(223);
					}
					else
					{
						// Tell the user
						StandardAlertWindow win = Launcher.sMe.getAlert(222, this);
					
						// Alter the message text with the carrier
						String carrier = Hardware.getPhoneInterface().getOperatorAlpha();
						
						// Check for null string
						if (carrier != null)
						{
							// The operator name may not be known yet just after automatic
							// selection; an empty string then fills the message format.
							win.setMessageFormatText(carrier);
						}
						else
						{
							DEBUG.p("---------Operator set automatically but network name not known yet");
							win.setMessageFormatText("");
						}
						
						// Show the alert
						win.show();
					}

					// Update the controls
					update();
				}
				return true;
				
			// Network scan complete - select new network
			case kEvent_ManualScanComplete:
				{
					// Hide the progress animation
					hideScanProgressDialog();
					
					// Check the result
					boolean scanFailed = false;
					
					// A PhoneException and an empty operator list both count as a failed scan. On
					// an exception m_operators keeps its previous array.
					if (e.argument instanceof PhoneException)
					{
						scanFailed = true;
					}
					else
					{
						// Get operators found
						m_operators = (GSMOperatorRecord[])e.argument;
						
						if (m_operators.length == 0)
						{
							scanFailed = true;
						}
					}
					
					// Warn if scan failed
					if (scanFailed)
					{
						// Warn the user
						Launcher.sMe.showAlert(225, this);
						return true;
					}
					
					// And let the user choose
					DialogWindow dialog = Launcher.sMe.getDialog(229, this);

					// Get controls
					m_networkMenu = (PopupMenu)dialog.getDescendantWithID(2);
					// The menu is filled before the dialog is shown, so the user never sees it
					// empty.
					populateNetworkMenu();
					
					// Let the user choose
					dialog.show();

				}
				return true;
				
			// Network selection finished
			case kEvent_ManualComplete:
				{
					// Stop the progress bar
					m_selectingTimer.stop();
					
					// Hide dialog
					m_selectingProgress = null;
					// The timer is stopped and the bar cleared before the dialog goes, so no tick
					// reaches a hidden dialog.
					m_selectingProgressDialog.hide();
					m_selectingProgressDialog = null;

					// If it failed, inform the user
					if (e.argument instanceof PhoneException)
					{
						Launcher.sMe.showAlert(224);
					}
				}
				return true;
				
			case 32784:
				{
					Launcher.sMe.showAlert(221, this);
				}
				return true;
				
			// Automatic selection
			case 32785:
			case 32790:
				{
					startNetworkScan(kEvent_AutoComplete);
				}
				return true;

			// Manual selection
			case 32786:
			case 32791:
				{
					startNetworkScan(kEvent_ManualScanComplete);
				}
				return true;
				
			case 32787:
				{
					Launcher.sMe.showDialog(232, null);
				}
				return true;

			case 32789:
				restoreDefaults();
				return true;

			// Progress dialog was cancelled by user
			case 32793:
				// Hides the dialog first. m_scanContext is null during automatic selection, which
				// keeps running and still reports kEvent_AutoComplete.
				hideScanProgressDialog();
				
				// If the scan context is non-null, then cancel
				// For auto select, leave it alone
				if (m_scanContext != null)
				{
					NetworkAsync.getNetworkAsync().cancel(m_scanContext);
				}
				
				return true;

			// Handle the network dialog
			case 32794:
				changeNetworkDialogDone();
				return true;
			
			default:
				return super.receiveEvent(e);
		}
	}
	
	public boolean eventWidgetUp(int id, Event event)
	{
		switch (id)
		{
			// Back button
			case -3:
				hide();
				return true;
				
			default:
				return super.eventWidgetUp(id, event);
		}
	}

	void changeNetworkDialogDone()
	{ 
		// Operators fill menu values from 0. A value greater than m_operators.length is taken as
		// the automatic entry added after the divider.
		int networkNum = m_networkMenu.getValue();
		
		// Automatic ?
		if (networkNum > m_operators.length)
		{
			// Restore the default operator
			startNetworkScan(kEvent_AutoComplete);
		}
		else
		{
			// Select the operator
			selectNetwork(m_operators[networkNum]);
		}
	}

	void selectNetwork(GSMOperatorRecord operator)
	{
		m_selectingProgressDialog = Launcher.sMe.getDialog(230, this);
		StaticTextBox descrip = (StaticTextBox)m_selectingProgressDialog.getDescendantWithID(1);
		// The long name is shown to the user, but the selection itself uses mNumeric.
		descrip.setText(StringFormat.withFormat(descrip.getText(), operator.mAlphaLong));
		
		// Get throbber
		m_selectingProgress = (ProgressBar)m_selectingProgressDialog.getDescendantWithID(2);
		
		// And set
		m_selectingProgressDialog.show();
		
		// Start the timer
		m_selectingTimer = new Timer(100, true, this);
		// Repeats every 100 ms to animate the selecting bar until kEvent_ManualComplete stops it.
		m_selectingTimer.start();
		
		// Perform async network operator change
		NetworkAsync.getNetworkAsync().setOperator(operator.mNumeric, new Event(this, kEvent_ManualComplete));

		// And make buttons reflect state
		update(false, null);
	}
	
	void populateNetworkMenu()
	{
		// None of them
		m_networkMenu.setValue(0);
		
		// Add all networks
		for (int i = 0; i < m_operators.length; i++)
		{
			m_networkMenu.addItem(m_operators[i].mAlphaLong);
			
			// Check for network that's already registered (ie. current network)
			if (m_operators[i].mMode == 2)
			{
				m_networkMenu.setValue(i);
			}
		}
		
		// Add automatic
		m_networkMenu.addDivider();
		m_networkMenu.addItem(Launcher.sMe.getString(167));
	}

	/**
	 * Automatic selection and manual scans share one progress dialog; completeEvent chooses which
	 * operation runs and which event reports back.
	 */
	void startNetworkScan(int completeEvent)
	{
		// Put up progress animation
		m_scanProgressDialog = Launcher.sMe.showDialog(228, this);
		m_scanProgress = (ProgressBar)(m_scanProgressDialog.getDescendantWithID(2));
		
		mThrobberTimer = new Timer(100, true, this);
		mThrobberTimer.start();
		
		if (completeEvent == kEvent_AutoComplete)
		{
			// Begin automatic selection in the background
			// There is no result to store away (since there is no cancel)
			m_scanContext = null;
			// m_scanContext is cleared so that a user cancel leaves this operation alone.
			NetworkAsync.getNetworkAsync().setAutomaticOperator(new Event(this, kEvent_AutoComplete));
		}
		else
		{
			// Begin a background scan - store away context to allow cancel
			m_scanContext = NetworkAsync.getNetworkAsync().scanForOperators(new Event(this, completeEvent));
		}
	}

	void hideScanProgressDialog()
	{
		// Expects startNetworkScan to have created mThrobberTimer.
		mThrobberTimer.stop();
		m_scanProgress = null;
		
		if (m_scanProgressDialog != null)
		{
			m_scanProgressDialog.hide();
			m_scanProgressDialog = null;
		}
	}
	
	void restoreDefaults()
	{
		// Reset the network band to the default
		Settings.remove(kNetworkBand_Key);
		// The setting is removed and then rewritten with the default entry, which also resets the
		// radio.
		changeNetworkBand(kDefaultNetworkBandIndex);

		// Switch back to automatic operator selection
		NetworkAsync.getNetworkAsync().setAutomaticOperator(new Event(this, (NetworkWindow.kEventSetComplete)));
		
		// And make buttons reflect state
		update(true, null);
	}

	boolean update()
	{
		// Check the operator select mode
		boolean isAutomatic = Hardware.getPhoneInterface().isOperatorSelectAutomatic();
		
		// Update the controls
		update(isAutomatic, Hardware.getPhoneInterface().getOperatorAlpha());
		
		// For internal use
		return isAutomatic;
	}
	
	// Update network and screen to match network mode
	void update(boolean isAutomatic, String networkName)
	{
		String name = networkName;
		
		// Check for valid string
		if (name == null)
		{
			// Falls back from the given name to the phone's operator name, then to string 170.
			name = Hardware.getPhoneInterface().getOperatorAlpha();
			
			if (name == null)
			{
				name = Launcher.sMe.getString(170);
			}
		}

		// Update the name
		m_networkNameText.setText(name);
		m_networkNameText.calcSizeToFit();
		m_networkNameText.invalidate();

		// Determine the selection type
		String selectionStr;
		
		if (isAutomatic)
		{
			selectionStr = Launcher.sMe.getString(168);
			
			// Disable button
			m_autoButton.disable();
		}
		else
		{
			selectionStr = Launcher.sMe.getString(169);
			
			// Enable button
			m_autoButton.enable();
		}

		// Tell the user
		selectionStr = StringFormat.withFormat(m_selectionTypeText, selectionStr);
		m_networkSelectionTypeText.setText(selectionStr);
		m_networkSelectionTypeText.calcSizeToFit();
		m_networkSelectionTypeText.invalidate();
		invalidate();
	}
	
	public static void changeNetworkBand(int networkBandNum)
	{
		// Change the string in config
		Settings.setStringValue(kNetworkBand_Key, kNetworkBandStr[networkBandNum]);
		
		// Reset the radio for the change to take effect
		Hardware.hackResetRadio();
	}
	
	// Controls
	StaticText m_networkNameText;
	StaticText m_networkSelectionTypeText;
	Button m_autoButton;
	String m_selectionTypeText;

	PopupMenu m_networkMenu;
	
	// Local variables
	private GSMOperatorRecord[] m_operators;
	private DialogWindow m_scanProgressDialog;
	private DialogWindow m_selectingProgressDialog;
	
	private Timer mThrobberTimer;
	private Timer m_selectingTimer;
	private ProgressBar m_scanProgress;
	private ProgressBar m_selectingProgress;
	private Object m_scanContext;
}
