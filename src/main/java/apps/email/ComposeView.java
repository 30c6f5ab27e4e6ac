/*
 * A mail compose screen as a scrolling view that stacks, top to bottom, a From profile menu,
 * To/CC/BCC address rows with labels, a subject, the message body, an optional signature,
 * attachment views and a send button. Init builds the fixed rows once. Later rows are inserted at
 * the child index just after the row they follow, and reflowChildren is given that view and the
 * height change (negative on removal) so the rows below are adjusted. mTo, mCC, mBCC and
 * mAttachments hold the address fields and attachments in screen order. Picking a From profile
 * rebuilds the signature and the copy-outgoing address field.
 */
package apps.email;

import danger.app.Event;
import danger.app.PhotoGallery;
import danger.app.PhotoRecord;
import danger.ui.Button;
import danger.ui.EditText;
import danger.ui.Font;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.PopupMenu;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.ui.TextField;
import danger.ui.View;
import danger.util.StringUtils;
import danger.util.TextInputFilter;

import java.util.Vector;

class ComposeView extends ScrollView implements EmailResources, EmailCommands
{
	/**
	 * Added to the widest label width to get the label column's right edge; kColumnGap is both the
	 * horizontal gap between label and field and the vertical gap between stacked rows.
	 */
	static final int kLabelIndent = 10;
	static final int kColumnGap = 2;
	/**
	 * Event types handled in receiveEvent; for the delete commands the event argument is the field
	 * to remove.
	 */
	static final int kCmd_AddToField = 1;
	static final int kCmd_AddCCField = 2;
	static final int kCmd_AddBCCField = 3;
	static final int kCmd_DeleteToField = 4;
	static final int kCmd_DeleteCCField = 5;
	static final int kCmd_DeleteBCCField = 6;
	/**
	 * 256 * 1024 = 262144, the character limit applied to the message body.
	 */
	static final int k256k = 262144;
	PopupMenu mFromMenu;
	TextField mSubject;
	EditText mMessage;
	EditText mSig;
	StaticText mCCLabel;
	StaticText mBCCLabel;
	/**
	 * After Init, mTo always holds at least one field, because DeleteToField refuses to remove the
	 * last one.
	 */
	Vector mTo;
	Vector mCC;
	Vector mBCC;
	Vector mAttachments;
	/**
	 * mLabelRight is the x where labels end (they are right-aligned to it); mFieldLeft is where
	 * address, subject and attachment-name fields begin.
	 */
	int mLabelRight;
	int mFieldLeft;
	Button mSendButton;
	/**
	 * The CC or BCC field added automatically for a profile's copy address, or null when there is
	 * none.
	 */
	AddressField mCopyOutgoing;
	/**
	 * Profile whose copy address mCopyOutgoing was built from; UpdateCopyOutgoing compares the
	 * field's address against it.
	 */
	MailProfile mProfile;
	ImageView mAttachmentNameLabel;
	StaticTextBox mAttachmentNames;

	/**
	 * When xmb is non-null, its profile slot picks the From entry and its attachments are added;
	 * when null, the default account slot picks the entry and a copy-outgoing field may be added.
	 */
	public final void Init(MailBody xmb) {
		MailProfile mp;
		MailProfile def;
		int nProfiles;
		int nValidProfiles;
		StaticText field;
		int widestCmdTxt;
		int i;
		Font f;

		nProfiles = MailPrefs.MaxProfiles();
		nValidProfiles = 0;
		setHasScrollbar(true);
		
		//	From, To, CC, BCC, Subject label strings
		int[] ids = { 107, 108,
		              109, 110,
		              111};
		
		// Label column width comes from the widest label in the system font: if the widest
		// measures 50, mLabelRight becomes 60 and mFieldLeft 62.
		mLabelRight = 0;
		f = Font.findSystemFont();
		for (i = 0; i < ids.length; i++) {
			widestCmdTxt = f.getWidth(Email.GetInstance().getString(ids[i]));
			if (widestCmdTxt > mLabelRight)
				mLabelRight = widestCmdTxt;
		}
		mLabelRight += kLabelIndent;
		mFieldLeft = mLabelRight + kColumnGap;
	
		mTo = new Vector();
		mCC = new Vector();
		mBCC = new Vector();

		//	Profile menu for the From field
		mFromMenu = new PopupMenu("Profile");
		mFromMenu.setPosition(mFieldLeft, kColumnGap);
		mFromMenu.setWidth(getContentWidth() - mFieldLeft);
		mFromMenu.setStyleFont(68, Font.findSystemFont());
		// Slot 0's profile is the fallback when no listed profile matches.
		def = MailPrefs.GetProfile(0);
		for (i = 0; i < nProfiles; i++) {
			mp = MailPrefs.GetProfile(i);
			// A profile is listed when it is valid or sits in slot 0; the item just added is the
			// last, so its menu index is nValidProfiles - 1 (the third listed entry gives
			// setValue(2)).
			if (mp != null && (mp.IsValid() || mp.GetSlot() == 0)) {
				// Each item carries its profile as the event argument; receiveEvent's case 31 and
				// SelectProfileFromOriginalMail read it back.
				mFromMenu.addItem(mp.GetAddressDisplayString()).setEvent(this, 31, 0, mp);
				nValidProfiles++;
				if (xmb != null) {
					if (xmb.GetProfile().GetSlot() == mp.GetSlot()) {
						mFromMenu.setValue(nValidProfiles - 1);
						def = mp;
					}
				}
				else if (MailPrefs.GetDefaultAccountSlot() == mp.GetSlot()) {
					mFromMenu.setValue(nValidProfiles - 1);
					def = mp;
				}
			}
		}
		addChild(mFromMenu); mFromMenu.show();

		field = new StaticText(Email.GetInstance().getString(107));
		field.setBackgroundColor(mStyle.getColor(28));
		field.setTop(mFromMenu.getTop() + kColumnGap);
		field.setRight(mLabelRight);
		addChild(field); field.show();

		// The first To field is placed below the menu before its label, because the label is
		// vertically aligned to that field.
		AddToField(null);
		field = new StaticText(Email.GetInstance().getString(108));
		field.setBackgroundColor(mStyle.getColor(28));
		Layout.alignVertical(field, GetAddressField(mTo, 0));
		field.setRight(mLabelRight);
		addChild(field); field.show();
		
		//	Add a text field to Subject 
		mSubject = new TextField(true, true);
		mSubject.setInputFilter(TextInputFilter.newLengthFilter(256));
		// Subject sits below the first To field; To, CC and BCC rows added later are inserted
		// ahead of it and reflowed.
		Layout.positionBelow(mSubject, GetAddressField(mTo, 0), kColumnGap);
		mSubject.setLeft(mLabelRight + kColumnGap);
		mSubject.setWidth(getContentWidth() - mFieldLeft);
		mSubject.setAutoResize(true);
		addChild(mSubject);
		mSubject.show();

		field = new StaticText(Email.GetInstance().getString(111));
		field.setBackgroundColor(mStyle.getColor(28));
		Layout.alignVertical(field, mSubject);
		field.setRight(mLabelRight);
		addChild(field); field.show();

		mMessage = new EditText(true, true);
		Layout.positionBelow(mMessage, mSubject, kColumnGap);
		mMessage.setLeft(0);
		mMessage.setInputFilter(TextInputFilter.newLengthFilter(k256k));
		mMessage.setWidth(getContentWidth());
		mMessage.setAutoResize(true);
		mMessage.setWantQuoteHack(true);
		addChild(mMessage);
		mMessage.show();

		// mSig stays null when the chosen profile has no signature; UpdateSig creates it later if
		// needed.
		if (!StringUtils.isEmpty(def.GetSignature())) {
			AddSignature(def);
		}
		// Copy-outgoing is only added for a message that starts with no xmb.
		if (xmb == null)
			AddCopyOutgoing(def);
		mProfile = def;

		// With only one entry there is nothing to choose, so the menu is disabled.
		if (nValidProfiles == 1)
			mFromMenu.disable();
		
		setFocusedChild(GetAddressField(mTo, 0));
		// Send must exist before attachments are added, since InsertAttachment places each view at
		// the send button's child index and top.
		AddSendButton();
		AddAttachments(xmb, false);
		// Scrolls back to the top after all rows are built.
		setOrigin(0);
		return ;
	}

	private final void AddSendButton() {
		Button send;

		send = new Button(Email.GetInstance().getString(95));
		send.setShortcut('M');
		// Placed below whatever child is lowest at this moment, so it ends up as the last row.
		Layout.positionBelow(send, getBottomChild(), kColumnGap);
		send.setRight(getContentWidth() - kColumnGap);
		// Fires event 10 with no target and the parent view as its argument.
		send.setEvent(null, 10, 0, getParent());
		addChild(send);
		send.show();
		mSendButton = send;
	}
	
	//	If a message has multiple body parts,
	//	add the other text part(s) to the message text.
	final void InsertExtraForwardTextParts(MailBody xmb) {
		String att;
		int i;
		int attCount;
		Attachment[] atts;

		if (xmb == null)
			return;
		
		// Every part that is a body part but not the main body attachment is inserted into the
		// message text, each preceded by two carriage returns.
		attCount = xmb.mData.NumAttachments(); 
		atts = xmb.GetAttachments();
		for (i = 0; i < attCount; i++) {
			if (!xmb.IsBodyAttachment(i) && atts[i].IsBody()) {
				mMessage.insert("\r\r");
				att = new String(DataManager.GetAttachmentData(atts[i]));
				mMessage.insert(att);
			}
		}
	}

	/**
	 * Rebuilds the comma-joined attachment summary and its icon after each change to mAttachments;
	 * names "a.jpg" and "b.txt" give "a.jpg, b.txt".
	 */
	final void FixAttachmentNames() {
		int i;
		int vacuum;
		int n;
		StringBuffer b;
		Attachment a;
		View parent;

		//	Remove the previous list of attachment names
		if (mAttachmentNames != null) {
			// The child before the old box is captured before removal because it anchors the
			// negative reflow.
			parent = getChildAt(getChildIndex(mAttachmentNames) - 1);
			removeChild(mAttachmentNames);
			vacuum = (0 - (mAttachmentNames.getHeight() + kColumnGap));
			reflowChildren(parent, vacuum);
			mAttachmentNames = null;
		}

		// The icon is added with addChild and was never reflowed, so it is removed without one.
		if (mAttachmentNameLabel != null) {
			removeChild(mAttachmentNameLabel);
			mAttachmentNameLabel = null;
		}

		n = mAttachments.size();
		// With no attachments both the summary and the icon stay absent.
		if (n == 0)
			return;

		b = new StringBuffer();
		for (i = 0; i < n; i++) {
			a = (Attachment)mAttachments.elementAt(i);
			if (i != 0)
				b.append(", ");
			b.append(a.mName);
		}
		mAttachmentNames = new StaticTextBox();
		mAttachmentNames.setTop(mMessage.getTop());
		mAttachmentNames.setLeft(mFieldLeft);
		mAttachmentNames.setWidth(getContentWidth() - mFieldLeft);
		mAttachmentNames.setAutoResize(true);
		mAttachmentNames.setHasBorder(false);
		mAttachmentNames.setBackgroundColor(mStyle.getColor(28));
		mAttachmentNames.setText(b.toString());
		// Inserted at the message's child index, so it goes just before the body at the body's old
		// top; the reflow moves the body and everything below down by its height plus the gap.
		addChildAt(mAttachmentNames, getChildIndex(mMessage));
		reflowChildren(mAttachmentNames, mAttachmentNames.getHeight() + kColumnGap);
		mAttachmentNames.show();

		mAttachmentNameLabel = new ImageView(Email.GetInstance().getBitmap(15));
		mAttachmentNameLabel.setTop(mAttachmentNames.getTop() + kColumnGap);
		mAttachmentNameLabel.setRight(mLabelRight);
		addChild(mAttachmentNameLabel);
		mAttachmentNameLabel.show();
		return;
	}

	/**
	 * Resets mAttachments and repopulates it from xmb, always skipping the main body attachment;
	 * with skipBodyParts, other body-text parts are dropped too.
	 */
	final void AddAttachments(MailBody xmb, boolean skipBodyParts) {
		int i;
		int n;
		Attachment a;
		
		mAttachments = new Vector();
		if (xmb == null)
			return;

		n = xmb.mData.NumAttachments();
		for (i = 0; i < n; i++) {
			if (xmb.IsBodyAttachment(i))
				continue;
			a = Attachment.Clone(xmb.mData, i);
			if (skipBodyParts && a.IsBody())
				continue;
			InsertAttachment(a.MakeSelectView(getContentWidth()));
		}
		// Also covers the case where every part was skipped, clearing any old summary.
		FixAttachmentNames();
	}
	
	private final void InsertAttachment(AttachmentView av) {
		AttachmentView view;
		int y;
		int i;

		// The new view takes the send button's child index and top, so it lands directly above
		// send and the reflow pushes send down.
		i = getChildIndex(mSendButton);
		y = mSendButton.getTop();

		// The model is appended so mAttachments keeps the same order as the views.
		mAttachments.addElement(av.mAttachment);
		view = av;
		addChildAt(view, i);
		view.setPosition(0, y);
		reflowChildren(view, view.getHeight() + kColumnGap);
		view.show();
		FixAttachmentNames();

	}
	
	/**
	 * ids are photo gallery record uids; each record becomes a JPEG attachment whose original and
	 * transcoded size both equal its raw bitmap size. A null array adds nothing.
	 */
	final void AttachImages(int[] ids) {
		int n;
		PhotoRecord rec;
		PhotoGallery pg;
		Attachment a = null;
		AttachmentView av = null;

		pg = PhotoGallery.instance();
		if (ids == null)
			return;
		
		n = ids.length;
		for (int i = 0; i < n; i++) {
			rec = pg.getRecordWithUid(ids[i]);
			a = new Attachment();
			a.mName = rec.getName();
			a.mOriginalMIMEType = "image/jpeg";
			a.mOriginalSize = rec.getRawBitmapDataSize();

			a.mTranscodedMIMEType = "image/jpeg";
			a.mTranscodedSize = rec.getRawBitmapDataSize();

			a.mData = rec.getRawBitmapData();
			a.mIsPhoto = true;
			// Called after both MIME types are set.
			a.TypeFromMIMEType();

			av = a.MakeSelectView(getContentWidth());
			InsertAttachment(av);
		}
		// Focus goes to the last view added.
		if (av != null)
			setFocusedChild(av);
		return;
	}

	private final void RemoveAttachment(AttachmentView av) {
		int i;
		int count;
		Attachment a;

		count = mAttachments.size();
		for (i = 0; i < count; i++) {
			a = (Attachment)mAttachments.elementAt(i);
			// Matched by identity, not equality.
			if (av.mAttachment == a) {
				mAttachments.removeElementAt(i);
				
				//	Move focus to the preceding child, then remove the view
				i = getChildIndex(av);
				// The child just before the removed view takes the focus and anchors the negative
				// reflow.
				i--;
				View focusedChild = getChildAt(i);
				setFocusedChild(focusedChild);
				removeChild(av);
				reflowChildren(focusedChild, 0 - (av.getHeight() + kColumnGap));
				FixAttachmentNames();
				return;
			}
		}
		// When the attachment isn't listed, only the summary is refreshed.
		FixAttachmentNames();
		return;
	}

	final AddressField GetAddressField(Vector v, int i) {
		// Vector.elementAt throws ArrayIndexOutOfBoundsException when i is out of range.
		return (AddressField)v.elementAt(i);
	}

	final ToField AddToField(Recipient to) {
		ToField na;
		int n;
		View parent;
		int i;

		// The new field follows the last To field, or the From menu when the list is empty; a
		// non-null to prefills it, and it takes focus.
		n = mTo.size();
		if (n == 0)
			parent = mFromMenu;
		else
			parent = (View)mTo.elementAt(n-1);

		na = new ToField();
		Layout.positionBelow(na, parent, kColumnGap);
		na.setLeft(mFieldLeft);
		na.setWidth(getContentWidth() - mFieldLeft);
		na.setAutoResize(true);
		if (to != null)
			na.SetAddress(to);
		mTo.addElement(na);
		// Inserted right after its predecessor so the child order matches screen order.
		i = getChildIndex(parent) + 1;
		addChildAt(na, i);
		reflowChildren(na, na.getHeight() + kColumnGap);
		na.show();
		setFocusedChild(na);
		invalidate();
		return na;
	}
	
	final void DeleteToField(ToField toDelete) {
		int i;
		ToField deleteThis;
		int n;
		View parent;

		n = mTo.size();
		// The last remaining To field is never removed.
		if (n == 1)
			return;
		
		if (toDelete == null)
			return;
		
		deleteThis = null;
		// Removal needs the field to be in mTo by identity; on a match i keeps its index after the
		// break.
		for (i = 0; i < n; i++) {
			if (toDelete == (ToField)mTo.elementAt(i)) {
				deleteThis = toDelete;
				break;
			}
		}
		if (deleteThis == null)
			return;
		
		removeChild(deleteThis);
		if (i == 0)
			parent = mFromMenu;
		else
			parent = (View)mTo.elementAt(i - 1);
		mTo.removeElementAt(i);
		reflowChildren(parent, 0 - (deleteThis.getHeight() + kColumnGap));
		// When the predecessor is the From menu and can't take focus, the first remaining To field
		// gets it.
		if (parent.isFocusable())
			setFocusedChild(parent);
		else
			setFocusedChild((View)mTo.elementAt(0));
		invalidate();
		return;
	}
	
	final CCField AddCCField(Recipient to) {
		return AddCCField(to, true);
	}

	/**
	 * The first CC field follows the last To field and brings the CC label with it; later ones
	 * follow the last CC field. AddCopyOutgoing passes false so the auto-added field doesn't take
	 * focus.
	 */
	final CCField AddCCField(Recipient to, boolean setFocusToNewCCField) {
		CCField na;
		int n;
		View parent;
		int i;
		boolean showlabel = false;
	
		n = mCC.size();
		if (n == 0) {
			parent = GetAddressField(mTo, mTo.size() - 1);
			showlabel = true;
		}
		else
			parent = (View)mCC.elementAt(n-1);

		na = new CCField();
		Layout.positionBelow(na, parent, kColumnGap);
		na.setLeft(mFieldLeft);
		na.setWidth(getContentWidth() - mFieldLeft);
		na.setAutoResize(true);
		if (to != null)
			na.SetAddress(to);
		mCC.addElement(na);
		i = getChildIndex(parent) + 1;
		addChildAt(na, i);
		reflowChildren(na, na.getHeight() + kColumnGap);
		na.show();

		if (showlabel == true) {
			mCCLabel = new StaticText(Email.GetInstance().getString(109));
			addChild(mCCLabel);
			Layout.alignVertical(mCCLabel, na);
			mCCLabel.setRight(mLabelRight);
			mCCLabel.setBackgroundColor(mStyle.getColor(28));
			mCCLabel.show();
		}
		if (setFocusToNewCCField == true)
			setFocusedChild(na);
		invalidate();
		return na;
	}
	
	final void DeleteCCField(AddressField dm) {
		int i;
		AddressField deleteThis;
		int n;
		View parent;

		n = mCC.size();
		if (n == 0)
			return;
		
		if (dm == null)
			return;
		
		deleteThis = null;
		for (i = 0; i < n; i++) {
			if (dm == (CCField)mCC.elementAt(i)) {
				deleteThis = dm;
				break;
			}
		}
		if (deleteThis == null)
			return;
		
		removeChild(deleteThis);
		if (i == 0) {
			parent = GetAddressField(mTo, mTo.size() - 1);

			// remove CC label when no CC fields left
			if (mCC.size() == 1) {
				removeChild(mCCLabel);
				mCCLabel = null;
			}			
		}
		else 
			parent = (View)mCC.elementAt(i - 1);
		mCC.removeElementAt(i);
		reflowChildren(parent, 0 - (deleteThis.getHeight() + kColumnGap));
		setFocusedChild(parent);
		invalidate();
		return;
	}
	
	final BCCField AddBCCField(Recipient to) {
		return AddBCCField(to, true);
	}

	final BCCField AddBCCField(Recipient to, boolean setFocusToNewBCCField) {
		BCCField na;
		int n;
		View parent;
		int i;
		boolean showlabel = false;
	
		n = mBCC.size();
		// The first BCC field follows the last CC field when any exist, otherwise the last To
		// field.
		if (n == 0) {
			if (mCC.size() != 0)
				parent = GetAddressField(mCC, mCC.size() - 1);
			else
				parent = GetAddressField(mTo, mTo.size() - 1);
			showlabel = true;
		}
		else
			parent = (View)mBCC.elementAt(n-1);

		na = new BCCField();
		Layout.positionBelow(na, parent, kColumnGap);
		na.setLeft(mFieldLeft);
		na.setWidth(getContentWidth() - mFieldLeft);
		na.setAutoResize(true);
		if (to != null)
			na.SetAddress(to);
		mBCC.addElement(na);
		i = getChildIndex(parent) + 1;
		addChildAt(na, i);
		reflowChildren(na, na.getHeight() + kColumnGap);
		na.show();

		if (showlabel == true) {
			mBCCLabel = new StaticText(Email.GetInstance().getString(110));
			addChild(mBCCLabel);
			Layout.alignVertical(mBCCLabel, na);
			mBCCLabel.setRight(mLabelRight);
			mBCCLabel.setBackgroundColor(mStyle.getColor(28));
			mBCCLabel.show();
		}
		if (setFocusToNewBCCField == true)
			setFocusedChild(na);
		invalidate();
		return na;
	}
	
	final void DeleteBCCField(AddressField dm) {
		int i;
		AddressField deleteThis;
		int n;
		View parent;

		n = mBCC.size();
		if (n == 0)
			return;
		
		if (dm == null)
			return;
		
		deleteThis = null;
		for (i = 0; i < n; i++) {
			if (dm == (BCCField)mBCC.elementAt(i)) {
				deleteThis = dm;
				break;
			}
		}
		if (deleteThis == null)
			return;
		
		removeChild(deleteThis);
		if (i == 0) {
			int ccSize = mCC.size();
			if (ccSize != 0)
				parent = GetAddressField(mCC, mCC.size() - 1);
			else
				parent = GetAddressField(mTo, mTo.size() - 1);

			// remove BCC label when no BCC fields left
			if (mBCC.size() == 1) {
				removeChild(mBCCLabel);
				mBCCLabel = null;
			}			
		}
		else	
			parent = (View)mBCC.elementAt(i - 1);
		mBCC.removeElementAt(i);
		reflowChildren(parent, 0 - (deleteThis.getHeight() + kColumnGap));
		setFocusedChild(parent);
		invalidate();
		return;
	}

	/**
	 * True as soon as any field has no characters; an empty vector gives false.
	 */
	public final boolean HasEmptyFields(Vector flds) {
		AddressField f;
		int i;
		int n;

		n = flds.size();
		for (i = 0; i < n; i++) {
			f = (AddressField)flds.elementAt(i);
			if (f.numChars() == 0)
				return true;
		}

		return false;
	}

	public final boolean receiveEvent(Event event) {
		switch (event.type) {
		case kCmd_AddToField:
			AddToField(null);
			return true;
		case kCmd_AddCCField:
			AddCCField(null);
			return true;
		case kCmd_AddBCCField:
			AddBCCField(null);
			return true;
		case kCmd_DeleteToField:
			DeleteToField((ToField)event.argument);
			return true;
		case kCmd_DeleteCCField:
			DeleteCCField((CCField)event.argument);
			return true;
		case kCmd_DeleteBCCField:
			DeleteBCCField((BCCField)event.argument);
			return true;
		// Sent by the From menu items built in Init, with the chosen profile as the argument.
		case 31:
			//	From profile changed
			UpdateSig((MailProfile)event.argument);
			UpdateCopyOutgoing((MailProfile)event.argument);
			return true;
		// Arguments are an AttachmentView to remove and an int array of photo uids to attach.
		case 35:
			RemoveAttachment((AttachmentView)event.argument);
			return true;
		case 36:
			AttachImages((int[])event.argument);
			return true;
		}
		// Other events go to the view's own hooks (the wheel moves the focus), else elsewhere.
		return super.receiveEvent(event);
	}
	
	/**
	 * The signature goes directly after the body with no gap, so the reflow uses its height alone;
	 * it is limited to 320 characters.
	 */
	final void AddSignature(MailProfile p) {
		mSig = new EditText(true, false);
		mSig.setInputFilter(TextInputFilter.newLengthFilter(320));
		Layout.positionBelow(mSig, mMessage, 0);
		mSig.setLeft(0);
		mSig.setWidth(getContentWidth());
		mSig.setAutoResize(true);
		
		addChildAt(mSig, getChildIndex(mMessage) + 1);
		mSig.setText(p.GetSignature());
		reflowChildren(mSig, mSig.getHeight());
		mSig.show();
	}
	
	final void UpdateSig(MailProfile p) {
		// Once created, mSig is kept and only its text replaced, even when the new profile's
		// signature is empty.
		if (mSig == null) {
			if (StringUtils.isEmpty(p.GetSignature()))
				return;
			AddSignature(p);
		}
		mSig.setText(p.GetSignature());
	}

	final void AddCopyOutgoing(MailProfile p) {
		Recipient r = new Recipient();
	
		// The field goes to BCC when the profile is blind, else CC, and it doesn't take focus.
		if (p.GetSendCopies() == false)
			return;
		r.SetAddress(p.DefaultingGetCopyAddress());
		if (p.GetBlind())
			mCopyOutgoing = AddBCCField(r, false);
		else
			mCopyOutgoing = AddCCField(r, false);

		mProfile = p;
		return;
	}
	
	final void UpdateCopyOutgoing(MailProfile p) {
		// The old auto-added field is removed only while its address still equals the old
		// profile's copy address; either way it is then forgotten before the new profile's field
		// is added.
		if (mCopyOutgoing != null && mProfile != null) {
			if (mCopyOutgoing.GetAddress().GetAddress().equals(mProfile.DefaultingGetCopyAddress())) {
				// Only one of these calls removes anything; each returns unchanged when the field
				// isn't in its own list.
				DeleteCCField(mCopyOutgoing);
				DeleteBCCField(mCopyOutgoing);
			}
			mCopyOutgoing = null;
		}

		AddCopyOutgoing(p);
	}

	/**
	 * Starts from the default account's profile, then makes three passes (from address, display
	 * string, reply-to address), each scanning xmb's To then CC addresses against every profile,
	 * ignoring case. The first match wins, so a from-address match anywhere beats a display-string
	 * match.
	 */
	final void SelectProfileFromOriginalMail(MailBody xmb) {
		MailProfile mp;
		int nProfiles;
		int i, j, k, n, m;
		String addr;
		String prof;
		boolean found;
		MailProfile test;

		mp = MailPrefs.GetProfile(MailPrefs.GetDefaultAccountSlot());
		nProfiles = MailPrefs.MaxProfiles();
		found = false;

		//	Match by from address, then display string, then reply-to address
		for (i = 0; i < 3 && found == false; i++) {			
			for (j = 0; j < 2 && found == false; j++) {
				if (j == 0)
					n = xmb.mData.NumToAddresses();
				else
					n = xmb.mData.NumCCAddresses();

				for (k = 0; k < n && found == false; k++) {
					if (j == 0)
						addr = xmb.mData.GetToAddress(k);
					else
						addr = xmb.mData.GetCCAddress(k);

					for (int l = 0; l < nProfiles && found == false; l++) {
						test = MailPrefs.GetProfile(l);
						if (test != null) {
							if (i == 0)
								prof = test.GetFromAddress();
							else if (i == 1)
								prof = test.GetDisplayString();
							else
								prof = test.GetReplyToAddress();
							if (prof.equalsIgnoreCase(addr)) {
								found = true;
								mp = test;
							}
						}
					}
				}
			}
		}
		
		found = false;
		// Selects the menu entry whose profile has the same slot, then refreshes the signature and
		// copy-outgoing field.
		m = mFromMenu.itemCount();
		for (k = 0; k < m && found == false; k++) {
			test = (MailProfile)mFromMenu.getItem(k).getEvent().argument; 
			if (test.GetSlot() == mp.GetSlot()) {
				mFromMenu.setValue(k);
				break;
			}
		}
		UpdateSig(mp);
		UpdateCopyOutgoing(mp);
		return;
	}
	
	public void SetCopyOutgoing(AddressField af) {
		mCopyOutgoing = af;
		return ;
	}

	private final void clearCopyOutgoing() {
		this.mCopyOutgoing = null;
	}
	
	/**
	 * Builds no views; they are created by Init.
	 */
	ComposeView() {
		clearCopyOutgoing();
	}
}
