/*
 * Telephone app screen that tracks up to two calls in a primary and a secondary slot and shows
 * them through a primary pane, a secondary pane and a conference (multi-party) pane.
 * PhoneController and each tracked call post events that receiveEvent sends to NewCall,
 * CallInfoChanged and CallTerminated. Those methods reshuffle the two slots and then call
 * UpdatePanes, which picks the visible panes and repairs focus. adjustActionMenuState rebuilds the
 * action menu from the slots and pane states, and its items post events back to this window or to
 * Telephone.sMe. Key events are mapped to DTMF characters before the primary pane sees them, and
 * locked mode restricts the menu, buttons and end-of-call handling.
 */
package apps.telephone;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.ResourceIDs;
import danger.internal.PhoneNumberFormatter;
import danger.internal.PhoneUtils;
import danger.sleep.Sleep;
import danger.system.Bitmaps;
import danger.system.Hardware;
import danger.system.NetworkStatus;
import danger.system.Strings;
import danger.system.SysApp;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.NotificationManager;
import danger.ui.ScreenWindow;
import danger.ui.StaticText;
import danger.ui.View;
import danger.util.Pasteboard;
import danger.util.StringUtils;

import java.util.Vector;

class PhoneWindow extends ScreenWindow implements ResourceIDs, SystemStrings, Resources
{//{{{
	/**
	 * Event types dispatched by receiveEvent: menu items built below post most of them,
	 * PhoneController and registered calls post the call ones, and the +CREG unsolicited result
	 * posts kEventRegistrationChanged.
	 */
	static final int kEventNewCall = 0;
	static final int kEventCallInfoChanged = 1;
	static final int kEventShowCallLog = 2;
	static final int kEventDialPopup = 4;
	static final int kEventNewCallMenu = 5;
	static final int kEventNewSpeedDial = 6;
	static final int kEventCallTerminated = 7;
	static final int kEventConference = 8;
	static final int kEventMute = 10;
	static final int kEventUnmute = 11;
	static final int kEventResumePrimary = 12;
	static final int kEventRegistrationChanged = 13;
	static final int kEventDebugTriggerRing = 14;
	static final int kEventCopyPhNum = 15;
	static final int kEventPaste = 16;
	static final int kEventAddToConference = 17;

	/**
	 * Settings submenu events, each opening one settings screen or window in receiveEvent.
	 */
	static final int kEvent_SettingsGeneral = 18;
	static final int kEvent_SettingsCallForwarding = 19;
	static final int kEvent_SettingsRingtones = 20;
	static final int kEvent_SettingsSpeedDial = 21;
	static final int kEvent_SettingsAoC = 22;

	/**
	 * Gap passed to Layout.positionBelow when the secondary pane is stacked under the primary
	 * pane.
	 */
	static final int kPad = 2;
	/**
	 * The two call slots; a call placed in either is registered for changed events, and
	 * RemoveDisconnectedCalls, RebuildCallState and the conference handling unregister a call
	 * before dropping it.
	 */
	BaseCall mPrimaryCall, mSecondaryCall;
	PrimaryPane mPrimaryPane;
	SecondaryPane mSecondaryPane;
	MultiPartyPane mMultiPartyPane;
	PhoneController mPhoneController;
	IconWell mStarPoundHintIcon;

	/**
	 * Passes false for replacing_number.
	 */
	public void SetPhoneNumber (String ph)
		{SetPhoneNumber (ph, false);}

	//***
	// SetPhoneNumber Summary:
	// Set the phone number of the *primary pane*.
	// Note that this does NOT necessarily mean it is the primary call!
	// Yes, this is confusing as shit.
	public void SetPhoneNumber (String ph, boolean replacing_number)
	{//{{{
		// Clearing state-4 calls first lets a finished call in the primary slot give way to the
		// entry field; if a live primary call remains, the number is ignored.
		RemoveDisconnectedCalls();
		if (mPrimaryCall == null)		//	if at call state 1 or 2
		{
			mPrimaryPane.SetPhoneNumber (ph, replacing_number);
			setFocusedChild(mPrimaryPane);
			mPrimaryPane.SetFocusSendEnd ();
		}
	}//}}}

	//***
	// DialPhoneNumber Summary:
	// Initiate a call.
	public void DialPhoneNumber (String ph)
		{mPhoneController.InitiateCall (ph);}

	public void DialVoicemail ()
		{mPhoneController.InitiateVMCall ();}

	public void SpeedDial (int num)
		{mPrimaryPane.SpeedDial (num);}

	public void OnAppResume ()
	{
		// LeaveRedialMode already updates the panes; the second UpdatePanes runs after the primary
		// pane's own resume, so visibility and focus come from its resulting state.
		LeaveRedialMode ();
		if (mPrimaryPane.isVisible()) mPrimaryPane.OnAppResume();
		UpdatePanes();
	}

	//***
	// LeaveRedialMode Summary:
	// Calls the primary pane's StateChanged method on the Primary Pane
	public void LeaveRedialMode ()
		{RemoveDisconnectedCalls(); UpdatePanes(); mPrimaryPane.StateChanged();}

	public void OnSecondaryPaneResumeNotHeld (BaseCall call)
	{//{{{
		// Promotes the secondary call only when it is in state 2 and the primary slot is empty;
		// otherwise nothing changes.
		if (mSecondaryCall != null && mSecondaryCall.IsCallState (2) && mPrimaryCall == null)
			{SwitchPrimary(); UpdatePanes(); mPrimaryPane.StateChanged();}
	}//}}}

	boolean InLockedMode ()
	{//{{{
		// This check trims the action menu, blocks the chooser, restricts the phone and -9
		// widgets, and decides what happens when the last call ends.
		return	(Telephone.sMe.IsInOneShotCallMode()			// one shot call;
	    		 || Sleep.isDeviceLocked());
	}//}}}

	// true if there is a phone number to copy and no conference is shown
	boolean MenuSomethingToCopy ()
	{//{{{
		// Checks the same three sources, in the same order, that OnCopy copies from, so Copy is
		// enabled only when OnCopy will write something, and is also disabled while the conference
		// pane is visible.
		return	(!StateMultiPartyPrimary()
				 && (StateEntryFieldNotEmpty()
				     || mPrimaryCall != null && mPrimaryCall.mPhoneNumber != null
				     || mSecondaryCall != null && mSecondaryCall.mPhoneNumber != null));
	}//}}}

	//***
	// adjustActionMenuState Summary:
	// Prepare and setup a menu
	public void adjustActionMenuState ()
	{//{{{
		// The menu is cleared and rebuilt on each call, so every item reflects the current slots
		// and pane states.
		Menu m = getActionMenu();
		m.removeAllItems();
		MenuItem dialpad = m.addItem (Telephone.sMe.getString (104), kEventDialPopup, 0, null, this);
		dialpad.setShortcut ('W');
		// The dial pad item stays but is disabled when the pad is already shown or the conference
		// pane is up.
		if (mPrimaryPane.IsDialPadShown() || StateMultiPartyPrimary())
			dialpad.disable();
		// In locked mode the menu ends after the dial pad item, with no call control, contact,
		// edit or settings entries.
		if (!InLockedMode())
		{//{{{
			m.addDivider ();
			int num_calls = mPhoneController.GetCountInProgressCalls();
			// Records whether the call-control group added any item, so its closing divider
			// appears only when that group is non-empty.
			boolean divider_pending = false;
			// Create and add-to-conference are mutually exclusive; receiveEvent sends both events
			// to AddHeldToConference.
			if (mPhoneController.CanCreateMultiparty())
			{//{
				String conf = Telephone.sMe.getString (99);
				m.addItem (conf, kEventConference, 0, null, this);
				divider_pending = true;
			}//}}}
			else if (mPhoneController.CanAddToMultiparty())
			{//{{{
				String conf = Telephone.sMe.getString (100);
				m.addItem (conf, kEventAddToConference, 0, null, this);
				divider_pending = true;
			}//}}}
			if (num_calls > 0)
			{//{{{
				String new_call = Telephone.sMe.getString (98);
				MenuItem new_call_item =
					m.addItem (new_call, kEventNewCallMenu, 0, null, this);
				new_call_item.setShortcut ('N');
				// New call needs a primary call to push aside; receiveEvent swaps it into the
				// secondary slot, leaving the primary slot free for dialing.
				if (mPrimaryCall == null || !mPhoneController.CanMakeNewCall())
					new_call_item.disable ();
				divider_pending = true;
			}//}}}
			// 1 or more calls:	Mute/Unmute
			if (num_calls > 0)
			{
				// Exactly one of Mute or Unmute is shown, both on shortcut M; only Mute can be
				// disabled.
				if (mPhoneController.IsMuted())
				{//{{{
					MenuItem unmute = m.addItem (Telephone.sMe.getString (103), kEventUnmute, 0, null, this);
					unmute.setShortcut ('M');
				}//}}}
				else
				{//{{{
					MenuItem mute = m.addItem (Telephone.sMe.getString (102), kEventMute, 0, null, this);
					mute.setShortcut ('M');
					if (!mPhoneController.CanChangeCallState()) mute.disable ();
				}//}}}
				divider_pending = true;
			}
			// Resume appears only when exactly one call is in progress and the primary call is in
			// state 3.
			if (num_calls == 1 && mPrimaryCall != null && mPrimaryCall.IsCallState(3))
			{//{{{
				m.addItem (Telephone.sMe.getString (93), kEventResumePrimary, 0, null, this);
			}//}}}
			if (divider_pending) m.addDivider ();
			// Empty entry field: the add-contact item targets the call in the secondary slot when
			// in redial mode, and is otherwise shown disabled.
			if (StateEntryFieldEmpty())		// nothing in the primary pane
			{//{{{
				MenuItem add_contact;
				// StateRedialMode already requires a non-null mSecondaryCall, so the IsMultiParty
				// call cannot hit null. Codes 4, 5 and 6 in these items go to Telephone.sMe, not
				// this window, so they are not this class's kEvent constants even where the
				// numbers match.
				if (StateRedialMode() && !mSecondaryCall.IsMultiParty())	// nothing in primary pane, redial mode
				{//{{{
					if (mSecondaryCall.HasContactInfo ())				// and we have contact info
					{//{{{
						add_contact = m.addItem (
									Telephone.sMe.getString (178),
									4,
									0,
									mSecondaryCall.mPhoneNumber,
									Telephone.sMe);
					}//}}}
					else if (mSecondaryCall.mPhoneNumber != null)		// and we don't have contact info but we do an ph_num
					{//{{{
						add_contact = m.addItem (
									Telephone.sMe.getString (177),
									6,
									0,
									mSecondaryCall,
									Telephone.sMe);
						add_contact.setIcon (Bitmaps.get (-3000));
						add_contact.setShortcut ('@');
					}//}}}
					else												// and we don't have either (marked anonymous)
					{//{{{
						// No contact info and no number: the item is listed but disabled and
						// carries no event.
						add_contact = m.addItem (
									Telephone.sMe.getString (177));
						add_contact.disable ();
					}//}}}
				}//}}}
				else	// nothing in the primary pane, not in redial mode
				{//{{{
					add_contact = m.addItem (
									Telephone.sMe.getString (177));
					add_contact.disable();
				}//}}}
				// Every branch above assigns add_contact, so the icon and shortcut can be set once
				// here.
				add_contact.setIcon(Bitmaps.get (-3000));
				add_contact.setShortcut ('@');
			}//}}}
			else												// we have something in the primary pane
			{//{{{
				MenuItem mi5;
				// Unlike the empty-field branch, an item is added only when one of these three
				// cases matches; a conference primary, or a primary call with no number, adds
				// nothing.
				if (mPrimaryCall == null && mPrimaryPane.mState == 2)
				{
					mi5 = m.addItem (
								Telephone.sMe.getString (177),
								5,
								0,
								mPrimaryPane.GetEntryFieldContents(),
								Telephone.sMe);
					mi5.setIcon (Bitmaps.get (-3000));
					mi5.setShortcut ('@');
				}
				else if (mPrimaryCall != null && mPrimaryCall.HasContactInfo() && !mPrimaryCall.IsMultiParty())
				{
					mi5 = m.addItem (
								Telephone.sMe.getString (178),
								4,
								0,
								mPrimaryCall.mPhoneNumber,
								Telephone.sMe);
					mi5.setIcon (Bitmaps.get (-3000));
					mi5.setShortcut ('@');
				}
				else if (mPrimaryCall != null && mPrimaryCall.mPhoneNumber != null && !mPrimaryCall.IsMultiParty())
				{
					mi5 = m.addItem (
								Telephone.sMe.getString (177),
								6,
								0,
								mPrimaryCall,
								Telephone.sMe);
					mi5.setIcon (Bitmaps.get (-3000));
					mi5.setShortcut ('@');
				}
			}//}}}
			// Speed dial is disabled once SpeedDialInfo reports no free slots.
			MenuItem mi6 = m.addItem (
						Telephone.sMe.getString (217),
						kEventNewSpeedDial,
						0,
						null,
						this);
			mi6.setShortcut ('D');
			if (!SpeedDialInfo.AvailableSlots())
				mi6.disable ();
			m.addDivider ();
			// mi7 has no event of its own; it only opens the copy and paste submenu.
			MenuItem mi7 = m.addItem (Strings.get (-9325), 0, 0, null, null);
				Menu mi7submenu = new Menu (Strings.get (-9325));
				mi7.addSubMenu (mi7submenu);
				MenuItem mi7item1 =
					mi7submenu.addItem
					(
						Telephone.sMe.getString (109)
					);
					mi7item1.setShortcut ('C');
					mi7item1.setEvent (this, PhoneWindow.kEventCopyPhNum, 0, null);
					if (!MenuSomethingToCopy()) mi7item1.disable ();
				MenuItem mi7item2 =
					mi7submenu.addItem
					(
						Strings.get (-9182)
					);
					mi7item2.setShortcut ('V');
					mi7item2.setEvent (this, PhoneWindow.kEventPaste, 0, null);
					// Paste is disabled whenever the pasteboard string is null or empty per
					// StringUtils.isEmpty.
					if (StringUtils.isEmpty (Pasteboard.getString())) mi7item2.disable ();
			m.addDivider ();
			MenuItem call_log =
				m.addItem (
					Telephone.sMe.getString (182),
					kEventShowCallLog,
					0,
					null,
					this);
				call_log.setShortcut ('L');
			// mi9 also has no event; it only opens the settings submenu built by
			// getSettingsSubmenu.
			MenuItem mi9 =
				m.addItem (
					Telephone.sMe.getString (194),
					0,
					0,
					null,
					null);
				mi9.setIcon (Bitmaps.get (-3060));
				mi9.addSubMenu (getSettingsSubmenu());
		}//}}}
	}//}}}

	private final Menu getSettingsSubmenu ()
	{//{{{
		// A fresh submenu is built on each menu rebuild, so the AoC check below follows the SIM's
		// current state.
		Menu mi9submenu = new Menu (Strings.get (194));
		mi9submenu.addItem
		(
			Telephone.sMe.getString (270),
			PhoneWindow.kEvent_SettingsGeneral,
			0,
			null,
			this
		);
		mi9submenu.addItem
		(
			Telephone.sMe.getString (201),
			PhoneWindow.kEvent_SettingsCallForwarding,
			0,
			null,
			this
		);
		mi9submenu.addItem
		(
			Telephone.sMe.getString (202),
			PhoneWindow.kEvent_SettingsRingtones,
			0,
			null,
			this
		).setIcon(Bitmaps.get (-3060));
		mi9submenu.addItem
		(
			Telephone.sMe.getString (91),
			PhoneWindow.kEvent_SettingsSpeedDial,
			0,
			null,
			this
		);
		// The AoC entry is added only when the SIM service numbered 4 is activated.
		if (Hardware.getPhoneInterface().isSIMServiceActivated (4))
		{
			mi9submenu.addItem
			(
				Telephone.sMe.getString (206),
				PhoneWindow.kEvent_SettingsAoC,
				0,
				null,
				this
			);
		}
		return mi9submenu;
	}//}}}

	// Main event handler
	public boolean eventPeriodicPulse (int n)
		{View v; for (int i=0; (v = getChildAt (i)) != null; i++) v.eventPeriodicPulse(n); return true;}

	public boolean receiveEvent (Event e)
	{//{{{
		switch (e.type)
		{
			// Hinge events toggle the star/pound hint with the hinge state, then break to reach
			// super.receiveEvent as well.
			case -43:		// hinge opened or closed
			{
				mPrimaryPane.receiveEvent (e);
				if (Hardware.isHingeOpen())
				{
					mStarPoundHintIcon.show();
				}
				else
				{
					mStarPoundHintIcon.hide();
				}
				invalidate();
				break;
			}
			// Forwarded to both the primary and conference panes, then also to super.
			case -50:
			{
				mPrimaryPane.receiveEvent (e);
				mMultiPartyPane.receiveEvent (e);
				break;
			}
			case kEventNewCall:
				NewCall ((CallInfo)(e.argument));
				return true;
			case kEventCallInfoChanged:
				CallInfoChanged ((BaseCall)(e.argument));
				return true;
			case kEventShowCallLog:
			{
				CallLogWindow cl = new CallLogWindow();
				cl.show();
				return true;
			}
			case kEventDialPopup:
			{
				mPrimaryPane.ShowDialPad();
				return true;
			}
			case kEventNewCallMenu:			// new call from call primary menu
			{
				// After clearing state-4 calls, a lone primary call is swapped into the secondary
				// slot so the primary slot opens for dialing; with two calls or none, only the
				// cleanup happens.
				RemoveDisconnectedCalls();
				if (mPrimaryCall != null && mSecondaryCall == null)
					{SwitchPrimary(); UpdatePanes();}
				return true;
			}
			case kEventNewSpeedDial:
			{
				SpeedDialDialog sd;
				// Seeds the dialog from the primary call if it is a single call, else from a
				// single secondary call in state 4, else from the entry field contents with no
				// call.
				if (mPrimaryCall != null && !mPrimaryCall.IsMultiParty())
				{
					sd = new SpeedDialDialog ((CallInfo)mPrimaryCall);
				}
				else if (	mSecondaryCall != null && !mSecondaryCall.IsMultiParty()
							&& mSecondaryCall.mCallState == 4		// necessary ???
					  )
				{
					sd = new SpeedDialDialog ((CallInfo)mSecondaryCall);
				}
				else
				{
					sd = new SpeedDialDialog (null, mPrimaryPane.GetEntryFieldContents());
				}
				sd.centerOnScreen();
				sd.show();
				return true;
			}
			case kEventCallTerminated:
				CallTerminated ((CallInfo)(e.argument));
				return true;
			// Both menu choices run the same controller action.
			case kEventConference:
			case kEventAddToConference:
				mPhoneController.AddHeldToConference();
				return true;
			case kEventMute:
				mPhoneController.Mute();
				// UpdatePanes refreshes the panes after the mute state changes.
				UpdatePanes();
				return true;
			case kEventUnmute:
				mPhoneController.Unmute();
				UpdatePanes();
				return true;
			case kEventResumePrimary:
			{
				if (mPrimaryCall != null)
					mPrimaryCall.Resume();
				return true;
			}
			case kEventRegistrationChanged:
			{
				UpdatePanes();
				return true;
			}
			case kEventDebugTriggerRing:
			{
				// Only the stub modem driver can simulate a ring; with any other driver this case
				// just falls through to super.
				if (mPhoneController.mPhone instanceof StubModemDriver)
				{
					((StubModemDriver)(mPhoneController.mPhone)).TriggerRing();
				}
				break;
			}
			case kEventCopyPhNum:
			{
				OnCopy(); return true;
			}
			case kEventPaste:
			{
				mPrimaryPane.OnPaste (); return true;
			}
			case kEvent_SettingsGeneral:
				{Telephone.sMe.getResources().getScreen (270).show(); return true;}
			case kEvent_SettingsCallForwarding:
			{
				new ForwardingWindow().show();
				return true;
			}
			case kEvent_SettingsRingtones:
			{
				new RingtonesWindow().show(); return true;
			}
			case kEvent_SettingsSpeedDial:
			{
				SpeedDialSettingsWindow sd = new SpeedDialSettingsWindow();
				sd.show();
				return true;
			}
			case kEvent_SettingsAoC:
			{
				Telephone.sMe.getResources().getScreen (269).show(); return true;
			}
			default:
				break;
		}
		// Hinge, -50, debug ring and unknown events reach here; every other case returns true
		// above.
		return super.receiveEvent (e);
	}//}}}

	//***
	// eventWidgetUp Summary:
	// Consumes some events for key stuff.
	// If you pressed the widget Phone button, and you're not in a call,
	// well, too bad.  Otherwise, let it do the default behavior.
	public boolean eventWidgetUp (int widget, Event e)
	{//{{{
		// Phone button: hangs up when a call is in progress and the primary slot is filled,
		// otherwise shows a notification in locked mode or returns to the launcher. Widget -11
		// drops and retakes focus with true, and -9 is swallowed with a notification in locked
		// mode.
		if (widget == -3)		// phone button
		{
			if (mPhoneController.GetCountInProgressCalls() > 0 && mPrimaryCall != null)
				{mPhoneController.HangupActiveOrAll();}
			else if (InLockedMode()) NotificationManager.notify (1879048194);
			else
			{
				getApplication().returnToLauncher();
			}
			return true;
		}
		else if (widget == -11)
			{loseFocus(); takeFocus(true); return true;}
		else if (InLockedMode() && widget == -9)
			{NotificationManager.notify (1879048194); return true;}
		return super.eventWidgetUp (widget, e);
	}//}}}

	//***
	// eventWidgetDown Summary:
	// Drops and re-takes the focus for the down widget
	public boolean eventWidgetDown (int n, Event e)
	{//{{{
		// Widget -12 drops and retakes focus with false, mirroring the -11 handling on widget up.
		if (n == -12) {loseFocus(); takeFocus(false); return true;}
		return super.eventWidgetDown (n, e);
	}//}}}

	//***
	// eventKeyDown Summary:
	// Map character events to DTMF events
	public boolean eventKeyDown (char c, Event ev)
	{//{{{
		// When the visible primary pane handles the mapped character, false is returned without
		// passing it to super; otherwise super gets the mapped character and true is returned. The
		// held and up handlers below follow the same pattern.
		char dtmf_mapped = PhoneUtils.mapCharDTMFServices (c);
		if (mPrimaryPane.isVisible() && mPrimaryPane.ParentKeyDown (dtmf_mapped, ev))
			{return false;}
		super.eventKeyDown (dtmf_mapped, ev);
		return true;
	}//}}}

	//***
	// eventKeyHeld Summary:
	// Map character events to DTMF events
	public boolean eventKeyHeld (char c, Event ev)
	{//{{{
		char dtmf_mapped = PhoneUtils.mapCharDTMFServices (c);
		if (mPrimaryPane.isVisible() && mPrimaryPane.ParentKeyHeld (dtmf_mapped, ev))
			{return false;}
		super.eventKeyHeld (dtmf_mapped, ev);
		return true;
	}//}}}

	//***
	// eventKeyUp Summary:
	// Map character events to DTMF events
	public boolean eventKeyUp (char c, Event ev)
	{//{{{
		char dtmf_mapped = PhoneUtils.mapCharDTMFServices (c);
		if (mPrimaryPane.isVisible() && mPrimaryPane.ParentKeyUp (dtmf_mapped, ev))
			{return false;}
		super.eventKeyUp (dtmf_mapped, ev);
		return true;
	}//}}}

	public boolean eventShortcut (char c)
	{//{{{
		// Debug shortcuts: r asks the stub driver for a conference, E and D switch the radio and
		// post event 100 to NetworkStatus, C opens the chatter dialog. After any of them, the
		// character still goes on to super.eventShortcut below.
		if (c == 'r')
		{
			if (mPhoneController.mPhone instanceof StubModemDriver)
				((StubModemDriver)(mPhoneController.mPhone)).DebugMultiPartyCall();
		}
		else if (c == 'E')		// E for enable
		{
			Hardware.enableRadio (true);
			MessageDialog message = new MessageDialog ("", "Radio now enabled");
			message.centerOnScreen();
			message.show();
			NetworkStatus nw = NetworkStatus.instance();
			nw.sendEvent (new Event (nw, 100));
		}
		else if (c == 'D')		// D for disable
		{
			Hardware.enableRadio (false);
			MessageDialog message = new MessageDialog ("", "Radio now disabled");
			message.centerOnScreen();
			message.show();
			NetworkStatus nw = NetworkStatus.instance();
			nw.sendEvent (new Event (nw, 100));
		}
		else if (c == 'C')		// C for chatter
		{
			ChatterDialog c2 = new ChatterDialog();
			c2.centerOnScreen();
			c2.show();
		}
		// Super gets every character first, including those above; the primary pane sees it only
		// if super declines and the pane is visible, and true is returned when the pane is hidden.
		if (super.eventShortcut (c)) return true;
		if (mPrimaryPane.isVisible()) return mPrimaryPane.eventShortcut (c);
		return true;
	}//}}}

	/**
	 * The chooser is blocked during a one-shot call or while the device is locked.
	 */
	public boolean blocksChooser() { return InLockedMode(); }

	//***
	// UpdatePanes Summary:
	// Essentially a mini window manager -- open and close the main panes as we see
	// fit and then give the focus if it is remaining.
	private final void UpdatePanes()
	{//{{{
		int is_multi_party;
		// Only the primary slot is checked; a conference in the secondary slot is shown through
		// the secondary pane.
		is_multi_party = (mPrimaryCall != null && mPrimaryCall.IsMultiParty()) ? 1 : 0;	// the primary call is multi party
		// The four slot combinations are covered in turn: none, primary only, secondary only,
		// both. Each one sets the visibility of all three panes.
		if (mPrimaryCall == null && mSecondaryCall == null)							// 0 calls
		{
			mPrimaryPane.show();
			mPrimaryPane.ShowStatusForCall (null);
			mMultiPartyPane.hide();
			mSecondaryPane.hide();
		}
		else if (mPrimaryCall != null && mSecondaryCall == null)	// active call and nothing else
		{
			if (is_multi_party != 0)
			{
				mMultiPartyPane.show();
				mMultiPartyPane.ShowStatusForCall ((MultiPartyCall)mPrimaryCall);
				mPrimaryPane.hide();
				mSecondaryPane.hide ();
			}
			else
			{
				mPrimaryPane.show();
				mPrimaryPane.ShowStatusForCall ((CallInfo)mPrimaryCall);
				mMultiPartyPane.hide();
				mSecondaryPane.hide ();
			}
		}
		else if (mPrimaryCall == null && mSecondaryCall != null)	// held call and nothing else
		{
			mPrimaryPane.show();
			mPrimaryPane.ShowStatusForCall (null);
			mMultiPartyPane.hide();
			// The secondary pane is placed under the primary pane only in cases where the primary
			// pane is shown.
			Layout.positionBelow (mSecondaryPane, mPrimaryPane, kPad);		// align
			mSecondaryPane.show();
			mSecondaryPane.ShowStatusForCall (mSecondaryCall);
			mSecondaryPane.EnableButtons (true);
		}
		else if (mPrimaryCall != null && mSecondaryCall != null)	// both active and held calls
		{
			if (is_multi_party == 0)
			{
				mPrimaryPane.show();
				mPrimaryPane.ShowStatusForCall ((CallInfo)mPrimaryCall);
				mMultiPartyPane.hide();
				Layout.positionBelow (mSecondaryPane, mPrimaryPane, kPad);		// align
				mSecondaryPane.show();
				mSecondaryPane.ShowStatusForCall (mSecondaryCall);
				// While the primary call is in state 1 the secondary pane's buttons are disabled
				// and focus is forced to the primary pane.
				if (mPrimaryCall.mCallState == 1)
				{
					mSecondaryPane.EnableButtons (false);
					if (getFocusedChild() != mPrimaryPane)
						setFocusedChild (mPrimaryPane);
				}
				else
				{
					mSecondaryPane.EnableButtons (true);
				}
			}
			else		// multi party
			{
				// Conference primary with another call: the conference pane replaces the primary
				// pane, and the secondary pane keeps its last position.
				mPrimaryPane.hide();
				mMultiPartyPane.show();
				mMultiPartyPane.ShowStatusForCall ((MultiPartyCall)mPrimaryCall);
				mSecondaryPane.show();
				mSecondaryPane.ShowStatusForCall (mSecondaryCall);
				mSecondaryPane.EnableButtons (true);
			}
		}
		// If hiding panes left focus on nothing or on an unfocusable view, focus goes to the
		// primary pane when it can take it, otherwise to the conference pane.
		View v = getFocusedChild();
		if (v == null || !v.isFocusable())
		{
			if (v != null) v.loseFocus();
			if (mPrimaryPane.isFocusable())
				{setFocusedChild (mPrimaryPane); mPrimaryPane.SetDefaultFocus();}
			else
				{setFocusedChild (mMultiPartyPane); mMultiPartyPane.SetDefaultFocus();}
		}
	}//}}}

	private final void CallInfoChanged (BaseCall call)
	{//{{{
		// When a known conference has ended, CheckMultiPartyEnded has already rebuilt both slots,
		// so the rest is skipped and only the panes are updated.
		if (!CheckMultiPartyEnded())
		{
			// An untracked single call that leaves state 0 is adopted here, because NewCall does
			// not place calls still in state 0.
			if (	call != mPrimaryCall && call != mSecondaryCall			// call is new and...
					&& !call.IsMultiParty() && !call.IsMemberOfMultiParty()	// ...not part of a multi party
					&& call.mCallState != 0									// ...not optimistic
				)
			{
				// An untracked call already in state 4 or 5 is not placed; only its event
				// registration is removed.
				if (	call.mCallState == 4								// if the state is terminating or invalid
						|| call.mCallState == 5								// they never want to see this...
					)														// we removed it from the collection
					{call.UnregisterForChangedEvent (this);}				// but we have to remove our event registration
				else NewCallCheckConnected ((CallInfo)call);					// call just came alive
			}
			// If the secondary call reaches state 2 while the primary is in state 3 or 4, the two
			// are swapped so the state-2 call becomes primary.
			if (mSecondaryCall != null && mPrimaryCall != null && mSecondaryCall.mCallState == 2)
			{
				if (mPrimaryCall.mCallState == 3 || mPrimaryCall.mCallState == 4 )
					SwitchPrimary();
			}
			// Conference reconciliation: if either slot holds the controller's conference, only
			// its own change events are handled; otherwise the slots are rebuilt around it.
			MultiPartyCall mpty = mPhoneController.GetMultiPartyCall();
			if (mpty != null)								// we have a multi party call
			{
				if (mPrimaryCall == mpty || mSecondaryCall == mpty)		// we know about at least one of the active calls
				{
					if (mpty == call)									// it's us
					{
						CallInfo separed_call = mPhoneController.GetSeparatedCall();
						// Conference primary with a secondary that became a member: the member is
						// dropped so the conference stands alone.
						if (mPrimaryCall == mpty && mSecondaryCall != null && mSecondaryCall.IsMemberOfMultiParty())
						{
							// We got ended
							mSecondaryCall.UnregisterForChangedEvent (this);
							mSecondaryCall = null;
						}
						else if (mSecondaryCall == mpty && mPrimaryCall != null && mPrimaryCall.IsMemberOfMultiParty())
						{
							// Conference in the secondary slot with a member primary: the member
							// is dropped and the conference is promoted.
							mPrimaryCall.UnregisterForChangedEvent (this);
							mPrimaryCall = null;
							SwitchPrimary();
						}
						else if (separed_call != null && mPrimaryCall != separed_call && mSecondaryCall != separed_call)
						{
							// A call split off the conference and not yet tracked is placed in the
							// secondary slot and registered, then promoted if it is in state 2.
							RemoveDisconnectedCalls();
							mSecondaryCall = separed_call;
							mSecondaryCall.RegisterForChangedEvent (this, kEventCallInfoChanged);
							if (mSecondaryCall.mCallState == 2) SwitchPrimary();
						}
					}
				}													// this is probably a new conference call
				else												// no one is remembering the current state
				{													//    so we get to do it
					// Unregisters the old slots before replacing them, so changes from dropped
					// calls no longer reach this window.
					if (mPrimaryCall != null) mPrimaryCall.UnregisterForChangedEvent (this);
					if (mSecondaryCall != null) mSecondaryCall.UnregisterForChangedEvent (this);
					mPrimaryCall = mpty;
					mSecondaryCall = mPhoneController.GetSeparatedCall();
					mpty.RegisterForChangedEvent (this, kEventCallInfoChanged);
					if (mSecondaryCall != null)
						mSecondaryCall.RegisterForChangedEvent (this, kEventCallInfoChanged);
				}
			}
		}
		UpdatePanes();
	}//}}}

	private final void CallTerminated (CallInfo call)
	{//{{{
		// As in CallInfoChanged, an ended conference rebuilds the slots and skips the swapping
		// below.
		if (!CheckMultiPartyEnded())
		{
			if (call == mPrimaryCall || call == mSecondaryCall) 
			{
				// Swapping moves the state-4 primary into the secondary slot, which
				// StateRedialMode reads as redial mode. Example: primary state 4, secondary null
				// gives primary null and secondary the ended call. When both are in state 4, both
				// are removed.
				if (mPrimaryCall != null && mPrimaryCall.mCallState == 4)
				{
					if (mSecondaryCall == null || mSecondaryCall.mCallState != 4)
					{
						SwitchPrimary();
					}
					else
					{
						RemoveDisconnectedCalls();
					}
				}
			}
		}
		// With calls still in progress or no lock, an ended-call alert is shown unless the call is
		// in state 5. When the last call ends while locked, a one-shot call is completed,
		// otherwise key-guard mode resumes.
		if (!InLockedMode() || mPhoneController.GetCountInProgressCalls() != 0)
			{if (!call.IsCallState (5)) EndedCallAlert.OnNormalHangup (call);}
		else
		{
			if (Telephone.sMe.IsInOneShotCallMode())
			{
				Telephone.sMe.OneShotCallModeComplete();
			}
			else
			{
				SysApp.enterKeyGuardMode();
			}
		}
		UpdatePanes();
	}//}}}

	private final boolean CheckMultiPartyEnded()
	{//{{{
		// Detects a conference the controller no longer has while one of the slots still holds it;
		// any other calls are rebuilt from the controller's list.
		if (mPhoneController.GetMultiPartyCall() == null)									// no current conference call	
		{																					// but we know about an old one
			if (	mPrimaryCall != null && mPrimaryCall.IsMultiParty()						// either our primary or secondary
					|| mSecondaryCall != null && mSecondaryCall.IsMultiParty() )			// call is a multi party
			{																				// other calls are unchanged
				RebuildCallState();
				return true;
			}
		}
		return false;
	}//}}}

	private final void RebuildCallState ()
	{//{{{
		// Both slots are unregistered and cleared before reloading, so each call gets exactly one
		// registration from NewCall.
		if (mPrimaryCall != null) mPrimaryCall.UnregisterForChangedEvent (this);
		if (mSecondaryCall != null) mSecondaryCall.UnregisterForChangedEvent (this);
		mPrimaryCall = null;
		mSecondaryCall = null;
		Vector v = mPhoneController.GetInProgressCalls();
		// Calls are added in list order through NewCall, so each later call takes the primary slot
		// and pushes the earlier one to secondary, unless the state-3 swap in
		// NewCallCheckConnected applies.
		for (int count = v.size(), i = 0; i < count; i++)
			{NewCall((CallInfo)(v.elementAt (i)));}
	}//}}}

	private final void SwitchPrimary()
	{//{{{
		// Plain swap; registrations are unchanged, and a null slot simply moves to the other side.
		BaseCall o = mPrimaryCall;
		mPrimaryCall = mSecondaryCall;
		mSecondaryCall = o;
	}//}}}

	private final void RemoveDisconnectedCalls()
	{//{{{
		// The secondary slot is cleared first so that promoting it below yields null when both
		// calls are in state 4. Example: primary state 4 and secondary state 2 gives primary the
		// state-2 call and secondary null.
		if (mSecondaryCall != null && mSecondaryCall.mCallState == 4)
			{mSecondaryCall.UnregisterForChangedEvent (this); mSecondaryCall = null;}
		if (mPrimaryCall != null && mPrimaryCall.mCallState == 4)
			{mPrimaryCall.UnregisterForChangedEvent (this); mPrimaryCall = mSecondaryCall; mSecondaryCall = null;}
	}//}}}

	private final void NewCall (CallInfo call)
	{//{{{
		// Calls already in state 4 or 5 are neither registered nor placed.
		if (call.mCallState == 4 || call.mCallState == 5) return;
		RemoveDisconnectedCalls();
		// Registering before placement lets a call still in state 0 be adopted later through
		// CallInfoChanged.
		call.RegisterForChangedEvent (this, kEventCallInfoChanged);
		NewCallCheckConnected (call);
	}//}}}

	private final void NewCallCheckConnected (CallInfo call)
	{//{{{
		// A call in state 0 is not placed yet; only the panes are refreshed.
		if (call.mCallState != 0)
		{//{{{
			// With a free secondary slot, the current primary (possibly null) moves down and the
			// new call becomes primary. Example: primary A and no secondary gives primary new and
			// secondary A.
			if (mSecondaryCall == null)
			{
				// drop to number pad / hold current call...put this one as primary
				mSecondaryCall = mPrimaryCall;
				mPrimaryCall = call;
			}
			else if (mPrimaryCall == null && mSecondaryCall != null)	// our old focused pane disconnected
				{mPrimaryCall = call;}
			else						// two calls already exist!!! we refuse this incoming call
			{
				DebugUtils.Assert (false, "New call...but there are already two calls active! Refusing...");
				call.RefuseCall();
			}
			// A new primary in state 3 gives way to the existing secondary call, which is swapped
			// back to primary.
			if (mPrimaryCall == call && (mSecondaryCall != null) && mPrimaryCall.IsCallState (3))
			{
				SwitchPrimary();
			}
		}//}}}
		UpdatePanes();
	}//}}}

	void OnCopy ()
	{//{{{
		// Copies from the entry field first, then the primary call's number, then the secondary
		// call's, always formatted; with none of these, the pasteboard is left untouched.
		if (StateEntryFieldNotEmpty())
			{Pasteboard.setString (PhoneNumberFormatter.formatPhoneNumber(mPrimaryPane.GetEntryFieldContents()));}
		else if (mPrimaryCall != null && mPrimaryCall.mPhoneNumber != null)
			{Pasteboard.setString (PhoneNumberFormatter.formatPhoneNumber(mPrimaryCall.mPhoneNumber));}
		else if (mSecondaryCall != null && mSecondaryCall.mPhoneNumber != null)
			{Pasteboard.setString (PhoneNumberFormatter.formatPhoneNumber(mSecondaryCall.mPhoneNumber));}
		return;
	}//}}}

	/**
	 * True whenever the primary slot is empty, since the primary pane then shows the entry field.
	 */
	boolean StateEntryField ()
		{boolean z; z = false; if (mPrimaryCall == null) z = true; return z;}

	boolean StateEntryFieldEmpty ()
		{boolean z; z = false; if (mPrimaryCall == null && mPrimaryPane.mState == 1) {z = true;} return z;}

	boolean StateEntryFieldNotEmpty ()
		{boolean z; z = false; if (mPrimaryCall == null && mPrimaryPane.mState == 2) {z = true;} return z;}

	/**
	 * Redial mode means the entry field is showing and the secondary slot holds a state-4 call,
	 * the layout CallTerminated produces by swapping.
	 */
	boolean StateRedialMode ()
		{boolean z; z = false; if (StateEntryField() && mSecondaryCall != null && mSecondaryCall.mCallState == 4) {z = true;} return z;}

	/**
	 * Tied to pane visibility rather than to the slots, so it follows whatever UpdatePanes last
	 * chose.
	 */
	boolean StateMultiPartyPrimary ()
		{return mMultiPartyPane.isVisible();}

	public PhoneWindow()
	{//{{{
		setTitle (Telephone.sMe.getString (79));
		setIcon (Telephone.sMe.mIcon_Small);
		// Registrations give this window new-call and terminated events from the controller and
		// +CREG results from the modem, each mapped to an event handled in receiveEvent.
		mPhoneController = PhoneController.GetPhoneController();
		mPhoneController.RegisterForNewCallEvent (this, kEventNewCall);
		mPhoneController.RegisterForCallTerminatedEvent (this, kEventCallTerminated);
		Hardware.getPhoneInterface().registerForUnsolicited ("+CREG", this, kEventRegistrationChanged);
		mPrimaryPane = new PrimaryPane(); addChild (mPrimaryPane); mPrimaryPane.show ();
		setFocusedChild (mPrimaryPane);
		// The conference pane ends up shown here; UpdatePanes below settles its real visibility.
		mMultiPartyPane = new MultiPartyPane(); addChild (mMultiPartyPane); mMultiPartyPane.hide(); mMultiPartyPane.show(); 
		mSecondaryPane = new SecondaryPane(this);
		mStarPoundHintIcon = new IconWell();
		addChild (mStarPoundHintIcon);
		mStarPoundHintIcon.SetBitmap (PhoneBitmaps.Get(78));
		mStarPoundHintIcon.CalcSize();
		if (Hardware.isHingeOpen())
		{
			mStarPoundHintIcon.show();
		}
		else
		{
			mStarPoundHintIcon.hide();
		}
		mStarPoundHintIcon.setRight (mPrimaryPane.getRight());
		// Centers the hint icon vertically in the space below the primary pane. Example: window
		// height 200, primary 120, icon 20 gives top 120 + (200 - 120 - 20) / 2 = 150.
		mStarPoundHintIcon.setTop (mPrimaryPane.getHeight() + ((getHeight() - mPrimaryPane.getHeight() - mStarPoundHintIcon.getHeight()) / 2));
		// demo mode?
		if (!ModemDriver.ForReal())
		{
			StaticText demo_mode = new StaticText ("DEMO MODE", Font.findBoldSystemFont());
			addChild (demo_mode);
			demo_mode.show ();
			// Places the demo label at x 5, centered within a band the height of the secondary
			// pane just below the primary pane.
			demo_mode.setPosition (5, mPrimaryPane.getHeight() + (mSecondaryPane.getHeight() - demo_mode.getHeight()) / 2);
		}
		// The secondary pane is created earlier so its height is available for the demo label, and
		// only added to the window here.
		addChild (mSecondaryPane);
		// Runs last because NewCall calls UpdatePanes, which needs every pane to exist. It adopts
		// calls already in progress when the window is created; with none, UpdatePanes still sets
		// the panes up.
		RebuildCallState();
		UpdatePanes();
	}//}}}
}//}}}
