/*
 * Shows one contact as a scrolling card and lets the user edit it. The card has an identity
 * section, a personal-info section, a category popup, lists of phone numbers, email addresses, web
 * pages and street addresses, and a note editor. The window keeps two records: mOriginalContact is
 * the stored record (null for a contact not yet added) and mContact is the working copy that every
 * edit changes. HasChanged compares the copy's touch counter with the baseline kept in
 * mSaveTouchCount, and also checks the note text. The constructor registers the window in the
 * static mCardWindows list and calls Init, which builds each view once; Update later refills those
 * same views from mContact. receiveEvent routes menu, button, list and edit-window events to
 * handlers that change mContact, call Touch and refresh the matching view. Save writes the result
 * back or adds a new contact, and Close unregisters and hides the window.
 */
package apps.contacts;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.ResourceIDs;
import danger.system.Bitmaps;
import danger.system.Hardware;
import danger.system.Strings;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.Container;
import danger.ui.EditText;
import danger.ui.Font;
import danger.ui.IconLabel;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.ListContainer;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.PopupMenu;
import danger.ui.Screen;
import danger.ui.ScreenWindow;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.ui.View;
import danger.ui.Window;
import danger.ui.geometry.RoundedRect;
import danger.util.StringUtils;
import danger.util.TextInputFilter;
import danger.util.VectorUtils;
import danger.util.format.StringFormat;

import java.util.Vector;

// =================================================================================================
// CardWindow
// =================================================================================================
public class CardWindow extends ScreenWindow implements ContactCommands, SystemStrings, Resources, ResourceIDs
{

// =================================================================================================
//	CONSTANTS
// =================================================================================================

	static final int kLeftMargin		= 36;
	static final int kIconGap			= 4;
	static final int kInitialGap		= 1;
	static final int kInterEntryGap		= 3;
	
	/**
	 * Fixed height of the section headers and of the Edit and Add buttons placed on them;
	 * LayoutPersonalInfoContainer also uses it as the height of an empty personal-info section.
	 */
	static final int kIconLabel_Height	= 16;

	/**
	 * Codes sent as the event data of context and action-menu items under events 81 to 85; the
	 * Handle*ContextSelect methods switch on them to choose between calling, messaging, editing
	 * and removing.
	 */
	static final int kContextItem_Action1	= 1;
	static final int kContextItem_Action2	= 2;
	static final int kContextItem_Action3	= 3;
	static final int kContextItem_Edit		= 5;
	static final int kContextItem_Remove	= 6;

// =================================================================================================
//	MEMBER VARIABLES
// =================================================================================================
	
	static Vector		mCardWindows;

// Miscellaneous

ContactRecord		mOriginalContact;
/**
 * Working copy that the UI edits; it is replaced by a fresh copy after a new contact is added and
 * after an accepted update.
 */
ContactRecord		mContact;
/**
 * Cache entry of the stored contact; it is null until a new contact has been added.
 */
ContactCacheItem	mCacheItem;
/**
 * Touch count of mContact at the last baseline (construction or Revert); HasChanged reports a
 * change when the current count differs from it.
 */
int				mSaveTouchCount;

// UI Objects

ScrollView		mBaseView;
Container			mIdentityContainer;
Container			mPersonalInfoContainer;

ImageView			mIconView;
PopupMenu			mCategoryPopup;
StaticTextBox		mNameView;
StaticText		mTitleView;
StaticText		mCompanyView;
StaticText		mBirthDayView;

/**
 * Free-text note; typing in it doesn't touch mContact, so HasChanged and Save read its text
 * directly.
 */
EditText			mNoteEditText;

// -------------------------------------------------------------------------------------------------

ListContainer		mPhoneListView;
LabelListView		mEmailListView;
LabelListView		mIMListView;
LabelListView		mURLListView;
ListContainer		mAddressListView;

/**
 * Add buttons are created only for editable windows, so each stays null in read-only (calling
 * card) mode.
 */
Button			mPhoneAddButton;
Button			mEmailAddButton;
Button			mIMAddButton;
Button			mURLAddButton;
Button			mAddressAddButton;

// Menu Items

MenuItem			mDuplicateMenuItem;
MenuItem			mRemoveMenuItem;
MenuItem			mRevertMenuItem;
MenuItem			mSaveMenuItem;

/**
 * Popup used for per-row actions; BuildContextMenu creates it on first use and clears and refills
 * it every time after that.
 */
Menu				mContextMenu;

Font				mPlainFont;
Font				mBoldFont;

/**
 * True when the window shows a stored calling card; it then builds no Edit or Add buttons and row
 * selection performs the action instead of opening an editor.
 */
boolean			mIsReadOnly;

/**
 * Most recent child editor that was opened; HandleAcceptUpdate hides it before it reloads the
 * contact.
 */
Window			mEditWindow;

// =================================================================================================
//	METHODS
// =================================================================================================

// -------------------------------------------------------------------------------------------------
//	Init
// -------------------------------------------------------------------------------------------------

public final void Init()
{
// Init

	mIsReadOnly = (mOriginalContact != null) && mOriginalContact.IsCallingCard();

	// Both fonts are cached here because the layout methods measure and truncate text with them.
	mPlainFont = Font.findSystemFont();
	mBoldFont = Font.findBoldSystemFont();

// Create base view

	mBaseView = new ScrollView();
	mBaseView.setPosition(0, 0);
	// The scroll view fills the window, and every section is added to it as a child so the whole
	// card scrolls as one.
	mBaseView.setActualSize(getWidth(), getHeight() - 1);

	addChild(mBaseView);
	mBaseView.show();

	// Initial focus goes to the scroll view; the end of Init then moves the inner focus to the
	// identity section.
	setFocusedChild(mBaseView);

// Build Name container

	LayoutIdentityContainer();

// Build PersonalInfo container

	LayoutPersonalInfoContainer();

// -------------------------------------------------------------------------------------------------
// Build category listbox

	StaticText categoryLabel = new StaticText(Contacts.GetAppString(29));
	categoryLabel.setFont(mBoldFont);

	// The category row sits 20 pixels in from the left, below the personal-info container, so both
	// section builders must run first.
	Layout.positionBelow(categoryLabel, mPersonalInfoContainer, 20, 4);

	mBaseView.addChild(categoryLabel);
	categoryLabel.show();

// -------------------------------------------------------------------------------------------------

	PopupMenu popup = new PopupMenu("");

	mCategoryPopup = popup;
	
	Layout.positionToRight(popup, categoryLabel, categoryLabel.getTop() - 2, 2);

	// Stretches the popup from its left edge to 10 pixels short of the window's right edge.
	popup.setSize(getWidth() - popup.getLeft() - 10, popup.getHeight());

// Fill listbox

	Vector categories = Contacts.GetCategories();
	int categoryCount = categories.size();

// Add "Unfiled" category

	int popupValue = 0;

	// "Unfiled" is item 0 with category id 0, so popupValue stays 0 when no category matches;
	// category i of the list becomes item i+1. For example, a contact in the third category (i =
	// 2) selects item 3. Choosing any item sends event 77 with its category id as data.
	popup.addItem(Contacts.kStrUnfiled, 77, 0, null, this);

// Add rest of categories

	for (int i = 0; i < categoryCount; ++i)
	{
		IDString anID = (IDString) (categories.elementAt(i));

		popup.addItem(anID.mString, 77, anID.mID, null, this);

		if (anID.mID == mContact.mCategoryID) {
							popupValue = i + 1;
						  }
	}

// Set selected category

	categories = null;

	// Shows the current category without sending a change event; the contact is only touched when
	// the user picks an item.
	popup.setValue(popupValue);	

	mBaseView.addChild(popup);
	popup.show();
		
// -------------------------------------------------------------------------------------------------
// Build phone listbox
 
 	View lastView = popup;

	// An editable window always builds all four lists so the Add buttons exist; a read-only card
	// builds a list only when the contact has that array at all.
	boolean ownNumbers = !mIsReadOnly || (mContact.mPhoneNumbers != null);
	boolean ownEmails  = !mIsReadOnly || (mContact.mEmailAddresses != null);
	boolean ownURLs    = !mIsReadOnly || (mContact.mURLs != null);
	boolean ownAddress = !mIsReadOnly || (mContact.mStreetAddresses != null);

	// Each builder returns its list view, which becomes the anchor for the next section, so the
	// sections stack in the order phone, email, web, address.
	if (ownNumbers)	{ lastView = BuildPhoneList(lastView); }
 
// -------------------------------------------------------------------------------------------------
// Build email listbox

	if (ownEmails)	{ lastView = BuildEmailList(lastView); }

// -------------------------------------------------------------------------------------------------
// Build web listbox

	if (ownURLs) { lastView = BuildWebList(lastView); }

// -------------------------------------------------------------------------------------------------
// Build address listbox

	if (ownAddress) { lastView = BuildAddressList(lastView); }
		
// -------------------------------------------------------------------------------------------------
// Build Note view

	Bitmap icon = Bitmaps.get(-7320);
	// The note header goes below whichever list was built last, or below the category popup when
	// none was built.
	IconLabel iconLabel = (IconLabel)
		BuildIconLabelWidget(lastView, Contacts.GetAppString(30), icon);

	// Pins the header icon to one edge instead of centring it, because the header grows taller
	// once the editor is added inside it.
	iconLabel.setIconVerticalAlignment(1);

	mNoteEditText = new EditText(null, true, true);

	// Caps the note at 250 characters.
	mNoteEditText.setInputFilter(TextInputFilter.newLengthFilter(250));
	// The editor sits inside the header, just under its title row and 2 pixels in from the left.
	mNoteEditText.setPosition(2, iconLabel.getHeight());
	// Starts 8 pixels tall; with auto-resize on, it grows with its text.
	mNoteEditText.setSize(iconLabel.getWidth() - 4, 8);

	mNoteEditText.setAutoResize(true);

	iconLabel.addChild(mNoteEditText);
	// Grows the header to hold its title row, the editor and a 2-pixel margin.
	iconLabel.setHeight(iconLabel.getHeight() + mNoteEditText.getHeight() + 2);

	// Places the caret at the start so the view shows the beginning of a long note.
	mNoteEditText.insert(mContact.mNote);
	mNoteEditText.setInsertionPoint(0);
	mNoteEditText.show();

// -------------------------------------------------------------------------------------------------

	mBaseView.setOrigin(0);
	mBaseView.setFocusedChild(mIdentityContainer);
	
	invalidate();
}

/**
 * Builds or rebuilds the name area: an optional framed icon, the full name, an optional nickname
 * and an Edit button. The first call creates the container. Later calls reuse it and clear it, but
 * first record whether it held focus so the new Edit button can take the focus back. The height
 * starts at 16, grows with the name and nickname, and is never less than the bottom of the icon
 * frame.
 */
final void LayoutIdentityContainer()
{
// Init

	final ContactRecord contact = mContact; 

	boolean isReadOnly = mIsReadOnly;
	int containerWidth = getWidth();
	int containerHeight = 16;

	boolean hasFocus;
	Container nameContainer;
	int iconBottom = 0;

// -------------------------------------------------------------------------------------------------
// If this is the initial draw, create the container

	if (mIdentityContainer == null)
	{
		// The starting height of 120 is a placeholder; setSize near the end replaces it with the
		// computed height.
		nameContainer = new Container(0, 0, containerWidth, 120);

		nameContainer.setBackgroundColor(mStyle.getColor(28));
		// Read-only cards can't take focus here, since there is no Edit button to reach.
		nameContainer.setAcceptFocus(!isReadOnly);

		mBaseView.addChild(nameContainer);
		nameContainer.show();

		mIdentityContainer = nameContainer;
		hasFocus = false;
	}

// -------------------------------------------------------------------------------------------------
// Otherwise, reuse the container

	else
	{
		nameContainer = mIdentityContainer;
		// Focus has to be read before removeAllChildren, which discards the button that held it.
		hasFocus = (mBaseView.getFocusedChild() == nameContainer);
	}
	
// -------------------------------------------------------------------------------------------------
// Wipe container clean

	int textWidth = containerWidth - 42;

	// Clears the focused child too, so it doesn't point at a removed view.
	nameContainer.removeAllChildren();
	nameContainer.setFocusedChild(null);

// -------------------------------------------------------------------------------------------------
// Add pretty border around icon

	int icon = contact.mIcon;

	RoundedRect iconFrame;

	// mIcon counts from 1, and Contacts.GetIcon gets icon - 1; zero or less means the contact has
	// no picture, and then neither frame nor image is added.
	if (icon > 0)
	{
		iconFrame = new RoundedRect();
		iconFrame.setArc(8, 8);
		iconFrame.setFramed(false);
		iconFrame.setPosition(4, 4);
		iconFrame.setSize(36, 36);

		nameContainer.addChild(iconFrame);
		iconFrame.show();

		// With the frame at top 4 and 36 tall, iconBottom is 4 + 36 + 2 = 42, the minimum height
		// of the container.
		iconBottom = iconFrame.getTop() + iconFrame.getHeight() + 2;

// Add icon

		ImageView iconView = new ImageView(icon > 0 ? Contacts.GetIcon(icon - 1) : Bitmaps.get(-7190));
		mIconView = iconView;

		// Centres the image inside the 36-by-36 frame on both axes.
		Layout.alignVertical(iconView, iconFrame);
		Layout.alignHorizontal(iconView, iconFrame);

		nameContainer.addChild(iconView);
		iconView.show();
	}
	else
		iconFrame = null;

// -------------------------------------------------------------------------------------------------
// Add name

	StaticTextBox nameTextBox = new StaticTextBox();
	nameTextBox.setAutoResize(true);

	// Joins first, middle and last names with single spaces and skips empty parts, so "Ann", ""
	// and "Lee" give "Ann Lee". The middle name may be null; the first and last names are read
	// without a null check.
	String nameString = contact.mFirstName;

	if ((contact.mMiddleName != null) && (contact.mMiddleName.length() > 0))
	{
		if (nameString.length() > 0) { nameString += " "; }
		nameString += contact.mMiddleName;
	}

	if (contact.mLastName.length() > 0)
	{
		if (nameString.length() > 0) { nameString += " "; }
		nameString += contact.mLastName;
	}

	nameTextBox.setText(nameString);
	nameTextBox.setWidth(textWidth);

	nameTextBox.setBackgroundColor(mStyle.getColor(28));
	nameTextBox.setFont(mBoldFont);

	// Text starts at x 42 either way: next to the frame when there is one, otherwise at the same
	// column with the top 4 pixels down.
	if (iconFrame != null) {
		Layout.positionToRight(nameTextBox, iconFrame, iconFrame.getTop(), 2);
						   } else {
		nameTextBox.setPosition(42, 4);
						   }
	nameContainer.addChild(nameTextBox);
	nameTextBox.setHasBorder(false);
	nameTextBox.show();

	mNameView = nameTextBox;

	// An empty name adds no height; if the name box were 14 high, the height would become 16 + 14
	// + 3 = 33.
	if (nameString.length() > 0)
						{ containerHeight += nameTextBox.getHeight() + kInterEntryGap; }

// -------------------------------------------------------------------------------------------------
// Add nickname

	nameString = contact.NickName();

	// Resource format 56 wraps the nickname in extra text. The width that wrapping adds is taken
	// off the available width before truncating, so the whole line fits. For example, with
	// textWidth 198 and a 10-pixel wrapper, the nickname is cut to 198 - 10 - 2 = 186 pixels.
	if (nameString.length() != 0)
	{
		int maxTextWidth = textWidth - (mPlainFont.getWidth(StringFormat.fromRsrc(56, nameString))
									  - mPlainFont.getWidth(nameString)) - 2;

		nameString = StringUtils.truncate(nameString, maxTextWidth, mPlainFont, 2);

		StaticText nicknameText = new StaticText(StringFormat.fromRsrc(56, nameString));

		nicknameText.setBackgroundColor(mStyle.getColor(28));

		Layout.positionBelow(nicknameText, nameTextBox, nameTextBox.getLeft(), 2);

		nicknameText.setFont(mPlainFont);

		nameContainer.addChild(nicknameText);
		nicknameText.show();

		// Adds the nickname height plus 4 pixels of spacing.
		containerHeight += nicknameText.getHeight() + 4;
	}

// -------------------------------------------------------------------------------------------------
// Adjust size

	if (containerHeight < iconBottom)
		containerHeight = iconBottom;
		
	// With a 42-pixel icon and a 33-pixel text column, the container ends up 42 high.
	nameContainer.setSize(getWidth(), containerHeight);

// -------------------------------------------------------------------------------------------------
// Add edit button

	if (!isReadOnly)
	{
		// The Edit button sits in the bottom-right corner and sends event 8, which receiveEvent
		// routes to EditIdentity.
		Button editButton = new Button(Contacts.GetAppString(26));

		editButton.setHeight(kIconLabel_Height);
		editButton.setPosition(nameContainer.getWidth() - editButton.getWidth(), 
							   nameContainer.getHeight() - editButton.getHeight());
		editButton.setEvent(this, 8);

		nameContainer.addChild(editButton);
		editButton.show();

		// Gives focus back to the button when the old container was focused, so refreshing doesn't
		// lose the user's place.
		if (hasFocus) { nameContainer.setFocusedChild(editButton); }
	}
}

/**
 * Builds or rebuilds the job-title, company and birthday rows, stacked from y 3 at x 42. It
 * follows the same create-or-reuse and focus-keeping pattern as LayoutIdentityContainer. vshim
 * tracks the last row added, and the height is taken from its bottom edge. With no rows at all,
 * the section shrinks to kIconLabel_Height, which still leaves room for the Edit button.
 */
final void LayoutPersonalInfoContainer()
{
	final ContactRecord contact = mContact; 

	boolean isReadOnly = mIsReadOnly;
	int containerWidth = getWidth();
	int containerHeight = 0;
	int minHeight = 0;

	boolean hasFocus;
	Container personalInfoContainer;
	View vshim = null;

// -------------------------------------------------------------------------------------------------
// If this is the initial draw, create the container

	if (mPersonalInfoContainer == null)
	{
		// Placed 2 pixels below the identity container only when first created; later height
		// changes are passed on through reflowChildren in the Update*Display methods.
		personalInfoContainer = new Container(0, mIdentityContainer.getHeight() + 2, containerWidth, 120);

		personalInfoContainer.setBackgroundColor(mStyle.getColor(28));

		personalInfoContainer.setAcceptFocus(!isReadOnly);

		mBaseView.addChild(personalInfoContainer);
		personalInfoContainer.show();

		mPersonalInfoContainer = personalInfoContainer;
		hasFocus = false;
	}

// -------------------------------------------------------------------------------------------------
// Otherwise, reuse the container

	else
	{
		personalInfoContainer = mPersonalInfoContainer;
		hasFocus = (mBaseView.getFocusedChild() == personalInfoContainer);
	}
	
// -------------------------------------------------------------------------------------------------
// Wipe container clean

	int textWidth = containerWidth - 42; 
	
	personalInfoContainer.removeAllChildren();
	personalInfoContainer.setFocusedChild(null);

// -------------------------------------------------------------------------------------------------
// Add Job Title & Company

	String userString = contact.Title();
	StaticText miTextView;

	// First row starts 3 pixels below the container top.
	containerHeight = 3;

// Add job title

	if (userString.length() != 0)
	{
		// Cuts the title to the text column width with the plain font it is drawn in.
		userString = StringUtils.truncate(userString, textWidth, mPlainFont, 2);

		miTextView = new StaticText(userString);

		miTextView.setBackgroundColor(mStyle.getColor(28));

		miTextView.setSize(textWidth, 8);
		miTextView.setPosition(42, containerHeight);
		miTextView.setFont(mPlainFont);

		personalInfoContainer.addChild(miTextView);
		miTextView.show();

		mTitleView = miTextView;
		vshim = miTextView;
		containerHeight += miTextView.getHeight() + 1;
		
		// A title or company adds 4 extra pixels at the bottom of the section.
		minHeight = 4;
	}

// Add organization/company

	userString = contact.Company();

	if (userString.length() != 0)
	{
		// Measured with the bold font because the company is drawn bold.
		userString = StringUtils.truncate(userString, textWidth, mBoldFont, 2);

		miTextView = new StaticText(userString);

		miTextView.setBackgroundColor(mStyle.getColor(28));

		miTextView.setFont(mBoldFont);
		miTextView.setSize(textWidth, 8);
		miTextView.setPosition(42, containerHeight);
		miTextView.setFont(Font.findBoldSystemFont());

		personalInfoContainer.addChild(miTextView);
		miTextView.show();

		mCompanyView = miTextView;
		vshim = miTextView;
		containerHeight += miTextView.getHeight() + 1;

		minHeight = 4;
	}

// -------------------------------------------------------------------------------------------------
// Add Birthday label & value

	if (contact.HasBirthDate())
	{
		miTextView = new StaticText(Contacts.GetAppString(24));

		miTextView.setBackgroundColor(mStyle.getColor(28));

		// The "birthday" label is right-aligned in a kLeftMargin-wide box that ends 2 pixels left
		// of the text column: its left edge is 42 - 36 - 2 = 4.
		miTextView.setStyleColor(6, mStyle.getLightTextColor(false));
		miTextView.setWidth(kLeftMargin);
		miTextView.setAlignment(1);
		miTextView.setPosition(42 - miTextView.getWidth() - 2, containerHeight);
		miTextView.setFont(mBoldFont);

		personalInfoContainer.addChild(miTextView);
		miTextView.show();

		StaticText birthLabelView = miTextView;
		miTextView = new StaticText((contact.BirthDate()).getDateString());

		miTextView.setBackgroundColor(mStyle.getColor(28));

		// The date value follows the label on the same top line, so the date lines up with the
		// other rows at x 42.
		Layout.positionToRight(miTextView, birthLabelView, birthLabelView.getTop(), 2);
		miTextView.setFont(mBoldFont);

		personalInfoContainer.addChild(miTextView);
		miTextView.show();

		mBirthDayView = miTextView;
		vshim = miTextView;

		containerHeight += miTextView.getHeight() + 1;
	}

// -------------------------------------------------------------------------------------------------
// Adjust size

	if (vshim != null) { containerHeight = minHeight + ( (vshim.getTop() + vshim.getHeight()) + 12 ); }
	else { containerHeight = kIconLabel_Height; }

	// The height is the last row's bottom plus 12, plus minHeight. For a 12-high title alone at y
	// 3, that is 4 + (3 + 12) + 12 = 31.
	personalInfoContainer.setSize(getWidth(), containerHeight);

// -------------------------------------------------------------------------------------------------
// Add edit button

	if (!isReadOnly)
	{
		// Bottom-right Edit button that sends event 9, routed to EditPersonalInfo.
		Button editButton = new Button(Contacts.GetAppString(28));

		editButton.setHeight(kIconLabel_Height);
		editButton.setPosition(personalInfoContainer.getWidth() - editButton.getWidth(), 
							   personalInfoContainer.getHeight() - editButton.getHeight());
		editButton.setEvent(this, 9);

		personalInfoContainer.addChild(editButton);
		editButton.show();

		if (hasFocus) { personalInfoContainer.setFocusedChild(editButton); }
    }
}

/**
 * Adds a full-width, fixed-height header with an icon and a title, 2 pixels below the anchor view.
 * Callers cast the result back to IconLabel to add buttons or children.
 */
public final View BuildIconLabelWidget(View vshim, String name, Bitmap icon)
{
	IconLabel iconLabel = new IconLabel(icon, name);

	Layout.positionBelow(iconLabel, vshim, 2);
	iconLabel.setSize(getWidth(), kIconLabel_Height);

	mBaseView.addChild(iconLabel);
	iconLabel.show();

	return iconLabel;
}

/**
 * Creates a borderless, auto-resizing label/value list below the given header. The list posts the
 * given event code to this window, and receiveEvent routes that code to the matching selection
 * handler.
 */
final LabelListView BuildLabelListView(View vshim, int event)
{
	LabelListView labelList = new LabelListView();

	labelList.setEvent(this, event);
	labelList.setHasBorder(false);
	labelList.setSize(getWidth() - 4, labelList.getHeight());
	labelList.AutoResize(true);

	Layout.positionBelow(labelList, vshim, 2, 2);

	mBaseView.addChild(labelList);
	labelList.show();

	return labelList;
}

/**
 * The Add button posts event 60 with listIndex as data; NewItem maps 0 to phone, 1 to email, 3 to
 * URL and 4 to address. The header height is reset afterwards so adding the button doesn't change
 * the section height.
 */
Button BuildIconLabelAddButton(IconLabel iconLabel, int listIndex)
{
	Button addButton = iconLabel.addButton(Contacts.GetAppString(32));
	
	addButton.setHeight(kIconLabel_Height);
	iconLabel.setHeight(kIconLabel_Height);

	addButton.setEvent(this, 60, listIndex, null);

	return addButton;
}

/**
 * The first call creates the header, the Add button (editable only) and the list. Later calls,
 * made from Update with a null anchor, only empty and refill the existing list, so the anchor is
 * never used then. It enables the Add button only while there are fewer than 10 numbers, and the
 * list takes focus only when it has rows.
 */
View BuildPhoneList(View vshim)
{
	final ContactPhoneRecord [] list = mContact.mPhoneNumbers;
	final int phoneCount = mContact.GetPhoneNumberCount();

	ListContainer phoneListView;

// -------------------------------------------------------------------------------------------------
// If first time, then we need to build the view

	if (mPhoneListView == null)
	{
	// Build "Phone Numbers" label
	
		Bitmap icon = Contacts.mMe.getBitmap(1);
		
		IconLabel iconLabel = (IconLabel)
			BuildIconLabelWidget(vshim, Contacts.GetAppString(31), icon);

	// Build "Add" button

		if (!mIsReadOnly)
		{
			Button button = BuildIconLabelAddButton(iconLabel, 0);

			mPhoneAddButton = button;
		}

	// Build listbox

		phoneListView = new ListContainer(1, true);
		phoneListView.setActualSize(getWidth() - 4, 0);

		// Row selections post event 62. receiveEvent passes e.data as the row index and treats an
		// e.what of -12 as the action (context-menu) variant.
		phoneListView.setEvent(this, 62);

		Layout.positionBelow(phoneListView, iconLabel, 2, 2);

		mBaseView.addChild(phoneListView);
		phoneListView.show();

		mPhoneListView = phoneListView;
	}

// -------------------------------------------------------------------------------------------------
// Otherwise, just reuse and wipe
	
	else
	{
		phoneListView = mPhoneListView;
		
		phoneListView.removeAllItems();
	}

// -------------------------------------------------------------------------------------------------
// If number of phone numbers reaches limit, disable "Add Phone Number" button

	if (mPhoneAddButton != null)
	{
	// At 10 numbers the Add button is disabled; below that it is re-enabled, which matters after a
	// rebuild that follows a removal or reload.
	if (phoneCount >= 10) {
														mPhoneAddButton.disable();
													   } else {
														mPhoneAddButton.enable();
													   }
	}
// -------------------------------------------------------------------------------------------------
// Add phone number views into listbox

	if (list != null)
	{
		// The loop count comes from GetPhoneNumberCount, not from the array length.
		for (int i = 0; i < phoneCount; ++i) {
												phoneListView.addItem(new PhoneNumberView(list[i]));
											 }
	}

// -------------------------------------------------------------------------------------------------

	phoneListView.setAcceptFocus(phoneListView.childCount() > 0);

	// Returned so Init can chain the next section below it.
	return phoneListView;
}

/**
 * Same build-or-refill pattern as BuildPhoneList, using a LabelListView that shows each address
 * with its label. The limit is 5 addresses, and selections post event 63.
 */
View BuildEmailList(View vshim)
{
	final ContactEmailRecord[] list = mContact.mEmailAddresses;
	final int emailCount = mContact.GetEmailAddressCount();

	LabelListView emailListView;
	
// -------------------------------------------------------------------------------------------------
// If first time, then we need to build the view

	if (mEmailListView == null)
	{
// Build "Emails" label

		Bitmap icon = Bitmaps.get(-7180);

		IconLabel iconLabel = (IconLabel)
			BuildIconLabelWidget(vshim, Contacts.GetAppString(33), icon);

// Build "Add" button

		if (!mIsReadOnly)
		{
			Button button = BuildIconLabelAddButton(iconLabel, 1);

			mEmailAddButton = button;
		}

// Build listbox

		emailListView = BuildLabelListView(iconLabel, 63);

		mEmailListView = emailListView;
	}

// -------------------------------------------------------------------------------------------------
// Otherwise, just reuse and wipe
	
	else
	{
		emailListView = mEmailListView;

		emailListView.RemoveAllItems();
	}

// -------------------------------------------------------------------------------------------------
// If number of email addresses reaches limit, disable "Add Email" button

	if (mEmailAddButton != null)
	{
	// Five addresses is the cap; at or above it the Add button is disabled.
	if (emailCount >= 5) {
													mEmailAddButton.disable();
												 } else {
													mEmailAddButton.enable();
												 }
	}

// Add email views into listbox

	if (list != null)
	{
		for (int i = 0; i < emailCount; ++i)
		{
			ContactEmailRecord item = list[i];
			emailListView.AddItem(item.GetLabel(), item.mAddress);
		}		
	}

// -------------------------------------------------------------------------------------------------

	return emailListView;
}

/**
 * Same pattern for web pages, with a limit of 3 and selections posting event 65.
 */
View BuildWebList(View vshim)
{
	final ContactURLRecord [] list = mContact.mURLs;
	final int urlCount = mContact.GetURLCount();

	LabelListView urlListView;

// -------------------------------------------------------------------------------------------------
// If first time, then we need to build the view

	if (mURLListView == null)
	{
// Build "Web Pages" label

		Bitmap icon = Bitmaps.get(-7030);

		IconLabel iconLabel = (IconLabel)
			BuildIconLabelWidget(vshim, Contacts.GetAppString(35), icon);

// Build "Add" button

		if (!mIsReadOnly)
		{
			Button button = BuildIconLabelAddButton(iconLabel, 3);

			mURLAddButton = button;
		}

// Build listbox

		urlListView = BuildLabelListView(iconLabel, 65);

		mURLListView = urlListView;
	}

// -------------------------------------------------------------------------------------------------
// Otherwise, just reuse and wipe
	
	else
	{
		urlListView = mURLListView;

		urlListView.RemoveAllItems();
	}

// -------------------------------------------------------------------------------------------------
// If number of URLs reaches limit, disable "Add URL" button

	if (mURLAddButton != null)
	{
	if (urlCount >= 3) {
													mURLAddButton.disable();
												} else {
													mURLAddButton.enable();
												} 
	}

// Add URL views into listbox

	if (list != null)
	{
		for (int i = 0; i < urlCount; ++i)
		{
			ContactURLRecord item = list[i];

			String url = item.mURL;
			
			if (url.startsWith("http://"))
			{
				url = url.substring(7);
			}
			
			urlListView.AddItem(item.GetLabel(), url);
		}		
	}																						   

// -------------------------------------------------------------------------------------------------

	return urlListView;
}

/**
 * Same pattern for street addresses, using AddressView rows in a ListContainer, with a limit of 3
 * and selections posting event 66.
 */
View BuildAddressList(View vshim)
{
	final ContactAddressRecord [] list = mContact.mStreetAddresses;
	final int addressCount = mContact.GetStreetAddressCount();

	ListContainer addressListView;

// -------------------------------------------------------------------------------------------------
// If first time, then we need to build the view

	if (mAddressListView == null)
	{
// Build "Address" label

		Bitmap icon = Bitmaps.get(-7230);

		
		IconLabel iconLabel = (IconLabel)
			BuildIconLabelWidget(vshim, Contacts.GetAppString(36), icon);

// Build "Add" button

		if (!mIsReadOnly)
		{
			Button button = BuildIconLabelAddButton(iconLabel, 4);

			mAddressAddButton = button;
		}

// Build listbox

		addressListView = new ListContainer(1, true);
		addressListView.setActualSize(getWidth() - 4, 0);

		addressListView.setEvent(this, 66);

		Layout.positionBelow(addressListView, iconLabel, 2, 2);

		mBaseView.addChild(addressListView);
		addressListView.show();

		mAddressListView = addressListView;
	}

// -------------------------------------------------------------------------------------------------
// Otherwise, just reuse and wipe
	
	else
	{
		addressListView = mAddressListView;
		
		addressListView.removeAllItems();
	}

// -------------------------------------------------------------------------------------------------
// If number of address views reaches limit, disable "Add Address" button

	if (mAddressAddButton != null)
	{
	// Three addresses is the cap, matching the check in AddAddress.
	if (addressCount >= 3) {
														mAddressAddButton.disable();
													 } else {
														mAddressAddButton.enable();
													 } 
	}
// Add address views into listbox

	if (list != null)
	{
		for (int i = 0; i < addressCount; ++i) {
													addressListView.addItem(new AddressView(list[i]));
											   }
	}																						   

// -------------------------------------------------------------------------------------------------

	addressListView.setAcceptFocus(addressListView.childCount() > 0);

	return addressListView;
}

/**
 * Removes this window from the static registry before hiding it, so the registry doesn't keep
 * closed windows.
 */
void Close()
{
	Object o = this;

	VectorUtils.eqRemoveElement(mCardWindows, o);
	hide();
}

/**
 * Rebuilds the action menu from scratch each time it is called. An editable card gets Save (event
 * 20) and Close (event 10). An existing contact also gets Duplicate (61), plus Discard (3) when
 * the stored record isn't IsMine. Text-edit items and the actions for the focused row come next. A
 * read-only card gets only Duplicate and Discard, and Discard gets the backspace shortcut there.
 */
public void adjustActionMenuState()
{
	Menu actionMenu = getActionMenu();
	MenuItem menuItem;
	boolean isNewContact = (mOriginalContact == null);

	actionMenu.removeAllItems();

// -------------------------------------------------------------------------------------------------

	if (!mIsReadOnly)
	{
// Save

		menuItem = actionMenu.addItem(Strings.get(-9071), 20, 0, null, this);
		menuItem.setShortcut('\002'); // ctrl-b

		if (!isNewContact)
		{
			actionMenu.addDivider();
	
			// Duplicate
	
			menuItem = actionMenu.addItem(Contacts.GetAppString(13), 61, 0, null, this);
	
			// Duplicate stays listed but is disabled once the address book holds 1000 contacts.
			if (Contacts.GetTotalContactCount() >= 1000) { menuItem.disable(); }
	
			// Discard
	
			if ((mOriginalContact != null) && (!mOriginalContact.IsMine())) {
							menuItem = actionMenu.addItem(Contacts.GetAppString(
									7), 3, 0, null, this);
							}
		}

		actionMenu.addDivider();
	
		// Adds the standard text-editing commands, which act on whichever text view has focus.
		actionMenu.addTextEditItems(this);	
		actionMenu.addDivider();

// Close

		menuItem = actionMenu.addItem(Strings.get(-9026), 10, 0, null, this);
		menuItem.setShortcut('.');

// Add context menu items

		BuildSubItemMenu(actionMenu);
	}

// -------------------------------------------------------------------------------------------------
// If we're a calling card, display just Duplicate and Discard

	else
	{
// Duplicate

		menuItem = actionMenu.addItem(Contacts.GetAppString(13), 61, 0, null, this);

		if (Contacts.GetTotalContactCount() >= 1000) { menuItem.disable(); }

// Discard

		menuItem = actionMenu.addItem(Contacts.GetAppString(7), 3, 0, null, this);
		menuItem.setShortcut('\b');
	}
}

/**
 * Appends actions for the selected row of whichever list holds focus in the scroll view. For a
 * LabelListView the selected row's text, cut to half the screen width, fills the item title; for a
 * ListContainer the title stays empty. Nothing is added when focus is elsewhere or the list has no
 * rows. The event codes match the ones receiveEvent sends to the Handle*ContextSelect methods.
 */
final void BuildSubItemMenu(Menu actionMenu)
{
	final View focusedChild = mBaseView.getFocusedChild();

// If no focus then we just exit
		
	if (focusedChild == null) { return; }

	int itemCount;
	String subItemTitle = "";

// If focus is on a list then get item count

	if (focusedChild instanceof LabelListView)
	{
		final LabelListView labelList = (LabelListView)focusedChild;

		int nValue = labelList.getValue();
		
		itemCount = labelList.GetItemCount();
			
		String str = labelList.GetItemText(nValue);
		// Truncates to half the screen width with the bold font so the formatted menu title stays
		// within the screen.
		str = StringUtils.truncate(str, (Screen.getWidth() / 2), Font.findBoldSystemFont(), 2);
		
		subItemTitle = str;
	}

	else if (focusedChild instanceof ListContainer)
	{
		final ListContainer list = (ListContainer)focusedChild;

		itemCount = list.childCount();
	}

// Otherwise go home

	else { return; }

// If item count > 0 then we add a separator and the item's actions

	if (itemCount > 0)
	{
		// Phone rows get two actions (Action1 and Action2 under event 81); email, web and address
		// rows get one each.
		if (focusedChild == mPhoneListView)
		{
			actionMenu.addDivider();

			actionMenu.addItem(StringFormat.fromRsrc(
					73, subItemTitle), 81, 
									kContextItem_Action1, null, this);

			actionMenu.addItem(Contacts.GetAppString(
					76), 81, 
									kContextItem_Action2, null, this);
		}
		
		else if (focusedChild == mEmailListView)
		{
			actionMenu.addDivider();

			actionMenu.addItem(StringFormat.fromRsrc(
					77, subItemTitle), 82, 
									kContextItem_Action1, null, this);
		}

		else if (focusedChild == mURLListView)
		{
			actionMenu.addDivider();

			actionMenu.addItem(StringFormat.fromRsrc(
					79, subItemTitle), 84, 
									kContextItem_Action1, null, this);
		}
		
		else if (focusedChild == mAddressListView)
		{
			actionMenu.addDivider();

			actionMenu.addItem(StringFormat.fromRsrc(
					81, subItemTitle), 85, 
									kContextItem_Action1, null, this);
		}
	}
}
		
/**
 * Opens the identity editor on the working copy and remembers it in mEditWindow.
 */
final void EditIdentity()
{
		BaseEditWindow identityWindow = new BaseEditWindow(this, mContact);

		mEditWindow = identityWindow;
		identityWindow.LayoutIdentity();
		identityWindow.show();
}

/**
 * Same as EditIdentity, but for the title, company and birthday fields.
 */
final void EditPersonalInfo()
{
		BaseEditWindow personalInfoWindow = new BaseEditWindow(this, mContact);

		mEditWindow = personalInfoWindow;
		personalInfoWindow.LayoutPersonalInfo();
		personalInfoWindow.show();
}

/**
 * Called from the category popup with the chosen category id; Touch lets HasChanged notice the
 * change.
 */
final void EditCategory(int categoryID)
{
	mContact.mCategoryID = categoryID;
	mContact.Touch();
}
	
/**
 * Returns true for every event handled here and passes unknown types to the superclass. Case -10
 * lets the superclass try first; when it declines and e.what is -3, the card is saved if changed
 * and valid, then closed. A failed validation keeps the window open. Events 67 to 71 add the
 * record an editor returns, ignoring a null one. Events 72 to 76 refresh an edited record, or
 * remove the selected row when the argument is null.
 */
public final boolean receiveEvent(Event e)
{
	switch(e.type)
	{
// -------------------------------------------------------------------------------------------------
// System
	
	case -10					: if (!super.receiveEvent(e))
								  {
									// Only -3 is handled here; other unhandled sub-types of -10
									// return false to the caller.
									if (e.what != -3) { return false; }
										
									// Save if needed
									if (HasChanged())
									{
										// CanSaveContact has already shown an alert; break leaves
										// the window open with the unsaved edits.
										if (!CanSaveContact()) { break; }
										Save();
									}
										
									// Close
									Close();
								  }
								  break;

// -------------------------------------------------------------------------------------------------
// User

	case 20						: if (!CanSaveContact()) { break; }

								  // Save from the menu always closes after validating, but writes
								  // only when something changed.
								  if (HasChanged()) { Save(); }
								  Close();
								  break;
	case 3						: Discard();
								  break;
	case 10						: Close();
								  break;
	case 61						: Duplicate();
								  break;

	case 8						: EditIdentity();
								  break;
								  
	case 9						: EditPersonalInfo();
								  break;

	case 77						: EditCategory(e.data);
								  break;
	case 60						: NewItem(e.data);
								  break;
	case 78						: Close();
								  break;

	// e.what -12 marks the action (context-menu) form of a selection, and e.data carries the row
	// index for the two container lists.
	case 62						: HandlePhoneItemSelect((e.what == -12), 
																e.data);
								  break;
	case 63						: HandleEmailItemSelect((e.what == -12));
								  break;
	case 65						: HandleURLItemSelect((e.what == -12));
								  break;
	case 66						: HandleAddressItemSelect((e.what == -12), e.data);
								  break;
	
	case 67						: if (e.argument != null) {
								  AddPhone((ContactPhoneRecord) e.argument);
								  }
								  break;																
	case 68						: if (e.argument != null) {
								  AddEmail((ContactEmailRecord) e.argument);
								  }
								  break;
	case 69						: // new IM accounts are not added
								  break;
	case 70						: if (e.argument != null) {
								  AddURL((ContactURLRecord) e.argument);
								  }
								  break;
	case 71						: if (e.argument != null) {
								  AddAddress((ContactAddressRecord) e.argument);
								  }
								  break;

	case 72						: if (e.argument != null) {
								  EditPhone((ContactPhoneRecord) e.argument);
								  }
								  else {
								  RemovePhone();
								  }
								  break;
								  
	case 73						: if (e.argument != null) {
								  EditEmail((ContactEmailRecord) e.argument);
								  }
								  else {
								  RemoveEmail();
								  }
								  break;
	case 74						: // IM edits are ignored
								  break;
	case 75						: if (e.argument != null) {
								  EditURL((ContactURLRecord) e.argument);
								  }
								  else {
								  RemoveURL();
								  }
								  break;
	case 76						: if (e.argument != null) {
								  EditAddress((ContactAddressRecord) e.argument);
								  }
								  else {
								  RemoveAddress();
								}
								  break;


	case 81						: HandlePhoneContextSelect(e.data);
								  break;
	case 82						: HandleEmailContextSelect(e.data);
								  break;
	case 83						: HandleIMContextSelect(e.data);
								  break;
	case 84						: HandleURLContextSelect(e.data);
								  break;
	case 85						: HandleAddressContextSelect(e.data);
								  break;


	case 79						: HandleIgnoreUpdate();
									  break;
	case 80						: HandleAcceptUpdate();
									  break;

	default						  : return super.receiveEvent(e);
	}

	return true;
}

// =================================================================================================
//	The following section contains methods used for maintaining data
// =================================================================================================

// -------------------------------------------------------------------------------------------------
//	Data Methods
// -------------------------------------------------------------------------------------------------

void HandleAcceptUpdate()
{
	// Accepts an incoming change: any open editor is closed, the stored record is reloaded from
	// the cache, and the local edits are discarded by copying it again before redrawing.
	if ((mEditWindow != null) && (mEditWindow.isVisible()))
	{
		mEditWindow.hide();
		mEditWindow = null;
	}

	Contacts.mMe.GetContact(mCacheItem, mOriginalContact);
	mContact = new ContactRecord(mOriginalContact);

	Update();
}

/**
 * Keeps the local edits but takes on the cache's service and device modification stamps. Both
 * records get the stamps, and the stored record is saved so it is no longer seen as out of date.
 */
void HandleIgnoreUpdate()
{
// Original takes the service and device last mod from the cache

	mOriginalContact.mServiceLastMod = mCacheItem.mServiceLastMod;
	mOriginalContact.mDeviceLastMod = mCacheItem.mDeviceLastMod;

// Edit

	mContact.mServiceLastMod = mOriginalContact.mServiceLastMod;
	mContact.mDeviceLastMod = mOriginalContact.mDeviceLastMod;

// Save
	Contacts.mMe.SaveContact(mOriginalContact);
}

/**
 * A contact is savable with at least one of: first name, last name, a phone number, an email
 * address or a company. A contact with only a URL fails. First and last names are read without a
 * null check; the company may be null.
 */
boolean IsContactComplete()
{
	return ((mContact.mFirstName.length() > 0) || 
			(mContact.mLastName.length() > 0) ||
			(mContact.GetPhoneNumberCount() > 0) ||
			(mContact.GetEmailAddressCount() > 0) ||
			(!StringUtils.isEmpty(mContact.mCompany)));
}

/**
 * Shows alert 115, attached to this window, and returns false when the contact is too empty to
 * save.
 */
final boolean CanSaveContact()
{
	if (!IsContactComplete())
	{
		Contacts.mMe.showAlert(115, this);
		return false;
	}

	return true;
}

final void Duplicate()
{
	// CheckContactLimit may refuse when the address book is full, and then nothing is duplicated.
	if (!Contacts.mMe.CheckContactLimit(this, 61, 101)) {
						return;
												 }

// -------------------------------------------------------------------------------------------------
// If in Calling Card mode, create a "normal"-looking version of this contact

  if (mIsReadOnly)
  {
    // A calling card is turned into an ordinary record first, and the note typed so far is copied
    // into it, since the note editor isn't read back otherwise.
    mContact.IsCallingCard(false);
    mContact.mNote = mNoteEditText.getString();
    
    // The new window builds its own empty contact in its constructor. The duplicate then replaces
    // it with a copy, and the original is cleared so that its first Save adds a new contact.
    // Update redraws the new window with the copied data.
    CardWindow cardDetailWindow = new CardWindow(null, mContact.mCategoryID, false);
    cardDetailWindow.mContact = new ContactRecord(mContact);
    cardDetailWindow.mOriginalContact = null;
    cardDetailWindow.Update();
    cardDetailWindow.show();

    Close();
  }

// -------------------------------------------------------------------------------------------------
// This must be an "Add" form, just change modes

	else {
					// Dropping the links to the stored contact makes the next Save add a new
					// record instead of overwriting the old one.
					mCacheItem = null;
	    			mOriginalContact = null;

				    mBaseView.setOrigin(0,0);
				    setFocusedChild(mIdentityContainer);

				    mContact.IsMine(false);
				    // Touch marks the copy changed, so closing or saving will add it even if the
				    // user changes nothing more.
				    mContact.Touch();
		 }
}

/**
 * For a stored contact, the current edits are saved before its cache entry goes to the trash. A
 * contact that was never added just closes.
 */
final void Discard()
{
	if ((mOriginalContact != null) && (mCacheItem != null))
	{
		Save();
		Contacts.mMe.MoveToTrash(mCacheItem);
	}
	
	Close();
}

final void Revert()
{
	if (mOriginalContact != null)
	{
		// Reloads the stored record, copies it over the working copy and refreshes the cache
		// entry, so every pending edit is dropped.
		Contacts.mMe.GetContact(mCacheItem, mOriginalContact);

		mContact.Copy(mOriginalContact);
		mCacheItem.Set(mOriginalContact);

		Update();
	}

	// Resets the baseline even for a new contact, so HasChanged sees no change unless the note
	// text differs.
	mSaveTouchCount = mContact.GetTouchCount();
}

/**
 * For a stored contact, the record is reloaded into mOriginalContact and the working copy, with
 * its note, is copied over it. It is then stamped with the current date and saved. For a new
 * contact, the note is read and the contact is stamped and added. If AddContact returns a cache
 * item, the working copy becomes the stored record and a fresh copy is made for further edits. A
 * null result leaves the contact unsaved and still new.
 */
final void Save()
{
	if (mOriginalContact != null)
	{
		Contacts.mMe.GetContact(mCacheItem, mOriginalContact);

		UpdateContact();

		mOriginalContact.mDeviceLastMod = Hardware.getDate();
		
		Contacts.mMe.SaveContact(mOriginalContact);
	}
	else {
			mContact.mNote = mNoteEditText.getString();

			mContact.mDeviceLastMod = Hardware.getDate();

			mCacheItem = Contacts.mMe.AddContact(mContact);

			if (mCacheItem != null) {
							mOriginalContact = mContact;
							mContact = new ContactRecord(mContact);
						}
		 }
}

final void NewItem(int listIndex)
{
	LabelObject labelRecord = null;
	int event = 0;
	
	// Maps the Add-button index to an empty record and the event code that receiveEvent routes to
	// the matching Add method. Index 2 maps to IM, whose event 69 is ignored; an unknown index
	// opens no editor.
	switch(listIndex)
	{
	case 0: labelRecord = new ContactPhoneRecord();
			event = 67;
			break;
			
	case 1: labelRecord = new ContactEmailRecord();
			event = 68;
			break;
			
	case 2: labelRecord = new ContactIMRecord();
			event = 69;
			break;
			
	case 3: labelRecord = new ContactURLRecord();
			event = 70;
			break;

	case 4: labelRecord = new ContactAddressRecord();
			event = 71;
			break;
	}
	
	if (labelRecord != null) {
			ItemEditWindow itemEditWindow = new ItemEditWindow(mContact, listIndex, labelRecord, true, event, this);

			mEditWindow = itemEditWindow;
			itemEditWindow.show();
	}
}

/**
 * Appends the number to the record and its view to the list, so row i keeps matching
 * mPhoneNumbers[i]. At 10 numbers the Add button is disabled and focus moves on, so it doesn't
 * stay on a disabled button. The new row is then scrolled into view.
 */
final void AddPhone(ContactPhoneRecord phone)
{
	mContact.AddPhoneNumber(phone);

	mPhoneListView.addItem(new PhoneNumberView(phone));

	mPhoneListView.setAcceptFocus(mPhoneListView.childCount() > 0);

	mContact.Touch();

	if (mContact.GetPhoneNumberCount() >= 10)
	{
		mPhoneAddButton.disable();
		mBaseView.advanceFocus();
	}

	mBaseView.keepRectInView(mPhoneListView, mPhoneListView.getInterestingRect());
}

/**
 * Same as AddPhone for email addresses, with a limit of 5.
 */
final void AddEmail(ContactEmailRecord email)
{
	mContact.AddEmailAddress(email);

	mEmailListView.AddItem(email.GetLabel(), email.mAddress);
	
	mContact.Touch();

	if (mContact.GetEmailAddressCount() >= 5)
	{
		mEmailAddButton.disable();
		mBaseView.advanceFocus();
	}

	mBaseView.keepRectInView(mEmailListView, mEmailListView.getInterestingRect());
}

final void AddIM(ContactIMRecord im)
{
	mContact.AddIMAccount(im);

	mIMListView.AddItem(im.GetLabel(), im.mIMAccount);
	mContact.Touch();

	if (mContact.GetIMAccountCount() >= 5)
	{
		mIMAddButton.disable();
		mBaseView.advanceFocus();
	}

	mBaseView.keepRectInView(mIMListView, mIMListView.getInterestingRect());
}

final void AddURL(ContactURLRecord web)
{
	mContact.AddURL(web);

	String url = web.mURL;
	if (url.startsWith("http://"))
	{
		url = url.substring(7);
	}	
	
	mURLListView.AddItem(web.GetLabel(), url);
	mContact.Touch();

// Disable "Add Web" Button

	if (mContact.GetURLCount() >= 3)
	{
		mURLAddButton.disable();
		mBaseView.advanceFocus();
	}

	mBaseView.keepRectInView(mURLListView, mURLListView.getInterestingRect());
}

/**
 * Same as AddPhone for street addresses, with a limit of 3.
 */
final void AddAddress(ContactAddressRecord address)
{
	mContact.AddStreetAddress(address);

	mAddressListView.addItem(new AddressView(address));

	mAddressListView.setAcceptFocus(mAddressListView.childCount() > 0);

	mContact.Touch();

	if (mContact.GetStreetAddressCount() >= 3)
	{
		mAddressAddButton.disable();
		mBaseView.advanceFocus();
	}

	mBaseView.keepRectInView(mAddressListView, mAddressListView.getInterestingRect());
}

/**
 * Removes the focused row; its index in the list is also its index in mPhoneNumbers, because both
 * were filled in the same order. Nothing happens when no row has focus. The Add button comes back
 * below 10 numbers. When the record's array is null after the removal, focus moves backwards off
 * the empty list.
 */
final void RemovePhone()
{
	final View phoneView = mPhoneListView.getFocusedChild();

	if (phoneView == null) { return; }

	int index = mPhoneListView.getChildIndex(phoneView);

	mContact.RemovePhoneNumber(index);
	mPhoneListView.removeItem(phoneView);

	mPhoneListView.setAcceptFocus(mPhoneListView.childCount() > 0);

	mContact.Touch();

	if (mContact.GetPhoneNumberCount() < 10) { mPhoneAddButton.enable(); }

	if (mContact.mPhoneNumbers == null) { mBaseView.reverseFocus(); }
}

final void RemoveEmail()
{
	// The selected value of the email list is the index into mEmailAddresses.
	int index = mEmailListView.getValue();
	
	mContact.RemoveEmailAddress(index);
	mEmailListView.RemoveItem(index);
	mContact.Touch();

	if (mContact.GetEmailAddressCount() < 5) { mEmailAddButton.enable(); }

	if (mContact.mEmailAddresses == null) { mBaseView.reverseFocus(); }
}

final void RemoveIM()
{
	int index = mIMListView.getValue();
	
	mContact.RemoveIMAccount(index);
	mIMListView.RemoveItem(index);
	mContact.Touch();

	if (mContact.GetIMAccountCount() < 5) { mIMAddButton.enable(); }

	if (mContact.mIMAccounts == null) { mBaseView.reverseFocus(); }
}

/**
 * Same as RemoveEmail for web pages; the Add button comes back below 3.
 */
final void RemoveURL()
{
	int index = mURLListView.getValue();

	mContact.RemoveURL(index);
	mURLListView.RemoveItem(index);
	mContact.Touch();

	if (mContact.GetURLCount() < 3) { mURLAddButton.enable(); }

	if (mContact.mURLs == null) { mBaseView.reverseFocus(); }
}

/**
 * Same as RemovePhone for street addresses; the Add button comes back below 3.
 */
final void RemoveAddress()
{
	final View addressView = mAddressListView.getFocusedChild();

	if (addressView == null) { return; }

	int index = mAddressListView.getChildIndex(addressView);

	mContact.RemoveStreetAddress(index);
	mAddressListView.removeItem(addressView);

	mAddressListView.setAcceptFocus(mAddressListView.childCount() > 0);

	mContact.Touch();

	if (mContact.GetStreetAddressCount() < 3) { mAddressAddButton.enable(); }

	if (mContact.mStreetAddresses == null) { mBaseView.reverseFocus(); }
}

/**
 * The editor changes the record object itself, so it is found by identity, and the row at the same
 * index is redrawn from it. If that row is missing or isn't a PhoneNumberView, the exception is
 * swallowed and only the contact is touched. A record not found in the array changes nothing.
 */
final void EditPhone(ContactPhoneRecord phone)
{
	final int count = mContact.GetPhoneNumberCount();

	for (int i = 0; i < count; ++i)
	{
		if (phone == mContact.mPhoneNumbers[i])
		{
			try {
				((PhoneNumberView)(mPhoneListView.getChildAt(i))).Set(phone);
			}
			
			catch (Exception e)
			{
			}
			mContact.Touch();

		        break;
		}
	}																
}

/**
 * Finds the edited address by identity and redraws its row's label and text.
 */
final void EditEmail(ContactEmailRecord email)
{
	final int count = mContact.GetEmailAddressCount();

	for (int i = 0; i < count; ++i)
	{
		if (email == mContact.mEmailAddresses[i])
		{
			mEmailListView.SetItem(i, email.GetLabel(), email.mAddress);

			mContact.Touch();

			break;
		}
	}																
}

final void EditIM(ContactIMRecord im)
{
	final int count = mContact.GetIMAccountCount();

	for (int i = 0; i < count; ++i)
	{
		if (im == mContact.mIMAccounts[i])
		{
			mIMListView.SetItem(i, im.GetLabel(), im.mIMAccount);

			mContact.Touch();

			break;
		}
	}																
}

final void EditURL(ContactURLRecord web)
{
	final int count = mContact.GetURLCount();

	for (int i = 0; i < count; ++i)
	{
		if (web == mContact.mURLs[i])
		{
			String url = web.mURL;
	
			if (url.startsWith("http://"))
			{
				url = url.substring(7);
			}   	

			mURLListView.SetItem(i, web.GetLabel(), url);

			mContact.Touch();

			break;
			}
	}																
}

/**
 * Same as EditPhone for AddressView rows.
 */
final void EditAddress(ContactAddressRecord address)
{
	final int count = mContact.GetStreetAddressCount();

	for (int i = 0; i < count; ++i)
	{
		if (address == mContact.mStreetAddresses[i])
		{
			try {
				((AddressView)(mAddressListView.getChildAt(i))).Set(address);
			}
			catch (Exception e)
			{
			}
			mContact.Touch();

			break;
		}
	}																
}

/**
 * Fills the shared context menu with up to two actions, then Remove for editable cards. Each item
 * sends the same event type, and the data code (Action1, Action2 or Remove) tells the handler
 * which was picked. yPos is in scroll-content coordinates. It becomes a screen y by adding the
 * scroll origin, the title bar height and 1: for a row at 80 with origin 0 and an 18-pixel title
 * bar, that gives 99.
 */
final void BuildContextMenu(int yPos, int eventType, String firstString, String secondString)
{
	Menu contextMenu = mContextMenu;

	if (contextMenu == null) {
				mContextMenu = new Menu(null, false);

				contextMenu = mContextMenu;
				contextMenu.setWindow(this);
				}
	
	contextMenu.removeAllItems();
	
	if (firstString != null) {
				contextMenu.addItem(firstString, eventType, kContextItem_Action1, null, this);
				}
	
	if (secondString != null) {
				contextMenu.addItem(secondString, eventType, kContextItem_Action2, null, this);
				}
	
	if (!mIsReadOnly)
		{
		contextMenu.addDivider();
		contextMenu.addItem(Strings.get(-9061), eventType, 
												kContextItem_Remove, null, this);
		}					  	  		
  
	contextMenu.setPosition(100, yPos + mBaseView.getOrigin().v + 
													Screen.getTitleBarHeight() + 1);	
}

/**
 * listIndex comes from the list's event data and indexes mPhoneNumbers directly. A plain selection
 * opens the editor, with result event 72, on an editable card; on a calling card it dials the
 * number. The action form opens a call/message menu next to the row's real position, and a missing
 * row does nothing.
 */
final void HandlePhoneItemSelect(boolean isActionEvent, int listIndex)
{
	final ContactPhoneRecord phone = mContact.mPhoneNumbers[listIndex];
	View phoneView;

	if (!isActionEvent)
	{
		if (!mIsReadOnly)
		{
			OpenItemEditWindow(0, phone, 72);
		}

		else
		{
			Contacts.InitiatePhoneCall(phone.mPhoneNumber);
		}						
	}

	else
	{
		try { phoneView = mPhoneListView.getChildAt(listIndex); }
		catch (Exception e) { return; }

		BuildContextMenu(mPhoneListView.getTop() + phoneView.getTop(), 
						81, Contacts.GetAppString(
						74), Contacts.GetAppString(76));	
		mContextMenu.enterMenu(true);	
	}
}

/**
 * The row position is estimated as index × 12 pixels below the top of the list, so row 2 gets its
 * menu 24 pixels down. On a read-only card a plain selection opens a "mailto:" link instead of the
 * editor.
 */
final void HandleEmailItemSelect(boolean isActionEvent)
{
	int listIndex = mEmailListView.getValue();
	final ContactEmailRecord email = mContact.mEmailAddresses[listIndex];

	if (!isActionEvent)
	{
		if (!mIsReadOnly)
		{
			OpenItemEditWindow(1, email, 73);
		}

		else
		{
			Contacts.GotoURL(new StringBuffer("mailto:").append(email.mAddress).toString());									
		}						
	}
	
	else
	{		
		BuildContextMenu(mEmailListView.getTop() + (listIndex * 12), 
						82, Contacts.GetAppString(
						78), null);
						
		mContextMenu.enterMenu(true);											
	}
}

/**
 * Same as HandleEmailItemSelect for web pages; a read-only selection opens the stored URL as it
 * is.
 */
final void HandleURLItemSelect(boolean isActionEvent)
{
	int listIndex = mURLListView.getValue();
	final ContactURLRecord web = mContact.mURLs[mURLListView.getValue()];

	if (!isActionEvent)
	{
		if (!mIsReadOnly)
		{
			OpenItemEditWindow(3, web, 75);
		}

		else
		{
			Contacts.GotoURL(web.mURL);
		}
	}

	else
	{		
			BuildContextMenu(mURLListView.getTop() + 
							(listIndex * 12), 
							84,
							Contacts.GetAppString(80), null);
		mContextMenu.enterMenu(true);
	}
}

/**
 * A plain selection opens the address editor even on a read-only card. The lookup action is
 * offered only when at least one of street, city, state or ZIP is non-empty. Otherwise the menu
 * holds only Remove, and nothing at all on a read-only card.
 */
final void HandleAddressItemSelect(boolean isActionEvent, int listIndex)
{
	final ContactAddressRecord address = mContact.mStreetAddresses[listIndex];
	View addressView;

	if (!isActionEvent)
		{
		OpenItemEditWindow(4, address, 76);
		}
	else
		{
		try { addressView = mAddressListView.getChildAt(listIndex); }
		catch (Exception e) { return; }

		String firstItem = null;

		if (!StringUtils.isEmpty(address.mStreet) || !StringUtils.isEmpty(address.mCity) || 
			!StringUtils.isEmpty(address.mState) || !StringUtils.isEmpty(address.mZip)) {
						firstItem = 
								Contacts.GetAppString(82);
						}
		
		BuildContextMenu(mAddressListView.getTop() + addressView.getTop(), 
						85, firstItem, null);
							
		mContextMenu.enterMenu(true);
		}
}

final void OpenItemEditWindow(int itemType, LabelObject phone, int removeFunction)
{
	ItemEditWindow itemEditWindow = new ItemEditWindow(mContact, itemType, phone, false, removeFunction, this);

	mEditWindow = itemEditWindow;
	itemEditWindow.show();
}								

final void HandlePhoneContextSelect(int subItem)
{
	ContactPhoneRecord record;
	
	// The record comes from the focused row, not from an index. A null or wrong-type focus throws,
	// and the handler then does nothing.
	try { record = ((PhoneNumberView)mPhoneListView.getFocusedChild()).mRecord; }
	catch (Exception e) { return; }

	switch(subItem)
	{
	case kContextItem_Action1: Contacts.InitiatePhoneCall(record.mPhoneNumber);
								  break;
								  
	// Action2 sends the number as an "sms:" link.
	case kContextItem_Action2: Contacts.GotoURL(new StringBuffer("sms:").
							  		    	    append(record.mPhoneNumber).toString());
							   break;

	case kContextItem_Edit		  : OpenItemEditWindow(0, 
								  								record, 72);							   
								  break;
								  
	case kContextItem_Remove	: RemovePhone();
								  break;	
	}  		
}

final void HandleEmailContextSelect(int subItem)
{
	int listIndex = mEmailListView.getValue();
	final ContactEmailRecord record = mContact.mEmailAddresses[listIndex];
	
	switch(subItem)
		{
	case kContextItem_Action1	  : Contacts.GotoURL(new StringBuffer("mailto:").
							  		    	    append(record.mAddress).toString());							
								  break;
								  
	case kContextItem_Edit		  : OpenItemEditWindow(1, 
									record, 73);							   
								  break;

	case kContextItem_Remove	  : RemoveEmail();
								  break;
		}
}

final void HandleIMContextSelect(int subItem)
{
	int listIndex = mIMListView.getValue();
	final ContactIMRecord record = mContact.mIMAccounts[listIndex];
	
	switch(subItem)
		{
	case kContextItem_Action1	  : Contacts.GotoURL(new StringBuffer("im:").append(record.mIMAccount).
																	  toString());
								  break;
								  
	case kContextItem_Edit		  : OpenItemEditWindow(2, record, 74);
								  break;
		}
}

final void HandleURLContextSelect(int subItem)
{
	int listIndex = mURLListView.getValue();
	final ContactURLRecord record = mContact.mURLs[listIndex];
	
	switch(subItem)
		{
	case kContextItem_Action1	  : String url = record.mURL;
									if (!url.startsWith("http")) { url = new StringBuffer("http://").append(url).toString(); }
									Contacts.GotoURL(url);
								  break;
								  
	case kContextItem_Edit		  : OpenItemEditWindow(3, record, 75);
								  break;

	case kContextItem_Remove	  : RemoveURL();
								  break;
		}
}

final void HandleAddressContextSelect(int subItem)
{
	ContactAddressRecord record;
	
	try { record = ((AddressView)mAddressListView.getFocusedChild()).mRecord; }
	catch (Exception e) { return; }		
	String url;

	switch(subItem)
	{
	// BuildLookupURL may return null, and then no page is opened.
	case kContextItem_Action1: url = record.BuildLookupURL();
								  if (url != null) { Contacts.GotoURL(url); }
								  break;
								  
	case kContextItem_Edit		  : OpenItemEditWindow(4, record, 76);
								  break;
								  
	case kContextItem_Remove	: RemoveAddress();
								  break;	
	}		
}

/**
 * Redraws every section from mContact, reusing the views built by Init, so Init must already have
 * run. The header sections shift the views below them when their height changes. The category
 * search uses the same i + 1 mapping as Init. The lists are refilled with null anchors, which is
 * valid only because the views exist. The card then scrolls back to the top.
 */
final void Update()
{
	UpdateIdentityDisplay();
	UpdatePersonalInfoDisplay();

	int categoryID = mContact.mCategoryID;
	Vector categories = Contacts.GetCategories();
	int categoryCount = categories.size();

	int popupValue = 0;

	for (int i = 0; i < categoryCount; ++i)
	{
		IDString anID = (IDString)(categories.elementAt(i));

		if (anID.mID == categoryID)
		{
			// Popup index 0 is the "Unfiled" entry
			popupValue = i + 1;
			break;
		}
	}

	categories = null;

	mCategoryPopup.setValue(popupValue);	
	BuildPhoneList(null);
	BuildEmailList(null);
	BuildWebList(null);
	BuildAddressList(null);

	// The note is replaced outright rather than inserted as in Init, since the editor may already
	// hold text.
	mNoteEditText.setText(mContact.Note());

	mBaseView.setOrigin(0);
	mBaseView.setFocusedChild(mIdentityContainer);
	
	invalidate();
}

/**
 * Relays the identity section, then shifts the views below it by the change in height. For
 * example, going from 40 to 52 pixels moves them down 12.
 */
final void UpdateIdentityDisplay()
{
	int oldHeight = mIdentityContainer.getHeight();
	
	LayoutIdentityContainer();

	int newHeight = mIdentityContainer.getHeight();
	if (oldHeight != newHeight)
	{
		mBaseView.reflowChildren(mIdentityContainer, newHeight - oldHeight);
	}
}

/**
 * Same as UpdateIdentityDisplay for the personal-info section.
 */
final void UpdatePersonalInfoDisplay()
{
	int oldHeight = mPersonalInfoContainer.getHeight();
	
	LayoutPersonalInfoContainer();

	int newHeight = mPersonalInfoContainer.getHeight();
	if (oldHeight != newHeight)
	{
		mBaseView.reflowChildren(mPersonalInfoContainer, newHeight - oldHeight);
	}
}


/**
 * Needs both mOriginalContact and mCacheItem; Save calls it only for stored contacts. The note
 * text is read in, and the stored service stamp is kept because the working copy may hold an older
 * one. The working copy is copied into the stored record, and the cache entry is refreshed.
 */
final void UpdateContact()
{
	mContact.mNote = mNoteEditText.getString();
	mContact.mServiceLastMod = mOriginalContact.mServiceLastMod;

	mOriginalContact.Copy(mContact);

	mCacheItem.Set(mOriginalContact);
}

/**
 * The note is compared directly because typing in it never touches the record; any other edit
 * shows up as a touch count different from the saved baseline.
 */
final boolean HasChanged()
{
	// Check the note
	
	if (mContact.Note().compareTo(mNoteEditText.getString()) != 0) { return true; }

	// Check the touch counter
	
	if (mSaveTouchCount != mContact.GetTouchCount()) { return true; }		      					

	return false;
}

// =================================================================================================
//	Constructors
// =================================================================================================

// -------------------------------------------------------------------------------------------------
// Constructor
// -------------------------------------------------------------------------------------------------

public CardWindow(ContactCacheItem cacheItem, int defaultCategory, boolean isCallingCard)
{	
// Add self to list of CardWindows
	
	if (mCardWindows == null) { mCardWindows = new Vector(); }

	// Every window adds itself here, and Close takes it out again.
	mCardWindows.addElement(this);
	
// Connect to data record

	if (cacheItem != null) {
		// A stored contact is titled with its display name, or a fallback string when that is
		// empty; a calling card always uses its own title.
		if (!isCallingCard)
		{
			String title = ((cacheItem.mDisplayFirstString).length() > 0) ? cacheItem.mDisplayFirstString : 
							Contacts.GetAppString(4);
	
			setTitle(title);
		} 
		else { setTitle(Contacts.GetAppString(10)); }
		
		// The stored record is loaded once and edits go to a separate copy, so Revert and
		// HasChanged can compare against it.
		mOriginalContact = Contacts.mMe.GetContact(cacheItem);
		mContact = new ContactRecord(mOriginalContact);
	}

	else {
			String title = isCallingCard ? Contacts.GetAppString(10) : 
										   Contacts.GetAppString(6);

			setTitle(title);

			// A new contact has no stored record, and it starts in the category the caller gave.
			mOriginalContact = null;
			mContact = new ContactRecord();

			mContact.mCategoryID = defaultCategory;
		  }

	mCacheItem = cacheItem;

// Set the icon

	setIcon(Contacts.mIcon_Small);
	
// Mark the original contact
	
	mSaveTouchCount = mContact.GetTouchCount();

// Initialize stuff

	setBackgroundColor(mStyle.getColor(28));

	// Init reads mContact, mOriginalContact and the read-only state, so it must run after they are
	// set; the touch baseline is also taken before any view exists.
	Init();
}

}
