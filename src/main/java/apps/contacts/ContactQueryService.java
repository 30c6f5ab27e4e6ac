package apps.contacts;

import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.internal.Date;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * The "Contacts" provider: how the other applications (and the company field of Contacts itself)
 * reach the contacts. It runs on the Contacts thread. The message's "type" says what is asked:
 * <pre>
 *  "startswith" / "full"  a query: "query" against "queryfield" (or each of "queryfields"):
 *                         displaystring, name, firstname, lastname, nickname, company, email,
 *                         phone. startswith matches the beginning of a name (any word of it),
 *                         company or email, or the digits a number begins with; an empty query
 *                         matches every contact. full matches the whole value; numbers match
 *                         when their digits agree (the shorter, of 7 digits or more, ending the
 *                         longer one). The reply adds "results": an IPCMessage per contact with
 *                         "matched-field", the queried fields and the fields "addfields" asks
 *                         for, each under its name: displaystring, name ("nameformat" first or last,
 *                         "usenickname"), firstname, lastname, nickname, company, phone ("phones",
 *                         the matched number first), phone-label ("phone-labels"), phone-ring
 *                         (ints "phone-ring-id", "phone-ring-filter"), email ("emails"), icon (the
 *                         int index in the contact icon gallery).
 *  "goto"                 opens the contact with the number in "query", or a new contact with it.
 *  "add"                  opens a new contact holding "name" and "phone" or "email".
 *  "importvcard"          adds the contact of the vCard in "vcard" (bytes).
 * </pre>
 */
class ContactQueryService extends Listener
{
	static ContactQueryService sService;

	static void Register()
	{
		sService = new ContactQueryService();
		Registrar.registerProvider("Contacts", sService, 0);
	}

	public boolean receiveEvent(Event e)
	{
		if (e.type != -44 && e.type != -45)
			return super.receiveEvent(e);

		IPCMessage message = ((IPCIncoming)e.argument).getMessage();
		String type = message.findString("type");
		try {
			if ("startswith".equals(type) || "full".equals(type))
				message.addItem("results", Query(message, "full".equals(type)));
			else if ("goto".equals(type))
				Goto(message.findString("query"));
			else if ("add".equals(type))
				Add(message.findString("name"), message.findString("phone"), message.findString("email"));
			else if ("importvcard".equals(type))
				ImportVCard(message.findByteArray("vcard"));
			else
				DEBUG.p("ContactQueryService: unknown request " + type);
		}
		catch (Exception ex) {
			DEBUG.p("ContactQueryService: " + type + " failed: " + ex);
			ex.printStackTrace();
		}
		return true;
	}

	// -------------------------------------------------------------------------------------------
	// Queries

	final IPCMessage[] Query(IPCMessage message, boolean full)
	{
		String query = message.findString("query");
		if (query == null)
			query = "";
		String[] fields = message.findStringArray("queryfields");
		if (fields == null) {
			String field = message.findString("queryfield");
			fields = new String[] { field != null ? field : "displaystring" };
		}
		String[] addFields = message.findStringArray("addfields");
		boolean lastFirst = "last".equals(message.findString("nameformat"));
		boolean useNickname = !"false".equals(message.findString("usenickname"));

		Vector results = new Vector();
		Vector contacts = Contacts.mMe.mContacts;
		ContactRecord card = new ContactRecord();
		for (int i = 0; i < contacts.size(); i++) {
			ContactCacheItem item = (ContactCacheItem)contacts.elementAt(i);
			if (Contacts.mMe.GetContact(item, card) == null)
				continue;
			for (int f = 0; f < fields.length; f++) {
				int matched = Match(item, card, fields[f], query, full);
				if (matched != -1) {
					results.addElement(Result(item, card, fields, f, matched, addFields, lastFirst, useNickname));
					break;
				}
			}
		}

		IPCMessage[] array = new IPCMessage[results.size()];
		results.copyInto(array);
		return array;
	}

	/**
	 * Whether the contact's field matches: -1 when not, else the index of the matched phone number
	 * or email address (0 for the other fields).
	 */
	final int Match(ContactCacheItem item, ContactRecord card, String field, String query, boolean full)
	{
		if ("phone".equals(field)) {
			for (int i = 0; i < card.GetPhoneNumberCount(); i++) {
				if (NumberMatches(card.mPhoneNumbers[i].mPhoneNumber, query, full))
					return i;
			}
			return -1;
		}
		if ("email".equals(field)) {
			for (int i = 0; i < card.GetEmailAddressCount(); i++) {
				if (TextMatches(card.mEmailAddresses[i].mAddress, query, full))
					return i;
			}
			return -1;
		}
		if ("displaystring".equals(field) || "name".equals(field)) {
			if (query.length() == 0
				|| TextMatches(item.mDisplayFirstString, query, full)
				|| TextMatches(item.mDisplayLastString, query, full)
				|| TextMatches(card.mFirstName, query, full)
				|| TextMatches(card.mLastName, query, full)
				|| TextMatches(card.mNickName, query, full))
				return 0;
			return -1;
		}
		return TextMatches(FieldText(card, field), query, full) ? 0 : -1;
	}

	/** The text of one of the name fields. */
	static String FieldText(ContactRecord card, String field)
	{
		if ("firstname".equals(field))
			return card.FirstName();
		if ("lastname".equals(field))
			return card.LastName();
		if ("nickname".equals(field))
			return card.NickName();
		if ("company".equals(field))
			return card.Company();
		return null;
	}

	/** full: the whole text, ignoring case; else the text or one of its words begins with query. */
	static boolean TextMatches(String text, String query, boolean full)
	{
		if (text == null)
			return false;
		if (full)
			return text.equalsIgnoreCase(query);
		if (query.length() == 0)
			return true;
		for (int i = 0; i + query.length() <= text.length(); i++) {
			if ((i == 0 || text.charAt(i - 1) == ' ') && text.regionMatches(true, i, query, 0, query.length()))
				return true;
		}
		return false;
	}

	static String Digits(String number)
	{
		StringBuffer b = new StringBuffer();
		for (int i = 0; number != null && i < number.length(); i++) {
			if (Character.isDigit(number.charAt(i)))
				b.append(number.charAt(i));
		}
		return b.toString();
	}

	static boolean NumberMatches(String number, String query, boolean full)
	{
		String a = Digits(number), b = Digits(query);
		if (!full)
			return a.startsWith(b);
		if (a.length() == 0 || b.length() == 0)
			return a.equals(b) && number != null && number.equals(query);
		if (a.equals(b))
			return true;
		return Math.min(a.length(), b.length()) >= 7 && (a.endsWith(b) || b.endsWith(a));
	}

	/** A contact's result: the field that matched, every queried field and the added fields. */
	final IPCMessage Result(ContactCacheItem item, ContactRecord card, String[] fields, int f, int matched,
	                        String[] addFields, boolean lastFirst, boolean useNickname)
	{
		IPCMessage result = new IPCMessage();
		result.addItem("matched-field", fields[f]);
		Vector added = new Vector();
		for (int i = 0; i < fields.length + (addFields != null ? addFields.length : 0); i++) {
			String field = i < fields.length ? fields[i] : addFields[i - fields.length];
			if (!added.contains(field)) {
				added.addElement(field);
				AddField(result, item, card, field, matched, lastFirst, useNickname);
			}
		}
		return result;
	}

	final void AddField(IPCMessage result, ContactCacheItem item, ContactRecord card, String field,
	                    int matched, boolean lastFirst, boolean useNickname)
	{
		int phoneMatch = "phone".equals(result.findString("matched-field")) ? matched : 0;

		if ("displaystring".equals(field)) {
			result.addItem(field, item.mDisplayFirstString);
		}
		else if ("name".equals(field)) {
			result.addItem(field, Name(item, card, lastFirst, useNickname));
		}
		else if ("phone".equals(field)) {
			String[] phones = new String[card.GetPhoneNumberCount()];
			for (int i = 0; i < phones.length; i++)
				phones[i] = card.mPhoneNumbers[Reorder(i, phoneMatch)].mPhoneNumber;
			if (phones.length > 0)
				result.addItem("phones", phones);
		}
		else if ("phone-label".equals(field)) {
			String[] labels = new String[card.GetPhoneNumberCount()];
			for (int i = 0; i < labels.length; i++)
				labels[i] = card.mPhoneNumbers[Reorder(i, phoneMatch)].GetLabel();
			if (labels.length > 0)
				result.addItem("phone-labels", labels);
		}
		else if ("phone-ring".equals(field)) {
			if (card.GetPhoneNumberCount() > phoneMatch && card.mPhoneNumbers[phoneMatch].mPhoneRingTone != null) {
				result.addItem("phone-ring-id", card.mPhoneNumbers[phoneMatch].mPhoneRingTone.getID());
				result.addItem("phone-ring-filter", card.mPhoneNumbers[phoneMatch].mPhoneRingTone.getFilterFlags());
			}
		}
		else if ("email".equals(field)) {
			String[] emails = new String[card.GetEmailAddressCount()];
			for (int i = 0; i < emails.length; i++)
				emails[i] = card.mEmailAddresses[i].mAddress;
			result.addItem("emails", emails);
		}
		else if ("icon".equals(field)) {
			// mIcon counts from 1, 0 being no icon; the gallery counts from 0.
			if (card.mIcon > 0)
				result.addItem("icon", card.mIcon - 1);
		}
		else {
			String text = FieldText(card, field);
			if (text != null)
				result.addItem(field, text);
		}
	}

	/** The i-th item when the matched one is put first. */
	static int Reorder(int i, int matched)
	{
		if (i == 0)
			return matched;
		return i <= matched ? i - 1 : i;
	}

	/** The contact's name: "First Last" or "Last, First"; without the nickname, only the names. */
	static String Name(ContactCacheItem item, ContactRecord card, boolean lastFirst, boolean useNickname)
	{
		if (useNickname)
			return lastFirst ? item.mDisplayLastString : item.mDisplayFirstString;

		String first = card.FirstName(), last = card.LastName();
		if (first.length() > 0 && last.length() > 0)
			return lastFirst ? last + ", " + first : first + " " + last;
		return first.length() > 0 ? first : last;
	}

	// -------------------------------------------------------------------------------------------
	// Opening and adding contacts

	final void Goto(String number)
	{
		Contacts.mMe.resume();
		Vector contacts = Contacts.mMe.mContacts;
		ContactRecord card = new ContactRecord();
		for (int i = 0; number != null && i < contacts.size(); i++) {
			ContactCacheItem item = (ContactCacheItem)contacts.elementAt(i);
			if (Contacts.mMe.GetContact(item, card) != null && Match(item, card, "phone", number, true) != -1) {
				Contacts.GotoOrCreateContact(item, number);
				return;
			}
		}
		if (Contacts.mMe.CheckContactLimit(Contacts.mMe, 0, 101))
			Contacts.GotoOrCreateContact(null, number);
	}

	/** Opens a new contact with the name and the phone number or email address, to be completed. */
	final void Add(String name, String phone, String email)
	{
		Contacts.mMe.bringToForeground();
		// The list is shown now, under the card, so that resuming does not put it in front.
		Contacts.mMe.resume();
		if (!Contacts.mMe.CheckContactLimit(Contacts.mMe, 0, 101))
			return;

		CardWindow cardwin = new CardWindow(null, Contacts.kCategory_Unfiled, false);
		cardwin.show();

		ContactRecord card = cardwin.mContact;
		SetName(card, name);
		if (!StringUtils.isEmpty(phone))
			card.AddPhoneNumber(new ContactPhoneRecord(phone, Contacts.kStrUnlabeled));
		if (!StringUtils.isEmpty(email)) {
			ContactEmailRecord record = new ContactEmailRecord();
			record.SetLabel(Contacts.kStrUnlabeled);
			record.mAddress = email;
			card.AddEmailAddress(record);
		}
		card.Touch();
		cardwin.Update();
		cardwin.EditIdentity();
	}

	/** "Last, First" or "First Last" (or one name, taken as the first). */
	static void SetName(ContactRecord card, String name)
	{
		if (name == null)
			return;
		name = name.trim();
		int pos;
		if ((pos = name.indexOf(',')) != -1) {
			card.mLastName = name.substring(0, pos).trim();
			card.mFirstName = name.substring(pos + 1).trim();
		}
		else if ((pos = name.lastIndexOf(' ')) != -1) {
			card.mFirstName = name.substring(0, pos).trim();
			card.mLastName = name.substring(pos + 1).trim();
		}
		else
			card.mFirstName = name;
	}

	// -------------------------------------------------------------------------------------------
	// vCards

	final void ImportVCard(byte[] bytes)
	{
		if (bytes == null)
			return;
		String text;
		try {
			text = new String(bytes, "UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			text = new String(bytes);
		}

		ContactRecord card = ParseVCard(text);
		if (card == null) {
			DEBUG.p("ContactQueryService: no contact in the vCard");
			return;
		}
		if (Contacts.mMe.CheckContactLimit(Contacts.mMe, 0, 101)) {
			card.mDeviceLastMod = danger.system.Hardware.getDate();
			Contacts.mMe.AddContact(card);
		}
	}

	/** The contact of the first vCard in text, or null when it has none. */
	static ContactRecord ParseVCard(String text)
	{
		// Unfold: a line starting with a space or tab continues the one before it.
		String[] raw = text.replace("\r\n", "\n").replace('\r', '\n').split("\n");
		Vector lines = new Vector();
		for (int i = 0; i < raw.length; i++) {
			if ((raw[i].startsWith(" ") || raw[i].startsWith("\t")) && lines.size() > 0)
				lines.setElementAt((String)lines.lastElement() + raw[i].substring(1), lines.size() - 1);
			else
				lines.addElement(raw[i]);
		}

		ContactRecord card = null;
		String formattedName = null;
		for (int i = 0; i < lines.size(); i++) {
			String line = (String)lines.elementAt(i);
			int colon = line.indexOf(':');
			if (colon <= 0)
				continue;
			String[] head = line.substring(0, colon).split(";");
			String name = head[0].toUpperCase();
			int dot = name.indexOf('.');
			if (dot != -1)
				name = name.substring(dot + 1);
			String value = line.substring(colon + 1);

			if (name.equals("BEGIN") && value.trim().equalsIgnoreCase("VCARD")) {
				card = new ContactRecord();
				continue;
			}
			if (card == null)
				continue;
			if (name.equals("END"))
				break;

			String[] parts = SplitValue(value);
			String label = Label(head);
			if (name.equals("N")) {
				card.mLastName = Part(parts, 0);
				card.mFirstName = Part(parts, 1);
				String middle = Part(parts, 2);
				card.mMiddleName = middle.length() > 0 ? middle : null;
			}
			else if (name.equals("FN"))
				formattedName = Unescape(value);
			else if (name.equals("NICKNAME"))
				card.mNickName = Part(parts, 0);
			else if (name.equals("ORG"))
				card.mCompany = Part(parts, 0);
			else if (name.equals("TITLE"))
				card.mTitle = Part(parts, 0);
			else if (name.equals("NOTE"))
				card.mNote = Unescape(value);
			else if (name.equals("TEL") && card.GetPhoneNumberCount() < Contacts.kLimit_PhoneNumberCount)
				card.AddPhoneNumber(new ContactPhoneRecord(Part(parts, 0), label));
			else if (name.equals("EMAIL") && card.GetEmailAddressCount() < Contacts.kLimit_EmailCount) {
				ContactEmailRecord email = new ContactEmailRecord();
				email.SetLabel(label);
				email.mAddress = Part(parts, 0);
				card.AddEmailAddress(email);
			}
			else if (name.equals("URL") && card.GetURLCount() < Contacts.kLimit_URLCount) {
				ContactURLRecord url = new ContactURLRecord();
				url.SetLabel(label);
				url.mURL = Unescape(value);
				card.AddURL(url);
			}
			else if (name.equals("ADR") && card.GetStreetAddressCount() < Contacts.kLimit_AddressCount) {
				ContactAddressRecord address = new ContactAddressRecord();
				address.SetLabel(label);
				address.mStreet = Part(parts, 2);
				address.mCity = Part(parts, 3);
				address.mState = Part(parts, 4);
				address.mZip = Part(parts, 5);
				address.mCountry = Part(parts, 6);
				card.AddStreetAddress(address);
			}
			else if (name.equals("BDAY")) {
				String digits = ContactQueryService.Digits(value);
				if (digits.length() == 8) {
					Date d = new Date(Integer.parseInt(digits.substring(0, 4)),
					                  Integer.parseInt(digits.substring(4, 6)),
					                  Integer.parseInt(digits.substring(6, 8)));
					card.mBirthYear = d.getYear();
					card.mBirthMonth = d.getMonth();
					card.mBirthDate = d.getDay();
				}
			}
		}

		if (card != null && card.mFirstName.length() == 0 && card.mLastName.length() == 0)
			SetName(card, formattedName);
		return card;
	}

	/** The components of a structured value, split at the semicolons that are not escaped. */
	static String[] SplitValue(String value)
	{
		Vector parts = new Vector();
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' && i + 1 < value.length()) {
				b.append(c).append(value.charAt(++i));
			}
			else if (c == ';') {
				parts.addElement(Unescape(b.toString()));
				b.setLength(0);
			}
			else
				b.append(c);
		}
		parts.addElement(Unescape(b.toString()));
		String[] array = new String[parts.size()];
		parts.copyInto(array);
		return array;
	}

	static String Part(String[] parts, int i)
	{
		return i < parts.length ? parts[i].trim() : "";
	}

	static String Unescape(String s)
	{
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				c = s.charAt(++i);
				b.append(c == 'n' || c == 'N' ? '\n' : c);
			}
			else
				b.append(c);
		}
		return b.toString();
	}

	/**
	 * The label of a TEL, EMAIL, URL or ADR line: the contacts label named by one of its TYPE
	 * parameters (CELL names "Mobile"), or Unlabeled.
	 */
	static String Label(String[] head)
	{
		Vector labels = Contacts.GetLabels();
		for (int h = 1; h < head.length; h++) {
			String param = head[h];
			int eq = param.indexOf('=');
			String[] types = (eq != -1 ? param.substring(eq + 1) : param).split(",");
			for (int t = 0; t < types.length; t++) {
				String type = types[t].trim();
				if (type.equalsIgnoreCase("CELL"))
					type = "Mobile";
				for (int l = 0; l < labels.size(); l++) {
					IDString label = (IDString)labels.elementAt(l);
					if (label.mString.equalsIgnoreCase(type))
						return label.mString;
				}
			}
		}
		return Contacts.kStrUnlabeled;
	}
}
