/*
 * Shows the notes of one category (all notes, a single category, or the trash) as a vertical stack
 * of NoteView children inside a scroll view, and builds the window's action menu to match. Layout
 * rebuilds the stack from a note list, keeping only notes that fit mCategory and their trash
 * state, placing each view below the previous one and then restoring focus. The focused child of
 * mNotesContainer acts as the selection that Save, discard, toggle and the menu-state code read.
 * The current category, together with the sort fields of Notes.mMe, decides which menu resource is
 * loaded and which items get enabled or marked, so SetCategory rebuilds the menu each time.
 */
package apps.notes;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.ResourceIDs;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ScreenWindow;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.ui.View;
import danger.util.format.StringFormat;

import java.util.Vector;

public class NotesWindow extends ScreenWindow implements ResourceIDs, Resources, SystemStrings {
    /** Container for all the note views. */
    ScrollView mNotesContainer;
    
    /** List of NoteView objects for this object. */
    NoteView[] mNoteViews;
    
    /** Number of NoteViews in mNoteViews. */
    int mNoteViewCount;
    
    /** The displayed category.  -1 shows the trash, 0 shows all notes. */
    int mCategory;
    
    /**
     * Menu handles cached by BuildActionMenu. mItemDiscard is only assigned for the main menu, and
     * mItemRetrieve and mItemEmptyTrash only for the trash menu. adjustActionMenuState touches
     * only the ones that belong to the current mCategory.
     */
    Menu mViewSubmenu;
    Menu mSortSubmenu;
    MenuItem mItemOpenAll;
    MenuItem mItemCloseAll;
    MenuItem mItemDiscard;
    MenuItem mItemRetrieve;
    MenuItem mItemEmptyTrash;

    /**
     * Null whenever the message is not on screen. Layout and ShowEmptyTrashMessage test for null
     * to decide whether to remove or create it.
     */
    StaticText mEmptyTrashView;    // The view to display if the trash is empty
    


    /*
        ======================================================================================
        Build the menu.
        ======================================================================================
    */
    final void BuildActionMenu()
    {
        /*
            Get the resources, add the approprate menu, and save some info.
        */
        Menu menu = getActionMenu();
        MenuItem desc = null;

        // The menu is emptied before a resource is added, so rebuilding after a category change
        // does not append a second copy of the items.
        menu.removeAllItems();

        int kOpenAllItem, kCloseAllItem, kViewSubmenu, kSortSubmenu;
        
        // The trash view (-1) loads its own menu resource. Shared items such as Open All sit under
        // different numeric IDs there (3 in the trash menu, 5 in the main menu), so the IDs are
        // chosen per branch and looked up afterwards.
        if (mCategory == -1) {
        	menu.addFromResource(getApplication().getResources(), kRsrc_TrashMenu, Notes.mMe, this);
        	desc = menu.getItemFromID(kID_RetrieveNoteItem);
        	mItemRetrieve = desc;
        	desc = menu.getItemFromID(kID_EmptyTrashItem);
        	mItemEmptyTrash = desc;

        	kOpenAllItem = kID_TrashOpenAllItem;
        	kCloseAllItem = kID_TrashCloseAllItem;
        	kViewSubmenu = kID_TrashViewSubMenu;
        	kSortSubmenu = kID_TrashSortSubMenu;
        	
        	
        } else {
        	menu.addFromResource(getApplication().getResources(), kRsrc_MainMenu, Notes.mMe, this);
        	desc = menu.getItemFromID(kID_DiscardItem);
        	mItemDiscard = desc;
        	
        	kOpenAllItem = kID_MainOpenAllItem;
        	kCloseAllItem = kID_MainCloseAllItem;
        	kViewSubmenu = kID_MainViewSubMenu;
        	kSortSubmenu = kID_MainSortSubMenu;
        	
        }

        desc = menu.getItemFromID(kOpenAllItem);
        mItemOpenAll = desc;
        desc = menu.getItemFromID(kCloseAllItem);
        mItemCloseAll = desc;
		
        desc = menu.getItemFromID(kViewSubmenu);
        mViewSubmenu = desc.getSubMenu();
        desc = menu.getItemFromID(kSortSubmenu);
        mSortSubmenu = desc.getSubMenu();

        // Clean up the menu: keep only the order items that fit the sort key.
        if (Notes.mMe.mSortBy == 0) {
        	mSortSubmenu.removeItemWithID(kID_NewerTopItem);
        	mSortSubmenu.removeItemWithID(kID_NewerBottomItem);
        } else {
        	mSortSubmenu.removeItemWithID(kID_SortAZItem);
        	mSortSubmenu.removeItemWithID(kID_SortZAItem);
        }
    }
    
    public void adjustActionMenuState()
    {
        Menu menu = getActionMenu();
        NoteView noteView;
        
		noteView = GetSelectedNoteView();
        
		// The per-menu items depend on whether a note is focused. With no selection, Open All and
		// Close All are disabled in both menus as well.
		if (mCategory != -1) {	// Standard menu stuff
			if (noteView != null) {
				mItemDiscard.enable();
			} else {
				mItemDiscard.disable();
				mItemCloseAll.disable();
				mItemOpenAll.disable();
			}
		} else {	// Trash menu stuff
			if (noteView != null) {
				mItemRetrieve.enable();
				mItemEmptyTrash.enable();
			} else {
				mItemRetrieve.disable();
				mItemEmptyTrash.disable();
				mItemCloseAll.disable();
				mItemOpenAll.disable();
			}
		}

		// When a note is focused, both bulk items are first enabled. Then an open state of 1
		// disables Close All and 2 disables Open All; any other value leaves both enabled.
		if (noteView != null) {
			int openState = Notes.mMe.getOpenState();
			mItemCloseAll.enable();
			mItemOpenAll.enable();
			switch (openState) {
				case 1: mItemCloseAll.disable(); break;
				case 2: mItemOpenAll.disable();  break;
			}
		}
        
        menu.updateTextEditItems(this);

		if (mCategory == -1) {
			mViewSubmenu.markItemWithID(kID_ViewTrashItem);
			mViewSubmenu.unmarkItemWithID(kID_ViewAllItem);
		} else {
			mViewSubmenu.markItemWithID(kID_ViewAllItem);
			mViewSubmenu.unmarkItemWithID(kID_ViewTrashItem);
		}
		
		// Every sort mark is cleared first, because the key item and the order item below are
		// marked separately and a stale mark would otherwise remain.
		mSortSubmenu.unmarkAll();
		switch (Notes.mMe.mSortBy) {
		case 0: mSortSubmenu.markItemWithID(kID_SortAlphaItem); break;
		case 1: mSortSubmenu.markItemWithID(kID_SortModItem); break;
		case 2: mSortSubmenu.markItemWithID(kID_SortCreationItem); break;

		// Any unrecognised sort key is shown with the alphabetical item marked.
		default:
			mSortSubmenu.markItemWithID(kID_SortAlphaItem); break;
		}
		
		if (Notes.mMe.mSortBy == 0) {
			if (Notes.mMe.mSortOrder == 0) {
				mSortSubmenu.markItemWithID(kID_SortAZItem);
			} else {
				mSortSubmenu.markItemWithID(kID_SortZAItem);
			}
		} else {
			if (Notes.mMe.mSortOrder == 0) {
				mSortSubmenu.markItemWithID(kID_NewerTopItem);
			} else {
				mSortSubmenu.markItemWithID(kID_NewerBottomItem);
			}
		}
    }
    

    final void AddNote(NoteRecord note, Vector noteList)
    //
    //  Lays out the notes and focuses the given note if it is shown
    //  in the current category.
    {
        // A note outside the displayed category (when not showing all, which is 0) needs no
        // relayout, so the window is only redrawn. Otherwise the list is laid out again and the
        // note's view, if one was placed, takes focus.
        if ((mCategory != 0) && (mCategory != note.Category())) {
        	invalidate();
        	return;
        }
        
        Layout(noteList);
        NoteView noteView;
        
        noteView = GetNoteView(note);
        if (noteView != null) {
            mNotesContainer.setFocusedChild(noteView);
        }
    }

    

    /*
        ======================================================================================
        Find the NoteView showing the given note.
        ======================================================================================
    */
    final NoteView GetNoteView(NoteRecord note)
    {
        // Walks the container's children from first to last, matching by reference on mNote. The
        // result is null when no child shows the note.
        NoteView noteView = (NoteView)mNotesContainer.getFirstChild();
        boolean foundIt = false;
        
        while ((noteView != null) && !foundIt) {
            foundIt = (noteView.mNote == note);
            if (!foundIt) noteView = (NoteView) noteView.getSibling();
        }
                
        return noteView;
    }
    

    final void Open(NoteRecord note)     // Open the given note.
    {
        // Only the first view holding the note is opened. The window is redrawn even when none is
        // found.
        NoteView noteView = (NoteView)mNotesContainer.getFirstChild();
        boolean foundIt = false;
        
        while ((noteView != null) && !foundIt) {
            foundIt = (noteView.mNote == note);                         
            if (!foundIt) {
                noteView = (NoteView) noteView.getSibling();
            } else {
                noteView.Open();
            }
        }
        invalidate();
    }
    

    final void OpenAll()   // Open all the notes in this view.
    {
        NoteView noteView = (NoteView)mNotesContainer.getFirstChild();
        while (noteView != null) {
            noteView.Open();
            noteView = (NoteView) noteView.getSibling();
        }
        invalidate();
    }
    
    
    final void CloseAll()
    {
    	// Refocus the previously focused view after closing all the notes.
    	NoteView noteView = null;
    	// The focused child is captured before closing, because closing every view can change the
    	// focus.
    	View pendingFocus = mNotesContainer.getFocusedChild();
    	
        noteView = (NoteView)mNotesContainer.getFirstChild();
        while (noteView != null) {
            noteView.Close();
            noteView = (NoteView)noteView.getSibling();
        }
        
        if (pendingFocus != null) {
        	// Focus is cleared before the same view is set again, so the container applies it
        	// afresh rather than seeing an unchanged child.
        	mNotesContainer.setFocusedChild(null);
        	mNotesContainer.setFocusedChild(pendingFocus);
        }
        
        invalidate();
    }
    
    
    final void Save()
    {
        NoteView noteView = GetSelectedNoteView();
        if (noteView != null) noteView.Save(true);
    }
    


    
    /*   
        ======================================================================================
        Reflow the list of notes in the container.
        ======================================================================================
    */
    public final void Layout(Vector noteList)
    {
    	// Both the focused note and its index are captured before removeAllChildren, since
    	// clearing the container discards the focus they are derived from.
    	NoteView focusView = null;
    	int cat = mCategory;
    	
    	/*
    		Preserve the focus center Note so we can show it after we relayout the notes.
    	*/
        NoteRecord focusNote = GetSelectedNote();
        
        /*
        	Preserve the index of the focused view so a note near it can be focused if the note is gone.
         */
        int origin = mNotesContainer.getChildIndex(GetSelectedNoteView());
        
    	/*
			Make sure the noteView are in a known state 
		*/
        mNotesContainer.setFocusedChild(null, true);
        // All children are dropped and re-added below in list order, so views that no longer pass
        // the filter simply disappear.
        mNotesContainer.removeAllChildren();
        
        /*
        	Nothing in the trash: show the empty trash message.
         */
        int size = noteList.size();
        // The empty-trash message is shown only for an empty list in trash view. An empty list in
        // any other view falls through and leaves the container empty.
        if ((size == 0) && (cat == -1)) {
        	ShowEmptyTrashMessage();
        	return;
        }
        
        if (mEmptyTrashView != null) {
        	removeChild(mEmptyTrashView);
        	mEmptyTrashView = null;
        }
        
        /*
        	Add the proper notes to it.
        */
        NoteView previousView = null;

        for (int i = 0; i < size; i++) {
            NoteRecord note = (NoteRecord)noteList.elementAt(i);
            
            if (cat != -1) {
            	// Outside the trash, notes in the trash are skipped, and unless the view shows all
            	// notes (0) only matching categories are kept. In trash view only trashed notes
            	// are kept.
            	if (note.InTrash() || !((cat == 0) || (cat == note.Category()))) {
            		continue;
            	}
            } else {
            	if (!note.InTrash()) {
            		continue;	// We're not showing notes not in the trash
            	}
            }
            
            // The view cached on the note is reused when present, so its state carries across
            // layouts. A new view is only made for notes without one.
            NoteView noteView = note.mNoteView;
            if (noteView == null) {
                noteView = new NoteView(note);
            }
            
            if (note == focusNote) focusView = noteView;
            
            if (previousView != null) {
                // Each view sits one pixel below the previous one. DiscardNoteView relies on this
                // gap when it shifts views up by height plus 1.
                Layout.positionBelow(noteView, previousView, 1);
            } else {
            	noteView.setPosition(0, 0);
            }
            
            mNotesContainer.addChild(noteView);
            if (note.IsOpen()) {
            	noteView.Open();
            }
            noteView.show();
            previousView = noteView;        // For the next view
        }
        
        /*
        	In order of preference:
        		1. Move to a focus note if given.
        		2. Focus the note at the previously focused position.
        		3. Just put the focus on the first note in the list.
        */
        if (focusView != null) {
            mNotesContainer.setFocusedChild(focusView, true);
        } else {
        	// The scroll position goes back to the top before a fallback focus is chosen.
        	mNotesContainer.setOrigin(0);
        	
        	if (origin != -1) {
        		while ((origin >= mNotesContainer.childCount()) && (origin != 0)) --origin;
        		
        		mNotesContainer.setFocusedChild(mNotesContainer.getChildAt(origin), true);
        	} else {
        		mNotesContainer.setFocusedChild(mNotesContainer.getChildAt(0));
        	}
        }
		
		invalidate();
    }
    
    
    
    
    
    void ShowEmptyTrashMessage()
    {
    	// Does nothing if the message already exists, so calling it again does not add a second
    	// copy.
    	if (mEmptyTrashView == null) {
	    	mEmptyTrashView = new StaticText(Notes.mMe.getString(kRsrc_TrashIsEmpty));
	    	addChild(mEmptyTrashView);
	    	mEmptyTrashView.setFont(Font.findBoldSystemFont());
	    	mEmptyTrashView.show();
	    	Layout.center(mEmptyTrashView);
	    	invalidate();
    	}
    }



    final void RemoveAllNotes()
    {
    	mNotesContainer.removeAllChildren();
    }
    
    
    
    final void EmptyTrash()
    {
    	// Only the trash view clears its children. In any other view the displayed notes are not
    	// trash and remain.
    	if (mCategory == -1) {
    		mNotesContainer.removeAllChildren();
    		mNotesContainer.setOrigin(0);
    		ShowEmptyTrashMessage();
    	}
    }
        
    
    final void DiscardNoteView(NoteView noteView)
    {
        // The record link is cut before the view is removed.
        noteView.mNote = null;

        View sibling;

        // Finds the child just before noteView. If noteView is first, or is not a child, sibling
        // ends up null.
        sibling = mNotesContainer.getFirstChild();
        while (sibling != null) {
        	if (sibling.getSibling() == noteView) {
        		break;
        	}
        	sibling = sibling.getSibling();
        }
        
        mNotesContainer.removeChild(noteView);

        // Make sure the remaining notes are relayed out.
        mNotesContainer.reflowChildren(sibling, -(noteView.getHeight()+1));
        
        // Look for an approperiate sibling
        NoteView nextView;
        // Focus moves to the view that followed the removed one. If there is none, it moves to the
        // bottom child, or to nothing when the container is empty.
        if (noteView.getSibling() != null) {
        	nextView = (NoteView)noteView.getSibling();
        } else {
        	sibling = mNotesContainer.getBottomChild();
        	if (sibling != null) {
        		nextView = (NoteView)sibling;
        	} else {
        		nextView = null;
        	}
        }     
        
        // Select it.
        mNotesContainer.setFocusedChild(nextView);
        invalidate();
    }



    final void DiscardNotesByID(int[] ids)
    {
        // The scan restarts from the first child for each ID, because each discard changes the
        // child list. Each ID discards at most the first view whose note has that UID.
        for (int i = 0, n = ids.length; i < n; i++) {
            NoteView noteView = (NoteView)mNotesContainer.getFirstChild();
            
            while (noteView != null) {
                if (noteView.mNote.mUID == ids[i]) {
                    DiscardNoteView(noteView);
                    break;
                }
                noteView = (NoteView) noteView.getSibling();
            }
        }
    }
    

    final NoteView GetSelectedNoteView()   // Get the currently focused note.
    {
        NoteView noteView = null;
        View child = mNotesContainer.getFocusedChild();

        // Only a NoteView child counts as a selection; any other focused child gives null.
        if ((child != null) && (child instanceof NoteView))  noteView = (NoteView)child;
        return noteView;
    }
    

    public final NoteRecord GetSelectedNote()   // Get the currently focused note.
    {
        NoteView noteView = GetSelectedNoteView();
        return (noteView != null) ? noteView.mNote : null;
    }


    public boolean eventWidgetUp(int widget, Event event)
    {
        switch (widget) {
        case -3:	// Save and go back to the launcher.
            Save();
            Notes.mMe.returnToLauncher();
            return true;	// Handled.  Do not send to regular processing.
            
        case -2:	// Toggle the selected note open or closed.
            NoteView noteView = GetSelectedNoteView();
            if (noteView != null) {
                noteView.Toggle();
                mNotesContainer.setFocusedChild(null);
                mNotesContainer.setFocusedChild(noteView);
                invalidate();
            }
            return true;	// Handled.  Do not send to regular processing.
            
        default:
            return super.eventWidgetUp(widget, event);
        }
    }
    
    
    
    /*
        ======================================================================================
        Handle key events
        ======================================================================================
    */
    public boolean eventKeyUp(char key, Event event) {
        if (key >= 0x01) {    // keys below 0x01 are not handled
        	NoteView noteView = GetSelectedNoteView();
            // Return on a closed, focused note opens it and consumes the key. Every other key,
            // including Return on an open note, goes to the default handling.
            if ((noteView != null) && (key == '\r') &&
                !noteView.IsOpen()) {
                noteView.Open();
                return true;
            } else {
                return super.eventKeyUp(key, event);
            }
        } else
            return false;
    }
    public boolean eventKeyDown(char key, Event event) {
        // Backspace on a closed, focused note raises the same window event as the menu item and is
        // consumed. Otherwise the key is handled as usual.
        if (key == '\b') {
            NoteView noteView = GetSelectedNoteView();
            if ((noteView != null) && !noteView.IsOpen()) {

            	// Fake the event in order to share code with the menu item.
            	sendEventToWindow(new Event(null, 32781, 0, 0, null));

                return true;
            } else {
                return super.eventKeyDown(key, event);
            }
        } else
            return super.eventKeyDown(key, event);
    }

    


    final void SetCategory(int category)
    {
        // mCategory is set first, because BuildActionMenu chooses the trash or main menu from it.
        mCategory = category;
        BuildActionMenu();
    }
    
    public String getTitle()
    {
        String title = null;
        
        switch (mCategory) {
        case -1: title = Notes.mMe.getString(kRsrc_Trash); break;
        case 0:  title = Notes.mMe.getString(kRsrc_All); break;
        default:
            Vector categoryList = Notes.GetCategories();
            if (categoryList != null) {
                // Categories above 0 are one-based in the list: category 2 reads element 1.
                title = (String)categoryList.elementAt(mCategory - 1);
            }
            break;
        }

        // A title is formatted from the title-format resource. If no title was found, for example
        // because no category list exists, the default title is used instead.
        if (title != null) {
            return StringFormat.fromRsrc(kRsrc_TitleFormat, title);
        } else {
            return Notes.mMe.getString(kRsrc_DefaultTitle);
        }
    }
    
    
    public boolean eventShortcut(char key)
    {
        if (key >= 0x01) {    // keys below 0x01 are not handled
            if (key == 'w') {
                Notes.mMe.mObjectStore.start(1);
                return true;
            } else if (key == 'm') {
                Notes.mMe.HandleMail();
                return true;
            } else if (key == 'l') {
                NoteView noteView = GetSelectedNoteView();
                // Prints the focused note's text length to standard error. Any exception is
                // swallowed and the shortcut still counts as handled.
                try {
                	System.err.println("Note length = " + noteView.mTextView.getString().length());
                } catch (Exception e) {
                }
                return true;
            } else if (key == 'q') {
                Notes.mMe.ValidateNotes();
                return true;
            } else if (key == 'd') {
                Notes.mMe.Dump();
                return true;
            } else {
                return super.eventShortcut(key);
            }
        } else
            return false;
    }

    
    final private void initState()
    {
        // Reset everything to nothing.
        mNoteViewCount = 0;
        
        // Show all the notes.
        mCategory = 0;
    }
    

    public NotesWindow ()
    {
        // State is reset before the title is read, so getTitle sees category 0 and shows the
        // all-notes title.
        initState();

        // Window title and icon
        setTitle(getTitle());
        setIcon(Notes.mIcon_Small);

        // Subviews and content pane
        mNotesContainer = new ScrollView();
        mNotesContainer.setPosition(0, 0);
        // The scroll view is sized to fill the window, and its visible size is then set to those
        // same dimensions.
        mNotesContainer.setActualSize(getWidth(), getHeight());
        mNotesContainer.setSize(mNotesContainer.getWidth(), mNotesContainer.getHeight());
        addChild(mNotesContainer);
        mNotesContainer.show();
        setFocusedChild(mNotesContainer);

        // The menu is built last, from the category set by initState. adjustActionMenuState
        // depends on the item fields it assigns.
        BuildActionMenu();
    }

}
