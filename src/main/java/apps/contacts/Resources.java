/*
 * Declares the integer IDs the Contacts classes use to fetch images, strings and alerts and to tag
 * fields of the contact view. Interface fields are implicitly public, static and final, so a class
 * such as PrefsWindow or SortWindow implements the interface just to write names like
 * kStr_PrefsTitle unqualified in Contacts.GetAppString calls. Values repeat across groups: 1 is
 * ID_PhoneIcon, kContactsEmptyTrashButton and kField_Labels. A number alone therefore does not
 * tell which group it belongs to.
 */
package apps.contacts;

/** Resources for the Contacts application.
  */
public interface Resources
{
	//////////////////////////////////
	// Images

	/** ID for phone icons */
	static final int ID_PhoneIcon = 1;
	/**
	 * Image IDs take 1 and 2, and string IDs continue from 3 with no gap.
	 */
	static final int ID_DottedLineBitmap = 2;

	//////////////////////////////////
	// Strings

	static final int kStr_DefaultTitle 		= 3;
	/**
	 * String IDs run consecutively up to 111, and the alert IDs carry on at 112. A string added to
	 * this run therefore collides with an alert ID unless the later values are renumbered.
	 */
	static final int kStr_DefaultContactTitle 	= 4;
	static final int kStr_Default 			= 5;
	static final int kStr_NewContact 		= 6;
	static final int kStr_DiscardContact 		= 7;
	static final int kStr_SortBy 			= 8;
	static final int kStr_MatchTo 			= 9;
	static final int kStr_MyContactInfo 		= 10;
	static final int kStr_All 			= 11;
	static final int kStr_Trash 			= 12;
	static final int kStr_DuplicateContact 		= 13;
	static final int kStr_RetrieveContact 		= 14;
	static final int kStr_EmptyTrash 		= 15;
	static final int kStr_CategoriesMenuItem 	= 16;
	static final int kStr_LabelsMenuItem 		= 17;
	static final int kStr_ViewSubmenuTitle 		= 18;
	static final int kStr_SettingsSubmenuTitle 	= 19;
	static final int kStr_ContactSubmenuTitle 	= 20;

	/**
	 * The Label entries are IDs of their own, apart from the matching section strings; for
	 * example, kStr_PhoneLabel is 37 while kStr_Phone is 31.
	 */
	static final int kStr_MatchingLabel 		= 21;
	static final int kStr_InLabel 			= 22;
	static final int kStr_IDLabel 			= 23;
	static final int kStr_BornLabel 		= 24;
	static final int kStr_Identity 			= 25;
	static final int kStr_EditIdentity 		= 26;
	static final int kStr_PersonalInfo 		= 27;
	static final int kStr_EditPersonalInfo 		= 28;
	static final int kStr_CategoryLabel 		= 29;
	static final int kStr_Notes 			= 30;
	static final int kStr_Phone 			= 31;
	static final int kStr_Add 			= 32;
	static final int kStr_EMail 			= 33;
	static final int kStr_IM 			= 34;
	static final int kStr_Web 			= 35;
	static final int kStr_MailingAddress 		= 36;
	static final int kStr_PhoneLabel 		= 37;
	static final int kStr_LabelLabel 		= 38;
	static final int kStr_StreetLabel 		= 39;
	static final int kStr_CityLabel 		= 40;
	static final int kStr_StateLabel 		= 41;
	static final int kStr_ZipLabel 			= 42;
	static final int kStr_CountryLabel 		= 43;
	static final int kStr_FirstLabel 		= 44;
	static final int kStr_MiddleLabel 		= 45;
	static final int kStr_LastLabel 		= 46;
	static final int kStr_NickLabel 		= 47;
	static final int kStr_CompanyLabel 		= 48;
	static final int kStr_JobTitleLabel 		= 49;
	static final int kStr_UserIDLabel 		= 50;
	static final int kStr_TagLineLabel 		= 51;
	static final int kStr_ServiceLabel 		= 52;
	static final int kStr_AddressLabel 		= 53;
	static final int kStr_URLLabel 			= 54;
	static final int kStr_CustomRingTitle 		= 55;
	static final int kStr_QuotedNickname 		= 56;
	static final int kStr_PhoneTitle 		= 57;
	static final int kStr_EmailTitle 		= 58;
	static final int kStr_IMTitle 			= 59;
	static final int kStr_WebTitle 			= 60;
	static final int kStr_NA 			= 61;
	/**
	 * kStr_SortWindowTitle through kStr_SortMessage are the strings SortWindow shows: its title,
	 * both popup labels, the four popup choices and the instruction text.
	 */
	static final int kStr_SortWindowTitle 		= 62;
	static final int kStr_SortByLabel 		= 63;
	static final int kStr_FirstName 		= 64;
	static final int kStr_LastName 			= 65;
	static final int kStr_SortOrderLabel 		= 66;
	static final int kStr_AtoZ 			= 67;
	static final int kStr_ZtoA 			= 68;
	static final int kStr_SortMessage 		= 69;
	static final int kStr_IncompleteContactTitle 	= 70;
	static final int kStr_IncompleteContactMessage 	= 71;
	static final int kStr_DontSave 			= 72;
	static final int kStr_CallNumber 		= 73;
	static final int kStr_Call 			= 74;
	static final int kStr_SMS 			= 75;
	static final int kStr_SendSMS 			= 76;
	static final int kStr_MailTo 			= 77;
	static final int kStr_SendMail 			= 78;
	static final int kStr_Goto 			= 79;
	static final int kStr_GotoURL 			= 80;
	static final int kStr_Lookup 			= 81;
	static final int kStr_GotoAddress 		= 82;
	/**
	 * PrefsWindow takes its title from kStr_PrefsTitle. Its category editor uses kStr_Category,
	 * kStr_Categories and kStr_Contacts, and its label editor uses kStr_Label and kStr_Labels.
	 */
	static final int kStr_PrefsTitle 		= 83;
	static final int kStr_ModuleCategories 		= 84;
	static final int kStr_ModuleLabels 		= 85;
	static final int kStr_PrefsListLabel 		= 86;
	static final int kStr_Category 			= 87;
	static final int kStr_Categories 		= 88;
	static final int kStr_Contacts 			= 89;
	static final int kStr_Label 			= 90;
	static final int kStr_Labels 			= 91;
	static final int kStr_Unfiled 			= 92;
	static final int kStr_Unlabeled 		= 93;
	static final int kStr_AddressFormat 		= 94;
	static final int kStr_WarnEmptyTrashTitle 	= 95;
	static final int kStr_WarnEmptyTrashMessage 	= 96;
	static final int kStr_WarnEmptyTrashButtonTitle = 97;
	static final int kStr_LimitTitle 		= 98;
	static final int kStr_ReachedLimitMessage 	= 99;
	static final int kStr_ExceededLimitMessage 	= 100;
	static final int kStr_LimitActionCreate 	= 101;
	static final int kStr_LimitActionImport 	= 102;
	static final int kStr_LimitDiscardMessage 	= 103;
	static final int kStr_LimitEmptyTrashMessage 	= 104;
	static final int kStr_ImportSIMContactsTitle 	= 105;
	static final int kStr_ImportTitle 		= 106;
	static final int kStr_ImportingStatus 		= 107;
	static final int kStr_CancelingStatus 		= 108;
	static final int kStr_ImportNoContactsFound 	= 109;
	static final int kStr_ImportNoContactsImported 	= 110;
	static final int kStr_ImportNContactsImported 	= 111;

	//////////////////////////////////
	// Alerts

	static final int kStreetAddressEditor 	= 112;
	/**
	 * The alert group follows straight on from the last string ID, 111.
	 */
	static final int kContactsEmptyTrashAlert = 113;
	static final int kContactLimitAlert 	= 114;
	static final int kContactIncompleteAlert = 115;

	//////////////////////////////////
	// Alert Buttons

	static final int kContactsEmptyTrashButton = 1;

	//////////////////////////////////
	// Field List for Contact View

	static final int kField_Labels 	= 1;
	/**
	 * Field and label tags for the contact view share one sequence from 1 to 8, with kLabel_City
	 * and kLabel_Country placed between the fields.
	 */
	static final int kField_StreetAddress = 2;
	static final int kField_City 	= 3;
	static final int kLabel_City    = 4;
	static final int kField_State 	= 5;
	static final int kField_Zip		= 6;
	static final int kLabel_Country = 7;
	static final int kField_Country = 8;
}
