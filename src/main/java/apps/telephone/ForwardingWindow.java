package apps.telephone;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.Listener;
import danger.internal.PhoneNumberFormatter;
import danger.internal.PhoneUtils;
import danger.system.Hardware;
import danger.system.PhoneException;
import danger.system.Strings;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.PopupMenu;
import danger.ui.Rect;
import danger.ui.ScreenWindow;
import danger.ui.StaticText;
import danger.ui.Window;
import danger.util.BooleanObject;
import danger.util.StringUtils;

class ForwardingWindow extends ScreenWindow
	implements SystemStrings, Resources
{

	final static int kEventChangeView = 0;
	final static int kEventSetForwardRule = 3;
	final static int kEventSetForwardRuleOther = 4;
	final static int kEventDisableForwardRule = 5;
	final static int kEventForwardOtherCancelled = 6;
	final static int kEventSetForwardOther = 7;
	final static int kEventReadDone = 8;
	final static int kEventSaveDone = 9;
	final static int kEvent_Done = 10;
	final static int kEvent_Cancel = 11;

	final static int kRead = 0;
	final static int kSave = 1;

	final static int kPad = 2;
	final static int kViewHeight = 68;
	final static int kMenuWidth = 168;

	ModemDriver mPhone;
	String mVMNumber;

	DefaultView mDefaultView;
	CustomForwardView mCustView;
	ForwardAllView mForwardAllView;

	PopupMenu mMenu;
	Container mCurrentView;

	PleaseWaitWindow mPleaseWait;

	int mMenuIndexDefaultView, mMenuIndexForwardAll,
    mMenuIndexCustView;

	ForwardRule mUnconditional, mBusy, mNoAnswer, mOutOfRange;
	
	
	class AsyncQuery implements Runnable
	{
		int mQuery;
		Event mEvent;
		
		public void run()
		{
			switch(mQuery)
			{
				case kRead:
				{
					try {
						mUnconditional = new ForwardRule(ForwardingWindow.this, 0);
						mBusy = new ForwardRule(ForwardingWindow.this, 1);
						mNoAnswer = new ForwardRule(ForwardingWindow.this, 2);
						mOutOfRange = new ForwardRule(ForwardingWindow.this, 3);
						Hardware.getPhoneInterface().setForwardUnconditionalFlag(mUnconditional.Enabled());
						Telephone.sMe.UpdateCallForwardingAlert();
					} catch (PhoneException x) {
						Telephone.sMe.showAlert(258);
						hide();
					}
					break;
				}
				
				case kSave:
				{
					try {
						if(mUnconditional.Enabled() && mUnconditional.dirty)
							mUnconditional.Save();
						else if(!mUnconditional.Enabled() && mUnconditional.dirty)
						{
							// If the user turned call forwarding off, make sure all the
							// rules are forced to be saved on the phone.

							mUnconditional.Save();
							mBusy.dirty = mNoAnswer.dirty = mOutOfRange.dirty = true;
							mBusy.Save();
							mNoAnswer.Save();
							mOutOfRange.Save();
						}
						else
						{		// force saving
							mBusy.dirty = mOutOfRange.dirty = mNoAnswer.dirty = true;
							mBusy.Save();
							mNoAnswer.Save();
							mOutOfRange.Save();
						}
						Hardware.getPhoneInterface().setForwardUnconditionalFlag(mUnconditional.Enabled());
						Telephone.sMe.UpdateCallForwardingAlert();
					} catch (PhoneException x) {
						Telephone.sMe.showAlert(259);
						hide();
					}
					break;
				}
			}
			mEvent.sendToTarget();
		}

		AsyncQuery(int query, Event event)
		{
			mQuery = query;
			mEvent = event;
			new Thread(this, "PhoneAsync").start();
		}
	}

	void Save()
	{
		if(mUnconditional == null || mNoAnswer == null || mBusy == null ||
			mOutOfRange == null)
			return;
		
		if(mCurrentView == mDefaultView)
		{
			mBusy.SetToVoiceMail();
			mNoAnswer.SetToVoiceMail();
			mOutOfRange.SetToVoiceMail();
		}

		if(mCurrentView == mForwardAllView)
			mUnconditional.SetEnabled();
		else
			mUnconditional.SetDisabled();
			
		if(mUnconditional.dirty || mNoAnswer.dirty ||
			mBusy.dirty || mOutOfRange.dirty)
		{
			mPleaseWait = new PleaseWaitWindow();
			mPleaseWait.show();
			new AsyncQuery(kSave, new Event(this, kEventSaveDone));
       }
	}
	
	void RebuildMenus()
	{
		if(mCurrentView != null)
			mCurrentView.show();
	}
	
	static class ForwardRule extends Listener
	{
		int reason;
		boolean dirty;

		boolean mEnabled;
		String mDestination;
		final ForwardingWindow owner;

		void Save() throws PhoneException
		{
			if(dirty)
			{
				owner.mPhone.SetCallForwardingNumber(reason, 
					PhoneUtils.filterStringForDial(mDestination), mEnabled);
				dirty = false;
			}
		}
		
		void SetToNumber(String number)
		{
			if(!mEnabled)
				dirty = true;

			mEnabled = true;
			
			number = PhoneUtils.filterStringForDial(number);
			if(!StringUtils.equalsHandleNulls(number, mDestination))
			{
				mDestination = number;
				dirty = true;
			}
		}

		void SetToVoiceMail()
		{
			if(owner.mVMNumber != null)
				SetToNumber(owner.mVMNumber);
		}
		
		void SetEnabled()
		{
			if(mDestination != null)
			{
				if(!mEnabled)
					dirty = true;
				mEnabled = true;
			}
		}

		void SetDisabled()
		{
			if(mEnabled)
			{
				dirty = true;
				mEnabled = false;
			}
		}
		
		public boolean receiveEvent(Event event)
		{
			switch(event.type)
			{
				case kEventSetForwardRule:
				{
					String number = (String) event.argument;
					SetToNumber(number);
					return true;
				}
				
				case kEventSetForwardRuleOther:
				{
					ForwardOtherDialog  dialog = new ForwardOtherDialog(reason,
						new Event(this, kEventSetForwardOther));
					dialog.setCancelButtonEvent(
						new Event(this, kEventForwardOtherCancelled, 0, 0, dialog));
					dialog.centerOnScreen();
					dialog.show();
					return true;
				}
				
				case kEventDisableForwardRule:
				{
					SetDisabled();
					return true;
				}
				
				case kEventForwardOtherCancelled:
				{
					Window window = (Window) event.argument;
					window.hide();
					owner.RebuildMenus();
					return true;
				}
				
				case kEventSetForwardOther:
				{
					if(event.argument != null)
					{
						String number = (String) event.argument;
						SetToNumber(number);
					}
					owner.RebuildMenus();
					return true;
				}
			}

			return super.receiveEvent(event);
		}

		void BuildMenu(Menu menu)
		{
			menu.removeAllItems();

			int modifierCount = 0;

			if(!IsVoiceMail() && mDestination != null)
			{
				menu.addItem(
					PhoneNumberFormatter.formatPhoneNumber(mDestination), 
					kEventSetForwardRule, 0, mDestination, this);
				menu.addDivider();
				if(mEnabled)
					menu.setValue(modifierCount);
				modifierCount += 2;
			}
			if(owner.mVMNumber != null)
			{
				menu.addItem(Telephone.sMe.GetVMAlphaTag(),
					kEventSetForwardRule, 0, owner.mVMNumber, this);
				
				if(IsVoiceMail() && mEnabled)
					menu.setValue(modifierCount);
				modifierCount++;
			}
			
			menu.addItem(Telephone.sMe.getString(247),
				kEventSetForwardRuleOther, 0, null, this);
			modifierCount++;
			
			if(reason != 0)
			{
				menu.addItem(Telephone.sMe.getString(246), kEventDisableForwardRule, 0, null, this);
				if(!mEnabled)
					menu.setValue(modifierCount);
				modifierCount++;
			}
		}

		boolean IsVoiceMail()
		{
			boolean isVM = false;

			if(owner.mVMNumber != null)
				if(mDestination != null)
					if(mDestination.equals(owner.mVMNumber))
						isVM = true;

			return isVM;
		}

		boolean Enabled()
		{
			return mEnabled;
		}
		
		private void initFields() {
		    dirty = false;			
		}

		ForwardRule(ForwardingWindow owner, int reason) throws PhoneException
		{
			this.owner = owner;
		    	initFields();
			BooleanObject enabled = new BooleanObject(false);
			this.reason = reason;
	            mDestination = owner.mPhone.GetCallForwardingNumber(this.reason, enabled);
			mEnabled = enabled.getValue();
		}			
	}

	void BuildActionMenu()
	{
		Menu menu = getActionMenu();
		MenuItem item = menu.addItem(Strings.get(-9071), kEvent_Done, 0, null, this);
		item.setShortcut('\u0002');
		menu.addDivider();
		item = menu.addItem(Strings.get(-9026), kEvent_Cancel, 0, null, this);
		item.setShortcut('.');		
	}

	public void show()
	{
		super.show();
		if(mPleaseWait != null)
		   mPleaseWait.show();
		Telephone.sMe.OnSecondaryWindowShow();
	}

	public void hide()
	{
		super.hide();
		Telephone.sMe.OnSecondaryWindowHide();
	}

	public void clear(Pen pen)
	{
		super.clear(pen);
		pen.setColor(mStyle.getFrameColor(false));
		pen.drawRoundRect(
			Rect.newXYWH
			(
				0, 
				mMenu.getTop() + mMenu.getHeight() / 2,
				getWidth(),
				kViewHeight + 20
			), 
			3, 
			3
		);
	}
	
	public void paint(Pen pen)
	{
		super.paint(pen);
	}

   // save on back and done buttons
   public boolean eventWidgetUp(int widgetID, Event event)
   {
      switch(widgetID)
      {
         case -9:
            Save();
            return super.eventWidgetUp(widgetID, event);
         case -3:
            Save();
            hide();
            return true;
         default:
      }
	
      return super.eventWidgetUp(widgetID, event);
   }
	
	public boolean receiveEvent(Event event)
	{
	   switch(event.type)
	   {
			case kEventChangeView:
			{
				mDefaultView.hide();
				mCustView.hide();
				mForwardAllView.hide();
				mCurrentView = (Container) event.argument;
				mCurrentView.show();
				return true;
			}
			
			case kEvent_Done:
			{
				Save();
				hide();
				return true;
			}
			
			case kEvent_Cancel:
			{
				hide();
				return true;
			}
			
			case kEventSaveDone:
			{
			   if(mPleaseWait != null)
			      mPleaseWait.hide();
	      		mPleaseWait = null;
				return true;
			}
			
			case kEventReadDone:
			{
				if(mPleaseWait != null)
					mPleaseWait.hide();
				mPleaseWait = null;
				
				if(mUnconditional == null || mBusy == null || 
	   			mNoAnswer == null || mOutOfRange == null)
	   			return true;

				// work out which view we should be showing to begin with...
				
				if(mUnconditional.Enabled())
				{
					mMenu.setValue(mMenuIndexForwardAll);
					mCurrentView = mForwardAllView;
				}
				else if(mBusy.IsVoiceMail() && mBusy.Enabled() &&
					mNoAnswer.IsVoiceMail() && mNoAnswer.Enabled() &&
					mOutOfRange.IsVoiceMail() && mOutOfRange.Enabled())
				{
					mMenu.setValue(mMenuIndexDefaultView);
					mCurrentView = mDefaultView;
				}
				else
				{
					mMenu.setValue(mMenuIndexCustView);
					mCurrentView = mCustView;
				}
				
				mCurrentView.show();
				
				return true;
			}
		}

		return super.receiveEvent(event);
   }

	private final void initIndices(){
	    mMenuIndexDefaultView = 0;
	    mMenuIndexForwardAll = 1;
	    mMenuIndexCustView = 2;
	}
	
	ForwardingWindow()
	{
	   initIndices();
		setTitle(Telephone.sMe.getString(234));
		setIcon(Telephone.sMe.mIcon_Small);

		mPhone = ModemDriver.Get();
		mVMNumber = Hardware.getPhoneInterface().getVoiceMailboxNumber();
		
		StaticText text = new StaticText(Telephone.sMe.getString(242), Font.findBoldSystemFont());
		addChild(text);
		text.setPosition(kPad * 3, kPad * 5);
		text.show();
		
		mMenu = new PopupMenu("");
		addChild(mMenu);
		Layout.positionBelow(mMenu, text, kPad * 3 / 2, kPad * 3 / 2);
		mMenu.setWidth(kMenuWidth);
		mMenu.show();
		setFocusedChild(mMenu);
		
		mDefaultView = new DefaultView(this);
		addChild(mDefaultView);
		mDefaultView.setSize(getWidth() - 2 * kPad, kViewHeight);
		mDefaultView.setTop(mMenu.getTop() + mMenu.getHeight() + kPad);
		mDefaultView.setLeft(kPad);
		
		mCustView = new CustomForwardView(this);
		addChild(mCustView);
		mCustView.setSize(getWidth() - 2 * kPad, kViewHeight);
		mCustView.setTop(mDefaultView.getTop());
		mCustView.setLeft(kPad);
		
		mForwardAllView = new ForwardAllView(this);
		addChild(mForwardAllView);
		mForwardAllView.setSize(getWidth() - 2 * kPad, kViewHeight);
		mForwardAllView.setTop(mDefaultView.getTop());
		mForwardAllView.setLeft(kPad);
		// the settings read pick the view to show (kEventReadDone)
		mDefaultView.hide();
		mCustView.hide();
		mForwardAllView.hide();
		
		// default starts at 0, so build the menu in the order
		// of appearance; the default view is skipped when there
		// is no voice mail number
		if(mVMNumber != null)
		{
			mMenu.addItem(Telephone.sMe.getString(243),
				kEventChangeView, 0, mDefaultView, this);
			mMenuIndexDefaultView = 0;
			mMenuIndexForwardAll = 1;
			mMenuIndexCustView = 2;
		}
		else	// adjust the indices as necessary
		{
			mMenuIndexDefaultView = -1;
			mMenuIndexForwardAll = 0;
			mMenuIndexCustView = 1;
		}
		
		mMenu.addItem(Telephone.sMe.getString(244),
				kEventChangeView, 0, mForwardAllView, this);
		mMenu.addItem(Telephone.sMe.getString(245),
				kEventChangeView, 0, mCustView, this);
		mPleaseWait = new PleaseWaitWindow();
		new AsyncQuery(kRead, new Event(this, kEventReadDone));
		
		BuildActionMenu();
	}
}
