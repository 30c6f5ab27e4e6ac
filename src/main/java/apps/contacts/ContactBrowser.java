package apps.contacts;

import danger.SystemStrings;
import danger.app.DataFinder;
import danger.app.DataRecord;
import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceIDs;
import danger.system.Bitmaps;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.NotificationManager;
import danger.ui.ScreenWindow;
import danger.ui.StaticText;
import danger.ui.TextField;
import danger.util.StringSearcher;
import danger.util.StringUtils;
import danger.util.TextInputFilter;
import danger.util.VectorUtils;
import danger.util.format.StringFormat;

import java.util.Vector;

public class ContactBrowser extends ScreenWindow
	implements ContactCommands, SystemStrings, Resources, ResourceIDs
{
    static final  int       kNameColumnWidth = 110;
    static final  int       kInfoColumnWidth = 90;
    static final  int       kNameAndInfoColumnWidth = 200;
    static final  int       kLabelColumnWidth = 40;
    /**
     * The big width is used when no category label is shown; the small one leaves room for "in
     * [Category]".
     */
    static final  int       kFindFieldWidthBig = 197;
    static final  int       kFindFieldWidthSmall = 100;

    static final int        kContextItem_Action = 0;
    static final int        kContextItem_Edit = 1;
    static final int        kContextItem_Remove = 2;

    /**
     * Caps the number shown in context menu titles at 15 characters.
     */
    static final int        kContextTitleLengthMax = 15;

    private static Bitmap   sDottedLineBitmap;

    // The indices of the first and last visible entries in the display list.
    int                         mFirstVisibleEntry;
    int                         mLastVisibleEntry;

    // The category we are now displaying contacts for,
    // or -2 (all), 0 (unfiled) or -1 (trash).
    int                         mCategory;

    // The current list of contacts matching our selection criteria.
    Vector                      mDisplayList;

    // The optional, smaller list of refined matches we are now
    // considering.
    Vector                      mRefinedList;

    // The original list of contacts.
    Vector                      mContacts;

    // The list of ContactViews we will use to render the contacts.
    Vector                      mContactViewList;
    GroupBox                    mContactViewGroup;

    StringSearcher              mStringSearcher;

    // The various menus we use.
    Menu                        mContextMenu;
    Menu                        mViewMenu;
    Menu                        mSettingsMenu;

    String                      mActionURL;

    // Is the find field currently visible?
    boolean                     mFindFieldOpen;

    // The GroupBox containing all items in the select bar.
    GroupBox                    mMatchGroup;

    // The find field, which shows "Find: [TextField]"
    TextField                   mFindField;
    StaticText                  mFindLabel;

    // Static text label, shows "Contacts".
    StaticText                  mContactsLabel;

    // Static text label, shows "in".
    StaticText                  mInLabel;

    // "[Category Name]", shows current category name.
    StaticText                  mCategoryLabel;

    // This does the "find" operation for us.
    DataFinder                  mFinder;

    DataRecord                  mFinderRecord;

    // The index of the currently selected contact
    int                         mCurrentSelection;

    // The currently selected contact UID.
    int                         mSelectedUID;

    // The currently selected contact's slot number.
    int                         mSelectedSlot;

    int                         mAscent;
    int                         mNumDisplayLines;
    int                         mMaxDisplayLines;
    int                 mLineHeight;

    // The position below the category selector, below which we may draw.
    int                 mListTop;

    // Set the list of contacts to consider for display
    final void setContactList( Vector inList )
    {
	// Until buildDisplayList runs, the display list is the caller's vector itself.
	mContacts = inList;

	// Reset the view lists
	mDisplayList = mContacts;
	mRefinedList = null;

	// Reset first/last visible entry and highlighted index.
        buildDisplayList();

	invalidate();
    }

    // Return the current category
    final int getCategory()
    {
	return mCategory;
    }

    // Set the current selected category.
    final void setCategory( int inCategory )
    {
	mCategory = inCategory;

	// All (-2) hides the "in [Category]" header.
	if (mCategory == -2) {
            hideCategoryHeader();
        } else {
            showCategoryHeader();

            // If the current selection is no longer in view,
            // then advance to the first in the category.
            ContactCacheItem item = currentSelection();
            // On a category change, the selection resets to the first entry if the selected
            // contact does not belong to the new view.
            if (item != null) {
                if (mCategory != -1) {
                    if (item.mCategory != mCategory) {
			setCurrentSelection(0);
                    }
                } else {
                    if (!item.InTrash()) {
			setCurrentSelection(0);
                    }
                }
            }
        }

	// The label text is set even when the header is hidden, so it is current when shown again.
	mCategoryLabel.setText( Contacts.GetCategoryString(mCategory) );
        mMatchGroup.invalidate();
    }

    final void updateCategoryName( int inCategory )
    {
	// Only a rename of the displayed category touches the label.
	if (mCategory == inCategory) {
            mCategoryLabel.setText(Contacts.GetCategoryString(inCategory));
            mMatchGroup.invalidate();
        }
    }

    // Show and position the category text.
    final void showCategoryHeader()
    {
	if (mFindFieldOpen) {
            // If the find field is in view (expanded), then the Contacts label is hidden.
	    mFindField.setWidth( kFindFieldWidthSmall );
	    // In this layout the "in" label sits 1 pixel from the field instead of 2 from the label.
	    Layout.positionToRight( mInLabel, mFindField, 1 );
	} else {
	    mContactsLabel.show();
	    Layout.positionToRight( mInLabel, mContactsLabel, 2 );
	}

	Layout.positionToRight( mCategoryLabel, mInLabel, 2 );
	mInLabel.show();
	mCategoryLabel.show();
	mMatchGroup.show();

	recalcDisplayArea();
    }

    // Hide the category text fields.
    final void hideCategoryHeader()
    {
	if (mFindFieldOpen) {
	    mFindField.setWidth( kFindFieldWidthBig );
	} else {
	    mMatchGroup.hide();

	    // Re-calc the display area
	    recalcDisplayArea();
	}

	mContactsLabel.hide();
	mInLabel.hide();
	mCategoryLabel.hide();
    }

    // Build the "Find: [________]   [Category]" bar.
    final void buildMatchView()
    {
	Font            font;
	int             labelColor, windowColor;
	GroupBox	box;

	font = Font.findSystemFont();
	windowColor = mStyle.getColor(38);
	labelColor = mStyle.getLabelColor(true, true);

	// Group box for match controls
	box = new GroupBox();
	box.setBackgroundColor(windowColor);
	box.setHasBorder(false);
	box.setSize(getWidth(), 17);
	addChild(box);
	mMatchGroup = box;

	// "Find: "
	mFindLabel = new StaticText( Contacts.GetAppString(21) );
	mFindLabel.setStyleColor(6, labelColor);
	mFindLabel.setBackgroundColor(windowColor);
	mFindLabel.setFont(font);
	mFindLabel.setPosition(6, 3);
	box.addChild( mFindLabel );

	// "Contacts "
        mContactsLabel = new StaticText( Contacts.GetAppString(89) );
	mContactsLabel.setStyleColor(6, labelColor);
	mContactsLabel.setBackgroundColor(windowColor);
        mContactsLabel.setFont(font);
	mContactsLabel.setPosition(6, 3);
	box.addChild( mContactsLabel );

	// Find text field
	mFindField = new TextField();
	// Find input is capped at 50 characters.
	mFindField.setInputFilter( TextInputFilter.newLengthFilter( 50 ) );
	Layout.positionToRight( mFindField, mFindLabel, mFindLabel.getTop()-3, 2 );
	mFindField.enable();
	box.addChild( mFindField );
	box.setFocusedChild(mFindField);
	
	// "in "
	mInLabel = new StaticText( Contacts.GetAppString(22) );
	mInLabel.setStyleColor(6, labelColor);
	mInLabel.setBackgroundColor(windowColor);
	mInLabel.setFont(font);
	Layout.positionToRight( mInLabel, mContactsLabel,
                                 mContactsLabel.getTop(), 2 );
	box.addChild( mInLabel );

	// "[Category Name]"
        mCategoryLabel = new StaticText( "" );
	mCategoryLabel.setStyleColor(6, labelColor);
	mCategoryLabel.setBackgroundColor(windowColor);
        mCategoryLabel.setFont(Font.findBoldSystemFont());
	Layout.positionToRight( mCategoryLabel, mInLabel, mInLabel.getTop(), 2 );
	// Leaves a 4-pixel margin inside the 90-pixel info column.
	mCategoryLabel.setWidth( kInfoColumnWidth - 4 );
	box.addChild( mCategoryLabel );
	
	// The match bar itself does not take the focus.
	box.setAcceptFocus(false);

	// New views start out shown: the bar starts closed (no find field, "All" shown), as
	// showMatchField and showCategoryHeader expect.
	mFindLabel.hide();
	mFindField.hide();
	mInLabel.hide();
	mCategoryLabel.hide();
	box.hide();
    }

    // Show the find text field, cause to expand to display
    // "Find: [_____________________]"
    final void showMatchField()
    {
	// If the field is already in view, then just return.
	if (mFindFieldOpen)
	    return;

	mFindFieldOpen = true;
	mMatchGroup.show();
	mFindLabel.show();
	mFindField.show();

        // When expanded the find field, force the Contacts label hidden.
	mContactsLabel.hide();

	// If we're not "All", then shrink the match text field from the big size
	// to the small size, to make room for the category label.
	if (mCategory != -2) {
	    mFindField.setWidth( kFindFieldWidthSmall );
	    Layout.positionToRight( mInLabel, mFindField, 1 );
	    Layout.positionToRight( mCategoryLabel, mInLabel, 2 );
	} else {
	    // Otherwise, it's exclusive over the whole space
	    mFindField.setWidth( kFindFieldWidthBig );
	}

	// Re-calc the display area
	recalcDisplayArea();
    }

    // Hide the find text field, shrink path to just display
    // "Contacts in [Category]"
    final void hideMatchField()
    {
	// If the field's already hidden, return.
	if( !mFindFieldOpen )
	    return;

	mFindFieldOpen = false;
	mFindField.clear();
	mFindLabel.hide();
	mFindField.hide();

	// When the find field is hidden, force the Contacts label visible.
	mContactsLabel.show();

	// If we're not on "All", then position the category label next to
	// the "Contacts" text label.
	if (mCategory != -2) {
	    Layout.positionToRight( mInLabel, mContactsLabel, 2 );
	    Layout.positionToRight( mCategoryLabel, mInLabel, 2 );
	}
	else {
	    // Otherwise, hide the match group.
	    mMatchGroup.hide();

	    // Re-calc the display area
	    recalcDisplayArea();
	}

	buildDisplayList();

	invalidate();
    }

    // Work out how many lines we can draw, and where we'll start
    // drawing.  If no match field is visible, then mListTop will be 0,
    // else it sits just below the match bar.
    void recalcDisplayArea()
    {
	// The top of the display list
	mListTop = 0;

	// If the match field is visible, then draw the list below it
	if (mMatchGroup.isVisible()) {
	    // Covers the match bar's 17-pixel height plus a 2-pixel gap.
	    mListTop += mMatchGroup.getHeight() + 2;
	    mContactViewGroup.setSize(getWidth(),getHeight());
	    mContactViewGroup.setPosition(0, mListTop);
	} else {
	    mContactViewGroup.setSize(getWidth(),getHeight());
	    mContactViewGroup.setPosition(0, 0);
	}

	// The number of lines we can display
	mNumDisplayLines = (getHeight() - mListTop) / mLineHeight;
    }

    public void refreshContactViews() {
	int  size = mDisplayList.size();
	int  lastVisible = mLastVisibleEntry;
	int  maxDisplayLines = mMaxDisplayLines;
	Vector viewList = mContactViewList;
	Vector displayList = mDisplayList;

	int j = 0;
	for( int i=mFirstVisibleEntry; i<lastVisible; i++, j++ ) {
	    // Select this contact?
	    boolean                     isSelected = false;
	    ContactCacheItem    	item;
	    ContactView                 msgView;

	    item = (ContactCacheItem)displayList.elementAt(i);
	    if (i == mCurrentSelection) {
		isSelected = true;
	   }

            // mSelectedSlot is left unchanged when the selection is outside the window.
            if (isSelected)
                mSelectedSlot = j;

	    msgView = (ContactView)viewList.elementAt(j);
	    msgView.setCacheItem(item);
	    msgView.setIsSelected(isSelected);
	}

	// If we have any remaining entries to fill, then clear them.
	if (j < maxDisplayLines) {
	    // Clear the remaining entries
	    for( int i=j; i<maxDisplayLines; i++ ) {
		ContactView msgView = (ContactView)viewList.elementAt(i);
		msgView.setCacheItem(null);
		msgView.setIsSelected(false);
	    }
	}
    }

    // Set the size of the display list to the list current size.
    private final void adjustScrollWindow( int inDirection )
    {
	int  size = mDisplayList.size();
	int  firstEntry, lastEntry;

        // Try a quick optimization - see if it's OK to use the same window.
        int newSelection = mSelectedSlot + inDirection;
        // Fast path: if the highlight would land on rows 2 through mNumDisplayLines-3, the window
        // stays put and only the slot moves. With 10 lines, a new slot of 2..7 keeps
        // mFirstVisibleEntry and mLastVisibleEntry unchanged. A slot of -1 (set by callers that
        // want a recompute) never qualifies, so it always falls through.
        if (newSelection > 1 && newSelection < mNumDisplayLines-2) {
            // This is acceptable - note the new highlighted index and exit.
            mSelectedSlot += inDirection;

            // One more quick sanity check - bounds.  If we're off the edge,
            // it means we were at the edge and bounced off the edge of the screen.  No
            // list shifts, etc.
            if (mSelectedSlot < 0)
                mSelectedSlot = 0;
            else if (mSelectedSlot >= mNumDisplayLines)
                mSelectedSlot = mNumDisplayLines-1;
        }

        else {
            // Calc the entry range.  Near the top or bottom of the list the
            // window is pinned to that edge; otherwise it is centered on the
            // highlight or shifted by the direction.

            // If the currently highlighted index is near the top, or
            // the bottom, then set the visible region to the top, or bottom.
            if (mCurrentSelection <= 2) {
                firstEntry = 0;
            } else if (mCurrentSelection+2 >= size) {
                // The window is pinned so the last entry sits on the bottom row. If the list is
                // shorter than the window this goes negative: size 5 with 10 lines gives -5, which
                // the fixup below raises to 0.
                firstEntry = size-mNumDisplayLines;
            }

            // Otherwise, with no known slot, put the highlighted line
            // in the middle.
            else if (mSelectedSlot == -1) {
                // Centers the highlight: selection 20 with 10 lines gives a first entry of 15.
                firstEntry = mCurrentSelection - mNumDisplayLines/2;
            } else {
                firstEntry = mFirstVisibleEntry + inDirection;
            }

            // Fixup for overlap.
            if( firstEntry < 0 )
                firstEntry = 0;

            // Calc the last entry.
            lastEntry = firstEntry + mNumDisplayLines;
            // The window is clamped to the list, so refreshContactViews never reads past its end.
            // First 0, 10 lines and size 4 give a last entry of 4, and the other 6 rows are
            // cleared.
            if (lastEntry > size)
                lastEntry = size;

            // Note the first and last entry.
            mFirstVisibleEntry = firstEntry;
            mLastVisibleEntry = lastEntry;
        }

        // Redisplay the contact views.
        refreshContactViews();
    }

    // Return a pointer to the currently selected contact
    public ContactCacheItem currentSelection() {
	// -1 means no selection.
	if (-1 == mCurrentSelection)
	    return null;

	return (ContactCacheItem)mDisplayList.elementAt(mCurrentSelection);
    }

    // Normalize the "no selection" case so that it writes a zero into
    // the selected UID.
    void updateSelectedUID() {
	int uid;
	ContactCacheItem item = currentSelection();

	// 0 is written when nothing is selected.
	if (item != null)
	    uid = item.mUID;
	else
	    uid = 0;

	mSelectedUID = uid;
    }

    // Set the new target selection, moving the highlight and redrawing
    // as appropriate.
    private final void setCurrentSelection(int inSelection) {
	setCurrentSelection(inSelection, true);
    }

    private final void setCurrentSelection(int inSelection, boolean refreshViews) {
        // No work is done when the index is unchanged, and mSelectedUID is not updated either.
        // Callers that swap the list under the same index must call updateSelectedUID themselves,
        // as checkSelectionIndex does.
        if (inSelection == mCurrentSelection) {
            return;
        }

	mCurrentSelection = inSelection;
	updateSelectedUID();

	if (refreshViews) {
            refreshContactViews();
	}

        invalidate();
    }

    public void checkSelectionIndex() {
        // Clamps the selection to the list. Size 3 with selection 7 becomes 2, an empty list gives
        // -1, and a non-empty list with no selection gets 0.
        if (mCurrentSelection > (mDisplayList.size()-1)) {
            setCurrentSelection((mDisplayList.size()-1), false);
	}

        if (mDisplayList.size() > 0) {
            if (mCurrentSelection == -1) {
		setCurrentSelection(0, false);
            }
	} else {
	    setCurrentSelection(-1, false);
	}

	updateSelectedUID();
    }

    // Provide a UID (result of selectedUID()), attempt to
    // locate that contact and select it.  This has to be
    // done subsequent to resorting to reestablish the selection.
    void selectContact( int inUID )
    {
	Vector         list = mDisplayList;
	int            size = list.size();
	for( int i=0; i<size; i++ ) {
	    ContactCacheItem item = (ContactCacheItem)list.elementAt(i);
	    if (item.mUID == inUID) {
		setCurrentSelection(i);
		// This is set directly because setCurrentSelection returns early when the index already
		// equals i.
		mSelectedUID = inUID;
		break;
	    }
	}
    }

    // A filter criterion has changed; reconstruct the list accordingly.
    void buildDisplayList()
    {
	// Capture the current category.
	int		category = mCategory;

	// Capture the find string that
	// we'll use for matching.
	String		matchString;
	matchString = mFindField.getString();

	// The match string as an array of bytes.
	byte []		upCaseMatchString;

	// Remember the selected contact's UID.
	int		currentSelection = mSelectedUID;

	Vector                 inList = mContacts;

	// Convert the match string to uppercase.  We'll make
	// a comparison against the uppercased array of bytes in
	// the iterator below.
	if (matchString.length() > 0) {
            // Upper-casing once lets matchAndSetInfoStrings compare bytes against upper-cased
            // text. A null array means no find filter.
            upCaseMatchString = matchString.toUpperCase().getBytes();
        } else {
	    upCaseMatchString = null;
	}

	// Create or empty the refined list
	if (mRefinedList == null) {
            mRefinedList = new Vector();
        } else {
            mRefinedList.removeAllElements();
	}

	int            size = inList.size();
	for (int i=0; i < size; i++) {
	    // Fetch the record/item.
	    ContactCacheItem item;
	    item = (ContactCacheItem)inList.elementAt(i);

	    //
	    // Category match, possibly defaulted.
	    // Perform a match on the category.  This shows the
	    // right set of contacts, showing all contacts if the
	    // "All" or "Trash" category is specified.
	    //
	    if (category == -2
		|| category == -1
		|| category == item.mCategory) {
		// If the match string is null (empty) then we
		// have a match on category, and we synthesize the
		// text info -- without doing a search.
		if (upCaseMatchString == null) {
                    item.makeDefaultInfoStrings();
		} else if (!item.matchAndSetInfoStrings(mFinder, upCaseMatchString, false)) {
                    continue;
		}

		// Add this item to the list.
		mRefinedList.addElement(item);

		// Is this the previously selected item? If so,
		// move the highlighted index.
		if (currentSelection == item.mUID) {
		    // The previously selected contact is found again at its new index. Zeroing the
		    // remembered UID stops any later item from taking the selection. If the contact was
		    // filtered out, the old index stays and checkSelectionIndex clamps it.
		    setCurrentSelection(mRefinedList.size()-1, false);
		    currentSelection = 0;
		}
	    } // end if category match

	} // end for all entries

	// Okay, all elements have been considered and we are left with the
	// set of elements that match the find field.
	mDisplayList = mRefinedList;

	// Adjust the highlighted index as appropriate.
	mSelectedSlot = -1;
	// A slot of -1 makes adjustScrollWindow skip its fast path, since -1 + 0 is not above 1. It
	// also makes the window re-center on the selection rather than shift by a direction.
	checkSelectionIndex();

	// Reflect the new list.
	adjustScrollWindow(0);
    }

    // The match string has been changed so that it is more restrictive
    // than it had been earlier.  Not doing anything relative the category
    // since there is now no possibility that the category has changed.
    // Start off with the current refined list, and work through it
    // attempting to match elements.
    void refineDisplayList() {
	// If there isn't already a refined list, then recreate it.
	if (mRefinedList == null) {
            buildDisplayList();
	    return;
        }

	// Capture the find string that
	// we'll use for matching.
	String			matchString = mFindField.getString();

	// Remember the selected contact's UID.
	ContactCacheItem	item = currentSelection();
	int		selectedUID = item != null ? item.mUID : 0;

	// The match string as an array of bytes.
	byte []			upCaseMatchString;

	// Convert the match string to uppercase.  We'll make
	// a comparison against the uppercased array of bytes in
	// the iterator below.
	if (matchString.length() > 0) {
	    upCaseMatchString = matchString.toUpperCase().getBytes();
	} else {
	    upCaseMatchString = null;
	}

	// Refine the existing item list...
	int            size = mRefinedList.size();
	// Walking backwards lets removeElementAt run without shifting the entries still to be visited.
	while (--size >= 0) {
	    // Fetch the contact, check its attributes;
	    // work with it.
	    ContactCacheItem entry;
	    entry = (ContactCacheItem)mRefinedList.elementAt(size);

	    // Check that the entry still matches the match string.
	    // If it doesn't, then remove the item and adjust the new user
	    // selection accordingly.
	    if (upCaseMatchString != null) {
		if (!entry.matchAndSetInfoStrings(mFinder, upCaseMatchString, true)) {
		    mRefinedList.removeElementAt(size);

		    // If this entry is highlighted, then remove its
		    // index as the selection.
		    if (selectedUID == entry.mUID) {
			setCurrentSelection(0, false);
		    } else if (mCurrentSelection > 0 && mCurrentSelection > size){
			// Otherwise, if it is not highlighted, then adjust the
			// currently highlighted index to reflect its shifting down.
			setCurrentSelection(mCurrentSelection-1, false);
		    }
       	 	}
	    }
	} // end for all entries

	// Okay, all elements have been considered and we are left with the
	// set of elements that match the find field.
	mDisplayList = mRefinedList;

	// If we see that the size of the list is zero, then clear the
	// selection.
	if (mDisplayList.size() == 0) {
            setCurrentSelection(-1, false);
	}

	// Adjust the highlighted index as appropriate.
	mSelectedSlot = -1;

	// Reflect the new list.
	adjustScrollWindow(0);
    }

    // A contact has been edited.  Update the dependencies.
    final void contactChanged()
    {
	// Refresh the current contact entry.
	setContactList( mContacts );
    }

    // Remove this contact from the view.
    final void contactRemoved( ContactCacheItem inItem )
    {
	int            category = mCategory;
        if (category != -1) {
	    // When the display list is the caller's own list, removal from it is left to the caller.
	    // Nothing is removed in the trash view.
	    if (mDisplayList != mContacts) {
		VectorUtils.eqRemoveElement(mDisplayList, inItem);
	    }

	    if (mRefinedList != null) {
		VectorUtils.eqRemoveElement(mRefinedList, inItem);
	    }

	    // Fixup the selection index.
	    checkSelectionIndex();

	    // Reflect the change in the list.
	    // Adjust the offset top to operate in the smaller domain.
	    mSelectedSlot = -1;
	    adjustScrollWindow(0);
	    invalidate();
        }
    }

    /**
     * Truncates the given String to inMaxLength characters and adds an ellipsis, if necessary
     *
     * @param inBuf the String to truncate (must not be null)
     * @param inMaxLength the maximum allowable string length, in characters
     *
     * @return a String no more than inMaxLength characters long
     */
    final String hardTruncateString( String inBuf, int inMaxLength )
    {
	// The result is an ellipsized cut to inMaxLength characters, or inBuf unchanged if it already
	// fits.
	return inBuf.length() > inMaxLength ?
	    StringUtils.ellipsize( inBuf.substring( 0, inMaxLength ) ) : inBuf;
     }

    // Build the action menu for the current category and selection.
    public void adjustActionMenuState()
    {
	Menu		menu = getActionMenu();
	Listener	menuListener = getListener();
	
	ContactCacheItem	item = currentSelection();

	menu.removeAllItems();

	// If we're not in the trash, then list the compose and actions.
	if (mCategory != -1) {
	    // Compose new item
	    menu.addItem( Contacts.GetAppString(6), 1, 0, null,
						menuListener ).setShortcut( 'N' );
	    menu.addDivider();
	
	    // Context Menu
	    MenuItem cmItem = menu.addItem( Contacts.GetAppString(20), 0 );
	    boolean validContextMenu = adjustContextMenu();
	    cmItem.addSubMenu(mContextMenu);

	    if (currentSelection() ==  null || !validContextMenu)
		cmItem.disable();

	    // Edit item
	    MenuItem editItem = menu.addItem(	Contacts.GetAppString(7),
                                                3, 0, null, menuListener );
	    // Edit is disabled with no selection, or when IsMine() holds for the item.
	    if (item == null || item.IsMine())
		editItem.disable();

	    menu.addDivider();

	    menu.addItem( Contacts.GetAppString(9), 15,
                          0, null, menuListener );
	    menu.addItem( Contacts.GetAppString(8), 16,
                          0, null, menuListener );

	    menu.addDivider();
	} else {
            // Restore won't work on "me".
            MenuItem    item2;
	    item2 = menu.addItem( Contacts.GetAppString(14), 12, 0, null, menuListener );

	    menu.addDivider();

	    // Restore is disabled with no selection, or when IsMine() holds for the item.
	    if (item == null || item.IsMine())
		item2.disable();
        }

	// View Menu
	MenuItem item2 = menu.addItem( Contacts.GetAppString(18), 0 );
	item2.addSubMenu(mViewMenu);
	mViewMenu.removeAllItems();

	// Populate the category submenu...
	Vector         categories = Contacts.GetCategories();
	int			category;
	int			categoryCount = 0;
	if (categories != null) {
	    categoryCount = categories.size();
	}

	// Add the menu items.
	category = mCategory;
	// Each view item carries its category value (-2, 0, an ID or -1) as data, in the same form as
	// mCategory.
	item2 = mViewMenu.addItem( Contacts.kStrAll, 11,
				 -2, null, menuListener );
	item2.setShortcut( '0' );
	if (category == -2) {
            item2.setMarked(true);
            item2.disable();
        }

	item2 = mViewMenu.addItem(	Contacts.kStrUnfiled,
				11,
					0, null, menuListener );
	if (category == 0) {
            item2.setMarked(true);
            item2.disable();
        }

	// Now run the (possibly empty) category list.
	IDString     attr;
        for (int i = 0; i < categoryCount; i++) {
	    attr = (IDString)categories.elementAt(i);
	    item2 = mViewMenu.addItem( attr.mString,
				    11,
				attr.mID, null, menuListener );
	    if (category == attr.mID) {
                item2.setMarked(true);
                item2.disable();
            }
        }

	// End the category list with "Trash"
	item2 = mViewMenu.addItem( Contacts.kStrTrash, 11,
			       -1, null, menuListener );
	item2.setMarked( mCategory == -1 );
	item2.setEnabled( mCategory != -1 );
	item2.setShortcut('T');
        item2.setIcon( Bitmaps.get(-3070) );

	menu.addDivider();
	
	// Settings Menu
	menu.addItem( Contacts.GetAppString(19), 0 ).addSubMenu(mSettingsMenu);
	mSettingsMenu.removeAllItems();

	mSettingsMenu.addItem(Contacts.GetAppString(16),
                              23, 0, null, menuListener);
	
	mSettingsMenu.addItem(Contacts.GetAppString(17),
                              19, 0, null, menuListener);

	mSettingsMenu.addDivider();

	// Import From SIM
	// Note that even if the user selects import from SIM, they can still be cancelled if they are over the contact limit
	mSettingsMenu.addItem(Contacts.GetAppString(105),
			      22, 0, null, this);

	// Empty Trash iff we're in the Trash view
        if (mCategory == -1) {
	    MenuItem	item3;

	    // Empty Trash
	    item3 = menu.addItem(Contacts.GetAppString(15),
				 13, 0, null, menuListener);
	    // Empty Trash is disabled when the shown list has no contacts.
	    if (mContacts.isEmpty()) {
		item3.disable();
            }
	}
    }

    // Add menu items to the passed menu for any actions associated with
    // contact item.  Return true if the menu items have been added.
    final boolean addContextActionMenuItems( ContactCacheItem inItem, Menu ioMenu )
    {
	int             	phoneCount, emailCount, urlCount, addrCount;
	ContactAddressRecord	addr;
	String			item, url=null, lookupURL;
	ContactRecord		record;

        record = Contacts.mMe.GetContact(inItem);
	if (record == null)
            return(false);

	// If there are any phone numbers, tack on a "Call" item.
	phoneCount = record.GetPhoneNumberCount();
	for (int i=0; i<phoneCount; i++) {
	    item = (record.mPhoneNumbers[i]).mPhoneNumber;
	    if (item != null && item.length() > 0) {
		ioMenu.addItem( (record.mPhoneNumbers[i]).GetLabel() + ' '
				+ hardTruncateString(item, kContextTitleLengthMax),                                
				21, 0, "phone:" + item, this );
            }
	}

	//
	// Adding all actions.
	//
	boolean firstItemAdded = (phoneCount > 0);
	boolean itemAdded = (phoneCount > 0);

	//
	// Emails
	//
	emailCount = record.GetEmailAddressCount();
	itemAdded |= (emailCount > 0);

	if (emailCount > 0 && firstItemAdded) {
	    ioMenu.addDivider();
	    firstItemAdded = false;
	}

	for (int i=0; i<emailCount; i++) {
	    item = (record.mEmailAddresses[i]).mAddress;
	    if (item != null && item.length() > 0) {
		url = (new StringBuffer("mailto:")).append(item).toString();
		ioMenu.addItem(	StringFormat.fromRsrc(77,
				     hardTruncateString(item, kContextTitleLengthMax)),
				21, 0, url, this );
            }
	}

	//
	// SMS
	//
	phoneCount = record.GetPhoneNumberCount();
	firstItemAdded |= (phoneCount > 0);
	itemAdded |= (phoneCount > 0);

	if (phoneCount > 0 && firstItemAdded) {
	    ioMenu.addDivider();
	    firstItemAdded = false;
	}

	for (int i=0; i<phoneCount; i++) {
	    item = (record.mPhoneNumbers[i]).mPhoneNumber;
	    if (item != null && item.length() > 0) {
		url = (new StringBuffer("sms:")).append(item).toString();
		ioMenu.addItem(	StringFormat.fromRsrc(75,
				     hardTruncateString(item, kContextTitleLengthMax)),
				21, 0, url, this );
            }
	}

	//
	// URLs
	//
	urlCount = record.GetURLCount();
	firstItemAdded |= (urlCount > 0);
	itemAdded |= (urlCount > 0);

	if (urlCount > 0 && firstItemAdded) {
	    ioMenu.addDivider();
	    firstItemAdded = false;
	}

	for (int i=0; i<urlCount; i++) {
	    item = (record.mURLs[i]).mURL;
	    if (item != null && item.length() > 0) {
                // Prepend "http://"
                if (item.startsWith("http://")) {
                    url = item;
                    item = item.substring(7, item.length());
                } else {
                    url = "http://" + item;
                }

                // Add the URL item.
		ioMenu.addItem(	StringFormat.fromRsrc(79,
				     hardTruncateString(item, kContextTitleLengthMax)),
				21, 0, url, this );
            }
	}
       
	//
	// Street addresses
	//
	addrCount = record.GetStreetAddressCount();
	itemAdded |= (addrCount > 0);
	for (int i=0; i<addrCount; i++) {
	    addr = (record.mStreetAddresses)[i];

	    // Choose a matching string for title.
	    item = null;

	    // The title falls back through street, city, state and zip. An address with all four empty
	    // gets no item.
	    if (!StringUtils.isEmpty(addr.mStreet))
		item = addr.mStreet;

	    if (StringUtils.isEmpty(item))
		item = addr.mCity;

	    if (StringUtils.isEmpty(item))
		item = addr.mState;

	    if (StringUtils.isEmpty(item))
		item = addr.mZip;

	    if (!StringUtils.isEmpty(item)) {
		lookupURL = addr.BuildLookupURL();

		ioMenu.addItem(	StringFormat.fromRsrc(81,
				     hardTruncateString(item, kContextTitleLengthMax)),
				21, 0, lookupURL, this );
            }
	}

	// This reflects the counts, not the items actually added.
	return(itemAdded);
    }

    // Adjust the context items for the menu; specifically, build
    // the mContextMenu with the action items for the selected contact.
    final boolean adjustContextMenu()
    {
        ContactCacheItem    item;

	mContextMenu.removeAllItems();
	item = currentSelection();
	if (item == null) {
	    return(false);
	}

	return(addContextActionMenuItems(item, mContextMenu));
    }

    public boolean eventWidgetDown( int inWhich, Event inEvent )
    {
	switch( inWhich ) {
	case -12:
	    advanceHighlightByPage();
	    break;

	case -10:
        case -1:
	    // Scroll by the wheel count.
	    advanceHighlight(inEvent.getWheelCount());
	    break;

	case -8:
	    advanceHighlight(1);
	    break;

	case -6:
	    reverseHighlight(1);
	    break;

        default:
	    return super.eventWidgetDown(inWhich, inEvent);
	}

	return true;
    }

    public boolean eventWidgetUp( int inWhich, Event inEvent )
    {
	switch( inWhich ) {
	case -11:
	    reverseHighlightByPage();
	    return true;

	case -10:
	case -1:
	    // Scroll by the wheel count.
	    reverseHighlight(inEvent.getWheelCount());
	    return true;

	case -3:
            if (mFindFieldOpen) {
                hideMatchField();
	    } else {
                getApplication().returnToLauncher();
            }
	    return true;

	case -2:
            // Show the contact panel
            if( mCategory != -1 )
		sendEventToWindow( new Event( 5 ) );
	    return true;
	}

	return super.eventWidgetUp(inWhich,inEvent);
    }

    // Advance the currently selected entry down the list,
    // possibly scrolling if required.
    void advanceHighlight(int adjustment) {
	int	size = mDisplayList.size();
	int	newSelection = mCurrentSelection + adjustment;

	// Clamps to the last entry. On an empty list this yields -1, which means no selection.
	if ( newSelection >= size ) {
	    newSelection = size - 1;

	    NotificationManager.notify(1879048202);
	}

	setCurrentSelection(newSelection, false);
	// Passing the step lets the window shift by the same amount when the fast path does not apply.
	adjustScrollWindow(adjustment);
    }

    // Reverse the currently selected entry up the list,
    // possibly scrolling if required.
    void reverseHighlight(int adjustment) {
	int	newSelection = mCurrentSelection - adjustment;

	if( newSelection < 0) {
	    newSelection = Math.min(0, mDisplayList.size() - 1);
	    NotificationManager.notify(1879048202);
	}

	setCurrentSelection(newSelection, false);
	adjustScrollWindow(-adjustment);
    }

    // Advance the highlighted index to the next page.
    void advanceHighlightByPage() {
	int	size = mDisplayList.size();

	// The number of lines to advance
	int	bias = mNumDisplayLines / 2;

	// The starting offset
	int	offset = mCurrentSelection;
	// Near the top the start is raised to half a page. With 10 lines, selection 2 gives offset 5,
	// so the new selection is 5 + 9 = 14.
	if (offset < bias)
	    offset += bias - mCurrentSelection;

	// Clip the offset.
	if ((offset + (mNumDisplayLines-1)) >= size) {
	    // Clips so the new selection is the last entry. With 10 lines and size 25, selection 20
	    // gives offset 15, and the selection lands on 24.
	    offset = (size - 1) - (mNumDisplayLines-1);
	    NotificationManager.notify(1879048202);
	}

	setCurrentSelection(offset + (mNumDisplayLines-1), false);
	mSelectedSlot = -1;
	adjustScrollWindow(0);
    }

    // Move the highlighted index back to the previous page.
    void reverseHighlightByPage()
    {
	int	size = mDisplayList.size() - (mNumDisplayLines / 2);

	// The starting offset
	int	offset = mCurrentSelection;
	if (offset > size)
	    offset = size;

	// Clip the offset.
	if ((offset - (mNumDisplayLines-1)) < 0) {
	    offset = mNumDisplayLines-1;
	    NotificationManager.notify(1879048202);
	}

	setCurrentSelection(Math.min(offset - (mNumDisplayLines-1), mDisplayList.size() - 1), false);
	mSelectedSlot = -1;
	adjustScrollWindow(0);
    }

    // Returns true for every key handled here so that key events
    // stay with this window.
    public boolean eventKeyDown(char keyChar, Event inEvent) {
	// Returning false leaves these characters to other handlers.
	if (keyChar < 1) {
	    return false;
	}

	switch (keyChar) {
	    // BACKSPACE
	case '\b':
            if (mFindFieldOpen) {
                // The field is visible, so pass the backspace to the text field.
		mFindField.eventKeyDown(keyChar, inEvent);
		// Removing a character can only broaden the match, so the list is rebuilt from all
		// contacts rather than refined.
		buildDisplayList();
		invalidate();
            }
	    break;

	    // ENTER.  Capture this, we'll process when we get the keyUp.
	case '\r':
	    break;

        default:
            // Show the match field and restart refinement.
            if (!mFindFieldOpen) {
                showMatchField();
		// Typing that opens the field discards the refined list, so refineDisplayList starts from
		// a full rebuild.
		mRefinedList = null;
	    }

	    mFindField.eventKeyDown(keyChar, inEvent);
	    refineDisplayList();
	    invalidate();
	    break;
        }

        return true;
    }

    public boolean eventKeyRepeat(char keyChar, Event inEvent) {
	eventKeyDown(keyChar, inEvent);
	return true;
    }

    public boolean eventKeyUp(char keyChar, Event inEvent) {
        if (keyChar == '\r') {
	    if (-1 == mCurrentSelection)
		return true;

            // Show the contact panel
            if( mCategory != -1 )
                sendEventToWindow(new Event(5, 0, 0,
                                            mDisplayList.elementAt(mCurrentSelection)));
            if (mFindFieldOpen) {
                hideMatchField();
            }
	}

        // While the find field is open, backspace only edits it on key down. The field stays open
        // even when emptied, so this branch needs it closed.
        if (keyChar == '\b' && mFindFieldOpen == false) {
            // Put up the deletion panel.
            sendEventToWindow(new Event(3));
        }

        return true;
    }

    public boolean eventShortcut(char shortcutChar) {
	// An event has come from the keyboard representing a
	// QWERTY keypress.  Dispatch these to their respective
	// functions in the normal way.
	if ( shortcutChar < 1)
	    return false;

	// First run through the special shortcuts
	// for developers.
        if (shortcutChar == 'w') {
	    Contacts.mMe.mObjectStore.start(2);
	    return(true);
	}

	if (shortcutChar == 'd') {
	    Contacts.mMe.HandleDump();
	    return(true);
	}

	if (shortcutChar == 'q') {
	    Contacts.mMe.ValidateContacts();
	    return(true);
	}

	if (shortcutChar == 'c') {
	    System.err.println( "Contact count=" + Contacts.GetTotalContactCount());
	    return(true);
	}

	if (shortcutChar == '.') {
	    Contacts.mMe.FixMyContact();
	    return(true);
	}

	return(super.eventShortcut(shortcutChar));
    }

    // Handle an event passed to this window.
    public boolean receiveEvent(Event event) {

	switch (event.type) {

	case 21:
	    handleContextSelect(event);
	    break;

	case 22: {
	    handleImportFromSIM();
	    break;
	}

	default:
	    return(super.receiveEvent(event));
	}

	return(true);
    }

    /* The user has selected to import from SIM:
     *
     * 1. Check to see if there is sufficient room to add the contacts to the device.
     * 2. If there is room, import as many contacts as the remaining room allows.
     */
    void handleImportFromSIM() {

	if (Contacts.mMe.CheckContactLimit(this, 22, 102)) {
	    final ContactSIMSlurper slurper = new ContactSIMSlurper();

	    // Only way to halt this process is to hit the back button.
	    final ImportStatusWindow window = new ImportStatusWindow(slurper);
	    window.init();

	    // Start the import, limited to the remaining contact room.
	    slurper.start(window, 1000 - Contacts.GetTotalContactCount());
	}
    }

    // Handle a selection from the context action items.
    final void handleContextSelect( Event event )
    {
	String              message;
	ContactCacheItem    contact;

        switch (event.data)
        {
	case kContextItem_Action:
	    if (event.argument != null && event.argument instanceof String) {
		message = (String)(event.argument);
		// The 6-character "phone:" prefix is the one put on call items. Every other action string
		// goes to GotoURL.
		if (message.startsWith("phone:")) {
                    Contacts.InitiatePhoneCall(message.substring(6));
                } else {
                    Contacts.GotoURL((String)(event.argument));
		}
	    }
	    break;

	case kContextItem_Edit:
            // Edit the contact.
	    sendEventToWindow(new Event( 5 ));
	    break;

	case kContextItem_Remove:
	    // Put this contact into the trash.
	    contact = currentSelection();
            if (contact != null) {
                // Move the contact to the trash.
		NotificationManager.notify( 1879048283 );
		Contacts.mMe.MoveToTrash(contact);
	    }
	    break;
	}
    }

    // Initialize field defaults.
    private final void initFields() {
	// The top and bottom visible entries in the list.
	mFirstVisibleEntry = 0;
	mLastVisibleEntry = 0;

	// View Criterion: all categories
	mCategory = -2;

	mFindFieldOpen = false;
   }

    // Build the browser for the given contact list.
    public ContactBrowser(Vector contacts) {
	GroupBox        box;

	initFields();

	setTitle( Contacts.GetAppString( 3 ) );
	setIcon(Contacts.mIcon_Small);

	mFinder = new DataFinder( Contacts.mMe.mContactsDB,
				  new DataRecord( 13 ) );

	// Build the match view in the top of the panel
	buildMatchView();

	mViewMenu = new Menu( "View" );
	mSettingsMenu = new Menu( "Settings" );
	mContextMenu = new Menu( "Contact" );

	// Line height from the bold system font.
	Font font = Font.findBoldSystemFont();
	// The extra pixel leaves a one-pixel step between lines.
	mLineHeight = font.getAscent() + font.getDescent()+1;

	// Create the contact view group which we'll use to
	// put the ContactView items in.  This is a GroupBox that
        // fills the window, positioned below the match view
        // when that is visible.
	box = new GroupBox();
	box.setHasBorder(false);
	box.setSize(getWidth(),getHeight());
	addChild(box);
	mContactViewGroup = box;
	mContactViewGroup.show();

        recalcDisplayArea();

	// The number of lines to show
	mFirstVisibleEntry = 0;
	// This is provisional; setContactList below recomputes the window through buildDisplayList.
	mLastVisibleEntry = mNumDisplayLines;
	// The number of ContactView rows is fixed here. Later calls to recalcDisplayArea change only
	// mNumDisplayLines, never the rows built below.
	mMaxDisplayLines = mNumDisplayLines;
	mContactViewList = new Vector( mMaxDisplayLines );

	ContactView prevMsgView = null;
	ContactView msgView;

	// Go thru and create the ContactView objects for each display
	// line, and set up the view list.
	for( int i=0; i<mMaxDisplayLines; i++ ) {
	    // Create a new ContactView entry.
	    // Pass in null as the cache item.
	    msgView = new ContactView(null, getWidth());

	    // Add the new view to our
	    // list of contact views.
	    mContactViewList.addElement(msgView);

	    if( prevMsgView != null ) {
                // Stack the views down the panel.  The first view
                // is the highest in the panel.
		Layout.positionBelow(msgView, prevMsgView, 1);
            }

	    // Add the new ContactView to the mContactViewGroup for render.
	    mContactViewGroup.addChild(msgView);
	    msgView.show();
	    prevMsgView = msgView;
	}

	// Grab the contact list.
        setContactList(contacts);

        // Build the App Menu.
        adjustActionMenuState();
    }
}
