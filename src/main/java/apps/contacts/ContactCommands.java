/*
 * Named integer codes for the contacts app's UI events, which any class can use unqualified by
 * implementing this interface; the fields are implicitly public static final. Related events sit
 * in numbered blocks with gaps between them. The phone, email, IM, URL and address groups list
 * their kinds in the same order.
 */
package apps.contacts;

public interface ContactCommands
{
	// Event constants
	final int kEvent_New					=	 1;
	final int kEvent_Add					=	 2;
	final int kEvent_Discard				=	 3;
	final int kEvent_Browse					=	 4;
	final int kEvent_ViewCard				=	 5;
	final int kEvent_Delete					=	 6;
	final int kEvent_PickIcon				=	 7;
	final int kEvent_EditIdentity			=	 8;
	final int kEvent_EditPersonalInfo		=	 9;
	final int kEvent_Cancel					=	10;
	
	/**
	 * Every value in the interface is distinct; a duplicate would make two events
	 * indistinguishable wherever they are compared by value.
	 */
	final int kEvent_Category				=	11;
	final int kEvent_Retrieve				=	12;
	final int kEvent_EmptyTrash				=	13;
	final int kEvent_EmptyTrashAndContinue	=	14;
	final int kEvent_MatchTo				=	15;
	final int kEvent_SortBy					=	16;
	final int kEvent_SortType				=	17;
	
	final int kEvent_MyContact				=	18;
	
	final int kEvent_SettingsLabels			=	19;
	final int kEvent_Save					=	20;
	final int kEvent_ContextSelect			=	21;
	final int kEvent_ImportFromSIM			=	22;
	final int kEvent_SettingsCategories		=	23;
	final int kEvent_Done					=	24;
	
	/**
	 * Category and label management use 30-35, leaving 25-29 unused.
	 */
	final int kEvent_NewCategory			=	30;
	final int kEvent_EditCategory			=	31;
	final int kEvent_DeleteCategory			=	32;
	
	final int kEvent_NewLabel				=	33;
	final int kEvent_EditLabel				=	34;
	final int kEvent_DeleteLabel			=	35;
	
	final int kEvent_EditorClosed			=	36;
	
	final int kEvent_EditDate				=	40;
	final int kEvent_PickDate				=	41;
	final int kEvent_BornSelect				=	42;
	
	final int kEvent_Remove					=	50;
	
	final int kEvent_LabelPopup				=	51;
	final int kEvent_CallNotifyPopup		=	52;
	final int kEvent_SMSNotifyPopup			=	53;
	
	final int kEvent_CallNotifyEdit			=	54;
	final int kEvent_SMSNotifyEdit			=	55;
	
	final int kEvent_AddCard				=	60;
	final int kEvent_Duplicate				=	61;

	/**
	 * List selection has no IM entry, so 64 is left unused between email and URL.
	 */
	final int kEvent_PhoneListSelect		=	62;
	final int kEvent_EmailListSelect		=	63;
	final int kEvent_URLListSelect			=	65;
	final int kEvent_AddressListSelect		=	66;
	
	/**
	 * The add, edit and context-select blocks share the order phone, email, IM, URL, address, so
	 * each kind keeps the same offset in its block (phone at 67, 72 and 81).
	 */
	final int kEvent_AddPhone				=	67;
	final int kEvent_AddEMail				=	68;
	final int kEvent_AddIM					=	69;
	final int kEvent_AddURL					=	70;
	final int kEvent_AddAddress				=	71;

	final int kEvent_EditPhone				=	72;
	final int kEvent_EditEmail				=	73;
	final int kEvent_EditIM					=	74;
	final int kEvent_EditURL				=	75;
	final int kEvent_EditAddress			=	76;
	
	final int kEvent_CardWindowEditCategory	=	77;
	final int kEvent_CloseAndDontSave		=	78;
	
	final int kEvent_IgnoreUpdate			=	79;
	final int kEvent_AcceptUpdate			=	80;
	
	final int kEvent_PhoneContextSelect		=	81;
	final int kEvent_EmailContextSelect		=	82;
	final int kEvent_IMContextSelect		=	83;
	final int kEvent_URLContextSelect		=	84;
	final int kEvent_AddressContextSelect	=	85;
	
	final int kEvent_CancelImport			=	90;
	final int kEvent_HideImport				=	91;
	
	/**
	 * Debug events sit far above the regular range, at 500 and 501.
	 */
	final int kEvent_DebugUpdate			=	500;
	final int kEvent_DebugDump				=	501;
}
