/*
 * Runs a task-list application that keeps its tasks in two sorted lists, open tasks and trash, and
 * backs them with a named datastore and a settings database. It syncs changes through a
 * SyncObjectStore. The constructor builds the resources, lists, comparator and main window before
 * it restores the settings and the stored records, and only then starts the object store. Events
 * from menus, alerts, the sync store and a midnight alarm all arrive at receiveEvent, which
 * dispatches them to handlers. The user-driven handlers mutate the lists, refresh the window and
 * report changes to the object store. The HandleObject handlers apply incoming changes to the
 * lists and the datastore without calling back into the store.
 */
package apps.todo;

import danger.SystemStrings;
import danger.app.Alarm;
import danger.app.AppResources;
import danger.app.Application;
import danger.app.DataStore;
import danger.app.Event;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.ResourceIDs;
import danger.app.SettingsDB;
import danger.app.SettingsDBException;
import danger.internal.Date;
import danger.io.NetworkObject;
import danger.io.SyncObjectStore;
import danger.net.URL;
import danger.system.Bitmaps;
import danger.system.Hardware;
import danger.ui.Bitmap;
import danger.ui.EventManager;
import danger.ui.Font;
import danger.ui.NotificationManager;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.StandardAlertWindow;
import danger.ui.View;
import danger.util.Collections;
import danger.util.DEBUG;
import danger.util.StringTokenizer;
import danger.util.StringUtils;
import danger.util.VectorUtils;
import danger.util.format.StringFormat;

import java.util.Vector;

public class Todo extends Application implements SystemStrings, Resources, AppResources,
		ResourceIDs, TodoCommands {
		
	static final String[] mTestStrings =
								{ "test", "all", "update", "demo", "day" };
	
	/**
	 * The single live instance, set in the constructor; the static helpers such as
	 * GetTotalTodoCount and GetAppString read through it, so they must not be called before
	 * construction.
	 */
	static Todo mMe;

	static final int kAppProtocolVersion = 2;
	/**
	 * Starts at the app's own version and is lowered by HandleObjectVersionPref when the other
	 * side prefers an older one.
	 */
	static int mProtocolVersion = kAppProtocolVersion;

	static final int kSortType_AllByDate = 0;
	static final int kSortType_Priority = 1;
	static final int kSortType_Status = 2;

	/* package */ static Font mFont;

	/* package */ static Font mBoldFont;

	/* package */ static Date mToday;

	static final String kStr_TodoDataStoreName = "Tasks-1";
	static final String kStr_TodoSettingsDBName = "TodoSettings";
	/**
	 * Key under which mSortType is stored in the settings database.
	 */
	static final String kStr_KeySortType = "sorttype";

	/* package */ static String kStrYesterday;
	/* package */ static String kStrToday;
	/* package */ static String kStrTomorrow;

	/* package */ static final int kCategory_All = 0;

	/* package */ static final int kCategory_Trash = 0xFFFFFFFF;

	/* package */ static final int kPriorityHighest = 0;
	/* package */ static final int kPriorityHigh = 1;
	/* package */ static final int kPriorityMedium = 2;
	/* package */ static final int kPriorityLow = 3;
	/* package */ static final int kPriorityLowest = 4;

	/* package */ static final int kAlarm_Midnight = 100;
	
	/* package */ static final int kSplashScreenLines = 8;
	
	/* package */ static final int kLimit_TodoCount = 50;
	/* package */ static final int kLimit_TitleLength = 40;
	/* package */ static final int kLimit_NotesLength = 250;
	
	/* package */ static Bitmap mIcon_Small;
	/* package */ static Bitmap mIcon_Large;

	/* package */ static Bitmap kBitmap_TitleIcon;
	/* package */ static Bitmap kBitmap_OverdueIndicator;
	/* package */ static Bitmap kBitmap_TodayIndicator;
	
	/* package */ static Bitmap kBitmap_NoteIcon;
	
	/* package */ static Bitmap kBitmap_PriorityHighest;
	/* package */ static Bitmap kBitmap_PriorityHigh;
	/* package */ static Bitmap kBitmap_PriorityMedium;
	/* package */ static Bitmap kBitmap_PriorityLow;
	/* package */ static Bitmap kBitmap_PriorityLowest;
	
	SyncObjectStore mObjectStore;
	
	TodoWindow mTodoWindow;
	
	TodoEditWindow mTodoEditWindow;
	
	/**
	 * Open tasks, kept in comparator order by InsertTodoSorted and re-sorted by SortTodos whenever
	 * the sort field or a sort key changes.
	 */
	Vector mTodos;

	/**
	 * Tasks whose InTrash flag is set, in the same order as mTodos; both lists count toward
	 * kLimit_TodoCount.
	 */
	Vector mTrash;

	TodoComparator mTodoComparator;
	
	/**
	 * Selects which list the window shows; HandleShowAll, HandleEmptyTrash and HandleSetSort test
	 * it to pick mTodos or mTrash.
	 */
	int mCategory;

	int mSortType;
	
	SettingsDB mSettings;
	
	Alarm mMidnightAlarm;
	
	final Bitmap kBitmap_SplashTitle;
	final Bitmap kBitmap_SplashTitleEmpty;

	final Bitmap kBitmap_PaperHole;
	final Bitmap kBitmap_FilledCornerTopRight;
	final Bitmap kBitmap_CornerTopRight;
	final Bitmap kBitmap_CornerBottomRight;

	/**
	 * Reads every record in datastore order, so record i gets datastore index i, and files it into
	 * the trash or open list by its flag. Each record is also registered with the object store.
	 * When no datastore exists, an empty one is created, and nothing is loaded or displayed.
	 */
	private final void RestoreFromDataStore() {
	
		DataStore theDataStore = DataStore.findDataStore(kStr_TodoDataStoreName);
		
		if (theDataStore == null) {
			System.err.println("Todo: couldn't find Todo datastore");
			TodoRecord.mDataStore = DataStore.createDataStore(kStr_TodoDataStoreName, false, false);
			return;
		}
		
		TodoRecord.mDataStore = theDataStore;
		
		int theCount = theDataStore.getRecordCount();
		
		System.err.println("Todo: RestoreFromDataStore found " + theCount + " tasks");

		for (int i = 0; i < theCount; ++i) {
			TodoRecord theTodo = new TodoRecord(i, theDataStore.getRecordData(i));
			if (theTodo.InTrash()) {
				InsertTodoSorted(mTrash, theTodo);
			}
			else {
				InsertTodoSorted(mTodos, theTodo);
			}
			
			mObjectStore.addObject(theTodo);
		}
		
		mTodoWindow.UpdateDisplay();
		updatePreviewScreen();
	}

	private final void RestoreSettings() {
		// True when findDB reports no settings database; in that case the current mSortType (by
		// date, from initFields) is written as the default.
		boolean theExistingSettings = !SettingsDB.findDB(kStr_TodoSettingsDBName);
		
		mSettings = new SettingsDB(kStr_TodoSettingsDBName, false);
		
		if (theExistingSettings) {
			InitSettingsDefaults();
		}
		else {
			try {
				// A stored sort type must also reach the comparator, or the lists would be sorted
				// by a field different from the one saved.
				mSortType = mSettings.getIntValue(kStr_KeySortType);
				mTodoComparator.SetSortField(mSortType);
			}
			catch (SettingsDBException e) {
				// A database that exists but lacks the key falls back to writing the default too.
				InitSettingsDefaults();
			}
		}
	}
		
	private final void InitSettingsDefaults() {
		mSettings.setIntValue(kStr_KeySortType, mSortType,  true);
	}

	private final void SaveSettings() {
		mSettings.setIntValue(kStr_KeySortType, mSortType,  false);
	}

	/**
	 * Refreshes the preview before the app goes to the background, so it reflects the latest task
	 * state.
	 */
	public void suspend() {
		updatePreviewScreen();
	}
		
	/**
	 * Every case returns true, so the event is consumed even when a cast inside a try fails and
	 * the exception is silently dropped; unmatched types go to the superclass.
	 */
	public boolean receiveEvent(Event event) {
		switch (event.type) {
		
		case 5:
			HandleNewTodo();
			return true;
		
		case 10:
			// Adds the task locally and then hands it to the object store, which stores and syncs
			// it in one call.
			try {
				TodoRecord theTask = (TodoRecord)event.argument;
				AddTodo(theTask);
				mObjectStore.addAndUpdateObject(theTask);
			}
			catch (Exception e) {
			}
			return true;
	
		case 15:
			try {
				showTodoEditWindow ((TodoRecord)event.argument);
			}
			catch (Exception e) {
			}
			return true;

		case 20:
			try {
				UpdateTodo((TodoRecord)event.argument);
			}
			catch (Exception e) {
			}
			return true;
			
		case 120:
			HandleToggleCompleted();
			return true;
		
		// The negative cases below take records or flags from the event and apply them through the
		// HandleObject handlers.
		case -1000:
			HandleObjectVersionPref(event.data);
			return true;
			
		case -1006:
			HandleObjectAdd((TodoRecord)event.argument);
			return true;
			
		case -1001:
			HandleObjectUpdate((TodoRecord)event.argument);
			return true;
			
		case -1002:
			HandleObjectUpdateAll((Vector)event.argument);
			return true;

		case -1003:
			HandleObjectDelete((TodoRecord)event.argument);
			return true;
			
		case -1004:
			HandleObjectDeleteAll();
			return true;
			
		case -1007:
			HandleObjectSetTrash((TodoRecord)event.argument, event.data);
			return true;
									
		case 90:
			HandleShowAll ();
			return true;
		
		case 95:
			HandleShowTrash ();
			return true;
			
		case 45:
			HandleDiscardTodo ();
			return true;
		
		case 46:
			HandleDiscardCompletedTodos ();
			return true;

		case 100:
			HandleRetrieveTodo ();
			return true;
			
		case 105:
			// Empty right away only once the warning has been confirmed
			if (event.data == 1) {
				HandleEmptyTrash ();
			}
			else {
				// Warn first
				WarnEmptyTrash ();
			}
			return true;
			
			
		case 106:
			// Emptying confirmed from the task limit alert
			HandleEmptyTrash ();
			
			// Notify caller, if requested
			if (event.data != 0) sendEvent(new Event((Listener)event.argument, event.data, 0, 0, null));
			return true;
			
		case -34:
			// Only the midnight alarm created in ResetMidnightCheck carries kAlarm_Midnight; other
			// alarm events are consumed without action.
			if (event.data == kAlarm_Midnight) {
				HandleTimeChange();
			}
			return true;
			
		case -40:
			HandleTimeChange();
			return true;
								
			
		case 135:
			HandleSetSort(kSortType_AllByDate);
			return true;
	
		case 140:
			HandleSetSort(kSortType_Priority);
			return true;

		case 145:
			HandleSetSort(kSortType_Status);
			return true;					
			
		case 155:
			// Opens the editor for a new task with a preset title, subject to the same task limit
			// as a plain new task.
			handleNewTodoWithTitle((String)event.argument);
			return true;
			
		default:
			return super.receiveEvent(event);
		}	
	}
	
	/**
	 * Clamps the agreed protocol version to the highest one this app supports: a preference of 3
	 * gives 2, while a preference of 1 stays 1.
	 */
	void HandleObjectVersionPref(int prefVersion) {
		if (prefVersion > kAppProtocolVersion) {
			mProtocolVersion = kAppProtocolVersion;
		}
		else {
			mProtocolVersion = prefVersion;
		}
	}
	
	/**
	 * Applies an incoming added record: it stores the record, files it by its trash flag and
	 * refreshes both views, but does not notify mObjectStore.
	 */
	void HandleObjectAdd(TodoRecord theTask) {
		theTask.AddToDataStore();
		
		if (theTask.InTrash()) {
			InsertTodoSorted(mTrash, theTask);
		}
		else {
			InsertTodoSorted(mTodos, theTask);
		}
		
		mTodoWindow.UpdateDisplay();
		updatePreviewScreen();
	}
	
	/**
	 * Replaces the held record that has the same UID with the incoming one, re-filing it by the
	 * incoming trash flag. If no held record matches, the incoming task is not added and only the
	 * display is refreshed.
	 */
	void HandleObjectUpdate(TodoRecord theTask) {
		TodoRecord theDiscardedTask = null;

		int theUID = theTask.mUID;
		theTask.NeedsUpdate(true);
		int theIndex = FindTodoByID(mTodos, theUID);
		
		if (theIndex == -1) {
			theIndex = FindTodoByID(mTrash, theUID);
			if (theIndex != -1) {
				theDiscardedTask = (TodoRecord)mTrash.elementAt(theIndex);
				mTrash.removeElementAt(theIndex);
			}
		}
		else {
			theDiscardedTask = (TodoRecord)mTodos.elementAt(theIndex);
			mTodos.removeElementAt(theIndex);
		}
		
		if (theDiscardedTask != null) {		
			// Reinsert
			if (theTask.InTrash()) {
				InsertTodoSorted(mTrash, theTask);
			}
			else {
				InsertTodoSorted(mTodos, theTask);
			}			
		}

		mTodoWindow.UpdateDisplay();
		updatePreviewScreen();
	}
	
	/**
	 * Incoming full replacement: both lists and every datastore record are cleared, and then each
	 * incoming task is stored and filed, so the datastore order follows the order of the incoming
	 * vector.
	 */
	void HandleObjectUpdateAll(Vector theTasks) {
		// Clear existing tasks
		mTodos.removeAllElements();
		mTrash.removeAllElements();
		TodoRecord.mDataStore.removeAllRecords();
		
		int theCount = theTasks.size();
		for (int i = 0; i < theCount; ++i) {
			TodoRecord theTask = (TodoRecord)theTasks.elementAt(i);
			theTask.AddToDataStore();
			theTask.NeedsUpdate(true);

			if (theTask.InTrash()) {
				InsertTodoSorted(mTrash, theTask);
			}
			else {
				InsertTodoSorted(mTodos, theTask);
			}
		}

		mTodoWindow.UpdateDisplay();
		updatePreviewScreen();		
	}
	
	/**
	 * Removes the record whose UID matches the incoming one, from whichever list holds it, and
	 * shifts the datastore indexes of the rest.
	 */
	void HandleObjectDelete(TodoRecord theTask) {
		int theUID = theTask.mUID;
		DiscardTodoByID(theUID);

		mTodoWindow.UpdateDisplay();
		updatePreviewScreen();		
	}
	
	/**
	 * Incoming clear-all: the lists and the datastore are emptied together so they stay matched.
	 */
	void HandleObjectDeleteAll() {
		mTodos.removeAllElements();
		mTrash.removeAllElements();
		TodoRecord.mDataStore.removeAllRecords();
					
		mTodoWindow.UpdateDisplay();
		updatePreviewScreen();		
	}
	
	/**
	 * Looks up the held record by UID, takes it out of its list, sets the incoming record's trash
	 * flag from theFlag (1 means trashed), then reinserts the held record into the list its own
	 * flag chooses; the display refreshes only when a match was found.
	 */
	void HandleObjectSetTrash(TodoRecord theTask, int theFlag) {
		TodoRecord theDiscardedTask = null;

		int theUID = theTask.mUID;
		int theIndex = FindTodoByID(mTodos, theUID);
		if (theIndex == -1) {
			theIndex = FindTodoByID(mTrash, theUID);
			if (theIndex != -1) {
				theDiscardedTask = (TodoRecord)mTrash.elementAt(theIndex);
				mTrash.removeElementAt(theIndex);
			}
		}
		else {
			theDiscardedTask = (TodoRecord)mTodos.elementAt(theIndex);
			mTodos.removeElementAt(theIndex);
		}
		
		if (theDiscardedTask != null) {
			theTask.InTrash(theFlag == 1);

			// Reinsert
			if (theDiscardedTask.InTrash()) {
				InsertTodoSorted(mTrash, theDiscardedTask);
			}
			else {
				InsertTodoSorted(mTodos, theDiscardedTask);
			}

			mTodoWindow.UpdateDisplay();
			updatePreviewScreen();			
		}
	}

	/**
	 * Works on the window's selection; any exception, such as the one raised when nothing is
	 * selected, is dropped with no visible effect.
	 */
	private final void HandleToggleCompleted() {
		try {
			TodoRecord theTodo = mTodoWindow.GetSelectedTodo();

			// Toggle 'done' state
			theTodo.IsDone(!theTodo.IsDone());
			
			// 'touch' as modified by user
			theTodo.touchDeviceMod();
						
			// The change is sent before re-sorting; re-sorting matters because a status sort
			// places done and open tasks differently.
			SendUpdateTodo(theTodo);
			SortTodos();
			mTodoWindow.UpdateDisplay(mTodos);
			mTodoWindow.invalidate();
		}
		catch (Exception e) {
		}
	}
				
	/**
	 * Saves the sort setting and, only if the trash was showing, switches back to the open list;
	 * the title is refreshed in both cases.
	 */
	private final void HandleShowAll() {
		SaveSettings();
		if (mCategory == kCategory_Trash) {
			mCategory = kCategory_All;
			mTodoWindow.UpdateDisplay(mTodos);
		}
		
		mTodoWindow.UpdateTitle();
	}
	
	private final void HandleShowTrash() {
		mCategory = kCategory_Trash;
		mTodoWindow.UpdateTitle();
		mTodoWindow.UpdateDisplay(mTrash);
	}
				
	private final void HandleDiscardTodo() {
		try {
			DiscardTodo(mTodoWindow.GetSelectedTodo());
		}
		catch (Exception e) {
			DEBUG.p("Todo.HandleDiscardTodo caught exception: " + e);
			e.printStackTrace();
		}	
	}
	
	/**
	 * Walks backward because DiscardTodo removes from mTodos; with done tasks at 2 and 3, a
	 * forward walk would shift 3 to 2 after the first removal and then skip it.
	 */
	private final void HandleDiscardCompletedTodos() {
		try {
			TodoRecord theTask;
			for (int i = mTodos.size() - 1; i >= 0; --i) {
				theTask = (TodoRecord)mTodos.elementAt(i);
				if (theTask.IsDone()) {
					DiscardTodo(theTask);
				}
			}
		}
		catch (Exception e) {
			DEBUG.p("Todo.HandleDiscardCompletedTodos caught exception: " + e);
			e.printStackTrace();
		}	
	}
	
	private final void HandleRetrieveTodo() {
		try {
			TodoRecord theTodo = mTodoWindow.GetSelectedTodo();

			// Remove from trash
			VectorUtils.eqRemoveElement(mTrash, theTodo);
			
			// 'touch' as modified by user
			theTodo.touchDeviceMod();

			// Remove 'InTrash'
			theTodo.InTrash(false);
			
			// Insert into todos
			InsertTodoSorted(mTodos, theTodo);

			// Remove from trash UI
			mTodoWindow.DiscardTodo(theTodo);
			
			// Update data store and notify listeners (syncing)
			mObjectStore.retrieveFromTrash(theTodo);
		}
		catch (Exception e) {
			DEBUG.p("Todo.HandleRetrieveTodo caught exception: " + e);
			e.printStackTrace();
		}
	}
	
	/**
	 * The notification fires even when the trash is already empty; the records are removed from
	 * the datastore before they leave the list and the object store.
	 */
	private final void HandleEmptyTrash() {
		int theCount = mTrash.size();
		
		NotificationManager.notify(1879048284);

		if (theCount > 0) {
			// mTrash stays intact during this loop, so each call's index shift also lowers the
			// mIndex of the trash records still waiting: with records at 2 and 5, removing 2 moves
			// the other to 4 before it is removed.
			for (int i = 0; i < theCount; ++i) {
				RemoveTodoFromDB((TodoRecord)mTrash.elementAt(i));
			}
			
			mObjectStore.removeObjects(mTrash);
			mTrash.removeAllElements();
		
			if (mCategory == kCategory_Trash) {
				mTodoWindow.UpdateDisplay(mTrash);
			}
		}
	}
						
	/**
	 * The sort type is persisted, both lists are re-sorted, and the list currently in view is
	 * redisplayed.
	 */
	final void HandleSetSort(int theSortType) {
		mSortType = theSortType;
		mTodoComparator.SetSortField(theSortType);
		SaveSettings();
		SortTodos();
		
		if (mCategory == kCategory_Trash) {
			mTodoWindow.UpdateDisplay(mTrash);
		}
		else {
			mTodoWindow.UpdateDisplay(mTodos);
		}
		
		mTodoWindow.UpdateTitle();
	}

	/**
	 * Shows the confirm alert; its control 1 posts event 105 with data 1 back to this app, which
	 * receiveEvent treats as confirmed and empties the trash without warning again.
	 */
	final void WarnEmptyTrash() {
		StandardAlertWindow theAlert = showAlert(65, this);
		
		Event theEvent = new Event(this, 105, 0, 1, null);
		
		theAlert.setEventForControlWithID(1, theEvent);
	}
		
	/**
	 * Records keep their datastore position in mIndex, so every record at or after the removed
	 * position in either list moves down by one: removing index 3 turns 4 and 5 into 3 and 4.
	 */
	final void RemoveTodoFromDB(TodoRecord theTask) {
		int theIndex = theTask.mIndex;
		
		theTask.RemoveFromDataStore();
		
		// Adjust remaining task indexes that follow this one in datastore
		int theCount = mTodos.size();
		TodoRecord theRecord;
		for (int i = 0; i < theCount; ++i) {
			theRecord = (TodoRecord)mTodos.elementAt(i);
			if (theRecord.mIndex >= theIndex) theRecord.mIndex--;
		}
		
		theCount = mTrash.size();
		for (int i = 0; i < theCount; ++i) {
			theRecord = (TodoRecord)mTrash.elementAt(i);
			if (theRecord.mIndex >= theIndex) theRecord.mIndex--;
		}
	}
	
	/**
	 * Network traffic is handed straight to the sync object store.
	 */
	public void networkEvent(Object theObject) {
		mObjectStore.handleNetworkEvent(theObject);
	}
	
	final void HandleNewTodo() {
		// Passing this and 5 means that, if the user empties the trash from the limit alert, event
		// 5 comes back here and retries the new-task flow.
		if (CheckTodoLimit(this, 5)) {
			setupTodoEditWindowCore(null);
			mTodoEditWindow.show();
		}
	}
	
	final void handleNewTodoWithTitle(String theTitle) {
		if (CheckTodoLimit(this, 5)) {
			showTodoEditWindow(theTitle);
		}
	}
	
	/**
	 * Returns true when the combined count is below kLimit_TodoCount. Otherwise it shows an alert
	 * and returns false. The message resource is 38 when the total equals the limit exactly and 39
	 * above it, wrapped in 41 or 40 depending on whether the open tasks alone are under the limit.
	 * For example, with 30 open and 20 trashed tasks, the total is 50, so the alert uses 38 and 41
	 * and gets a button that posts event 106 carrying theResultEventID, which makes case 106 empty
	 * the trash and send that event to theResultListener.
	 */
	boolean CheckTodoLimit(Listener theResultListener, int theResultEventID) {
		int theTodoCount = mTodos.size();
		int theTrashCount = mTrash.size();
		int theTotalTodoCount = theTodoCount + theTrashCount;

		if (theTotalTodoCount < kLimit_TodoCount) return true;

		String theNumberStr;
		String theStr;

		theNumberStr = 
			StringFormat.fromRsrc(39 - (theTotalTodoCount == kLimit_TodoCount ? 1 : 0),
				String.valueOf(kLimit_TodoCount));

		if (theTodoCount < kLimit_TodoCount) {
			theStr = StringFormat.fromRsrc(41, theNumberStr);
		}
		else {
			theStr = StringFormat.fromRsrc(40, theNumberStr);			
		}

		StandardAlertWindow theAlert = getAlert(66, this);
		theAlert.setMessage(theStr);

		// The empty-trash button is offered only when trash is part of the overflow; with 50 open
		// tasks, emptying the trash would not free a slot.
		if (theTodoCount < kLimit_TodoCount) {		
			theAlert.addBottomFrameButton(GetAppString(37), 106,
				theResultEventID, theResultListener, 0);
		}

		theAlert.show();

		return false;
	}
				
	/**
	 * Both lists are sorted with one comparator, so changing its sort field requires calling this
	 * to keep InsertTodoSorted's ordering assumption valid.
	 */
	final void SortTodos() {
		Collections.sort(mTodos, mTodoComparator);
		Collections.sort(mTrash, mTodoComparator);
	}
	
	public final void CreateTodoWindow() {
		if (mTodoWindow == null) {
			mTodoWindow = new TodoWindow(mTodos);
			mTodoWindow.show();
		}
	}
		
	public final void showTodoEditWindow(TodoRecord theTask) {
		setupTodoEditWindowCore(theTask);
		mTodoEditWindow.show();
	}
	
	public final void showTodoEditWindow(String theInitialTitle) {
		setupTodoEditWindowCore(null);
		mTodoEditWindow.initializeTitle(theInitialTitle);
		mTodoEditWindow.show();
	}
	
	/**
	 * Creates the editor once and reuses it afterwards; a null task sets it up for a new entry.
	 */
	private final void setupTodoEditWindowCore(TodoRecord theTask) {
		if (mTodoEditWindow == null) {
			mTodoEditWindow = new TodoEditWindow(theTask);
			mTodoEditWindow.Init();
		}
		mTodoEditWindow.SetTodo(theTask);
	}
	
	/**
	 * The new task goes into the open list whatever its trash flag, and into the datastore without
	 * any object store call; the event 10 path adds the store call itself.
	 */
	final void AddTodo(TodoRecord theNewTask) {
		InsertTodoSorted(mTodos, theNewTask);

		// Write data to persistent store
		theNewTask.AddToDataStore();
		
		mTodoWindow.UpdateDisplay(mTodos);
	}
	
	private final int InsertTodoSorted(Vector theVector, TodoRecord theNewTask) {
		return VectorUtils.insertSorted(theVector, theNewTask, mTodoComparator);
		
	}
	
	/**
	 * Sorts before syncing and reselecting, since an edit may have changed the due date, priority
	 * or status the comparator uses.
	 */
	final void UpdateTodo(TodoRecord theTodo) {
		SortTodos();
		SendUpdateTodo(theTodo);
		
		mTodoWindow.UpdateDisplay();
		mTodoWindow.SelectTodo(theTodo);
	}
		
	final void SendUpdateTodo(TodoRecord theTodo) {
		mObjectStore.updateObject(theTodo);
	}
	
	/**
	 * Matches by identity rather than UID and searches only the open list.
	 */
	final int FindTodo(TodoRecord theTask) {
		int theCount = mTodos.size();
		
		for (int i = 0; i < theCount; ++i)
			if (mTodos.elementAt(i) == theTask) return i;
		
		return -1;
	}

	/**
	 * The returned index does not say which list it belongs to; callers that need the record use
	 * the two-argument form on each list.
	 */
	final int FindTodoByID(int theUID) {
		// Search Todos
		int theIndex = FindTodoByID(mTodos, theUID);
		if (theIndex != -1) return theIndex;
		
		// Search Trash
		return FindTodoByID(mTrash, theUID);
	}
	
	final int FindTodoByID(Vector theVector, int theUID) {
		int theCount = theVector.size();
		for (int i = 0; i < theCount; ++i)
			if (((TodoRecord)theVector.elementAt(i)).mUID == theUID) return i;

		return -1;
	
	}
						
	/**
	 * Tasks already in the trash are ignored, so discarding again neither re-notifies nor
	 * re-syncs.
	 */
	void DiscardTodo(TodoRecord theTask) {
		if (theTask.InTrash()) return;
		
		NotificationManager.notify(1879048283);

		// Remove from todos and reinsert into trash
		VectorUtils.eqRemoveElement(mTodos, theTask);
		theTask.touchDeviceMod();
		theTask.InTrash(true);
		InsertTodoSorted(mTrash,theTask);
		
		// Tell todo window to remove it from display
		mTodoWindow.DiscardTodo(theTask);
		
		// Update data store and notify listeners (syncing)
		mObjectStore.moveToTrash(theTask);
	}
	
	/**
	 * Unlike RemoveTodoFromDB, the record leaves its list before the index shift, so only the
	 * records still held are adjusted.
	 */
	final void DiscardTodoByID(int theUID) {
		TodoRecord theTask = null;
		
		int theIndex = FindTodoByID(mTodos, theUID);
		if (theIndex == -1) {
			theIndex = FindTodoByID(mTrash, theUID);
			if (theIndex != -1) {
				theTask = (TodoRecord)mTrash.elementAt(theIndex);
				mTrash.removeElementAt(theIndex);
			}
		}
		else {
			theTask = (TodoRecord)mTodos.elementAt(theIndex);
			mTodos.removeElementAt(theIndex);
		}
		
		if (theTask != null) {
			int theRecordIndex = theTask.mIndex;
			theTask.RemoveFromDataStore();
			
			// Adjust remaining task indexes that follow this one in datastore
			int theCount = mTodos.size();
			TodoRecord theRecord;
			for (int i = 0; i < theCount; ++i) {
				theRecord = (TodoRecord)mTodos.elementAt(i);
				if (theRecord.mIndex >= theRecordIndex) theRecord.mIndex--;
			}
			
			theCount = mTrash.size();
			for (int i = 0; i < theCount; ++i) {
				theRecord = (TodoRecord)mTrash.elementAt(i);
				if (theRecord.mIndex >= theRecordIndex) theRecord.mIndex--;
			}
		}
	}
	
	static int GetTotalTodoCount() {
		return mMe.mTodos.size() + mMe.mTrash.size();
	}
	
	/**
	 * Counts only the open list; trashed tasks that are done are not included.
	 */
	static int GetCompletedTasksCount() {
		int theCount = 0;
		int theTotal = mMe.mTodos.size();
		for (int i = 0; i < theTotal; ++i) {
			if (((TodoRecord)mMe.mTodos.elementAt(i)).IsDone()) theCount++;
		}
		
		return theCount;
	}
	
	/**
	 * Draws a summary for the preview with a count line and up to kSplashScreenLines task titles.
	 * It orders the tasks as overdue open ones, open ones due today, completed ones due today, and
	 * then open ones due later. The comparator is switched to date order for the scan and restored
	 * at the end.
	 */
	public void renderSplashScreen(View theTargetView, Pen pen) {
		Rect theBounds = theTargetView.getBounds();
		
		theBounds.left += 2;
		int theWidth = theBounds.getWidth();
		int theLeftBase = theBounds.left;
		
		Date theNow = new Date();
					
		int theTotalTasks = mTodos.size();
		
		try {
			if (theTotalTasks == 0) {
				pen.drawBitmap(0,0,kBitmap_SplashTitleEmpty);
			}
			else {			
				pen.drawBitmap(0,0,kBitmap_SplashTitle);
			}
		}
		catch (Exception e) {
		}
		
		Font theFont = Font.findOutlineSystemFont();
		Font theBoldFont = Font.findBoldOutlineSystemFont();
		int theLineHeight = mFont.getAscent() + 3;

		int theItemColumn = theLeftBase;
		
		int theOverdueCount = 0;
		int theDueTodayCount = 0;
		int theRenderedCount = 0;
		
		Vector theTodos = new Vector(Todo.kSplashScreenLines);
		
		// Record currently selected sort
		int theSortType = mTodoComparator.GetSortField();

		// If current sort isn't by-date, switch now
		if (theSortType != Todo.kSortType_AllByDate) {
			mTodoComparator.SetSortField(Todo.kSortType_AllByDate);
			SortTodos();
		}
		
		// Step over all tasks
		int theCount = theTotalTasks;
		int i;
		
		// Skip all undated tasks at bottom of list
		while (theCount > 0 &&
			((TodoRecord)mTodos.elementAt(theCount - 1)).GetDueDate() == null) {
			--theCount;	
		}
		
		// Tally/accumulate overdue
		for (i = 0; i < theCount; ++i) {
			TodoRecord theTask = (TodoRecord)mTodos.elementAt(i);
			Date theDate = theTask.GetDueDate();
			
			// If there's a due date
			if (theDate != null) {
				// Since sorted by date, once we're encountering dates that are not overdue,
				//  no point continuing
				if (theDate.getDaysBetween(theNow) >= 0) break;
				
				// Date is overdue at this point
				
				// If item is not done, then it is overdue
				if (!theTask.IsDone()) {
					// Keep up to 8 items for rendering
					if (theRenderedCount < Todo.kSplashScreenLines) theTodos.addElement( (Object)theTask);
					++theOverdueCount;
					++theRenderedCount;
				}
			}
		}
		
		// Tasks due today; completed ones are held back and listed after the open ones
		Vector theCompletedToday = new Vector(Todo.kSplashScreenLines);
		// A result above 0 ends today's run; completed tasks due today are held back so that they
		// follow the open ones.
		for (; i < theCount; ++i) {
			TodoRecord theTask = (TodoRecord)mTodos.elementAt(i);
			Date theDate = theTask.GetDueDate();			
			
			// If there's a due date
			if (theDate != null) {
				// If date is past 'today', then we're completely done here
				if (theDate.getDaysBetween(theNow) > 0) break;
				
				++theDueTodayCount;
				
				if (theTask.IsDone()) {
					theCompletedToday.addElement((Object)theTask);
				}
				else {
					if (theRenderedCount < Todo.kSplashScreenLines)
							theTodos.addElement((Object)theTask);
	
					++theRenderedCount;
				}
			}
		}
		
		// Add in completed at 'today'
		for (int j = 0, k = theCompletedToday.size(); j < k; ++j) {
			if (theRenderedCount < Todo.kSplashScreenLines)
				theTodos.addElement(theCompletedToday.elementAt(j));
			++theRenderedCount;
		}
		
		// Find any open items due later
		for (; i < theCount; ++i) {
			TodoRecord theTask = (TodoRecord)mTodos.elementAt(i);
			
			if (theTask.IsDone() || theTask.GetDueDate() == null) continue;
			
			if (theRenderedCount < Todo.kSplashScreenLines)
					theTodos.addElement((Object)theTask);
			++theRenderedCount;
		}
		
		Bitmap theOverdueBitmap = Bitmaps.get(-7060);
		Bitmap theCompletedBitmap = Bitmaps.get(-7080);
		int theBitmapWidth = theOverdueBitmap.getWidth();
		int theBitmapHeight = theOverdueBitmap.getHeight();
		int theBitmapXOffset = -1;
		int theBitmapYOffset = 2;
		
		pen.setFont(Font.findBoldOutlineSystemFont());
		
		pen.setColor(theTargetView.getStyle().getColor(49)); // text color
		pen.setTextOutlineColor(theTargetView.getStyle().getColor(50)); // outline color
				
		pen.drawText(4, 32, StringFormat.fromRsrc
				(21, String.valueOf(theOverdueCount), String.valueOf(theDueTodayCount)));
		
		theItemColumn += (theBitmapWidth + 4 + 12);
		
		int theY = theBounds.top + 36 + theLineHeight;
		
		int theWidthLimit = theWidth - 32;
		// Leave the last line for the "more" text when not everything fits
		int theCountToRender = theRenderedCount > Todo.kSplashScreenLines ?
			Todo.kSplashScreenLines - 1 : theRenderedCount;
		
		TodoRecord theTodo;
		String theTitle;
		
		Font theCurrentFont;
		theCurrentFont = theBoldFont;
		Bitmap theCurrentBitmap;
		theCurrentBitmap = kBitmap_OverdueIndicator;
		
		for (i = 0; i < theCountToRender; ++i) {
			theTodo = (TodoRecord)theTodos.elementAt(i);
			// The bitmap, font and offsets are only reassigned for results of 0 or above; other
			// results keep the values from the previous item, or the initial overdue indicator and
			// bold font for the first item.
			int theDaysFromToday = theTodo.GetDueDate().getDaysBetween(theNow);
			
			if (theDaysFromToday == 0) {
				theCurrentBitmap = theTodo.IsDone() ? theCompletedBitmap : kBitmap_TodayIndicator;
				theCurrentFont = theTodo.IsDone() ? theFont : theBoldFont;
				theBitmapXOffset = -2;
				theBitmapYOffset = 1;
			}
			else if (theDaysFromToday > 0) {
				theCurrentBitmap = theTodo.IsDone() ? theCompletedBitmap : theOverdueBitmap;
				theCurrentFont = theTodo.IsDone() ? theFont : theBoldFont;
				theBitmapXOffset = -2;
				theBitmapYOffset = 1;
			}
			
			theTitle = StringUtils.makeDisplayString( theTodo.Title(),
					theWidthLimit, theCurrentFont);
			
			pen.drawBitmap(theItemColumn - theBitmapWidth + theBitmapXOffset,
					theY - theBitmapHeight + theBitmapYOffset, theCurrentBitmap);
			
			pen.setFont(theCurrentFont);
			pen.drawText(theItemColumn, theY, theTitle);
			
			theY += theLineHeight;
		}
		
		int theCountRemaining = theRenderedCount - theCountToRender;
		
		if (theCountRemaining > 0) {
			theTitle = StringFormat.fromRsrc
					(22, String.valueOf(theCountRemaining));
					
			pen.setFont(mFont);
			pen.setColor(theTargetView.getStyle().getLightTextColor(false));
			pen.drawText(theItemColumn + theWidthLimit - theFont.getWidth(theTitle) - 6,
				theY, theTitle);
		}
		
		// Sorting back keeps the window order matching the user's chosen sort after the preview.
		if (theSortType != Todo.kSortType_AllByDate) {
			// Restore selected sort
			mTodoComparator.SetSortField(theSortType);
			SortTodos();
		}
	}
	
	/**
	 * Accepts only URL files that split into exactly three tokens on ':' and ','; the first token
	 * is read as a Unix GMT time.
	 */
	public void openURL(URL theURL) {
		StringTokenizer theTokenizer = new StringTokenizer(theURL.getFile(), ":,");
		
		int theTokenCount = theTokenizer.countTokens();
		
		if (3 != theTokenCount) return;
		
		Date theServerTime = new Date();
		theServerTime.setUnixTimeGMT(StringUtils.toInt(theTokenizer.nextToken()));
	}

	/**
	 * Works out the distance to the next midnight as midnight tomorrow minus now in the device
	 * clock's units, so at 22:30 the delta covers 90 minutes. An existing alarm is re-armed;
	 * otherwise one is created carrying kAlarm_Midnight.
	 */
	void ResetMidnightCheck() {
		int theCurrentTime = Hardware.getDate();
		Date theMidnight = new Date(0);

		theMidnight.setDangerTimeGMT(theCurrentTime);
		theMidnight.addDays(1);
		theMidnight.setTime(0);
		
		int theDelta = theMidnight.getDangerTimeGMT() - theCurrentTime;
		
		String theMidnightStr = theMidnight.getShortDateString() + ' ' + theMidnight.getTimeString();	
		System.out.println("Todo.ResetMidnightCheck: " + theMidnightStr + " (" + theDelta + ')');
		
		if (mMidnightAlarm != null) mMidnightAlarm.resetWake(theDelta);
		else {
			mMidnightAlarm = new Alarm(theDelta, this, kAlarm_Midnight, null);
			mMidnightAlarm.activate();
		}
	}
	
	/**
	 * A clock or zone change (or midnight) moves the day and the next midnight, so the tasks' due
	 * marks are worked out again and the alarm is re-armed after the preview is redrawn.
	 */
	void HandleTimeChange() {
		mTodoWindow.UpdateDisplay();
		updatePreviewScreen();
		
		ResetMidnightCheck();
	}
	
	/**
	 * Priorities outside 0 to 4 fall back to the medium bitmap.
	 */
	static Bitmap GetPriorityBitmap(int thePriority) {
		switch (thePriority) {
		case 0:
			return kBitmap_PriorityHighest;
			
		case 1:
			return kBitmap_PriorityHigh;
		
		case 2:
			return kBitmap_PriorityMedium;
			
		case 3:
			return kBitmap_PriorityLow;
			
		case 4:
			return kBitmap_PriorityLowest;
				
		default:
			return kBitmap_PriorityMedium;
		}
	}
	
	static String GetAppString(int theResID) {
		return mMe.getString(theResID);
	}
	
	/**
	 * Diagnostic only: it prints a mismatch between the list sizes and the datastore record count,
	 * then checks each task's cached fields against its accessors; nothing is corrected.
	 */
	void ValidateTasks() {
		DataStore theDS = TodoRecord.mDataStore;
		
		System.err.println("Validating Todo DataStore");

		if (GetTotalTodoCount() != theDS.getRecordCount())
			System.err.println("ValidateTasks: task counts don't match! ("
					+ GetTotalTodoCount() + " != " + theDS.getRecordCount() + ')');
		
		ValidateTasks(mTodos, theDS);
		ValidateTasks(mTrash, theDS);
	}
	
	void ValidateTasks(Vector theVector, DataStore theDS) {
		int theCount = theVector.size();
		for (int i = 0; i < theCount; ++i) {
			TodoRecord theTask = (TodoRecord)theVector.elementAt(i);
			
			int theUID = theTask.UID();
			int theDLM = theTask.DeviceLastMod();
			int theSLM = theTask.ServiceLastMod();
			System.err.println(" Task mUID=" + theTask.mUID + "    UID()=" + theUID
					+ "    mDLM=" + theTask.mDeviceLastMod + "    DLM()=" + theDLM
					+ "    mSLM=" + theTask.mServiceLastMod + "    SLM()=" + theSLM);
			if (theTask.mUID != theUID) System.err.println("Task #" + i + " UIDs don't match!");
			if (theTask.mDeviceLastMod != theDLM) System.err.println("Task #" + i + " DLMs don't match!");
			if (theTask.mServiceLastMod != theSLM) System.err.println("Task #" + i + " SLMs don't match!");
		}
	}

	/**
	 * Prints the selected task's raw record with the given format; exceptions, such as the one
	 * raised when nothing is selected, are ignored.
	 */
	void Dump() {
		TodoRecord theTodo = mTodoWindow.GetSelectedTodo();
		try {
			System.err.println("Todo: dumping task (" + theTodo.mUID + ')');
			theTodo.mRecord.dump("i*iii");
		}
		catch (Exception e) {
			
		}
	}
	
	/**
	 * Adds four sample tasks through AddTodo, the first due yesterday and keeping its
	 * constructor-assigned UID, the others with UIDs 1 to 3; none of them pass through the object
	 * store.
	 */
	final void CreateDemoData() {
		TodoRecord theTodo = new TodoRecord("Confuse a cat");
		Date theDate = new Date();
		theDate.addDays(-1);
		theTodo.SetDueDate(theDate);
		AddTodo(theTodo);
		
		TodoRecord theTodo2 = new TodoRecord("Stun a stoat");
		theTodo2.mUID = 1;
		AddTodo(theTodo2);
		
		theTodo2 = new TodoRecord("Perplex a platypus");
		theTodo2.mUID = 2;
		AddTodo(theTodo2);
		
		theTodo2 = new TodoRecord("Vex a vole");
		theTodo2.mUID = 3;
		AddTodo(theTodo2);
	}
	
	/**
	 * By-date is the default that RestoreSettings writes when no settings database exists.
	 */
	private final void initFields() {		
		mSortType = kSortType_AllByDate;
	}
	
	public Todo() {
		initFields();
		mMe = this;
		mIcon_Small = getBitmap(-1005);
		mIcon_Large = getBitmap(-1004);
		kBitmap_TitleIcon = getBitmap(-1005);

		kBitmap_SplashTitle = getBitmap(5);
		kBitmap_SplashTitleEmpty = getBitmap(6);

		kBitmap_PaperHole = getBitmap(1);
		kBitmap_FilledCornerTopRight = getBitmap(2);
		kBitmap_CornerTopRight = getBitmap(3);
		kBitmap_CornerBottomRight = getBitmap(4);

		kBitmap_OverdueIndicator = getBitmap(7);
		kBitmap_TodayIndicator = getBitmap(8);
		kBitmap_NoteIcon = getBitmap(9);
				
		kBitmap_PriorityHighest = getBitmap(10);
		kBitmap_PriorityHigh = getBitmap(11);
		kBitmap_PriorityMedium = getBitmap(12);
		kBitmap_PriorityLow = getBitmap(13);
		kBitmap_PriorityLowest = getBitmap(14);
		
		kStrYesterday = GetAppString(57);
		kStrToday = GetAppString(55);
		kStrTomorrow = GetAppString(56);
		
		// The store, the lists and the comparator must exist before CreateTodoWindow and the
		// restore calls, which read them.
		mObjectStore = new SyncObjectStore(1, this, new TodoTransaction());
		mObjectStore.debugAppName("Todo");

		mTodos = new Vector();
		mTrash = new Vector();
		mTodoComparator = new TodoComparator();

		mFont = Font.findSystemFont();
		mBoldFont = Font.findBoldSystemFont();
		mToday = new Date();
				
		CreateTodoWindow();
		Registrar.registerURLSchemeHandler("todo:");
		
		NetworkObject.registerHandler(34, this, this);
		
		// Register for time change
		EventManager.registerForTimeChangedEvent(this);
		
		// Settings come first so that the comparator has the saved sort field before
		// RestoreFromDataStore inserts records in order.
		RestoreSettings();
		RestoreFromDataStore();
		// The store starts only after the local records are loaded and registered with it.
		mObjectStore.start(kAppProtocolVersion);

		mTodoWindow.UpdateTitle();

		ResetMidnightCheck();
	}	
}
