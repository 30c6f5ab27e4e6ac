package apps.notes;

import danger.SystemStrings;
import danger.app.AppResources;
import danger.app.Application;
import danger.app.DataStore;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.app.ResourceIDs;
import danger.app.SettingsDB;
import danger.app.SettingsDBException;
import danger.io.NetworkObject;
import danger.io.SyncObjectStore;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.NotificationManager;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.StandardAlertWindow;
import danger.ui.View;
import danger.util.Collections;
import danger.util.StringUtils;
import danger.util.VectorUtils;
import danger.util.format.StringFormat;

import java.util.Comparator;
import java.util.Vector;

/**
 * Notes application: non-trashed notes live in mNotes and trashed ones in mTrash, both kept in
 * mComparator order. Each note is mirrored as a datastore record, whose position is cached in the
 * note's mIndex, and in a SyncObjectStore whose events arrive with negative event types.
 */
public class Notes
	extends Application
	implements Resources, SystemStrings, AppResources, ResourceIDs, NotesResourceEvents
{
	// A single static instance for easy access
	static Notes 		mMe;
	
	// Application "protocol" version
	static final int	kAppProtocolVersion	= 1;			// The highest protocol version this application supports
	/**
	 * Lowered by HandleObjectVersionPref to the service's preference when that is older, and never
	 * raised above kAppProtocolVersion.
	 */
	static int 			mProtocolVersion	= kAppProtocolVersion;	// The protocol version agreed on with the service

	// Cached Icon Bitmaps
	static Bitmap		mIcon_Small;
	static Bitmap		mIcon_Large;
	
	// Notes DataStore name
	private static final String kStr_NotesDataStoreName	= "Notes-1";

	// Settings DB names
	private static final String kStr_NotesSettingsDBName= "NotesSettings";

	// App "Settings"/Preferences
	SettingsDB			mSettings;
	
	// Settings DB Keys
	private static final String	kStr_KeySortBy		= "sortby";
	private static final String	kStr_KeySortOrder	= "sortorder";

	// main command event IDs
	static final int	kCmd_Toggle				= 0x00000001;
	static final int	kCmd_Arrange			= 0x00000006;	// Event for note arrangement sub-menu
	static final int	kCmd_Browse				= 0x00000007;	// Transition to category browser
	static final int	kCmd_Save				= 0x00000008;	// Save note
	static final int	kCmd_Update				= 0x00000009;	// Restart the object store sync
	static final int	kCmd_Edit				= 0x0000000A;	// Edit note (this is actually a no-op command)
	static final int	kCmd_SaveEdits			= 0x0000000B;
	static final int	kCmd_ShowCategoryDialog	= 0x0000000F;	// Call up a dialog asking for a new category
	static final int	kCmd_SetCategory		= 0x00000010;	// Final command from Category dialog
	static final int	kCmd_SavePendingNotes	= 0x00000016;	// Command posted internally to write notes
	static final int	kCmd_ResortNotes		= 0x00000017;	// Command to resort and lay out the notes

	// Utility display constants
	static final int	kCat_All			= 0;
	/**
	 * Shares the value 0 with kCat_All, so any test against one also matches the other.
	 */
	static final int	kCat_None			= kCat_All;
	static final int	kCat_Trash			= -1;

	// Splash screen display constants
	static final int	kSplashNoteInnerWidth	= 122;
	static final int 	kLimit_SplashNoteCount 	= 5;
	
	// Limit parameters
	static final int	kLimit_NoteCount		= 20;
	static final int	kLimit_NoteLength		= 1000;				
	
	// Sort By values
	static final int	kSortBy_Alpha		= 0x00000000;
	static final int	kSortBy_ModDate		= 0x00000001;
	static final int	kSortBy_Creation	= 0x00000002;
									
	// Sort Order values
									// Use same value for two different cases because if
									// you're sorting by both time and alpha, the desired
									// ordering should be the same
	static final int	kSortOrder_AtoZ		= 0;
	static final int	kSortOrder_ZtoA		= 1;
	static final int	kSortOrder_NewToOld	= 0;
	static final int	kSortOrder_OldToNew	= 1;

    // Open State flags:
    static final int   kState_Closed       = 0x00000001;  // At least one note closed
    static final int   kState_Open         = 0x00000002;  // At least one note open
    /**
     * Equals kState_Closed | kState_Open, which is what getOpenState returns when both open and
     * closed notes are displayed.
     */
    static final int   kState_Mixed        = 0x00000003;  // At least one note open and one closed

    // Cached Floor Bitmaps
    static Bitmap 	kBitmap_WhiteCornerOpen;
    static Bitmap 	kBitmap_WhiteCornerClosed;
    static Bitmap 	kBitmap_GrayCornerOpen;
    static Bitmap 	kBitmap_GrayCornerClosed;
    static Bitmap 	kBitmap_FoldUnderGray;
    static Bitmap 	kBitmap_FoldUnderWhite;
    
	// 
	// Instance fields
	//
	NotesWindow			mNotesWindow;			// Current note window
	SyncObjectStore		mObjectStore;			// Object store to interact with the service
	Vector				mNotes;					// Notes that are not in the trash
	Vector				mPendingNotes;			// Notes waiting to be saved
	Vector				mTrash;					// Notes in the trash

	Vector				mDisplayNotes;			// Collection of notes currently shown on screen
	Comparator			mComparator;			// Comparator used to sort notes
	int					mSortBy;				// Value describing sorting method
	int					mSortOrder;				// Value describing sorting order
	
		
	// Splash screen quick access cache
	// Array of Strings, one per each note shown on splash screen
	String[]			mSplashNoteTitles;
	int[]				mSplashNoteWidths;
	int					mSplashNoteCount;	
    
	//
	// Methods
	//
	// Restore an application from its DataStore.
	private final void RestoreFromDataStore()
	{
		// Find the note's data store
		DataStore ds = DataStore.findDataStore(kStr_NotesDataStoreName);
		if (ds == null)
		{
			// May be the first time the application was run, so obviously
			// we aren't going to restore anything.
			System.err.println("Notes: couldn't find Notes datastore");

			// The store is created so later AddToDataStore calls have a target. The collections
			// stay empty and no layout is done here.
			NoteRecord.mDataStore = DataStore.createDataStore(kStr_NotesDataStoreName, false, false);
			return;
		}

		// Remember this datastore in a static way so the NoteRecord class
		// can access it for restore operations.
		NoteRecord.mDataStore = ds;
		
		// Now run the datastore and create a NoteRecord object for each note stored.
		int ct = ds.getRecordCount();
		System.err.println("Notes: RestoreFromDataStore found " + ct + " notes");
		
		for (int i = 0; i < ct; i++)
		{
			// The record position i is handed to the NoteRecord. RemoveNoteFromDB and
			// DiscardNoteByID keep these positions in step as records are removed.
			NoteRecord nr = new NoteRecord(i, ds.getRecordData(i));
			
			if (nr.InTrash())
			{
				// insertSorted uses mComparator, so UpdateComparator must have run before this
				// method.
				VectorUtils.insertSorted(mTrash, nr, mComparator);
			}
			else
			{
				VectorUtils.insertSorted(mNotes, nr, mComparator);
			}

			// Put a pointer to nr in the sync object store 
			mObjectStore.addObject(nr);
		}

		// Now instruct the notes screen to create a Note View for each note
		mNotesWindow.Layout(mDisplayNotes);

		// Now that all of the objects are created, we can update the welcome page
		updatePreviewScreen();
		
	}	// End of RestoreFromDataStore

	// Restore the Notes application "Settings"
	private final void RestoreSettings()
	{
		// Checked before the SettingsDB object is built, so it reflects whether the database
		// existed at startup.
		boolean firsttime = SettingsDB.findDB(kStr_NotesSettingsDBName) ? false : true;
		mSettings = new SettingsDB(kStr_NotesSettingsDBName, false);

		if (firsttime)
		{
			// Initialize settings entries
			InitSettingsDefaults();
		}
		else
		{
			// If one of the default entries doesn't exist, assume someone
			// nuked the settings DataStore and re-initialize
			try
			{
				// If either key is missing, both keys are rewritten from the current fields.
				// mSortBy keeps a value already read; a field never read keeps its default of 0,
				// which means alphabetical and A to Z / newest first.
				mSortBy = mSettings.getIntValue(kStr_KeySortBy);
				mSortOrder = mSettings.getIntValue(kStr_KeySortOrder);
			}
			catch (danger.app.SettingsDBException e)
			{
				InitSettingsDefaults();
			}
		}
	}	// End of RestoreSettings

	// Initialize the Notes application settings.
	private final void InitSettingsDefaults()
	{
		mSettings.setIntValue(kStr_KeySortBy, mSortBy, true);	
		mSettings.setIntValue(kStr_KeySortOrder, mSortOrder, true);	
	}	// End of InitSettingsDefaults

	// Save the Notes application "Settings"
	private final void SaveSettings()
	{
		mSettings.setIntValue(kStr_KeySortBy, mSortBy, false);	
		mSettings.setIntValue(kStr_KeySortOrder, mSortOrder, false);
	}	// End of SaveSettings
	
	// Application entry points
	public void resume()
	{
		// Discard any cached splash screen data
		ClearSplashCache();
		
		// Make the notes window visible
		mNotesWindow.show();
	}	// End of resume
	
	public void suspend()
	{
		// Save any open notes.
		mNotesWindow.Save();
		
		// Force the welcome screen to get updated
		updatePreviewScreen();
	}	// End of suspend

	//
	// Event Handler
	//
	public boolean receiveEvent(Event ev)
	{
		// If someone sent the application a message, process it
		switch (ev.type)
		{
			//
			// Sync object store events
			//
		case -1000:		// protocol version preference
			// ev.data carries the service's preferred protocol version.
			HandleObjectVersionPref(ev.data);
			
			return true;
			
		case -1006:		// add object
			HandleObjectAdd((NoteRecord) ev.argument);
			return true;

		case -1003:		// delete object
			HandleObjectDelete((NoteRecord) ev.argument);
			return true;

		case -1004:		// delete all objects
			HandleObjectDeleteAll();
			return true;

		case -1001:		// update object
			HandleObjectUpdate((NoteRecord) ev.argument);
			return true;

		case -1002:		// update all objects
			HandleObjectUpdateAll((Vector) ev.argument);
			return true;

		case -1007:		// set trash
			HandleObjectSetTrash((NoteRecord) ev.argument, ev.data); 
			return true;

			//
			// Miscellaneous events and network events
			//
		case kCmd_SetCategory:
			SetNoteCategory(mNotesWindow.GetSelectedNote(), ev.data);
			mNotesWindow.Layout(mDisplayNotes);
			
			return true;
			
		case kCmd_SavePendingNotes:
			// ev.data is 1 when the save was user-triggered, asking for an immediate resort.
			SavePendingNotes((ev.data == 1) ? true : false);
			
			return true;

		case kCmd_ResortNotes:
			SortAndLayoutNotes();
			
			return true;
						
			//
			// Notes-Level Events
			//
		case kCmd_Save:
			try {
				// An ev.data of 1 asks for a resort once the pending notes are written. Any
				// exception from queuing is dropped.
				SaveNote(
					 (NoteRecord) ev.argument
					,(ev.data == 1) ? true : false // resort right away
					);
			}
			catch (Exception e) { }
			return true;

		case kCmd_Update:
			// Restarts sync with the same argument the constructor uses.
			mObjectStore.start(1);
			
			return true;

		case kCmd_Edit:
			return true;
			
			// 
			// Window-Level Events
			//
		case 32768:		// new note
			// Just in case the trash contains any notes, permanently
			// remove the items in the trash.  We do this here (AND NOT
			// in NewNote because NewNote also gets called from the Note
			// activity and we don't want to destroy the trash there!)
			EmptyTrash();
			
			NewNote();
			
			return true;

		case 32779:		// new note, keeping the trash
			NewNote();
			
			return true;
			
		case 32781:		// discard
			HandleDiscard();
		
			return true;
		
		case 32783:		// open all
			mNotesWindow.OpenAll();
			
			return true;
			
		case 32782:		// close all
			mNotesWindow.CloseAll();
			
			return true;
			
		case 32780:		// retrieve from trash
			NoteRecord nr = mNotesWindow.GetSelectedNote();
			
			if (nr != null)
			{
				RetrieveNote(nr);
			}
			
			return true;
			
		case 32769:		// empty trash
			EmptyTrash();
			
			return true;
			
		case 32784:		// ask before emptying the trash
			WarnEmptyTrash();
			
			return true;
			
		case 32770:		// show categories
			ShowCategory(0);
			
			return true;
			
		case 32771:		// show trash
			ShowTrash();
			
			return true;
			
		case 32772:		// sort alphabetically
			mSortBy = kSortBy_Alpha;
			
			Sort();
			
			return true;
			
		case 32773:		// sort by modification date
			mSortBy = kSortBy_ModDate;
			
			Sort();
			
			return true;
			
		case 32774:		// sort by creation date
			mSortBy = kSortBy_Creation;
			
			Sort();
			
			return true;
			
		case 32775:		// order A to Z
			mSortOrder = kSortOrder_AtoZ;
			
			Sort();
			
			return true;
			
		case 32776:		// order Z to A
			mSortOrder = kSortOrder_ZtoA;
			
			Sort();
			
			return true;
			
		case 32777:		// order newest first
			mSortOrder = kSortOrder_NewToOld;
			
			Sort();
			
			return true;
			
		case 32778:		// order oldest first
			mSortOrder = kSortOrder_OldToNew;
			
			Sort();
			
			return true;

		default:
			return super.receiveEvent(ev);
		}
	}	// End of receiveEvent
	
	//
	// HandleObjectVersionPref
	//
	// The protocol version preference was received, so determine if it
	// is an OK version for the Notes application to use.
	//
	// Synchronous call triggered by command
	// Input: version = the protocol version preferred by the service
	//
	void HandleObjectVersionPref(int version)
	{
		// The agreed version is the lower of the two. A service preferring 3 gives 1; a service
		// preferring 0 gives 0.
		if (version > kAppProtocolVersion)
		{
			// TODO: determine if this application supports an older version... for now only support one
			mProtocolVersion = kAppProtocolVersion;
		}
		else
		{
			// The protocol version preferred by this application is older
			// or the same as the servers preference, use that.
			mProtocolVersion = version;
		}
	}	// End of HandleObjectVersionPref
	
	//
	// HandleObjectAdd
	//
	// Add the provided object to the local model
	//
	// Synchronous call triggered by command
	// Input: obj = the object to add
	//
	void HandleObjectAdd(NoteRecord obj)
	{	
		// Create it in the datastore
		obj.AddToDataStore();

		if (obj.InTrash())
		{
			// Insert the new object into the trash array
			VectorUtils.insertSorted(mTrash, obj, mComparator);
		}
		else
		{
			// Insert the new object into the notes array
			VectorUtils.insertSorted(mNotes, obj, mComparator);
		}
		
		// Repaint the note display
		mNotesWindow.Layout(mDisplayNotes);
		
		// Update screen preview to reflect changes
		updatePreviewScreen();
	}	// End of HandleObjectAdd

	//
	// HandleObjectUpdate
	//
	// Update the local model to reflect the changes in the given object
	//
	// Synchronous call triggered by command
	// Input: obj = modified object
	//
	void HandleObjectUpdate(NoteRecord obj)
	{
		NoteRecord nr = null;
		int id = obj.mUID;

		// The selected view is refreshed only when it holds no unsaved edits, so incoming changes
		// never replace text being typed.
		NoteView nv = mNotesWindow.GetSelectedNoteView();
		if (nv != null && ! nv.HasChanged())
		{
			nv.UpdateDisplay();
		}

		// First look through the notes array to find the specified note
		int idx = FindNoteByID(mNotes, id);
		if (idx == -1)
		{
			// Now look through the trash array to find an "unconfirmed" version of the note
			idx = FindNoteByID(mTrash, id);
			if (idx != -1)
			{
				nr = (NoteRecord)mTrash.elementAt(idx);
				
				// Remove the obj from the trash array for now
				mTrash.removeElementAt(idx);
			}
		}
		else
		{
			nr = (NoteRecord)mNotes.elementAt(idx);
			
			// Remove the obj from the notes array for now
			mNotes.removeElementAt(idx);
		}

		
		// An update for a note found in neither collection leaves both unchanged, but the window
		// is still laid out again.
		if (nr != null)
		{
			// The note was found, so replace it with the updated object
			obj.DeviceLastMod(obj.mDeviceLastMod);
			obj.ServiceLastMod(obj.mServiceLastMod);

			if (obj.InTrash())
			{
				// ...and insert the note into the trash array again
				VectorUtils.insertSorted(mTrash, obj, mComparator);
			}
			else
			{
				// ...and insert the note into the notes array again
				VectorUtils.insertSorted(mNotes, obj, mComparator);
			}

			// The note's view is read-only while the note is in the trash
			if (obj.mNoteView != null)
			{
				obj.mNoteView.IsEditable(!obj.InTrash());
			}
		}

		// Repaint the note display
		mNotesWindow.Layout(mDisplayNotes);
		
		// Update screen preview to reflect changes
		updatePreviewScreen();		
	}	// End of HandleObjectUpdate

	//
	// HandleObjectUpdateAll
	//
	// Update the local model to reflect the changes in the given vector of objects
	//
	// Synchronous call triggered by command
	// Input: objs = modified objects
	//
	void HandleObjectUpdateAll(Vector objs)
	{	
		// Clear all of the notes from the notes and trash arrays
		mNotes.removeAllElements();
		// Everything local is cleared before the rebuild, so objs becomes the complete set of
		// notes. An empty objs leaves no notes at all.
		mTrash.removeAllElements();
		mNotesWindow.RemoveAllNotes();

		// Clear all of the notes from the datastore
		NoteRecord.mDataStore.removeAllRecords();
		
		// Rebuild the datastore and the notes/trash arrays from the objects
		int ct = objs.size();
		for (int i = 0; i < ct; i++)
		{
			NoteRecord nr = (NoteRecord)objs.elementAt(i);
		
			// Put the note in the datastore
			nr.AddToDataStore();
			
			if (nr.InTrash())
			{
				// Put the note in the trash array
				VectorUtils.insertSorted(mTrash, nr, mComparator);
			}
			else
			{
				// Put the note in the notes array
				VectorUtils.insertSorted(mNotes, nr, mComparator);
			}
		}
		
		// Repaint the note display
		mNotesWindow.Layout(mDisplayNotes);
		
		// Update screen preview to reflect changes
		updatePreviewScreen();		
	}	// End of HandleObjectUpdateAll

	//
	// HandleObjectDelete
	//
	// Delete the provided object from our local model
	//
	// Synchronous call triggered by network event
	// Input: obj = object to remove
	//
	void HandleObjectDelete(NoteRecord obj)
	{
		// Find the note view that's associated with the object
		NoteView nv = mNotesWindow.GetNoteView(obj);
		
		// Remove the object from our arrays
		DiscardNoteByID(obj.mUID);
		
		// Remove the note view from the window
		mNotesWindow.DiscardNoteView(nv);
		
		// Update screen preview to reflect changes
		updatePreviewScreen();
	}	// End of HandleObjectDelete

	//
	// HandleObjectDeleteAll
	//
	// Delete all of the objects in our local model
	//
	// Synchronous call triggered by network event
	//
	void HandleObjectDeleteAll()
	{
		// Remove the objects from our arrays
		mNotes.removeAllElements();
		mTrash.removeAllElements();
		NoteRecord.mDataStore.removeAllRecords();
		
		// Remove all of the note views from the window
		mNotesWindow.RemoveAllNotes();
		
		// Redaw the display
		mNotesWindow.invalidate();
		
		// Update screen preview to reflect changes
		updatePreviewScreen();		
	}	// End of HandleObjectDeleteAll
	
	//
	// HandleObjectSetTrash
	//
	// Set the trash attribute of the given note to the provided value and
	// re-insert the associated note into the trash or notes array.
	//
	// Synchronous call triggered by network event
	// Input: obj = note to move
	//		  trash = value to set trash
	//
	void HandleObjectSetTrash(NoteRecord obj, int trash)
	{	
		NoteRecord nr = null;
		int id = obj.mUID;

		// First look through the notes array to find the specified note
		int idx = FindNoteByID(mNotes, id);
		if (idx == -1)
		{
			// Now look through the trash array to find an "unconfirmed" version of the note
			idx = FindNoteByID(mTrash, id);
			if (idx != -1)
			{
				nr = (NoteRecord)mTrash.elementAt(idx);
				
				// Remove the obj from the trash array for now
				mTrash.removeElementAt(idx);
			}
		}
		else
		{
			nr = (NoteRecord)mNotes.elementAt(idx);
			
			// Remove the obj from the notes array for now
			mNotes.removeElementAt(idx);
		}
		
		if (nr != null)
		{
			// Set the trash flag from the given value
			boolean bTrash = false;
			// Only 1 means trash; any other value takes the note out of it.
			if (trash == 1)
			{
				bTrash = true;
			}
			obj.InTrash(bTrash);
			
			// Update the last mod dates for the record
			obj.DeviceLastMod(obj.mDeviceLastMod);
			obj.ServiceLastMod(obj.mServiceLastMod);
			
			// Now insert the note into the appropriate location
			if (nr.InTrash())
			{
				// Insert the note into the trash array 
				VectorUtils.insertSorted(mTrash, nr, mComparator);
			}
			else
			{
				// Insert the note into the notes array 
				VectorUtils.insertSorted(mNotes, nr, mComparator);
			}

			// Last, the note's view is read-only while the note is in the trash
			if (nr.mNoteView != null)
			{
				nr.mNoteView.IsEditable(!nr.InTrash());
			}

			// Repaint the note display
			mNotesWindow.Layout(mDisplayNotes);
		}
		
		// Update screen preview to reflect changes
		updatePreviewScreen();		
	}	// End of HandleObjectSetTrash

	// Create a new note
	// Command method
	// Input: argument = n/a
	final void NewNote()
	{
		// Create a new note record
		if (CheckNoteLimit() != false)
		{
			// Create a new Note Record
			NoteRecord nr = new NoteRecord();
			
			// If we're in a category that is not Trash or All, 
			// then this new note must be placed in that category.
			int cat = mNotesWindow.mCategory;
			// In the All or Trash view the new note gets no category assigned.
			if (cat != kCat_All && cat != kCat_Trash)
			{
				nr.Category(cat);
			}
		
			// Create it in the datastore
			nr.AddToDataStore();
		
			// Insert the new object into the notes array
			mNotes.insertElementAt(nr, 0);
	
			// Add a view for the note to the window
			mNotesWindow.AddNote(nr, mDisplayNotes);
		
			// Open the note
			mNotesWindow.Open(nr);
		}
	}	// End of NewNote
	
	// Returns true if it is OK to add another new (i.e. user has not hit max limit on number of notes)
	boolean CheckNoteLimit()
	{
		int inboxNotes = mNotes.size();
		int ct = inboxNotes + mTrash.size();
		// The limit counts trashed notes too. For example, 15 notes plus 5 in the trash already
		// reach 20 and block a new note.
		if (ct < kLimit_NoteCount)
		{
			// OK to add a new note
			return true;
		}
		// String 17 is used at exactly the limit and string 16 above it. The second string depends
		// on whether the inbox alone is under the limit; both are formatted with the limit "20".
		String msg	= (ct == kLimit_NoteCount ? getString(17) : getString(16));
		String what	= (inboxNotes < kLimit_NoteCount ? getString(19) : getString(18));
		String fmtMsg = StringFormat.withFormat(msg, Integer.toString(kLimit_NoteCount), what);

		StandardAlertWindow alert = getAlert(20, this);
		alert.setMessage(fmtMsg);
		
		// Hide control 1 of the alert when the inbox alone is at or over the limit
		if (inboxNotes >= kLimit_NoteCount)
		{
			alert.hideControlWithID(1);
		}
		
		alert.show();
		
		// Over or at limit, do not allow new note add
		return false;
}

	// Discard [current selected note]
	// Command method
	// Use Case:
	// Input: argument = n/a
	void HandleDiscard()
	{
		// Save all of the open notes
		mNotesWindow.Save();
	
		// Discard the selected note
		NoteRecord note = mNotesWindow.GetSelectedNote();

		if (note != null)
		{
			// Show the notification as soon as possible because there is
			// a visible hit when trashing the note.
			NotificationManager.notify(1879048283);

			// Move the note to the trash
			TrashNote(note);
		}		
	} // End of HandleDiscard
	
	// Sort the notes according to the settings values and lay them out again.
	void Sort()
	{
		// Save settings
		SaveSettings();
		
		// Use the sort by and sort order settings to create a comparison
		// object
		UpdateComparator();
	
		// Now tell the vector manager class to sort the vector.
		Collections.sort(mNotes, mComparator);
		// The trash is sorted too, so later insertSorted calls into either vector keep a valid
		// order.
		Collections.sort(mTrash, mComparator);
		
		// Rectangle bounds need to be rebuilt anytime the notes are sorted
		mNotesWindow.Layout(mDisplayNotes);
	
		// Finally, rebuild the action menu to match the sort options
		mNotesWindow.BuildActionMenu();
	}	// End of Sort

	// Send [current selected note]
	// Command method
	// Use Case:
	// Input: argument = n/a
	void HandleMail()
	{
		try
		{
			NoteRecord oNote = mNotesWindow.GetSelectedNote();
	
			IPCMessage message = new IPCMessage();
			
			// Now add the payload to the outgoing message.
			// These keys are defined so the Mail application can easily
			// extract the data and send it.
			message.addItem("action", "send");
			message.addItem("subject", getString(10));
			message.addItem("body", oNote.Body());

			// Now send the message.
			Registrar.sendMessage("Email", message, null);
		}
		catch (java.lang.NullPointerException e) {}
		// NPE thrown when no note is selected
	}	// End of HandleMail
	
	// Instantiate a sort comparator based on the current sort by and sort order
	// settings.
	void UpdateComparator()
	{
		// A value outside the three sort kinds leaves mComparator unchanged, or null if none was
		// built yet.
		switch (mSortBy)
		{
			case kSortBy_Alpha:
				mComparator = new NoteAlphaComparator(mSortOrder);
				break;

			case kSortBy_ModDate:
				mComparator = new NoteModDateComparator(mSortOrder);
				break;

			case kSortBy_Creation:
				mComparator = new NoteCreationComparator(mSortOrder);
				break;
		}	// End of mSortBy switch
	}	// End of UpdateComparator
	
	/**
	 * Switch back to the notes collection filtered by category cat. Nothing happens if cat is
	 * already shown; from the trash view (kCat_Trash) any category, including 0, switches back.
	 */
	final void ShowCategory(int cat)
	{
		if (cat != mNotesWindow.mCategory)
		{
			// Re-layout the window with those notes that are assigned to this category
			mDisplayNotes = mNotes;
			mNotesWindow.SetCategory(cat);
			mNotesWindow.Layout(mDisplayNotes);
			mNotesWindow.setTitle(mNotesWindow.getTitle());
		}
	}	// End of ShowCategory
	
	// Show the trash collection.
	final void ShowTrash()
	{
		// Re-layout the window with the notes that are in the trash
		mDisplayNotes = mTrash;
		mNotesWindow.SetCategory(kCat_Trash);
		mNotesWindow.Layout(mDisplayNotes);
		mNotesWindow.setTitle(StringFormat.fromRsrc(8, getString(11)));
	}	// End of ShowTrash
	
	// Static method to facilitate communication between the NotesWindow class and the main application
	static Vector GetCategories()
	{
		// A new vector is built on each call, so callers may change it freely.
		Vector cats = new Vector();
		
		// Manually add hard-coded categories
		cats.addElement("New");
		cats.addElement("Business");
		cats.addElement("Family");
		cats.addElement("Friends");
	
		return cats;
	}

	// Static method to return the total number of notes, including the trash
	static int GetTotalNoteCount()
	{
		// Requires the constructor to have set mMe and created both collections.
		return mMe.mNotes.size() + mMe.mTrash.size();
	}
	
	/**
	 * Give the note a category, mark it modified, and queue it for saving with an immediate
	 * resort. A null note is ignored.
	 */
	final void SetNoteCategory(NoteRecord nr, int category)
	{
		if (nr == null)
		{
			return;
		}

		nr.Category(category);
		nr.Touch();
		SaveNote(nr, true);
	}	// End of SetNoteCategory

	// Permanently remove the items that are in the trash.
	final void EmptyTrash()
	{
		int ct = mTrash.size();
		
		// Show the notification as soon as possible because there is
		// a visible hit when emptying the trash.
		NotificationManager.notify(1879048284);
				
		// Nothing below runs for an empty trash, though the notification has already been shown.
		if (ct > 0)
		{
			for (int i = 0; i < ct; i++)
			{
				// Each removal shifts the positions cached in the remaining trash notes, so the
				// loop reads them as it goes. For trash at positions 2 and 5, removing 2 turns 5
				// into 4, and then 4 is removed.
				NoteRecord nr = (NoteRecord)mTrash.elementAt(i);
				
				// Remove the note from the database
				RemoveNoteFromDB(nr);
			}
			
			// The object store is given the vector itself, so it must be told before mTrash is
			// cleared.
			mObjectStore.removeObjects(mTrash);
			
			// Now clear out the trash collection
			mTrash.removeAllElements();
	
			// Now instruct the notes window to re-layout its views.  This will
			// blow-away the notes in the trash collection that were removed.
			mNotesWindow.EmptyTrash();
	
			// Invalidate the entire display
			mNotesWindow.invalidate();
		}
	}	// End of EmptyTrash

	// Warn the user about emptying the trash.
	final void WarnEmptyTrash()
	{
		showAlert(21, this);
	}	// End of WarnEmptyTrash

	// Remove the note that is referred to by the given note record
	// from the datastore.  Decrement all of the mIndex values
	// of notes that come after this note.
	final void RemoveNoteFromDB(NoteRecord oNote)
	{
		// Remove the note from the data store
		int idx = oNote.mIndex;
		oNote.RemoveFromDataStore();
		
		// Now update all of the vector cache values for all of the other notes
		// that have an index value greater than the note to be removed.
		int ct = mNotes.size();
		for (int i = 0; i < ct; i++)
		{
			NoteRecord oTmp = (NoteRecord)mNotes.elementAt(i);
			
			// Removing position 3 from six records shifts positions 4 and 5 down to 3 and 4.
			if (oTmp.mIndex >= idx)
			{
				oTmp.mIndex--;
			}
		}
		
		ct = mTrash.size();
		for (int i = 0; i < ct; i++)
		{
			NoteRecord oTmp = (NoteRecord)mTrash.elementAt(i);
			
			if (oTmp.mIndex >= idx)
			{
				oTmp.mIndex--;
			}
		}
	}	// End of RemoveNoteFromDB
	
	// Network Events
	public void networkEvent(Object ev)
	{	
		mObjectStore.handleNetworkEvent(ev);
	}	// End of networkEvent

	// Queue the given note to be saved to the service.  A note that is
	// already pending is not queued again; the pending notes are written
	// when the kCmd_SavePendingNotes event is handled.
    void SaveNote(NoteRecord nr, boolean userTriggered)
    {
    	// Shares the lock with SavePendingNotes, so the pending flag and mPendingNotes always
    	// change together.
    	synchronized (this)
    	{
	    	// A note already pending is skipped, even when this call is user-triggered and the
	    	// earlier one was not; in that case no resort is requested for it.
	    	if (!nr.IsPendingSave())
	    	{
				// Mark the note as pending so we can avoid
				// duplicate saves
	        	nr.IsPendingSave(true);
				
				// Add the note so others can look up what
				// needs to be stored.
	    		mPendingNotes.addElement(nr);
	
				// Post this event so we might
				// store more notes at the same time later
	    		sendEvent(new Event(kCmd_SavePendingNotes, 0, userTriggered ? 1 : 0, (Object)null));
	    	}
    	}
    }	// End of SaveNote

    // Add or update each pending note in the object store
    final void SavePendingNotes(boolean userTriggered)
    {
    	// SaveNote posts one event per newly queued note. The first one handled writes them all,
    	// and later ones find the vector empty and only resort or refresh.
    	synchronized (this)
    	{
    		// Walk the pending notes in reverse order
    		for (int i = mPendingNotes.size() - 1; i >= 0; i--)
    		{
    			NoteRecord nr = (NoteRecord) mPendingNotes.elementAt(i);
    			// Cleared here so a later SaveNote queues the note again.
    			nr.IsPendingSave(false);
    	
    			// -1 means the store does not yet hold an object with this UID.
    			if (mObjectStore.findObjectByID(nr.mUID) == -1)
    			{
    				// Object does not exist - add it
    				mObjectStore.addAndUpdateObject(nr);
    			}
    			else
    			{
    				// Object already exists - update it
    				mObjectStore.updateObject(nr);
    			}
    		}

    		// All the pending notes have been handed to the object store
    		mPendingNotes.removeAllElements();
    		
    		// Resort and lay out right away when asked to
    		if (userTriggered)
			{
    			SortAndLayoutNotes();
    		}
    		updatePreviewScreen();
    	}
    }	// End of SavePendingNotes

    // Reapply the sort order to the each note collection
    final void SortAndLayoutNotes()
    {
    	Collections.sort(mNotes, mComparator);
		Collections.sort(mTrash, mComparator);
		mNotesWindow.Layout(mDisplayNotes);
    }	// End of SortAndLayoutNotes

	// Return the Open State flags for the notes.
	final int getOpenState()
	{
		// Starts at 0, which is returned when no notes are displayed. Open and closed notes
		// together give kState_Mixed (3).
		int state = 0;

		int ct = mDisplayNotes.size();
		for (int i=0; i < ct; i++)
		{
			// If any of the notes are open
			NoteRecord tmp = (NoteRecord)mDisplayNotes.elementAt(i);
			if (tmp.IsOpen())
			{
				state |= kState_Open;
			}
			else
			{
				state |= kState_Closed;
			}
		}

		return state;

	}	// End of getOpenState

	// Move a note from the trash to the notes collection.
	final void RetrieveNote(NoteRecord nr)
	{
		// Remove the note from the trash
		VectorUtils.eqRemoveElement(mTrash, nr);
		
		// Mark that the object has been modified
		nr.touchDeviceMod();
		
		// Modify the object
		nr.InTrash(false);
		
		// Only a confirmed note is reported to the object store; otherwise just the local flag
		// changes. TrashNoteAt follows the same rule.
		if (nr.isConfirmed())
		{
			mObjectStore.retrieveFromTrash(nr);
		}

		// And insert the note into the notes collection
		VectorUtils.insertSorted(mNotes, nr, mComparator);
	
		// Make the note's view editable again
		NoteView nv = mNotesWindow.GetNoteView(nr);
		if (nv != null)
		{
			nv.IsEditable(true);
		}

		// Repaint the note display
		mNotesWindow.Layout(mDisplayNotes);
	}	// End of RetrieveNote


	// Move a note from the notes collection to the trash.
	final void TrashNote(NoteRecord nr)
	{
		// First find a pointer to the specified record 

		int ct = mNotes.size();
		for (int i = 0; i < ct; i++)
		{
			NoteRecord tmp = (NoteRecord)mNotes.elementAt(i);

			// Matched by identity, not by UID. A note not in mNotes is ignored.
			if (tmp == nr)
			{
				TrashNoteAt(i);
				break;
			}
		}	// End of for loop
	}	// End of TrashNote	

	/**
	 * Move the note at idx in mNotes to the trash; idx must be a valid position in mNotes.
	 */
	final void TrashNoteAt(int idx)
	{
		NoteRecord nr = (NoteRecord) mNotes.elementAt(idx);
		
		// Remove the note from the "All Notes" collection
		mNotes.removeElementAt(idx);

		// Now place the note into the trash array 
		VectorUtils.insertSorted(mTrash, nr, mComparator);
		
		// Mark that the object has been modified
		nr.touchDeviceMod();
		
		// Modify the object
		nr.InTrash(true);
		
		if (nr.isConfirmed())
		{
			mObjectStore.moveToTrash(nr);
		}

		// Make the selected note view read-only
		NoteView nv = mNotesWindow.GetSelectedNoteView();
		nv.IsEditable(false);

		// Repaint the note display
		mNotesWindow.Layout(mDisplayNotes);


	}	// End of TrashNoteAt

	// Permanently remove the given notes
	final void DiscardNotesByID(int ids[])
	{
		int ct = ids.length;
		
		for (int i = 0; i < ct; i++)
		{
			DiscardNoteByID(ids[i]);
		}
	}	// End of DiscardNotesByID
	
	// Permanently remove the given note
	final void DiscardNoteByID(int id)
	{
		// Searches the notes first, then the trash. An unknown id changes nothing.
		int idx = FindNoteByID(mNotes, id);
		
		NoteRecord nr = null;
		
		if (idx != -1)
		{
			nr = (NoteRecord)mNotes.elementAt(idx);
			
			mNotes.removeElementAt(idx);
		}
		else
		{
			idx = FindNoteByID(mTrash, id);
			if (idx != -1)
			{
				nr = (NoteRecord)mTrash.elementAt(idx);
		
				mTrash.removeElementAt(idx);
			}
		}
		
		if (nr != null)
		{			// Remove the note from the database
			int dsIdx = nr.mIndex;
			nr.RemoveFromDataStore();
	
			// Now update all of the vector cache values for all of the other notes
			// that have an index value greater than the note to be removed.
			int ct = mNotes.size();
			for (int i = 0; i < ct; i++)
			{
				NoteRecord oTmp = (NoteRecord)mNotes.elementAt(i);
			
				if (oTmp.mIndex >= dsIdx)
				{
					oTmp.mIndex--;
				}
			}
			
			ct = mTrash.size();
			for (int i = 0; i < ct; i++)
			{
				NoteRecord oTmp = (NoteRecord)mTrash.elementAt(i);
			
				if (oTmp.mIndex >= dsIdx)
				{
					oTmp.mIndex--;
				}
			}
		}
	}	// End of DiscardNoteByID
	

	// Find the note with the given id.  Search through the
	// notes array first and then through the trash array.
	final int FindNoteByID(int id)
	{
		// The result indexes whichever vector matched, so callers cannot tell from it whether the
		// note is in the trash.
		int idx = FindNoteByID(mNotes, id);
		if (idx == -1)
		{
			// Now look through the trash array to find an "unconfirmed" version of the note
			return FindNoteByID(mTrash, id);
		}
		return idx;
	}	// End of FindNoteByID
	
	/**
	 * Linear search by UID, returning the first match or -1.
	 */
	final int FindNoteByID(Vector v, int id)
	{
		// Search the notes vector for the specified note with the given note id
		int ct = v.size();
		for (int i = 0; i < ct; i++)
		{
			if (((NoteRecord)v.elementAt(i)).mUID == id)
			{
				return i;
			}
		}
		
		return -1;
	}	// End of FindNoteByID

	
	//
	// Splash Screen related
	//
	public void renderSplashScreen(View view, Pen pen)
	{
		// Horizontal shift between rows, alternating in sign
		int x_shift				= -4;

		// Prepare for iteration
		UpdateSplashCache();
		int noteCount			= mSplashNoteCount;

		// Draw the splash background bitmap
		try {
		// Exceptions from the background bitmap are dropped so the note rows still draw.
		Bitmap bitmap = getBitmap(-1006);
		
		pen.drawBitmap(0, 0, bitmap);
		} catch (Exception ex) { }
		// With no notes, only the background is drawn, without the count.
		if (noteCount == 0) return;

		// Setup drawing surface
		Rect noteRect			= view.getBounds();
		Rect r					= new Rect();
		int noteArtWidth		= 28;
		Font font				= Font.findBoldOutlineSystemFont();
		pen.setFont(font);
		pen.setColor(view.getStyle().getColor(49));
		pen.setTextOutlineColor(view.getStyle().getColor(50));
		// The count covers all notes outside the trash, not just the five rows drawn at most.
		pen.drawText(63, 16, StringFormat.fromRsrc(12, String.valueOf(mNotes.size())));
		
		// Set next note rect
		final int top_left_x			= 5;
		final int top_left_y			= 21;
		final int note_text_indent		= 16;
		final int note_font_height		= 14;
		final int row_pitch				= 23;

		// Reference point for notes to draw 
		r.top = top_left_y;
		r.bottom = r.top + row_pitch;
		r.left = top_left_x;

		// Setup to simply iterate our cache
		font = Font.findSystemFont();
		pen.setFont(font);

		// The horizontal shift alternates -4 and +4. For five notes the rows start at x 5, 1, 5,
		// 1, 5 with tops 21, 44, 67, 90, 113.
		for (int ii = 0; ii < noteCount; ii++)
		{
			// Setup to extract and draw this note entry
			String entry = mSplashNoteTitles[ii];
			// Frame width is the text width plus 28 for the art; a 60-pixel title gives an
			// 88-pixel frame.
			r.right = r.left + mSplashNoteWidths[ii];
			r.right += noteArtWidth;	// Add room for the note art
					
			// Draw the note frame
			NoteView.PaintNoteFrame(pen, view.getStyle(), r, false, true);
			
			// Show the note text
			pen.setColor(view.getStyle().getTextColor(true, false));
			pen.drawText(r.left+note_text_indent, r.top+note_font_height, mSplashNoteTitles[ii]);			
			// Jump ahead to the next note position
			r.translate(x_shift, row_pitch);
					
			// Alternate the horizontal shift to stagger the notes
			x_shift = -x_shift; 
		}
		
		// Dispose of geometry cache
		ClearSplashCache();
	}	// End of renderSplashScreen
    
	// Build the cache of note titles and widths shown on the splash screen
	final void UpdateSplashCache()
	{
		Font font = Font.findSystemFont();
		int ct = mNotes.size();
		// Reset first so the early return leaves a count of 0.
		mSplashNoteCount = 0;
		
		// If there isn't anything to display, then do nothing
		if (ct == 0)
		{
			mSplashNoteTitles = null;
			return;
		}

		// Limit the number of notes that we're going to show
		if (ct > kLimit_SplashNoteCount)
		{
			// Only the first five notes in the current sort order are shown.
			ct = kLimit_SplashNoteCount;
		}
		
		// Allocate the splash cache as necessary
		mSplashNoteCount = ct;
		// The arrays are reused when present and always hold five entries.
		if (mSplashNoteTitles == null)
		{
			mSplashNoteTitles = new String[kLimit_SplashNoteCount];
			mSplashNoteWidths = new int[kLimit_SplashNoteCount];
		}
			
		for (int ii = 0; ii < ct; ii++)
		{
			NoteRecord note = (NoteRecord) mNotes.elementAt(ii);
			String body = note.Body();
			// A null body shows as an empty row. Other bodies are shortened to fit 122 pixels in
			// the system font.
			String title = (body != null) ? StringUtils.makeDisplayString(body, kSplashNoteInnerWidth, font) : "";
			mSplashNoteTitles[ii] = title;
			mSplashNoteWidths[ii] = font.getWidth(title);
		}
	}
	
	/**
	 * Called after every splash render and on resume, so each render rebuilds the cache from the
	 * current notes.
	 */
	final void ClearSplashCache()
	{
		// Release all handles of interest
		mSplashNoteTitles = null;
		mSplashNoteWidths = null;
		mSplashNoteCount = 0;
	}
    
	// Validate the Notes DataStore against the note collections
	void ValidateNotes()
	{
		// Diagnostics only: mismatches are printed and nothing is corrected.
		DataStore ds = NoteRecord.mDataStore;

		System.err.println("Validating Notes DataStore");

		// Make sure the total number of records match
		if (GetTotalNoteCount() != ds.getRecordCount())
		{
			System.err.println("ValidateNotes: note counts don't match! (" + GetTotalNoteCount() + " != " + ds.getRecordCount() + ')');
		}

		// Validate all of the notes
		ValidateNotes(mNotes, ds);
		ValidateNotes(mTrash, ds);

	}	// End of ValidateNotes

	// Validate the notes in the specified notes collection
	void ValidateNotes(Vector v, DataStore ds)
	{
		int ct = v.size();
		for (int i = 0; i < ct; i++)
		{
			NoteRecord nr = (NoteRecord)v.elementAt(i);
			
			int ruid = nr.UID();
			int rdlm = nr.DeviceLastMod();
			int rslm = nr.ServiceLastMod();
			
			System.err.println(" Note mUID=" + nr.mUID + "    UID()=" + ruid
				+ "    mDLM=" + nr.mDeviceLastMod + "    DLM()=" + rdlm
				+ "    mSLM=" + nr.mServiceLastMod + "    SLM()=" + rslm);
								
			if (nr.mUID != ruid)
			{
				System.err.println("Note #" + i + " UIDs don't match!");
			}

			if (nr.mDeviceLastMod != rdlm)
			{
				System.err.println("Note #" + i + " DLMs don't match!");
			}

			if (nr.mServiceLastMod != rslm)
			{
				System.err.println("Note #" + i + " SLMs don't match!");
			}
		}
	}	// End of ValidateNotes
		
	// Dump the currently selected note to the console.
	// Command method
	// Use Case:
	// Input: argument = n/a
	void Dump()
	{
		NoteRecord note = mNotesWindow.GetSelectedNote();
		try
		{
			// Dump note itself
			System.err.println("Notes: dumping note (" + note.mUID + ')');
			note.mRecord.dump("i*");
		}
		catch (Exception e) { }
	}	// End of Dump
	
	// Initialize fields before the constructor body runs
	private final void initFields()
	{
		// Splash screen quick access cache
		mSplashNoteCount				= 0;	

	}
	
	//
	// Constructor
	// Instantiate any classes and objects that must be ready in
	// the event another event/method fires that requires access to
	// commit data to disk in some form or fashion.
	//
	public Notes()
	{
		initFields();
		
		// Stash me in a static for static accessors
		mMe = this;

		// Cache Icons
		mIcon_Small = getBitmap(-1005);
		mIcon_Large = getBitmap(-1004);

        // Cache Floor Art, so we do not have to reload for each note
        kBitmap_WhiteCornerOpen = getBitmap(1);
        kBitmap_WhiteCornerClosed = getBitmap(2);
        kBitmap_GrayCornerOpen = getBitmap(3);
        kBitmap_GrayCornerClosed = getBitmap(4);
        kBitmap_FoldUnderGray = getBitmap(5);
        kBitmap_FoldUnderWhite = getBitmap(6);

		// Create the note collections
		mNotes = new Vector();
		mPendingNotes = new Vector();
		mTrash = new Vector();

		// Show the notes collection first
		mDisplayNotes = mNotes;
		
		// Built before the restore below, which adds every restored record to it.
		mObjectStore = new SyncObjectStore(1, this, new NotesTransaction());
		mObjectStore.debugAppName("Notes");
	
		// Created before the restore, which lays notes out in this window. After that, settings
		// must be restored before UpdateComparator reads mSortBy and mSortOrder, and the
		// comparator must exist before the restore's sorted inserts.
		mNotesWindow = new NotesWindow();
	
		// Register for network objects
		NetworkObject.registerHandler(32, this, this);
		
		// Initialize and restore application settings
		RestoreSettings();
		
		// Instantiate a comparator object based on prefs
		UpdateComparator();

		// Restore the notes, sort them and show them respecting
		// the current filter
		RestoreFromDataStore();
	
		// Built after settings and notes are restored, so the menu reflects the stored sort
		// choice.
		mNotesWindow.BuildActionMenu();
		
		// Start syncing with the service
		mObjectStore.start(1);
		
		// Force the welcome screen to reflect content
		updatePreviewScreen();

        
    }	// End of Constructor

}
