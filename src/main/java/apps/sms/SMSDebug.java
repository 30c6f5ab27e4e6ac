/*
 * Gives the SMS code a single point for debug printing gated by a bitmask of output options, and
 * lets that mask be changed at run time through IPC commands. Init must run once to create the
 * singleton and register it as a provider for the "sms" and "smsat" channels; receiveEvent then
 * either parses "setdebug", "unsetdebug" or "cleardebug" text into mask changes or forwards raw
 * text to the AT driver. Print checks the shared static mask and can echo lines to a registered
 * test suite. CreateDemoData fills the inbox and sent folders with sample messages.
 */
package apps.sms;

import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.Listener;
import danger.app.Registrar;
import danger.system.ATDriverError;
import danger.system.Settings;
import danger.util.DEBUG;

/**
<b>
	Helper class for printing debug info. Allows the developer to set
	output options after the program has been launched.
</b>
*/
class SMSDebug extends Listener implements SMSConstants
{
	/**
	 * Bitmask of enabled output options built from the constants' single-bit values; it starts at
	 * 0, so only stack-trace output prints until something is enabled.
	 */
	static private int sOutputWhat					= 0;
	static private SMSDebug sInstance				= null;
	/**
	 * Optional echo target for printed lines plus its own mask; both are set together by
	 * SetTestSuite.
	 */
	static private SMSTestSuite sTestSuite			= null;
	static private int sTestSuiteOutput				= 0;

	// D2 / AT command channel.
	static private int kCmd_D2Input					= 1000;
	/**
	 * Command IDs registered with each provider; an incoming event's what field carries them back
	 * to pick the channel.
	 */
	static private int kCmd_SMSAT					= 1100;
	public static boolean DEBUG_BUILD 				= false;

	// Static public.
	public static void AddOutputInfo(int inType)
	{
		DEBUG.p("SMS: Set debug output option: "+OutputOptionToString(inType));
		// OR-ing in the bit leaves every other enabled option untouched, and adding an option
		// twice has no further effect.
		sOutputWhat |= inType;
	}

	public static void RemoveOutputInfo(int inType)
	{
		DEBUG.p("SMS: Unset debug output option: "+OutputOptionToString(inType));
		// Clearing with the complement turns off only the given bits.
		sOutputWhat &= ~inType;
	}

	public static void SetOutputInfo(int inType) { sOutputWhat = inType; }
	public static void Print(String inString) { Print(kStackTraceOutput, inString); }
	public static void Print(int inType, String inString)
	{
		// kStackTraceOutput always prints, even with an empty mask; any other type prints only if
		// it shares a bit with the mask. For example, with only kATDriverOutput (0x04) enabled, a
		// kPDUDecoderOutput (0x10) line gives 0x10 & 0x04 = 0 and is dropped.
		if (inType == kStackTraceOutput || !((inType & sOutputWhat) == 0))
		{
			DEBUG.p("SMS:"+inString);
			// Echoing needs both that the line passed the main check and that its type shares a
			// bit with the test suite's own mask.
			if (sTestSuite != null && !((inType & sTestSuiteOutput) == 0))
				sTestSuite.Print(inString);
		}
	}

	public static void PrintStackTrace(Throwable inThrowable) { inThrowable.printStackTrace(); }
	public static void SetTestSuite(SMSTestSuite inTestSuite, int inOutput) { sTestSuite = inTestSuite; sTestSuiteOutput = inOutput; }
	
	/**
	 * Builds six sample containers and files four in the inbox and two in the sent folder through
	 * the folder manager singleton.
	 */
	public static void CreateDemoData()
	{
		SMSMessageContainer newContainer1 = new SMSMessageContainer("6135550101", "Hey, is it still super cold on the east coast?", 1);
		SMSMessageContainer newContainer2 = new SMSMessageContainer("8195550102", "Have you had a chance to go skiing yet?", 2);
		SMSMessageContainer newContainer3 = new SMSMessageContainer("6505551212", "1.30pm sounds fine with me, see you there!", 3);
		SMSMessageContainer newContainer4 = new SMSMessageContainer("4155551212", "What's the best way to get to your house?", 4);
		SMSMessageContainer newContainer5 = new SMSMessageContainer("2065550103", "Is it still raining up in Seattle?", 5);
		SMSMessageContainer newContainer6 = new SMSMessageContainer("6505550104", "Call Sam's cell at 555-1234, check out http://www.sample.example and send me an email to user@sample.example!", 6);

		SMSFolderManager folderManager = SMSFolderManager.Instance();
	
		folderManager.AddMessageToFolder(newContainer1, folderManager.GetInboxFolder(), false, true);
		folderManager.AddMessageToFolder(newContainer2, folderManager.GetInboxFolder(), false, true);
		folderManager.AddMessageToFolder(newContainer3, folderManager.GetInboxFolder(), false, true);
		folderManager.AddMessageToFolder(newContainer4, folderManager.GetSentFolder(), false, true);
		folderManager.AddMessageToFolder(newContainer5, folderManager.GetSentFolder(), false, true);
		folderManager.AddMessageToFolder(newContainer6, folderManager.GetInboxFolder(), false, true);
	}

	public boolean receiveEvent(Event inEvent)
	{
		switch (inEvent.type)
		{
			// Both event types take the same path; any other type goes to the Listener base class.
			case -45:
			case -44:
			{
				if (inEvent.what == kCmd_D2Input)
				{
					// The command text arrives as bytes under the "usb_data" key of the IPC
					// message; a missing array is skipped silently.
					byte inputData[]	= ((IPCIncoming)inEvent.argument).getMessage().findByteArray("usb_data");

					if (inputData != null)
						HandleD2Command(new String(inputData));
				}
				else
				if (inEvent.what == kCmd_SMSAT)
				{
					byte inputData[]	= ((IPCIncoming)inEvent.argument).getMessage().findByteArray("usb_data");
					if (inputData != null)
					{
						try
						{
							DEBUG.p("+smsat: "+new String(inputData));
							// The carriage return ends the AT command line so the driver sends it
							// as a complete command; driver errors are logged and not rethrown.
							SMSWorkerThread.Instance().GetATDriver().sendCommand(new String(inputData)+'\r');
							DEBUG.p("-smsat: "+new String(inputData));
						}
						catch (ATDriverError inError) { DEBUG.p("smsat: ATDriver error"); }
					}
				}
				// Returns true for these event types even when what matches neither command ID.
				return true;
			}
			default:
				return super.receiveEvent(inEvent);
		}
	}

	public static void Init()
	{
		// The null check makes repeated calls harmless, so registration happens once per process.
		if (sInstance == null)
		{
			sInstance = new SMSDebug();
			Registrar.registerProvider("sms", sInstance, kCmd_D2Input);
			Registrar.registerProvider("smsat", sInstance, kCmd_SMSAT);
		}
	}

	// Private.
	// Handles debug commands received through the "sms" provider.
	private final void HandleD2Command(String inCommand)
	{
		// Splits at the first colon: "setdebug:kATDriverOutput" gives command "setdebug" and value
		// "kATDriverOutput". With no colon, firstColon is -1 and substring(0) later returns the
		// whole text, so the value equals the command word, matches no option and prints the usage
		// text.
		int firstColon = inCommand.indexOf(":");
		String command = (firstColon > -1) ? inCommand.substring(0, firstColon) : inCommand;
		if (command.equalsIgnoreCase("setdebug"))
		{
			String debugValue = inCommand.substring(firstColon+1);
			if (debugValue.equalsIgnoreCase("kStackTraceOutput"))
				AddOutputInfo(kStackTraceOutput);
			else
			if (debugValue.equalsIgnoreCase("kMethodTraceOutput"))
				AddOutputInfo(kMethodTraceOutput);
			else
			if (debugValue.equalsIgnoreCase("kATDriverOutput"))
				AddOutputInfo(kATDriverOutput);
			else
			if (debugValue.equalsIgnoreCase("kWorkerThreadOutput"))
				AddOutputInfo(kWorkerThreadOutput);
			else
			if (debugValue.equalsIgnoreCase("kPDUDecoderOutput"))
				AddOutputInfo(kPDUDecoderOutput);
			else
			if (debugValue.equalsIgnoreCase("kPDUEncoderOutput"))
				AddOutputInfo(kPDUEncoderOutput);
			else
			if (debugValue.equalsIgnoreCase("kMessageContainerOutput"))
				AddOutputInfo(kMessageContainerOutput);
			else
			if (debugValue.equalsIgnoreCase("kMessageParserOutput"))
				AddOutputInfo(kMessageParserOutput);
			else
			if (debugValue.equalsIgnoreCase("kDatastoreOutput"))
				AddOutputInfo(kDatastoreOutput);
			else
			if (debugValue.equalsIgnoreCase("kDebugBuildOutput"))
				AddOutputInfo(kDebugBuildOutput);
			else
			if (debugValue.equalsIgnoreCase("autoreply"))
				SMSWorkerThread.Instance().AddDebugOption(kDebugAutoReply);
			else
			if (debugValue.equalsIgnoreCase("debug"))
				DEBUG_BUILD = true;
			else
			{
				// Usage help shown when the value names no known option.
				DEBUG.p("\'send sms setdebug:<output>\'");
				DEBUG.p("<kStackTraceOutput>, <kMethodTraceOutput>, <kATDriverOutput>,");
				DEBUG.p("<kWorkerThreadOutput>, <kPDUDecoderOutput>, <kPDUEncoderOutput>,");
				DEBUG.p("<kMessageContainerOutput>, <kMessageParserOutput>, <kDatastoreOutput>,");
				DEBUG.p("<kDebugBuildOutput>, <kModemEchoOutput>, <autoreply>");
				DEBUG.p("----");
			}
		}
		else
		if (command.equalsIgnoreCase("unsetdebug"))
		{
			String debugValue = inCommand.substring(firstColon+1);
			if (debugValue.equalsIgnoreCase("kStackTraceOutput"))
				RemoveOutputInfo(kStackTraceOutput);
			else
			if (debugValue.equalsIgnoreCase("kMethodTraceOutput"))
				RemoveOutputInfo(kMethodTraceOutput);
			else
			if (debugValue.equalsIgnoreCase("kATDriverOutput"))
				RemoveOutputInfo(kATDriverOutput);
			else
			if (debugValue.equalsIgnoreCase("kWorkerThreadOutput"))
				RemoveOutputInfo(kWorkerThreadOutput);
			else
			if (debugValue.equalsIgnoreCase("kPDUDecoderOutput"))
				RemoveOutputInfo(kPDUDecoderOutput);
			else
			if (debugValue.equalsIgnoreCase("kPDUEncoderOutput"))
				RemoveOutputInfo(kPDUEncoderOutput);
			else
			if (debugValue.equalsIgnoreCase("kMessageContainerOutput"))
				RemoveOutputInfo(kMessageContainerOutput);
			else
			if (debugValue.equalsIgnoreCase("kMessageParserOutput"))
				RemoveOutputInfo(kMessageParserOutput);
			else
			if (debugValue.equalsIgnoreCase("kDatastoreOutput"))
				RemoveOutputInfo(kDatastoreOutput);
			else
			if (debugValue.equalsIgnoreCase("kDebugBuildOutput"))
				RemoveOutputInfo(kDebugBuildOutput);
			else
			if (debugValue.equalsIgnoreCase("autoreply"))
				SMSWorkerThread.Instance().RemoveDebugOption(kDebugAutoReply);
			else
			if (debugValue.equalsIgnoreCase("debug"))
				DEBUG_BUILD = false;
			else
			{
				DEBUG.p("\'send sms unsetdebug:<output>\'");
				DEBUG.p("<kStackTraceOutput>, <kMethodTraceOutput>, <kATDriverOutput>,");
				DEBUG.p("<kWorkerThreadOutput>, <kPDUDecoderOutput>, <kPDUEncoderOutput>,");
				DEBUG.p("<kMessageContainerOutput>, <kMessageParserOutput>, <kDatastoreOutput>,");
				DEBUG.p("<kDebugBuildOutput>, <kModemEchoOutput>, <autoreply>");
				DEBUG.p("----");
			}
		}
		else
		if (command.equalsIgnoreCase("cleardebug"))
			SetOutputInfo(0);
	}

	/**
	 * Only single-bit values match a case, so a combined mask gives "unknown option"; for example,
	 * the constructor's three-bit mask is logged that way.
	 */
	private static final String OutputOptionToString(int inOption)
	{
		String result = "unknown option";

		switch (inOption)
		{
			case kStackTraceOutput:
				result = "kStackTraceOutput";
				break;
			case kMethodTraceOutput:
				result = "kMethodTraceOutput";
				break;
			case kATDriverOutput:
				result = "kATDriverOutput";
				break;
			case kWorkerThreadOutput:
				result = "kWorkerThreadOutput";
				break;
			case kPDUDecoderOutput:
				result = "kPDUDecoderOutput";
				break;
			case kPDUEncoderOutput:
				result = "kPDUEncoderOutput";
				break;
			case kMessageContainerOutput:
				result = "kMessageContainerOutput";
				break;
			case kMessageParserOutput:
				result = "kMessageParserOutput";
				break;
			case kDatastoreOutput:
				result = "kDatastoreOutput";
				break;
			case kDebugBuildOutput:
				result = "kDebugBuildOutput";
				break;
		}

		return result;
	}

	private SMSDebug()
	{
		super();
		// Resets the static flag each time an instance is built.
		DEBUG_BUILD = false;
		String name = Settings.getUserName();

		try
		{
			// Turns on stack, AT driver and worker thread output for a fixed set of user names; a
			// null name throws NullPointerException inside the try and is ignored, leaving the
			// mask unchanged.
			if (name.equalsIgnoreCase("dev_one") || name.equalsIgnoreCase("dev_two") || name.equalsIgnoreCase("dev_three") || name.equalsIgnoreCase("dev_four"))
				AddOutputInfo(kStackTraceOutput | kATDriverOutput | kWorkerThreadOutput);
		}
		catch (NullPointerException inException) {}
	}
}
