package apps.calendar;

import danger.SystemStrings;
import danger.app.Event;
import danger.internal.Date;
import danger.system.Strings;
import danger.ui.Bitmap;
import danger.ui.EditText;
import danger.ui.GroupBox;
import danger.ui.IconGallery;
import danger.ui.IconPicker;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.NotificationManager;
import danger.ui.PopupMenu;
import danger.ui.ScreenWindow;
import danger.ui.ScrollView;
import danger.util.TextInputFilter;

public class EventEditWindow extends ScreenWindow
 implements CalendarEvents, Resources, SystemStrings
{
	static int mInitialEditorIndex = 0;
	
	EventRecord mEvent;
	EventRecord mOriginalEvent;
	int mEditSeriesChoice;
	
	ScrollView mBaseView;
	IconPicker mIconPicker;
	EditText mTitleEditText;
	EditText mLocationEditText;
	
	PopupMenu mDateAndDurationEditorPopup;
	DateAndDurationEditor[] mDateAndDurationEditors;
	DateAndDurationEditor mActiveDateAndDurationEditor;
	int mActiveDateAndDurationEditorIndex;
	
	GroupBox mRepeatGroup;
	RepeatView mRepeatView;
	
	GroupBox mReminderGroup;
	ReminderView mReminderView;
	
	EditText mNoteEditText;
	
	MenuItem mEditItemMenuItem;
	MenuItem mDupEventMenuItem;
	
	Event mPendingEvent;
	
	static final int kStartEndEditorIndex = 0;
	static final int kStartDurationEditorIndex = 1;
	static final int kAllDayEditorIndex = 2;
	
	static Bitmap mIcon_Small;
	static Bitmap mIcon_Large;
	
	static final int kLabelLeftMargin = 16;
	static final int kIconLabel_Height = 16;
	static final int kLeftMargin = 40;
	static final int kIconLeftMargin = 21;
	
	static final int kMaxTitleLength = 100;
	static final int kMaxNoteLength = 1024;
	
	static int mReminderHeight;
	
	public void onDecoded()
	{
		mBaseView = (ScrollView)getDescendantWithID(1);
		
		IconPicker picker = (IconPicker)getDescendantWithID(2);
		mIconPicker = picker;
		
		int n = IconGallery.getIconCount(1, 1);
		for (int i = 0; i < n; ++i) {
			picker.addIcon(IconGallery.getIcon(1, 1, i));
		}
		
		mTitleEditText = (EditText)getDescendantWithID(4);
		
		TextInputFilter f = TextInputFilter.newLengthFilter(40);
		f.attach( TextInputFilter.newNewlineFilter() );
		mTitleEditText.setInputFilter(f);
		mTitleEditText.setAutoResize(true);
		
		mLocationEditText = (EditText)getDescendantWithID(6);
		f = TextInputFilter.newLengthFilter(40);
		f.attach( TextInputFilter.newNewlineFilter() );
		mLocationEditText.setInputFilter(f);
		mLocationEditText.setAutoResize(true);
		
		mDateAndDurationEditorPopup = (PopupMenu)getDescendantWithID(8);
		mDateAndDurationEditorPopup.getItemFromID(1).setEvent(this, 120, kStartEndEditorIndex, null);
		mDateAndDurationEditorPopup.getItemFromID(2).setEvent(this, 120, kStartDurationEditorIndex, null);
		mDateAndDurationEditorPopup.getItemFromID(3).setEvent(this, 120, kAllDayEditorIndex, null);
		
		mDateAndDurationEditors = new DateAndDurationEditor[3];
		DateAndDurationEditor startAndEndEditor = (StartAndEndDateEditor)getDescendantWithID(9);
		mDateAndDurationEditors[kStartEndEditorIndex] = startAndEndEditor;
		
		DateAndDurationEditor durationEditor = (StartDateAndDurationEditor)getDescendantWithID(18);
		mDateAndDurationEditors[kStartDurationEditorIndex] = durationEditor;
		
		DateAndDurationEditor allDayEditor = (AllDayDateAndDurationEditor)getDescendantWithID(26);
		mDateAndDurationEditors[kAllDayEditorIndex] = allDayEditor;
		
		mActiveDateAndDurationEditorIndex = kStartEndEditorIndex;
		mActiveDateAndDurationEditor = mDateAndDurationEditors[mActiveDateAndDurationEditorIndex];
		
		mRepeatGroup = (GroupBox)getDescendantWithID(33);
		mRepeatView = (RepeatView)getDescendantWithID(35);
		
		mReminderGroup = (GroupBox)getDescendantWithID(42);
		mReminderView = (ReminderView)getDescendantWithID(44);
		
		mNoteEditText = (EditText)getDescendantWithID(51);
		mNoteEditText.setInputFilter( TextInputFilter.newLengthFilter(255) );
		mNoteEditText.setAutoResize(true);
	}
	
	public final void UpdateDisplay()
	{
		mIconPicker.setValue( mEvent.Icon() );
		mTitleEditText.setText( mEvent.Title() );
		mLocationEditText.setText( mEvent.Location() );
		
		mActiveDateAndDurationEditor.SetDateAndDuration( mEvent.StartDate(), mEvent.Duration() );
		UpdateDateAndDurationEditor();
		
		UpdateRepeatDisplay();
		
		UpdateReminderDisplay();
		
		mNoteEditText.setText( mEvent.Notes() );
	}
	
	final void UpdateDateAndDurationEditor()
	{
		int index = kStartEndEditorIndex;
		
		if (mOriginalEvent != null)
		{
			switch ( mOriginalEvent.Type() )
			{
				case 0:
				{
					int daysBetween = mOriginalEvent.EndDate().getDaysBetween( mOriginalEvent.StartDate() );
					if (daysBetween == 0)
					{
						index = kStartEndEditorIndex;
					} else
					{
						index = kStartDurationEditorIndex;
					}
					break;
				}
				
				case 1:
				{
					index = kStartDurationEditorIndex;
					break;
				}
				
				case 2:
				{
					index = kAllDayEditorIndex;
					break;
				}
			}
		} else
		{
			if (Settings.GetEventLengthSpecifier() == 1)
			{
				index = kStartEndEditorIndex;
			} else
			{
				index = kStartDurationEditorIndex;
			}
		}
		
		mDateAndDurationEditorPopup.setValue(index);
		SetActiveDateAndDurationEditor(index);
	}
	
	public final void UpdateRepeatDisplay()
	{
		DateRepeater r = mEvent.GetDateRepeater();
		mRepeatGroup.setValue(r.IsRepeating() ? 1 : 0);
		
		mRepeatView.SetRepeater(r, mActiveDateAndDurationEditor.GetDate());
	}
	
	final void ClearRepeatDisplay()
	{
		mRepeatGroup.setValue(0);
	}
	
	public final void UpdateReminderDisplay()
	{
		int count = mEvent.ReminderCount();
		if (count > 0)
		{
			mReminderGroup.setValue(1);
			ReminderRecord reminder = mEvent.ReminderAt(0);
			mReminderView.SetReminder(reminder);
		} else
		{
			mReminderGroup.setValue(0);
			mReminderView.SetReminder(null);
		}
	}
	
	public final void UpdateEvent()
	{
		mEvent.Icon( mIconPicker.getValue() );
		String t = mTitleEditText.getString();
		if (t.length() == 0)
		{
			t = Calendar.GetAppString(6);
		}
		mEvent.Title(t);
		mEvent.Location( mLocationEditText.getString() );
		
		Date start = mActiveDateAndDurationEditor.GetDate();
		mEvent.StartTimeGMT( start.getUnixTimeGMT() );
		UpdateEventDuration();
		UpdateEventRepeater();
		UpdateEventReminder();
		
		mEvent.Notes( mNoteEditText.getString() );
		
		if (mOriginalEvent != null)
		{
			mEvent.ServiceLastMod(mOriginalEvent.mServiceLastMod);
			mOriginalEvent.Copy(mEvent);
			sendEventToWindow( new Event(60, 0, 0, mOriginalEvent) );
		} else
		{
			mInitialEditorIndex = mActiveDateAndDurationEditorIndex;
			
			mOriginalEvent = new EventRecord(mEvent);
			sendEventToWindow( new Event(6, 0, 0, mOriginalEvent) );
		}
	}
	
	public final void UpdateEventSeries(int choice)
	{
		if ( !mOriginalEvent.IsRepeating() )
		{
			UpdateEvent();
			return;
		}
		
		EventRecord savedEvent = mEvent.mRootEvent;
		EventRecord newEvent = null;
		
		Date start = mActiveDateAndDurationEditor.GetDate();
		start.setTime(0);
		
		UpdateEventRepeater();
		
		switch (choice)
		{
			case 0:
				if (savedEvent != null)
				{
					// record this occurrence as an exception of the series
					savedEvent.AddRepeatException( mEvent.StartTimeGMT() );
					Calendar.mMe.SaveEvent(savedEvent);
					newEvent = mOriginalEvent;
				} else
				{
					EventRecord r = new EventRecord(mOriginalEvent);
					Date d = r.StartDate();
					DateRepeater rep = r.GetDateRepeater();
					rep.GetRepeatDateAfter( r.StartDate(), d);
					r.StartTimeGMT( d.getUnixTimeGMT() );
					Calendar.mMe.AddEvent(r);
				}
				
				mEvent.ClearRepeat();
				mEvent.mRootEvent = null;
				break;
				
			case 1:
				if (savedEvent != null)
				{
					// end the old series just before the day of this event
					int time = start.getUnixTimeGMT();
					time = time - (time % (24*60*60)) - 1;
					savedEvent.RepeatEndTimeGMT( time );
					Calendar.mMe.SaveEvent(savedEvent);
					mEvent.mRootEvent = null;
					newEvent = mOriginalEvent;
				}
				break;
				
			case 2:
				if (savedEvent != null)
				{
					int dayOfWeek;
					
					DateRepeater r = mEvent.GetDateRepeater();
					DateRepeater oldrepeat = mOriginalEvent.GetDateRepeater();
					
					Date oldFirstDate = savedEvent.StartDate();
					Date oldEventDate = mOriginalEvent.StartDate();
					
					oldFirstDate.setTime(0);
					
					if ( r.EqualsRepeat(oldrepeat) && (oldEventDate.getDaysBetween(start) != 0) )
					{
						// we changed the event date, but not the repeat, so we will see what we can change
						// the date to without losing the original series...
						switch (r.mRepeatType)
						{
							case 1:
								start = oldFirstDate;
								break;
							
							case 2:
							case 4:
								dayOfWeek = oldEventDate.getDayOfWeekFromSunday();
								r.mWeekDays &= ~(1 << dayOfWeek);
								dayOfWeek = start.getDayOfWeekFromSunday();
								r.mWeekDays |= (1 << dayOfWeek);
								start = oldFirstDate;
								break;
							
							case 3:
								r.mPrimary = start.getDay();
								start = oldFirstDate;
								break;
							
							case 5:
								start.setYear( oldFirstDate.getYear() );
								break;
							
							default:
								break;
						}
						
						mEvent.SetDateRepeater(r);
						
					} else 
					{
						start = oldFirstDate;
					}
					
					mOriginalEvent = savedEvent;
				}
		}
		
		//then setup our new values...
		mEvent.Icon( mIconPicker.getValue() );
		mEvent.Title( mTitleEditText.getString() );
		mEvent.Location( mLocationEditText.getString() );
		
		if (mEvent.Type() != 2)
		{
			start.setTime( mActiveDateAndDurationEditor.GetDate().getTime() );
		}
		mEvent.StartTimeGMT( start.getUnixTimeGMT() );
		UpdateEventDuration();
		UpdateEventReminder();
		mEvent.Notes( mNoteEditText.getString() );
		
		mOriginalEvent.Copy(mEvent);
		
		if ( (newEvent != null) && (Calendar.mMe.FindEvent(newEvent) == -1) )
		{
			Calendar.mMe.AddEvent(newEvent);
			sendEventToWindow( new Event(60, 0, 0, null) );
		} else
		{
			sendEventToWindow( new Event(60, 0, 0, mOriginalEvent) );
		}
	}
	
	final void 	UpdateEventType()
	{
		// failures here are ignored
		try
		{
			switch(mActiveDateAndDurationEditorIndex)
			{
				case kStartEndEditorIndex:
					mEvent.Type( 0 );
					
					break;
				
				case kStartDurationEditorIndex:
					mEvent.Type( 1 );
					break;
				
				case kAllDayEditorIndex:
					mEvent.Type( 2 );
					break;
			}
		} catch (Exception e)
		{
		}
	}
	
	final void UpdateEventDuration()
	{
		int duration = mActiveDateAndDurationEditor.GetDuration();
		if (duration < 0)
		{
			duration = 60*60;
		}
		mEvent.Duration(duration);
	}
	
	void UpdateEventRepeater()
	{
		if ( mRepeatView.isEnabled() )
		{
			DateRepeater r = mRepeatView.GetRepeater();
			mEvent.SetDateRepeater(r);
		} else
		{
			mEvent.ClearRepeat();
		}
	}
	
	void UpdateEventReminder()
	{
		if ( mReminderGroup.getValue() != 0 )
		{
			ReminderRecord r = mReminderView.GetReminder();
			if (mEvent.ReminderCount() > 0)
			{
				mEvent.SetReminderAt(r, 0);
			} else
			{
				mEvent.AddReminder(r.mType, r.mSecondsPrior);
			}
		} else {
			if (mEvent.ReminderCount() > 0)
			{
				mEvent.RemoveReminder(0);
			}
		}
	}
	
	final void AddReminder(ReminderRecord r)
	{
	}
	
	final void Close()
	{
		hide();
		
		sendEventToWindow( new Event(57, 0, 0, null) );
	}
	
	final void CloseAndSendPending()
	{
		if (mPendingEvent != null)
		{
			sendEventToWindow( new Event(mPendingEvent.type, mPendingEvent.what, mPendingEvent.data, mPendingEvent.argument) );
			mPendingEvent = null;
		}
		
		Close();
	}
	
	public boolean receiveEvent(Event e)
	{
		switch( e.type )
		{
			case -10:
				// unhandled by the superclass: what == -3 saves, anything else is not ours
				if ( !super.receiveEvent(e) )
				{
					if (e.what != -3)
					{
						return false;
					}
					Save();
				}
				break;
				
			case 11:
				Save();
				break;
				
			case 12:
				UpdateEvent();
				CloseAndSendPending();
				break;
				
			case 13:
				UpdateEventSeries(e.data);
				CloseAndSendPending();
				break;
				
			case 14:
				CloseAndSendPending();
				break;
				
			case 15:
				if ( Calendar.mMe.CheckEventLimit(this, 15) )
				{
					mOriginalEvent = null;
					mEvent.mRootEvent = null;
				}
				break;
				
			case 20:
				if ( (mOriginalEvent != null) && (mOriginalEvent.IsRepeating()) )
				{
					Calendar.DisplayDiscardAlert(this, mOriginalEvent);
				} else
				{
					if (mOriginalEvent != null)
					{
						Save();
					}
				
					DiscardEvent();
					Close();
				}
				break;
			
			case 21:
				DiscardEventSeries(e.data);
				Close();
				break;
			
			case 115:
				Close();
				break;
			
			case 120:
				SetActiveDateAndDurationEditor(e.data);
				break;
				
			default:
				return super.receiveEvent(e);
		}
		
		return true;
	}
	
	final void SetActiveDateAndDurationEditor(int newIndex)
	{
		if (newIndex == mActiveDateAndDurationEditorIndex)
		{
			return;
		}
		
		DateAndDurationEditor newEditor = mDateAndDurationEditors[newIndex];
		
		DateAndDurationEditor oldEditor = mActiveDateAndDurationEditor;
		newEditor.SetDateAndDuration( oldEditor.GetDate(), oldEditor.GetDuration() );
		
		mActiveDateAndDurationEditorIndex = newIndex;
		mActiveDateAndDurationEditor = newEditor;
		
		oldEditor.setAcceptFocus(false);
		oldEditor.hide();
		
		newEditor.setAcceptFocus(true);
		newEditor.show();
		
		UpdateEventType();
	}
	
	final void DiscardEvent()
	{
		if (mOriginalEvent != null)
		{
			NotificationManager.notify(1879048283);
			Calendar.mMe.MoveToTrash(mOriginalEvent);
													
			sendEventToWindow( new Event(61, 0, 0, mOriginalEvent) );
		}
	}
	
	final void DiscardEventSeries(int choice)
	{
		Calendar.mMe.DiscardEventSeries(mOriginalEvent, choice);
		sendEventToWindow( new Event(61, 0, 0, mOriginalEvent) );
	}
	
	public void adjustActionMenuState()
	{
		Menu m = getActionMenu();
		
		m.removeAllItems();
		m.addItem(Strings.get(-9071), 11, 0, null, this)
			.setShortcut('\u0002');
		m.addDivider();
			
		if (mOriginalEvent != null)
		{
			m.addItem(Calendar.GetAppString(17), 15, 0, null, this);
			m.addItem(Calendar.GetAppString(16), 20, 0, null, this)
				.setShortcut('\b', true);
			m.addDivider();
		}
		
		m.addItem(Strings.get(-9026), 115, 0, null, this)
			.setShortcut('.');
	}
	
	final boolean HasEventChanged()
	{
		if ( mEvent.Title().compareTo( mTitleEditText.getString() ) != 0 ) return true;
		if ( mEvent.Location().compareTo( mLocationEditText.getString() ) != 0 ) return true;
		if ( mEvent.mStartTimeLocal != mActiveDateAndDurationEditor.GetDate().getUnixTimeLocal() ) return true;
		UpdateEventDuration();
		
		if ( mEvent.Notes().compareTo(mNoteEditText.getString()) != 0 ) return true;
		
		boolean changed = false;
		
		if (mOriginalEvent != null)
		{
			if ( mOriginalEvent.mDuration != mEvent.mDuration ) return true;
			if ( mOriginalEvent.Icon() != mIconPicker.getValue() ) return true;
			if ( mOriginalEvent.Category() != mEvent.Category() ) return true;
			
			UpdateEventRepeater();
			if ( !( mOriginalEvent.EqualsRepeat(mEvent) ) ) return true;
			
			UpdateEventReminder();
			if ( !( mOriginalEvent.EqualsReminders(mEvent) ) ) return true;
		} else
		{
			if ( mEvent.mDuration != (60*60) ) return true;
			if ( mIconPicker.getValue() != 0 ) return true;
			if ( mEvent.Category() != 0 ) return true;
			if ( mEvent.RepeatType() != 0 ) return true;
			if ( mEvent.ReminderCount() > 0 ) return true;
		} 
		
		return changed;
	}
	
	final void Revert()
	{
		if (mOriginalEvent != null)
		{
			mEvent.Copy(mOriginalEvent);
		}
		UpdateDisplay();
		
		mBaseView.setFocusedChild(mTitleEditText);
		mBaseView.invalidate();
	}
	
	final void Save()
	{
		if (HasEventChanged() && (mOriginalEvent != null) && mOriginalEvent.IsRepeating() )
		{
			EditEventAlert eea = new EditEventAlert(mOriginalEvent, Calendar.GetAppString(41), 13);
			eea.Layout();
			eea.setListener(this);
			eea.show();
		} 
		else
		{
			if (HasEventChanged())
			{
				UpdateEvent();
			}
			
			CloseAndSendPending();
		}
	}
	
	public final void SetEvent(EventRecord originalEvent, Date startTime)
	{
		Date start;
		
		if (originalEvent != null)
		{
			mEvent = new EventRecord(originalEvent);
		} else
		{
			if (startTime == null)
			{
				start = new Date();
			} else
			{
				start = new Date(startTime);
			}
			start.setMinutes(0);
			start.setSeconds(0);
			
			mEvent = new EventRecord( start,Settings.GetDefaultDuration(), "" );
			
			UpdateEventType();
		}
		
		mOriginalEvent = originalEvent;
		
		UpdateDisplay();
	}
	
	public final EventRecord GetEvent()
	{
		return mEvent;
	}

	public EventEditWindow()
	{
		super();
		
		setTitle( Calendar.GetAppString(149) );
		setIcon(Calendar.mIcon_Small);
	}
}
