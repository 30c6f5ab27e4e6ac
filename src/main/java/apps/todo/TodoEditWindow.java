/*
 * Full-screen editor for one task record: Init builds the controls on a scrolling paper view,
 * SetTodo loads a record into a working copy and fills the controls, and receiveEvent routes menu,
 * popup and window events to handlers. Due date and priority handlers write straight into the
 * working copy, while title, completed state and notes stay in the controls until UpdateTodo reads
 * them. Saving copies the result into the original record and sends kCmd_UpdateTodo, or creates a
 * record and sends kCmd_AddTodo when there is no original. Init must run before SetTodo or
 * UpdateDisplay, which use its controls.
 */
package apps.todo;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.ResourceIDs;
import danger.internal.Date;
import danger.system.Bitmaps;
import danger.ui.Bitmap;
import danger.ui.CheckBox;
import danger.ui.DateDialog;
import danger.ui.EditText;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.IconLabel;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.PopupMenu;
import danger.ui.ScreenWindow;
import danger.ui.StaticText;
import danger.util.LocaleUtils;
import danger.util.TextInputFilter;

public class		TodoEditWindow
extends		ScreenWindow
implements	TodoCommands, Resources, SystemStrings, ResourceIDs
{

	  /**
	   * Working copy shown and edited by the window; changes reach other code only when UpdateTodo
	   * copies them out.
	   */
	  TodoRecord		mTodo;
	  /**
	   * The record handed to SetTodo, shared with the caller, or null for an unsaved task; it
	   * decides add versus update, which action menu appears, and how HasTodoChanged judges the
	   * due date.
	   */
	  TodoRecord	    mOriginalTodo;	

	  TodoPaperView	 	mBaseView;

	  GroupBox  		mGroupBox;
	  CheckBox		    mIsDoneCheckBox;
	  EditText			mTitleEditText;

	  PopupMenu 		mDuePopup;
	  PopupMenu 		mPriorityPopup;
	  EditText			mNoteEditText;
	  ImageView		    mOverdueImageIndicator;
	  StaticText	    mOverdueTextIndicator;

	/* Event to send once the window has been closed, if any. */
	 Event	 		mPendingEvent;

	  static final int	kLeftMargin 			= 13;

	  /**
	   * Positions of the preset entries in the due popup, also the data value each entry sends
	   * with kCmd_SetDueDate.
	   */
	  static final int	kDueNeverItemIndex		= 0;
	  static final int	kDueTodayItemIndex		= 1;
	  static final int	kDueTomorrowItemIndex	= 2;
	  static final int	kDueThisWeekItemIndex	= 3;
	  static final int	kDueNextWeekItemIndex	= 4;
	  static final int	kDueOtherItemIndex		= 5;

	  /**
	   * endOfWeek is 7 minus the locale's first weekday; if the date's weekday lies past it a week
	   * is added. With first weekday 2, endOfWeek is 5, so weekday 3 gives 2 and weekday 6 gives
	   * 12 - 6 = 6. A result of 0 means the last day of the week, which callers widen to 7.
	   */
	  private final int		GetDistanceToEndOfWeek(Date theDate)
	  {
	      int daysInWeek = 7;
	      int endOfWeek = daysInWeek - LocaleUtils.getFirstDayOfWeek();
	      int dayOfWeek = theDate.getDayOfWeek();

	      if(endOfWeek < dayOfWeek)
	      {
			endOfWeek += daysInWeek;
	      }

	      return(endOfWeek - dayOfWeek);
	  }

	  public TodoEditWindow()
	  {
	 	 	super();
	    	setTitle(Todo.GetAppString(kStr_TodoDetailTitle));
     	 	setIcon(Todo.kBitmap_TitleIcon);
	  }

	  public	TodoEditWindow(TodoRecord todo)

	{
    	this();

        if ( todo ==	null )
	    {
	        mTodo = new TodoRecord("");
	    }
        else
        {
        	mTodo = new TodoRecord(todo);
        }
	}

	/**
	 * Every control is placed relative to the one before it, so reordering these steps moves the
	 * layout.
	 */
	public final void	Init()
	{
        Font font = Font.findSystemFont();
        Font boldFont = Font.findBoldSystemFont();
        int lineHeight = font.getAscent() + font.getDescent();

	    // create the base view.
        mBaseView = new TodoPaperView();
	    mBaseView.setPosition(0,0);
	    mBaseView.setActualSize(getWidth(), getHeight() - 1);
	    // Extend the vertical dimension by 4.
	    mBaseView.setSize(mBaseView.getWidth(), mBaseView.getHeight() + 4);
	    addChild(mBaseView);
	    mBaseView.show();

	    // create the task editing part of the screen, including the group box

        GroupBox groupBox = new GroupBox();
        mGroupBox = groupBox;
	    mBaseView.addChild(mGroupBox);
	    groupBox.setPosition(kLeftMargin, 4);
	    groupBox.setBackgroundColor(mStyle.getColor(28));
	    groupBox.setHasBorder(false);
        groupBox.setSize(mBaseView.getWidth() - kLeftMargin - 4, 35);
        groupBox.show();

        StaticText taskLabel = new StaticText(Todo.GetAppString(kStr_Task));
        taskLabel.setFont(boldFont);
        taskLabel.setPosition(4, 5);
        taskLabel.setBackgroundColor(mStyle.getColor(28));
        groupBox.addChild(taskLabel);
        taskLabel.show();

        mTitleEditText = new EditText(null, true, true);
	    // Titles are capped at 40 characters; the newline filter is chained onto the same filter.
	    TextInputFilter tf = TextInputFilter.newLengthFilter(40);
	    // Turn off newlines in the title.
	    tf.attach(TextInputFilter.newNewlineFilter());
	    mTitleEditText.setInputFilter(tf);
	    Layout.positionToRight(mTitleEditText, taskLabel, taskLabel.getTop()-3, 1);
	    int inputWidth = groupBox.getWidth() - mTitleEditText.getLeft() - 4;
        mTitleEditText.setWidth(inputWidth);
        mTitleEditText.setAutoResize(true);
        mTitleEditText.setFont(boldFont);
	    groupBox.addChild(mTitleEditText);
	    mTitleEditText.show();

        CheckBox completedCheckBox = new CheckBox(Todo.GetAppString(kStr_Completed));
        mIsDoneCheckBox = completedCheckBox;
	    mIsDoneCheckBox.setBackgroundColor(mStyle.getColor(28));
	    // Left edge is the title's right edge minus the check box width, aligning the box under
	    // the title's right end.
	    Layout.positionBelow(completedCheckBox, mTitleEditText,
					    	 mTitleEditText.getLeft() + mTitleEditText.getWidth() - completedCheckBox.getWidth(), 1);
	    groupBox.addChild(completedCheckBox);
	    completedCheckBox.show();

	    // Created before the due popup because its width subtracts theirs; they start hidden until
	    // UpdateDueDateDisplay shows them.
	    mOverdueImageIndicator = new ImageView(Todo.kBitmap_OverdueIndicator);
	    mOverdueTextIndicator = new StaticText(Todo.GetAppString(kStr_OverdueLabel));
	    mOverdueTextIndicator.setFont(boldFont);

	    String dueLabelText = Todo.GetAppString(kStr_DueLabel);
	    StaticText dueLabel = new StaticText(dueLabelText);
	    dueLabel.setFont(boldFont);
	    Layout.positionBelow(dueLabel, groupBox, 43, 4);
	    mBaseView.addChild(dueLabel);
	    dueLabel.show();

	    PopupMenu popup = new PopupMenu("");
	    mDuePopup = popup;
	    Layout.positionToRight(popup, dueLabel, dueLabel.getTop()-2, 1);
	    popup.setWidth(getWidth() - popup.getLeft() - dueLabel.getWidth() - mOverdueImageIndicator.getWidth() -
	    mOverdueTextIndicator.getWidth() - 10);
	    popup.setAcceptFocus(true);
	    mBaseView.addChild(popup);
	    popup.show();
	    Layout.positionToRight(mOverdueImageIndicator, popup, popup.getTop()+3, 5);
	    mBaseView.addChild(mOverdueImageIndicator);
	    mOverdueImageIndicator.hide();
	    Layout.positionToRight(mOverdueTextIndicator, mOverdueImageIndicator,
					    	   mOverdueImageIndicator.getTop(), 2);
	    mBaseView.addChild(mOverdueTextIndicator);
	    mOverdueTextIndicator.hide();

	    String priorityLabelText = Todo.GetAppString(kStr_PriorityLabel);
	    StaticText priorityLabel = new StaticText(priorityLabelText);
	    priorityLabel.setFont(boldFont);
	    Layout.positionBelow(priorityLabel, mDuePopup, 43, 4);
	    mBaseView.addChild(priorityLabel);
	    priorityLabel.show();

	    PopupMenu priorityPopup = new PopupMenu("");
	    mPriorityPopup = priorityPopup;
	    Layout.positionToRight(priorityPopup, priorityLabel, priorityLabel.getTop()-2, 1);
	    int width = getWidth() - priorityPopup.getLeft() - priorityLabel.getWidth() - 0x1e;
	    priorityPopup.setWidth(width);
	    priorityPopup.setAcceptFocus(true);
	    mBaseView.addChild(priorityPopup);
	    priorityPopup.show();

	    Bitmap notePad = Bitmaps.get(-7320);
	    String notesLabelText = Todo.GetAppString(kStr_NotesLabel);
	    IconLabel notesLabel = new IconLabel(notePad, notesLabelText);
	    notesLabel.setIconVerticalAlignment(1);
	    Layout.positionBelow(notesLabel, priorityPopup, kLeftMargin, 2);
	    mBaseView.addChild(notesLabel);
	    notesLabel.show();

	    // The notes editor sits inside notesLabel below its text, capped at 250 characters; the
	    // label then grows by the editor height plus 2 to enclose it.
	    mNoteEditText = new EditText(null, true, true);
		TextInputFilter tf2 = TextInputFilter.newLengthFilter(250);
	    mNoteEditText.setInputFilter(tf2);
    	mNoteEditText.setPosition(2, notesLabel.getHeight());
	    mNoteEditText.setSize(notesLabel.getWidth()  - 4, 8);
	    mNoteEditText.setFont(font);
	    mNoteEditText.setAutoResize(true);
        notesLabel.setHeight(notesLabel.getHeight() + mNoteEditText.getHeight() + 2);
	    notesLabel.addChild(mNoteEditText);
	    mNoteEditText.show();

        setFocusedChild(mBaseView);
	}

  /**
   * Rebuilds the action menu on each call; once HandleDuplicate clears mOriginalTodo the new-task
   * menu appears.
   */
  public void adjustActionMenuState()
  {
  	Menu menu = getActionMenu();
  	menu.removeAllItems();
  	if(mOriginalTodo == null)
  	{
   		menu.addFromResource(Todo.mMe.getResources(),
			      		       kTodoEditWindowActionNewMenu, this, this);
  	}
  	else
  	{
	  	menu.addFromResource(Todo.mMe.getResources(),
      		                 kTodoEditWindowActionMenu, this, this);
  	}
  }

	public final void UpdateDisplay()
	{
		mIsDoneCheckBox.setValue(mTodo.		IsDone() ? 1 : 0);
		mTitleEditText.setText(mTodo.		Title());
		UpdateDueDateDisplay();
		UpdatePriorityDisplay();
		mNoteEditText.setText(mTodo.	Notes());
	}

  /**
   * Items 1 to 5 send kCmd_SetPriority with data 0 to 4, and the popup value comes straight from
   * the stored priority.
   */
  final void UpdatePriorityDisplay()
  {
    mPriorityPopup.removeAllItems();
  	mPriorityPopup.addFromResource(Todo.mMe.getResources(),
  		   			                   kTodoPriorityMenu, this);

	mPriorityPopup.getItemFromID(kTodoPriorityMenuItemHighest).
		                                     setEvent(this,
		                                     		  kCmd_SetPriority,
		                                     		  0,
		                                     		  null);

	mPriorityPopup.getItemFromID(kTodoPriorityMenuItemHigh).
	                                         setEvent(this,
		                                     		  kCmd_SetPriority,
		                                     		  1,
		                                     		  null);

	mPriorityPopup.getItemFromID(kTodoPriorityMenuItemMedium).
		                                     setEvent(this,
		                                     		  kCmd_SetPriority,
		                                     		  2,
		                                     		  null);

	mPriorityPopup.getItemFromID(kTodoPriorityMenuItemLow).
		                                     setEvent(this,
		                                     		  kCmd_SetPriority,
		                                     		  3,
		                                     		  null);

	mPriorityPopup.getItemFromID(kTodoPriorityMenuItemLowest).
		                                     setEvent(this,
		                                     		  kCmd_SetPriority,
		                                     		  4,
		                                     		  null);

	mPriorityPopup.setValue(mTodo.GetPriority());
  }

  /**
   * If today is itself the last day of the week, both targets shift by 7, matching
   * HandleSetDueDate. Example: with 2 days left, due in 2 days selects This Week, 9 selects Next
   * Week, and 5 gets its own dated entry at the top followed by a divider.
   */
  final void UpdateDueDateDisplay()
  {

    	int newValue = kDueNeverItemIndex;
		Date date = mTodo.		GetDueDate();
    	mDuePopup.removeAllItems();


	// If the due date matches none of the preset choices, display it explicitly
	// as a choice at the top of the menu.
    if (date != null)
    {
		Date today = new Date();
	    int daysTillDue = date.getDaysBetween(today);
	    int daysInWeek = 7;
	    int daysTillEndOfWeek = GetDistanceToEndOfWeek(today);
	    int daysTillEndOfNextWeek = daysTillEndOfWeek + daysInWeek;

	    if(daysTillEndOfWeek == 0)
	    {
			daysTillEndOfWeek = daysInWeek;
			daysTillEndOfNextWeek += daysInWeek;
	    }

	    if(daysTillDue == 0)
	    {
			newValue = kDueTodayItemIndex;
	    }
	    else if(1 == daysTillDue)
	    {
			newValue = kDueTomorrowItemIndex;
	    }
	    else if(daysTillEndOfWeek == daysTillDue)
	    {
			newValue = kDueThisWeekItemIndex;
	    }
	    else if(daysTillEndOfNextWeek == daysTillDue)
	    {
			newValue = kDueNextWeekItemIndex;
	    }
	    else
	    {
			newValue = kDueNeverItemIndex;
			mDuePopup.addItem(date.getShortDateString(),
							    kCmd_SetDueDate, 0, date, this);
			mDuePopup.addDivider();
	    }

	    // A negative day count marks the task overdue, but only while it is not done.
	    if((daysTillDue < 0) && !mTodo.IsDone())
	    {
	        mOverdueImageIndicator.show();
	        mOverdueTextIndicator.show();
	    }
	    else
	    {
         	mOverdueImageIndicator.hide();
	        mOverdueTextIndicator.hide();
	    }
    }

    // Preset entries carry data 0 to 5, equal to the kDue...ItemIndex values; the dated entry
    // instead carries its Date as argument.
    mDuePopup.addItem(Todo.GetAppString(kStr_DueNeverItemTitle),
			          kCmd_SetDueDate, 0, null, this);

    mDuePopup.addItem(Todo.GetAppString(kStr_DueTodayItemTitle),
				      kCmd_SetDueDate, 1, null, this);

    mDuePopup.addItem(Todo.GetAppString(kStr_DueTomorrowItemTitle),
		     	      kCmd_SetDueDate, 2, null, this);

    mDuePopup.addItem(Todo.GetAppString(kStr_DueThisWeekItemTitle),
	   			      kCmd_SetDueDate, 3, null, this);

    mDuePopup.addItem(Todo.GetAppString(kStr_DueNextWeekItemTitle),
				      kCmd_SetDueDate, 4, null, this);

    mDuePopup.addItem(Todo.GetAppString(kStr_DueOtherItemTitle),
				      kCmd_SetDueDate, 5, null, this);

    mDuePopup.setValue(newValue);
  }

	/*
		Updates the mTodo data member from the TodoEditWindow's
		edit controls.
	*/
	public final void	UpdateTodo()
	{
		String title;

	   	mTodo.	IsDone(mIsDoneCheckBox.getValue() == 1);
	   	title = mTitleEditText.getString();

	   	// An empty title is stored as the default untitled string.
	   	if(title.length() == 0)
		{
		    title = Todo.GetAppString(kStr_TaskNoTitle);
		}

		mTodo.Title(title);
		mTodo.Notes(mNoteEditText.getString());
		mTodo.touchDeviceMod();


	if(mOriginalTodo != null)
	{
		// The original's service timestamp is put into mTodo first so Copy does not replace it
		// with the working copy's value.
		mTodo.	ServiceLastMod(mOriginalTodo.
						   mServiceLastMod);

		mOriginalTodo.Copy(mTodo);
	    sendEventToWindow(new Event(kCmd_UpdateTodo, 0, 0, mOriginalTodo));
	}
	else // add
	{
	    // The new record becomes mOriginalTodo, so a second save from this window updates it
	    // instead of adding another.
	    mOriginalTodo = new TodoRecord(mTodo);
	    sendEventToWindow(new Event(kCmd_AddTodo, 0, 0, mOriginalTodo));
	}
	}

    /**
     * Clears the app's reference to this window; mPendingEvent is not sent here.
     */
    final void Close()
    {
        hide();
        Todo.mMe.mTodoEditWindow = null;
    }

   	final void CloseAndSendPending()
   	{
	   	// Cleared after sending so a later call cannot send it twice.
	   	if(mPendingEvent != null)
	   	{
	   		sendEventToWindow(mPendingEvent);
	   		mPendingEvent = null;
	   	}
   		Close();
   	}
   	
   	public boolean receiveEvent(Event cEvent)
   	{
	    // Save paths call UpdateTodo only when HasTodoChanged finds a difference, so closing an
	    // untouched task sends no add or update event.
	    switch(cEvent.type)
	    {
			case kCmd_Save:	// save changes and close.
			{
	    		if(HasTodoChanged())
	    		{
	    			UpdateTodo();
	    		}
				Close();
				break;
			}

			case kCmd_SaveAndContinue:
			{
				if(HasTodoChanged())
				{
					  UpdateTodo();
				}
				CloseAndSendPending();
				break;
			}

			case kCmd_Continue:
			{
			    CloseAndSendPending();
			    break;
			}

			case kCmd_SetDueDate:
			{
				HandleSetDueDate(cEvent.data, cEvent.argument);
				break;
			}

		    case kCmd_Cancel:
		    {
				// Closes without UpdateTodo, dropping edits in the controls and the working copy.
				Close();
				break;
		    }


		    case kCmd_DuplicateTodo:
		    {
		        HandleDuplicate();
				break;
		    }

			case kCmd_SetPriority:
			{
				HandleSetPriority(cEvent.data);
				break;
			}

   		    // Window Manager events; a close request saves any changes first.
		    case -10:
		    {
				// The superclass sees the event first; only if it declines and what is -3 are
				// changes saved and the window closed, while other unhandled codes return false.
				if(!super.receiveEvent(cEvent))
				{
					if(cEvent.what != -3)
					{
						return false;
					}

					if(HasTodoChanged())
					{
			    		UpdateTodo();
					}

					Close();
				}
		     	return true;
		    }

		    case kCmd_DiscardTodo:
		    {
		        if(mOriginalTodo != null)
		        {
					// Edits are written back, sending kCmd_UpdateTodo, before the discard; an
					// unsaved task just closes.
					UpdateTodo();
					Todo.mMe.DiscardTodo(mOriginalTodo);
		        }
		        Close();
				return true;
		    }

		    default:
			    return super.receiveEvent(cEvent);
	      }

	        // Cases that break out of the switch still hand the event to the superclass and return
	        // its result.
	        return(super.receiveEvent(cEvent));
    }

	/**
		Revert to un-edited version of item.
	*/
	void HandleRevert()
	{
		// Restores the original into the working copy, scrolls to the top and refocuses the title;
		// any exception is caught and ignored.
		try
		{
			mTodo.Copy(mOriginalTodo);
		   	mBaseView.setOrigin(0,0);
		   	ResetFocus();
		   	UpdateDisplay();
		}
		catch(Exception e)
		{
 		}
	}

	/*
		Duplicates the current item by breaking the binding between
		the original record and the current one.  The original item 'exists'
		only in its original location.  In that, it's as if the current item
		was freshly created.
	*/
	void HandleDuplicate()
	{
		// Proceeds only if CheckTodoLimit allows another task; dropping mOriginalTodo makes the
		// next save add a record and leaves the original as last saved.
		try
		{
			if(Todo.mMe.CheckTodoLimit(this, kCmd_DuplicateTodo))
			{
				mOriginalTodo = null;
   				mBaseView.setOrigin(0, 0);
   				ResetFocus();
			}
		}
		catch(Exception e)
		{
 		}
	}

	final void HandleSetDueDate(int anInt, Object anObject)
	{
    int daysInWeek = 7;

		// A Date argument comes from the dated popup entry or from the dialog below, which answers
		// with the same command.
		if(anObject != null && anObject instanceof Date)
		{
			mTodo.SetDueDate((Date)anObject);
			UpdateDueDateDisplay();
		}
		else
		{
		  switch(anInt)
		  {
			case kDueNeverItemIndex:
			{
			  mTodo.DueDate(0);
			  break;
			}

			case kDueTodayItemIndex:
			{
			  Date date = new Date();
			  date.setTime(86399);   // set to the end of the day.
			  mTodo.SetDueDate(date);
			  break;
			}

			case kDueTomorrowItemIndex:
			{
			  Date date = new Date();
			  date.setTime(86399); // set to the end of the day.
			  date.addDays(1);
			  mTodo.SetDueDate(date);
			  break;
			}

			case kDueThisWeekItemIndex:
			{
			  Date date = new Date();
			  date.setTime(86399); // set to the end of the day.
			  int daysPlus = GetDistanceToEndOfWeek(date);

			  // On the week's last day, This Week means 7 days ahead; with 3 days left the date
			  // lands 3 days out.
			  if(daysPlus == 0)
			  {
				daysPlus = daysInWeek;
			  }

			  date.addDays(daysPlus);
			  mTodo.SetDueDate(date);
			  break;
			}

			case kDueNextWeekItemIndex:
			{
			  Date date = new Date();
			  date.setTime(86399); // set to the end of the day.
			  int daysPlus = GetDistanceToEndOfWeek(date) + daysInWeek;

			  // A sum of 7 means today ends the week and would equal This Week, so 7 more gives
			  // 14.
			  if(daysInWeek == daysPlus)
			  {
				daysPlus += daysInWeek;
			  }
			  date.addDays(daysPlus);
			  mTodo.SetDueDate(date);
			  break;
			}

			case kDueOtherItemIndex:
			{
			  	// The dialog's answer arrives later as kCmd_SetDueDate with a Date argument and is
			  	// handled by the first branch.
			  	DateDialog cDateDialog =
				  new DateDialog(Todo.GetAppString(kStr_DueDateEditorLabel),
								 this,
								 kCmd_SetDueDate,
								 mTodo.GetDueDate());
				 cDateDialog.limitToUnixEpoch();
				 cDateDialog.show();
			  	break;
			}

		  }

		  // For Other this runs before the dialog answers, so the previous date stays selected
		  // until then.
		  UpdateDueDateDisplay();
		}
	}

	final void	HandleSetPriority(int priority)
	{
		// Changes only the working copy; data 0 to 4 comes from the priority items.
		mTodo.SetPriority(priority);
	}

	/**
		Simply initialize the title box of the todo window
		to the string given.
	*/
	final void initializeTitle(String title)
	{
		// Only the control changes, so HasTodoChanged sees a title difference and a save stores
		// it.
		mTitleEditText.setText(title);
	}

	/*
		Check todo item state and detect any changes to the data in the
		editor and the data in the todo.
	*/
	final boolean HasTodoChanged()
	{
		// Title, status and notes compare controls with the working copy; due date and priority
		// compare against the original because their handlers write straight into mTodo. For a new
		// task, any due date counts as a change.
		if(mTodo.Title().compareTo(mTitleEditText.getString()) != 0)
			return true;
		if(mIsDoneCheckBox.getValue() != (mTodo.IsDone() ? 1 : 0))
			return true;

		if(mOriginalTodo != null)
		{
		    if(mOriginalTodo.DueDate() != mTodo.DueDate())
		{
			  return(true);
		}
			if(mTodo.GetPriority() !=
							mOriginalTodo.GetPriority())
		{
				return(true);
			}
		}
		else
		{
				// if no original, then expect no date.
			if(mTodo.DueDate() != 0)
			{
				return(true);
			}
		}

	    	if(mTodo.Notes().compareTo(mNoteEditText.getString()) != 0)
		return true;

		return false;
	}


	/* Initiate this todo window with an existing todo (or null).  */
	public final void SetTodo(TodoRecord todo)
	{
	    if (todo != null)
	    {
				// edit a copy so the original stays unchanged until saved.
			mTodo = new TodoRecord(todo);
	    }
	    else
	    {
			mTodo = new TodoRecord("");
	    }

	    // The caller's own record is kept, so UpdateTodo later copies the edits into that object.
	    mOriginalTodo = todo;
	    UpdateDisplay();
	    ResetFocus();
	}

	public final TodoRecord	GetTodo()
	{
	    // Holds due date and priority edits but not unsaved title, status or notes.
	    return(mTodo);
	}

  void ResetFocus()
  {
  	  // Focus is set at both levels so the title editor inside the group box ends up focused.
  	  mBaseView.setFocusedChild(mGroupBox);
  	  mGroupBox.setFocusedChild(mTitleEditText);
  }

}
