/*
 * Shows a dialog that edits one labeled item of a contact: a phone number, e-mail, IM account, URL
 * or street address. The constructor lays out controls for the item type and fills them from the
 * passed record. It then writes the popup's label into that record and keeps a copy in mItem for
 * editing. On Done, Save writes the controls into the copy. If the copy differs from the original,
 * Save copies it back, touches the contact and sends the original to mListener as event type
 * mEventType. Remove sends null instead, and calling cards close without saving.
 */
package apps.contacts;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.Listener;
import danger.internal.PhoneNumberTextField;
import danger.system.Strings;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.EditText;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.Layout;
import danger.ui.PopupMenu;
import danger.ui.Rect;
import danger.ui.RingTonePicker;
import danger.ui.StaticText;
import danger.ui.TextField;
import danger.util.TextInputFilter;

import java.util.Vector;

class ItemEditWindow extends DialogWindow implements Resources, ContactCommands, SystemStrings
{
	static final int	kNotify_Default	= 0;
	static final int	kNotify_Custom	= 1;

	/**
	 * Item types choose the branch in the constructor's layout and fill, and in Save; the passed
	 * record must be of the matching record class or the casts throw ClassCastException.
	 */
	static final int	kItem_PhoneNumber		= 0;
	static final int	kItem_EMail				= 1;
	static final int	kItem_IMAccount			= 2;
	static final int	kItem_URL				= 3;
	static final int	kItem_StreetAddress		= 4;

	/**
	 * Puts the label popup at the top, with a bold caption under it and one text field to the
	 * caption's right. The field stretches to 4 pixels short of the content width: with width 236
	 * and the field's left at 49, the field is 183 wide.
	 */
	final void		LayoutSimple(String title, String labelLabel, String itemLabel, Vector labels)
	{
		int			w, m;
		Rect		r;

		r = getContentRect();
		w = r.getWidth();
		m = r.left;

		setTitle(title);

		LayoutLabelPopup(labelLabel, labels);

		StaticText text = new StaticText(itemLabel);

		text.setFont(Contacts.mBoldFont);
		Layout.positionBelow(text, mLabelPopup, m, 5);
		text.setWidth(45);
		text.setAlignment(1);
		addChild(text);
		text.show();

		TextField field = new TextField(null, true, false);

		mValueField = field;
		Layout.positionToRight(field, text, text.getTop() - 3, 2);
		field.setWidth(w - field.getLeft() - 4);
		field.setFont(Contacts.mBoldFont);
		addChild(field);
		field.show();

		setFocusedChild(field);
	}

	/**
	 * Builds the caption and label popup at the top of the content area. The popup is widened by
	 * twelve widths of "M" in the bold font.
	 */
	void LayoutLabelPopup(String labelLabel, Vector labels)
	{
		int			y, m;
		StaticText	text;
		PopupMenu	popup;
		IDString	idStr;

		m = getContentRect().left;

		y = 0;

		text = new StaticText(labelLabel);
		text.setFont(Contacts.mBoldFont);
		text.setPosition(m, y + 4);
		text.setWidth(45);
		text.setAlignment(1);
		addChild(text);
		text.show();

		popup = new PopupMenu("");
		mLabelPopup = popup;
		Layout.positionToRight(popup, text, text.getTop() - 2, 2);

		int		w, i, n;

		w = popup.getWidth();
		popup.setSize(w + (Contacts.mBoldFont.getWidth("M") * 12), popup.getHeight());

		// IM accounts get no Unlabeled entry, so their popup index lines up directly with
		// GetIMServices, which getIMLabelString depends on. Every other type has Unlabeled at
		// index 0 with ID 0.
		if (mItemType != kItem_IMAccount)
			popup.addItem(Contacts.kStrUnlabeled, 51, 0, null, this);

		n = labels.size();
		for( i = 0; i < n; i++)
		{
			idStr = (IDString)labels.elementAt(i);
			// Skips a label whose text equals Unlabeled, so that entry appears only once.
			if (idStr.mString.compareTo(Contacts.kStrUnlabeled) != 0)
				popup.addItem( idStr.mString, 51, idStr.mID, null, this);
		}

		addChild(popup);
		popup.show();
	}

	/**
	 * Same layout as LayoutSimple, but with a phone number field and a group box holding a ring
	 * tone picker; the constructor adds 37 pixels of height for the box.
	 */
	final void		LayoutPhone(String title, String labelLabel, String itemLabel, Vector labels)
	{
		int			w, m;
		Rect		r;

		r = getContentRect();
		w = r.getWidth();
		m = r.left;

		setTitle(title);

		LayoutLabelPopup(labelLabel, labels);

		StaticText text = new StaticText(itemLabel);

		text.setFont(Contacts.mBoldFont);
		Layout.positionBelow(text, mLabelPopup, m, 5);
		text.setWidth(45);
		text.setAlignment(1);
		addChild(text);
		text.show();

		PhoneNumberTextField field = new PhoneNumberTextField();

		mValueField = field;
		mPhoneNumberField = field;
		Layout.positionToRight(field, text, text.getTop() - 3, 2);
		field.setWidth(w - field.getLeft() - 4);
		field.setFont(Contacts.mBoldFont);
		addChild(field);
		field.show();

		// mValueField is the phone field just created, so the 32-character limit applies to the
		// phone number.
		mValueField.setInputFilter(TextInputFilter.newLengthFilter(32));

		GroupBox gbox;
		
		gbox = new GroupBox(Contacts.GetAppString(55));
		Layout.positionBelow(gbox, mValueField, m + 1, 4);
		gbox.setWidth(w - 8);
		gbox.setAutoResize(true);
		addChild(gbox);
		gbox.show();

		mRingPicker = new RingTonePicker();
		mRingPicker.setPosition(2, 12);
		mRingPicker.setWidth(gbox.getWidth() - 4);
		mRingPicker.setGroupFilter(9);
		gbox.addChild(mRingPicker);
		mRingPicker.show();

		setFocusedChild(mValueField);
	}

	/**
	 * Takes its controls from dialog resource 112 by control ID rather than building them. Unlike
	 * the IM case, it always adds the Unlabeled entry first.
	 */
	final void		LayoutStreetAddress(Vector labels) {
		int n;
		IDString	idStr;

		addFromDialogResource(112);

		// Editing mLabelPopup
		mLabelPopup = (PopupMenu)getControlWithID(1);
		mLabelPopup.addItem(Contacts.kStrUnlabeled, 51, 0, null, this);

		n = labels.size();
		for(int i = 0; i < n; i++) {
			idStr = (IDString)labels.elementAt(i);
			if (idStr.mString.compareTo(Contacts.kStrUnlabeled) != 0)
				mLabelPopup.addItem( idStr.mString, 51, idStr.mID, null, this);
		}

		mStreetField = (EditText)getControlWithID(2);
		mCityField = (TextField)getControlWithID(3);
		mStateField = (TextField)getControlWithID(5);
		mZipField = (TextField)getControlWithID(6);
		mCountryField = (TextField)getControlWithID(8);
	}

	final void		UpdateSimple(String label, String value)
	{
		UpdateLabel(label);
		if (value != null) mValueField.setText(value);
	}

	/**
	 * Selects the first popup item whose text equals the label; a null label leaves the selection
	 * untouched.
	 */
	void UpdateLabel(String label)
	{
		int		n, i;

		n = mLabelPopup.itemCount();

		if (label != null)
		{
			for( i = 0; i < n; i++)
			{
				if (label.equals(mLabelPopup.getItemText(i)))
				{
					mLabelPopup.setValue(i);
					break;
				}
			}
			if (i == n)
			{
				// if there isnt currently an item with the same name as the one we
				// are editting, add one and put it at the bottom. New items get none.
				if (!mIsNew) {
					mLabelPopup.addItem(label, 51, 0, null, this);
					mLabelPopup.setValue(i);
				}
			}
		}
	}

	/**
	 * mItem is still the passed record at this point, because the constructor replaces it with a
	 * copy only afterwards.
	 */
	final void		UpdatePhone(String label, String value)
	{
		ContactPhoneRecord	phone = (ContactPhoneRecord)mItem;

		UpdateLabel(label);
		if (value != null)
		{
			mPhoneNumberField.setPhoneNumber(value);
		}
		mRingPicker.setRingTone(phone.mPhoneRingTone);
	}

	/**
	 * Selects the label the same way as UpdateLabel. Each field is filled only when its record
	 * value is non-null, so a null value leaves the field's text from the dialog resource.
	 */
	final void		UpdateStreetAddress()
	{
		ContactAddressRecord streetaddress = (ContactAddressRecord)mItem;
		String label;
		if (mLabelPopup != null) {
			int n = mLabelPopup.itemCount();
	
			label = streetaddress.GetLabel();
			if (label != null) {
				int i;
				for(i = 0; i < n; i++)
				{
					if (label.equals(mLabelPopup.getItemText(i)))
					{
						mLabelPopup.setValue(i);
						break;
					}
				}
				if (i == n)
				{
					// if there isnt currently an item with the same name as the one we
					// are editting, add one and put it at the bottom. New items get none.
					if (!mIsNew) {
						mLabelPopup.addItem(label, 51, 0, null, this);
						mLabelPopup.setValue(i);
					}
				}
			}
		}

		label = streetaddress.mStreet;
		if (label != null) {
			mStreetField.setText(label);
		}

		label = streetaddress.mCity;
		if (label != null) {
			mCityField.setText(label);
		}

		label = streetaddress.mState;
		if (label != null) {
			mStateField.setText(label);
		}

		label = streetaddress.mZip;
		if (label != null) {
			mZipField.setText(label);
		}

		label = streetaddress.mCountry;
		if (label != null) {
			mCountryField.setText(label);
		}
	}

	public boolean receiveEvent(Event e)
	{
		switch (e.type)
		{
		// 24 is the Done button added in the constructor and 50 is the Remove frame button.
		case	24:
			HandleDone();
			return true;
		
		case	50:
			HandleRemove();
			return true;
		
		case	-10:
			if (!super.receiveEvent(e))
			{
				switch (e.what)
				{
				// A key the superclass did not handle with what -3 acts as Done.
				case -3:
				        HandleDone();
					break;

				default:
					return false;
				}
			}
			return true;
		}

		return super.receiveEvent(e);
	}

	/**
	 * Save returns null when nothing changed, so no event is sent in that case. A calling card
	 * skips saving and only hides the window.
	 */
	final void		HandleDone()
	{
		LabelObject		item;
		
		if (!mContact.IsCallingCard())
		{
			item = Save();
			if (item != null)
				sendEventToWindow(new Event(mListener, mEventType, 0, 0, item));
		}

		hide();
	}

	final void		HandleRemove()
	{
		// The null data tells the listener to remove the item.
		sendEventToWindow(new Event(mListener, mEventType, 0, 0, null));
		hide();
	}
	
	private final String getLabelString(int selection)
	{
		Vector labels = Contacts.GetLabels();
		IDString idStr = null;
		String newLabel;

		// Index 0 is Unlabeled and index k maps to label k-1. Index 0, any index equal to or
		// past the label count, and any index whose mapped label differs from the popup text
		// read the popup's own text instead. With 3 labels, for example,
		// selection 3 (label 2) and any label appended by UpdateLabel both read the popup text.
		if (selection > 0 && selection < labels.size())
			idStr = (IDString)labels.elementAt(selection-1);
		if ( idStr != null && idStr.mString.equals(mLabelPopup.getItemText(selection)) ) {
			newLabel = idStr.mString;
		} else {
			newLabel = mLabelPopup.getItemText(selection);
		}

		return newLabel;

	}

	/**
	 * Reads the label straight from the IM service list at the popup index, because the IM popup
	 * has no Unlabeled entry. A null entry falls back to the popup text.
	 */
	private final String getIMLabelString(int selection)
	{
		Vector labels = Contacts.GetIMServices();
		IDString idStr = null;
		String newLabel;

		idStr = (IDString)labels.elementAt(selection);
		if ( idStr != null ) {
			newLabel = idStr.mString;
		} else {
			newLabel = mLabelPopup.getItemText(selection);
		}

		return newLabel;

	}
	/**
	 * Copies the controls into the working copy mItem. It returns mOriginalItem only after copying
	 * the edits into it and touching the contact when the two differ; otherwise it returns null.
	 */
	final LabelObject	Save()
	{
		String			newLabel;
		int				selection;

		selection = mLabelPopup.getValue();
		newLabel = getLabelString(selection);

		switch (mItemType)
		{
		case	kItem_PhoneNumber:
			ContactPhoneRecord	phone = (ContactPhoneRecord)mItem;
			phone.SetLabel(newLabel);
			phone.mPhoneNumber = mValueField.getString();
			phone.mPhoneRingTone = mRingPicker.getRingTone();
			if (!((ContactPhoneRecord)mOriginalItem).Equals(phone))
			{
				((ContactPhoneRecord)mOriginalItem).Copy(phone);
				mContact.Touch();
				return mOriginalItem;
			}
			break;

		case	kItem_EMail:
			ContactEmailRecord	email = (ContactEmailRecord)mItem;
			email.SetLabel(newLabel);
			email.mAddress = mValueField.getString();
			if (!((ContactEmailRecord)mOriginalItem).Equals(email))
			{
				((ContactEmailRecord)mOriginalItem).Copy(email);
				mContact.Touch();
				return mOriginalItem;
			}
			break;

		case	kItem_IMAccount:
			// Replaces the generic label because IM popup indexes use a different mapping.
			newLabel = getIMLabelString(selection);
			ContactIMRecord		im = (ContactIMRecord)mItem;
			im.SetLabel(newLabel);
			im.mIMAccount = mValueField.getString();
			if (!((ContactIMRecord)mOriginalItem).Equals(im))
			{
				((ContactIMRecord)mOriginalItem).Copy(im);
				mContact.Touch();
				return mOriginalItem;
			}
			break;

		case	kItem_URL:
			ContactURLRecord	url = (ContactURLRecord)mItem;
			url.SetLabel(newLabel);
			url.mURL = mValueField.getString();
			if (!((ContactURLRecord)mOriginalItem).Equals(url))
			{
				((ContactURLRecord)mOriginalItem).Copy(url);
				mContact.Touch();
				return mOriginalItem;
			}
			break;

		case	kItem_StreetAddress:
			ContactAddressRecord	streetaddress = (ContactAddressRecord)mItem;
			streetaddress.SetLabel(newLabel);
			streetaddress.mStreet = mStreetField.getString();
			streetaddress.mCity= mCityField.getString();
			streetaddress.mState= mStateField.getString();
			streetaddress.mZip = mZipField.getString();
			streetaddress.mCountry = mCountryField.getString();
			if (!((ContactAddressRecord)mOriginalItem).Equals(streetaddress))
			{
				((ContactAddressRecord)mOriginalItem).Copy(streetaddress);
				mContact.Touch();
				return mOriginalItem;
			}
			break;
		}

		return null;
	}

	public 			ItemEditWindow(ContactRecord contact, int itemType, LabelObject item, boolean isNewItem, int notifyType, Listener listener)
	{
		super(true, 2);
		// Remove is offered only for existing items of contacts that are not calling cards.
		if (!contact.IsCallingCard() && !isNewItem)	
			addFrameButton(4, Strings.get(-9061), 50, 0, null, 0);
		mIsNew = isNewItem;
		Button defaultButton;

		Font.findBoldSystemFont();

		int w = 240;
		int h = 90;

		mEventType = notifyType;
		mListener = listener;

		mContact = contact;
		mItemType = itemType;
		mOriginalItem = item;
		mItem = item;

		// A street address sets only the width because snapToChildren sizes it later. Other types
		// start at 240 by 90, and phones grow to 127 high after layout.
		if (itemType == kItem_StreetAddress)
			setWidth(w);
		else
			setSize(w, h);
		
		defaultButton = addBottomFrameButton( Strings.get(-9071), 24, 0, null, 2);

		switch (itemType)
		{
		case	kItem_PhoneNumber:
			LayoutPhone(Contacts.GetAppString(57), Contacts.GetAppString(38), Contacts.GetAppString(37), Contacts.GetLabels());
			UpdatePhone(((ContactPhoneRecord)item).GetLabel(), ((ContactPhoneRecord)item).mPhoneNumber);
			setSize(w, h + 37);
			break;
			
		case	kItem_EMail:
			LayoutSimple(Contacts.GetAppString(58), Contacts.GetAppString(38), Contacts.GetAppString(53), Contacts.GetLabels());
			mValueField.setInputFilter(new EmailInputFilter());
			UpdateSimple(((ContactEmailRecord)item).GetLabel(), ((ContactEmailRecord)item).mAddress);
			break;
			
		case	kItem_IMAccount:
			LayoutSimple(Contacts.GetAppString(59), Contacts.GetAppString(52), Contacts.GetAppString(23), Contacts.GetIMServices());
			mValueField.setInputFilter(TextInputFilter.newLengthFilter(32));
			UpdateSimple(((ContactIMRecord)item).GetLabel(), ((ContactIMRecord)item).mIMAccount);
			break;

		case	kItem_URL:
			LayoutSimple(Contacts.GetAppString(60), Contacts.GetAppString(38), Contacts.GetAppString(54), Contacts.GetLabels());
			mValueField.setInputFilter(TextInputFilter.newLengthFilter(80));
			UpdateSimple(((ContactURLRecord)item).GetLabel(), ((ContactURLRecord)item).mURL);
			break;

		case	kItem_StreetAddress:
			LayoutStreetAddress(Contacts.GetLabels());
			UpdateStreetAddress();
			break;
		}
		
		// Done becomes the default frame button only when the layout left no child focused.
		if (getFocusedChild() == null)
			setDefaultFrameButton(defaultButton);	

		snapToChildren(2, 4, 3, 3);
		centerOnScreen();

		// The popup's initial label is written back into the passed record before the copy is
		// taken. This way the original and the copy start with the same label, and Save's Equals
		// check sees only the user's edits.
		int selection;
		selection = mLabelPopup.getValue();

		String newLabel;
		newLabel = getLabelString(selection);

		// the window edits a copy; the original is only updated on save
		switch (itemType) {
		case	kItem_PhoneNumber:
			ContactPhoneRecord	phone = (ContactPhoneRecord)item;
			phone.SetLabel(newLabel);
			mItem = new ContactPhoneRecord(phone);
			break;

		case	kItem_EMail:
			ContactEmailRecord	email = (ContactEmailRecord)item;
			email.SetLabel(newLabel);
			mItem = new ContactEmailRecord(email);
			break;

		case	kItem_IMAccount:
			newLabel = getIMLabelString(selection);
			ContactIMRecord		im = (ContactIMRecord)item;
			im.SetLabel(newLabel);
			mItem = new ContactIMRecord(im);
			break;

		case	kItem_URL:
			ContactURLRecord	url = (ContactURLRecord)item;
			url.SetLabel(newLabel);
			mItem = new ContactURLRecord(url);
			break;

		case	kItem_StreetAddress:
			ContactAddressRecord	address = (ContactAddressRecord)item;
			address.SetLabel(newLabel);
			mItem = new ContactAddressRecord(address);
			break;
		}
	}

	ContactRecord			mContact;
	int						mItemType;
	/**
	 * mOriginalItem is the caller's record and the one returned to the listener; after
	 * construction mItem is a separate copy.
	 */
	LabelObject				mItem, mOriginalItem;
	/**
	 * For new items, UpdateLabel and UpdateStreetAddress do not append a label that is missing
	 * from the popup.
	 */
	boolean					mIsNew;
	PopupMenu				mLabelPopup;
	TextField				mValueField;
	EditText				mStreetField;
	TextField				mCityField;
	TextField				mStateField;
	TextField				mZipField;
	TextField				mCountryField;
	PhoneNumberTextField	mPhoneNumberField;
	RingTonePicker			mRingPicker;
	Listener				mListener;
	/**
	 * Event type used for both the saved-item and the removal notifications sent to mListener.
	 */
	int						mEventType;

	static final int kStreetAddress_LeftMargin		= 40;
}
