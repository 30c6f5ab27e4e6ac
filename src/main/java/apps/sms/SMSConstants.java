/*
 * Names the numeric codes the SMS application uses for PDU header fields, address and coding
 * fields, folders, message states, debug output bits and status icons, each paired with a string
 * array of constant names for logging. Every field is implicitly public, static and final because
 * it is declared in an interface, so any class that implements SMSConstants, such as SMSDebug,
 * uses the names unqualified.
 */
package apps.sms;

/**
<b>
   Constants and enums for the SMS application.
</b>
*/
interface SMSConstants extends Resources
{
	// Constants and enums from GSM, specifaction documents, and general SMS programming.

	// GSM enums.
	// First Octet of PDU, Part 1.
	static final int kDeliverType			  		= 0x00;
	/**
	 * Each report type shares its value with the matching non-report type, so the numeric value
	 * alone cannot tell them apart; the name arrays carry both names in one entry for this reason.
	 */
	static final int kDeliverReportType				= kDeliverType;
	static final int kSubmitType					= 0x01;
	static final int kSubmitReportType				= kSubmitType;
	static final int kStatusReportType				= 0x02;
	static final int kCommandType					= kStatusReportType;
	static final int kReservedType					= 0x03;
	/**
	 * Entries sit at the index equal to their constant's value, so
	 * kMessageTypeStrings[kSubmitType] is "kSubmitType / kSubmitReportType"; the other arrays in
	 * this interface whose values run from zero without gaps follow the same rule.
	 */
	static final String kMessageTypeStrings[] =
	{
		"kDeliverType / kDeliverReportType", "kSubmitType / kSubmitReportType", "kStatusReportType / kCommandType", "kReservedType"
	};
	
	// First octet of PDU, Part 2.
	static final int kValidityNotPresent			= 0x00;
	static final int kRelativeValidity				= 0x01;
	static final int kEnhancedValidity				= 0x02;
	static final int kAbsoluteValidity				= 0x03;
	static final String kValidityPeriodFormatStrings[] =
	{
		"kValidityNotPresent", "kRelativeValidity", "kEnhancedValidity", "kAbsoluteValidity"
	};
	
	// Protocol Identifier
	public static final int kImplicitType			= 0x20;
	public static final int kTelexType				= 0x21;
	public static final int kGroup3TelefaxType		= 0x22;
	public static final int kGroup4TelefaxType		= 0x23;
	public static final int kVoiceTelephoneType		= 0x24;
	public static final int kEuropeanRadioType		= 0x25;
	public static final int kNationalPagingType		= 0x26;
	public static final int kVideotexType			= 0x27;
	public static final int kTeletexNoCarrier		= 0x28;
	public static final int kTeletexPspdnType		= 0x29;
	public static final int kTeletexCspdnType		= 0x2A;
	public static final int kTeletexPstnType		= 0x2B;
	public static final int kTeletexIsdnType		= 0x2C;
	public static final int kUciType				= 0x2D;
	public static final int kMessageFacilityType	= 0x30;
	public static final int kPublicX400Type			= 0x31;
	public static final int kInternetMailType		= 0x32;
	public static final int kGsmMobileStationType	= 0x3F;
	public static final int kShortMessageType0		= 0x40;
	public static final int kReplaceMessageType1	= 0x41;
	public static final int kReplaceMessageType2	= 0x42;
	public static final int kReplaceMessageType3	= 0x43;
	public static final int kReplaceMessageType4	= 0x44;
	public static final int kReplaceMessageType5	= 0x45;
	public static final int kReplaceMessageType6	= 0x46;
	public static final int kReplaceMessageType7	= 0x47;
	public static final int kReturnCallType			= 0x5F;
	public static final int kMEDataDownloadType		= 0x7D;
	public static final int kMEDepersonalizationType	= 0x7E;
	public static final int kSimDataDownloadType	= 0x7F;
	/**
	 * The 30 names follow the 30 identifier constants in ascending value order, but the values
	 * start at 0x20 and skip ranges, so an identifier must first be mapped to its position in the
	 * list; for example 0x30 is at index 14, not 0x30.
	 */
	static final String kProtocolIndentifierStrings[] =
	{
		"kImplicitType", "kTelexType", "kGroup3TelefaxType", "kGroup4TelefaxType",
		"kVoiceTelephoneType", "kEuropeanRadioType", "kNationalPagingType", "kVideotexType",
		"kTeletexNoCarrier", "kTeletexPspdnType", "kTeletexCspdnType", "kTeletexPstnType", "kTeletexIsdnType",
		"kUciType", "kMessageFacilityType", "kPublicX400Type", "kInternetMailType", "kGsmMobileStationType",
		"kShortMessageType0", "kReplaceMessageType1", "kReplaceMessageType2", "kReplaceMessageType3",
		"kReplaceMessageType4", "kReplaceMessageType5", "kReplaceMessageType6", "kReplaceMessageType7",
		"kReturnCallType", "kMEDataDownloadType", "kMEDepersonalizationType", "kSimDataDownloadType"
	};
	
	// Data Coding Scheme
	// PDU Octet 2
	static final int kGeneralCodingGroup   			= 0x00;
	static final int kReservedCodingGroup			= 0x01;
	static final int kMessageWaitingGroup			= 0x02;
	static final int kDataCodingGroup				= 0x03;
	/**
	 * The four coding groups 0 to 3 index this array directly.
	 */
	static final String kDataCodingStrings[] =
	{
		"kGeneralCodingGroup", "kReservedCodingGroup", "kMessageWaitingGroup", "kDataCodingGroup"
	};

	// PDU Octet 3.
	static final int k7bitDefaultEncoding			= 0x00;
	static final int k8bitEncoding					= 0x01;
	static final int kUCS2Encoding					= 0x02;
	static final int kReservedEncoding				= 0x03;
	static final String kEncodingAlphabetStrings[] =
	{
		"k7bitDefaultEncoding", "k8bitEncoding", "kUCS2Encoding", "kReservedEncoding"
	};

	// PDU Octet 3.
	static final int kImmediateDisplayClass			= 0x00;
	static final int kMESpecificClass				= 0x01;
	static final int kSIMSpecificClass				= 0x02;
	static final int kTESpecificClass				= 0x03;
	/**
	 * Class values 0 to 3 fill a two-bit range and kNoClassSpecified sits just past it at 4, so
	 * "no class" never collides with a real class and still indexes the five-entry name array.
	 */
	static final int kNoClassSpecified				= 0x04;
	static final String kMessageClassStrings[] =
	{
		"kImmediateDisplayClass", "kMESpecificClass", "kSIMSpecificClass", "kTESpecificClass", "kNoClassSpecified"
	};

	// Message Waiting Indication Group
	static final int kVoiceMailWaiting					= 0x00;
	static final int kFaxWaiting						= 0x01;
	static final int kElectronicMailWaiting				= 0x02;
	static final int kOtherMessageWaiting				= 0x03;
	static final String kMessageWaitingTypeStrings[] =
	{
		"kVoiceMailWaiting", "kFaxWaiting", "kElectronicMailWaiting", "kOtherMessageWaiting"
	};

	/**
	 * Activation flags for a waiting indication; 0 and 1 index kMessageWaitingActivationStrings.
	 */
	public static final int kSetInactive			= 0x00;
	public static final int kSetActive				= 0x01;
	static final String kMessageWaitingActivationStrings[] =
	{
		"kSetInactive", "kSetActive"
	};

	// Type Of Number Field
	public static final int kUnknownFormat			= 0x00;
	public static final int kInternationalFormat	= 0x01;
	public static final int kNationalFormat			= 0x02;
	public static final int kNetworkSpecificFormat	= 0x03;
	public static final int kSubscriberFormat		= 0x04;
	public static final int kAlphanumericFormat		= 0x05;
	public static final int kAbbreviatedFormat		= 0x06;
	public static final int kReservedFormat			= 0x07;
	/**
	 * The eight formats run from 0 to 7 without gaps, so any three-bit value indexes this array
	 * directly.
	 */
	static final String kAddressFormatStrings[] =
	{
		"kUnknownFormat", "kInternationalFormat", "kNationalFormat", "kNetworkSpecificFormat", "kSubscriberFormat", "kAlphanumericFormat", "kAbbreviatedFormat", "kReservedFormat"
	};

	// NPI: Numbering Plan Identification
	public static final int kUnknownNumberingPlan		= 0x00;
	public static final int kTelephoneNumberingPlan		= 0x01;
	public static final int kDataNumberingPlan			= 0x02;
	public static final int kTelexNumberingPlan			= 0x03;
	public static final int kNationalNumberingPlan		= 0x04;
	public static final int kPrivateNumberingPlan		= 0x05;
	public static final int kERMESNumberingPlan			= 0x06;
	public static final int kReserverNumberingPlan		= 0x07;
	/**
	 * Like the format list, the eight plan constants run 0 to 7 and index this array by value.
	 */
	static final String kNumberingPlanStrings[] =
	{
		"kUnknownNumberingPlan", "kTelephoneNumberingPlan", "kDataNumberingPlan", "kTelexNumberingPlan", "kNationalNumberingPlan", "kPrivateNumberingPlan", "kERMESNumberingPlan", "kReserverNumberingPlan"
	};
	
	// User data types.
	static final int kNormalData						= 0x00;
	static final int kVoicestreamNormalData				= 0x01;
	static final int kRingToneData						= 0x02;
	static final int kOperatorLogoData					= 0x03;
	static final int kCLILogoData						= 0x04;
	static final int kEmailNotificationData				= 0x05;
	static final int kVCardData							= 0x06;
	static final int kVCalendarData						= 0x07;
	static final int kDangerExcavateToneData			= 0x08;

	/**
	 * Nine user data kinds, 0 to 8, indexed by value.
	 */
	static final String kUserDataTypeStrings[] =
	{
		"kNormalData", "kVoicestreamNormalData", "kRingToneData", "kOperatorLogoData", 
		"kCLILogoData", "kEmailNotificationData", "kVcardData", "kVCalendarData", "kDangerExcavateToneData"
	};

	// Folder IDs.
	static final int kInboxFolder			= 5000;
	/**
	 * Folder IDs form a block starting at 5000, well apart from the small status and icon values.
	 */
	static final int kOutboxFolder			= 5001;
	static final int kSentFolder			= 5002;
	static final int kTrashFolder			= 5003;

	// Message status.
	static final int kUnread				= 0;
	static final int kRead					= 1;
	static final int kPending				= 2;
	static final int kSent					= 3;
	static final int kSending				= 4;
	static final int kReplied				= 5;
	static final int kForwarded				= 6;
	static final int kError					= 7;
	/**
	 * Statuses 0 to 7 index this array by value.
	 */
	static final String kMessageStatStrings[] =
	{
		"kUnread", "kRead", "kPending", "kSent", "kSending", "kReplied", "kForwared", "kError"
	};

	// Output Options.
	static final int kStackTraceOutput 			= 0x00000001;
	/**
	 * Each output option occupies its own bit, so options combine with | into one mask and are
	 * tested with &; SMSDebug keeps such a mask and kStackTraceOutput is its first bit.
	 */
	static final int kMethodTraceOutput			= 0x00000002;
	static final int kATDriverOutput			= 0x00000004;
	static final int kWorkerThreadOutput		= 0x00000008;
	static final int kPDUDecoderOutput			= 0x00000010;
	static final int kPDUEncoderOutput			= 0x00000020;
	static final int kMessageContainerOutput	= 0x00000040;
	static final int kMessageParserOutput		= 0x00000080;
	static final int kDatastoreOutput			= 0x00000100;
	static final int kDebugBuildOutput			= 0x00000200;

	/**
	 * This bit lies far above the output bits and is passed to the worker thread's debug options
	 * rather than to the output mask.
	 */
	static final int kDebugAutoReply			= 0x00010000;

	// Status icon resources.
	static final int kForwardIconID				= 1;
	/**
	 * Icon IDs are small positive numbers, starting at 1.
	 */
	static final int kReplyIconID				= 2;
	static final int kPendingIconID				= 3;
	static final int kSendingIconID				= 4;
	static final int kSendErrorIconID			= 5;
	
	// Values for testing functionality.
	static final String kCEETestUserDataHeader = "8447626479687374363433444873673733366";

	static final int kMarkReadDelay				= 1000;
}
