/*
 * Drives a window that runs SMS modem tests, one at a time or all in sequence, and reports each
 * outcome. The action menu picks a test, and its number fills the command and expected-response
 * fields from arrays indexed by that number. The Run Test button starts a TestSuiteWorker on its
 * own thread. For tests that need input, the worker shows a text-input alert and blocks on a lock
 * object until its own receiveEvent stores the typed values and notifies it. Each test makes one
 * SMSRadio request and passes when the response result is 1; errors and exceptions are printed to
 * the read-only output box while the progress bar shows activity.
 */
package apps.sms;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.ResourceIDs;
import danger.app.Timer;
import danger.system.ATDriver;
import danger.ui.AlertWindow;
import danger.ui.Button;
import danger.ui.EditText;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.Pen;
import danger.ui.ProgressBar;
import danger.ui.ScreenWindow;
import danger.ui.StaticText;
import danger.ui.TextInputAlertWindow;
import danger.util.StringUtils;

/**
*   The test suite.
*/
class SMSTestSuite
    extends ScreenWindow
    implements SMSConstants, ResourceIDs
{

/*==============================================================================================
    Private Constants
==============================================================================================*/

    private static final int kCmd_QueryMessageService       = 0;
    /**
     * Test numbers 0 through 15 index kCommandStrings, kDescriptionStrings and kExpectedStrings,
     * and each is also the data value of its action-menu item, so their order must match all three
     * arrays. kCmd_TestAll must stay last because run loops over every number below it.
     */
    private static final int kCmd_SelectMessageService      = 1;
    private static final int kCmd_QueryPreferredStorage     = 2;
    private static final int kCmd_SelectPreferredStorage    = 3;
    private static final int kCmd_QueryMessageFormat        = 4;
    private static final int kCmd_SelectMessageFormat       = 5;
    private static final int kCmd_ListMessages              = 6;
    private static final int kCmd_ReadMessageInSlot         = 7;
    private static final int kCmd_DeleteMessageInSlot       = 8;
    private static final int kCmd_SendMessage               = 9;
    private static final int kCmd_SendMessageInSlot         = 10;
    private static final int kCmd_SaveMessageToSIM          = 11;
    private static final int kCmd_StressSendMessage         = 12;
    private static final int kCmd_StressSaveMessage         = 13;
    private static final int kCmd_Test7BitAlphabet          = 14;
    private static final int kCmd_TestAll                   = 15;

    /**
     * Event types sent to the window or worker: SelectTest comes from menu items with the test
     * number in the event data, RunTest and Clear come from the two buttons, and CancelDialog
     * comes from every dialog's Cancel button to the worker.
     */
    private static final int kCmd_SelectTest        = 100;
    private static final int kCmd_RunTest           = 101;
    private static final int kCmd_Clear             = 102;
    private static final int kCmd_CancelDialog      = 103;

    /**
     * Each dialog's OK event is 1000 plus its test number, which lets DoTest compute the button
     * event by offset; for example Delete Message In Slot is 8, so its OK button sends 1007 + (8 -
     * 7) = 1008.
     */
    private static final int kCmd_DoReadMessageInSlot   = 1007;
    private static final int kCmd_DoDeleteMessageInSlot = 1008;
    private static final int kCmd_DoSendMessage         = 1009;
    private static final int kCmd_DoSendMessageInSlot   = 1010;
    private static final int kCmd_DoSaveMessageToSIM    = 1011;
    private static final int kCmd_DoStressSendMessage   = 1012;
    private static final int kCmd_DoStressSaveMessage   = 1013;
    private static final int kCmd_DoTest7BitAlphabet    = 1014;

    /**
     * SetResult handles only these two values; run starts at kFailed, so a run that never reaches
     * a test reports failure.
     */
    private static final int kFailed                = 0;
    private static final int kPassed                = 1;

    /**
     * InitTest shows these in the Command field; angle-bracket parts are placeholders for user
     * input, and the last two entries are descriptions because those tests send no single fixed
     * command. The numeric rows are column rulers.
     */
    private static final String[]  kCommandStrings = {

//      012345678901234567890123456789012345678901234567890123456789
        "AT+CSMS=?",                                //  Query Message Service
        "AT+CSMS=0",                                //  Select Message Service
        "AT+CPMS=?",                                //  Query Preferred Storage
        "AT+CPMS=\"SM\",\"SM\",\"SM\"",             //  Select Preferred Storage
        "AT+CMGF=?",                                //  Query Message Format
        "AT+CMGF=0",                                //  Select Message Format
        "AT+CMGL=4",                                //  List Messages
        "AT+CMGR=<slot>",                           //  Read Message In Slot
        "AT+CMGD=<slot>",                           //  Delete Message In Slot
        "AT+CMGS=<length><cr><pdu><ctrl-z>",        //  Send Message
        "AT+CMSS=<slot>",                           //  Send Message In Slot
        "AT+CMGW=<length><cr><pdu><ctrl-z>",        //  Save Message To SIM
        "AT+CMGS=<length><cr><pdu><ctrl-z>",        //  Stress Send Message
        "AT+CMGW=<length><cr><pdu><ctrl-z>",        //  Stress Save Message
//      012345678901234567890123456789012345678901234567890123456789

        "Sends entire 7 bit alphabet message.",
        "All commands will be run."
//      012345678901234567890123456789012345678901234567890123456789
    };

    /**
     * DoTest prints the matching entry to the output before a test runs.
     */
    private static final String[]  kDescriptionStrings = {

//      012345678901234567890123456789012345678901234567890123456789
        "Query the available message services.",
        "Select a message service.",
        "Query the available storages.",
        "Set the preferred message storage.",
        "Query the available message formats.",
        "Set the message format.",
        "List all messages.",
        "Read a message in a slot.",
        "Delete a message in a slot.",
        "Send a message.",
        "Send a message in a slot.",
        "Save a message to the SIM.",
        "Stress test send message.",
        "Stress test save message.",

        "The message should be properly displayed",
        "Run all of the tests at once."
//      012345678901234567890123456789012345678901234567890123456789
    };

    /**
     * InitTest shows these in the Expected field; the tests check only the result code, except
     * Select Preferred Storage, which also reads six numbers from the response.
     */
    private static final String[]  kExpectedStrings = {

//      012345678901234567890123456789012345678901234567890123456789
        "+CSMS: list of supported <services>",
        "+CSMS: <mt>,<mo>,<bm>",
        "+CPMS: <mem1>, <mem2>, <mem3>",
        "+CPMS: <u1>,<t1>,<u2>,<t2>,<u3>,<t3>",
        "+CMGF: list of supported <mode>s",
        "OK",
        "+CMGL: <ix>,<st>,[<a>],<ln><CRLF><pdu>",
        "+CMGR: <st>,[<a>],<ln><CRLF><pdu>",
        "OK",
        "+CMGS: <mr>[,<ackpdu>]",
        "+CMSS: <mr>[,<scts>]",
        "+CMGS: <index>",
        "+CMGS: <mr>[,<ackpdu>]",
        "+CMGS: <index>",
        "The message should be properly displayed",
        "That all tests pass."
//      012345678901234567890123456789012345678901234567890123456789
    };

/*==============================================================================================
    Private Static Data
==============================================================================================*/

    private static SMSTestSuite sInstance = null;


/*==============================================================================================
    Public Static Methods
==============================================================================================*/

    public static SMSTestSuite Instance()
    {
        // Created on first request and then kept, so hiding and reopening the window keeps its
        // output and selected test.
        if (sInstance == null)
            sInstance = new SMSTestSuite();

        return sInstance;
    }


/*==============================================================================================
    Window Callbacks
==============================================================================================*/

    public boolean  receiveEvent(Event event)
        //-------------------------------------
    {
        // Event types not matched here are passed on to ScreenWindow.
        switch(event.type)
        {
            // Type -33 advances the progress bar's animation state and repaints it; the bar is
            // only shown between the start and end of a worker run.
            case -33:
                mBarberPole.advanceState();
                mBarberPole.invalidate();
                return true;
            // Menu items carry the test number in event.data, and selecting a test also clears the
            // output.
            case kCmd_SelectTest:
                InitTest(event.data, true);
                return true;
            case kCmd_RunTest:
                // A new worker is made for every run, so per-run state such as slot, address and
                // the cancel flag starts fresh. The window passes itself both as outer and as the
                // suite handed to SMSDebug.
                new TestSuiteWorker(this, mCurrentTest, this).RunTest();
                return true;
            case kCmd_Clear:
                // Clear empties only the output box; the selected test and its three fields stay
                // as they are.
                mOutput.clear();
                mOutput.invalidate();
                return true;
        }

        return super.receiveEvent(event);
    }

    public boolean  eventWidgetUp(int widgetID, Event event)
        //-----------------------------------------------------
    {
        switch (widgetID)
        {
            // The widget with ID -3 hides the window; the instance stays in sInstance, so Instance
            // returns it later with its contents intact.
            case -3:
                hide();
                return true;
        }

        return super.eventWidgetUp(widgetID, event);
    }

    public void paint(Pen pen)
        //----------------------
    {
        // Fills the whole window white before drawing children, so areas that no child covers are
        // repainted too.
        pen.setColor(0x00FFFFFF);
        pen.fillRect(getBounds());

        paintChildren(pen);
    }

    /**
    *   Marks the current test in the action menu; the offsets skip the dividers.
    */
    public void adjustActionMenuState()
        //-------------------------------
    {
        // Menu item indexes count dividers, so each group of tests is shifted by the number of
        // dividers above it. For example, Send Message is test 9 and sits after four dividers, at
        // menu index 13. These offsets must change whenever BuildActionMenu gains or loses an item
        // or divider.
        Menu    actionMenu = getActionMenu();

        // Unmarking first leaves exactly one item marked, or none when mCurrentTest is -1, which
        // matches no case.
        actionMenu.unmarkAll();

        switch (mCurrentTest)
        {
            case kCmd_QueryMessageService:
            case kCmd_SelectMessageService:
                actionMenu.markItem(mCurrentTest);
                break;

            case kCmd_QueryPreferredStorage:
            case kCmd_SelectPreferredStorage:
                actionMenu.markItem(mCurrentTest + 1);
                break;

            case kCmd_QueryMessageFormat:
            case kCmd_SelectMessageFormat:
                actionMenu.markItem(mCurrentTest + 2);
                break;

            case kCmd_ListMessages:
            case kCmd_ReadMessageInSlot:
            case kCmd_DeleteMessageInSlot:
                actionMenu.markItem(mCurrentTest + 3);
                break;

            case kCmd_SendMessage:
            case kCmd_SendMessageInSlot:
            case kCmd_SaveMessageToSIM:
                actionMenu.markItem(mCurrentTest + 4);
                break;

            case kCmd_StressSendMessage:
            case kCmd_StressSaveMessage:
                actionMenu.markItem(mCurrentTest + 5);
                break;

            case kCmd_Test7BitAlphabet:
                actionMenu.markItem(mCurrentTest + 6);
                break;

            case kCmd_TestAll:
                actionMenu.markItem(mCurrentTest + 7);
                break;
        }
    }

    /**
    *   Shows an alert whose title and text are stored as packed 7 bit hex, then returns orig unchanged.
    */
    static String DecodeUsingCommonEncodingExtension(String orig)
    {
        // Any exception during decoding or display is swallowed, so the caller always gets orig
        // back.
        try
        {
            String title = "D3E61424CE83A8E5701B340CBBC3E4B0CBE502";

            String body =
            "222A3A3D07B5C36E507A0ECABFEB7290599E2EBBC92E05B20C32A7CF68FA1C647ECB416679B94C7EB75D2285C2E7030DC3EE3"+
            "03"+"91D762B9643D770E8220E5DC1A14B397531872EA810";

            // Both strings go through ATDriver.hexStringToByteArray and then
            // decode8BitTo7BitString; the length passed to each call is the hex string's character
            // count.
            title = ATDriver.decode8BitTo7BitString(ATDriver.hexStringToByteArray(title, 0, title.length()), 0, title.length());

            body = ATDriver.decode8BitTo7BitString(ATDriver.hexStringToByteArray(body, 0, body.length()), 0, body.length());

            // The alert is built only after both decodes succeed, so a failure in either one shows
            // nothing.
            AlertWindow a = new AlertWindow(1, body, false);
            a.setTitle(title);
            a.show();
        }
        catch (Exception e) {}

        return orig;
    }

    public void Print(String s)
    {
        // Each message is prefixed with an asterisk and a space and ends with a newline, so a
        // message that already ends in a newline, such as the divider run prints, leaves a blank
        // line.
        mOutput.insert(new StringBuffer("* ").append(s).append('\n').toString());
        mOutput.invalidate();
    }

/*==============================================================================================
    Private Methods
==============================================================================================*/

    private final void  BuildActionMenu()
        //---------------------------------------
    {
        // The item order here sets the menu indexes that adjustActionMenuState relies on. Each
        // item sends kCmd_SelectTest to this window with its test number as data, and only the
        // first nine items get digit shortcuts.
        Menu    actionMenu = getActionMenu();

        actionMenu.addItem("Query Message Service", kCmd_SelectTest, kCmd_QueryMessageService, null, this).setShortcut('1');
        actionMenu.addItem("Select Message Service", kCmd_SelectTest, kCmd_SelectMessageService, null, this).setShortcut('2');
        actionMenu.addDivider();
        actionMenu.addItem("Query Preferred Storage", kCmd_SelectTest, kCmd_QueryPreferredStorage, null, this).setShortcut('3');
        actionMenu.addItem("Select Preferred Storage", kCmd_SelectTest, kCmd_SelectPreferredStorage, null, this).setShortcut('4');
        actionMenu.addDivider();
        actionMenu.addItem("Query Message Format", kCmd_SelectTest, kCmd_QueryMessageFormat, null, this).setShortcut('5');
        actionMenu.addItem("Select Message Format", kCmd_SelectTest, kCmd_SelectMessageFormat, null, this).setShortcut('6');
        actionMenu.addDivider();
        actionMenu.addItem("List Messages", kCmd_SelectTest, kCmd_ListMessages, null, this).setShortcut('7');
        actionMenu.addItem("Read Message In Slot", kCmd_SelectTest, kCmd_ReadMessageInSlot, null, this).setShortcut('8');
        actionMenu.addItem("Delete Message In Slot", kCmd_SelectTest, kCmd_DeleteMessageInSlot, null, this).setShortcut('9');
        actionMenu.addDivider();
        actionMenu.addItem("Send Message", kCmd_SelectTest, kCmd_SendMessage, null, this);
        actionMenu.addItem("Send Message In Slot", kCmd_SelectTest, kCmd_SendMessageInSlot, null, this);
        actionMenu.addItem("Save Message In Slot", kCmd_SelectTest, kCmd_SaveMessageToSIM, null, this);
        actionMenu.addDivider();
        actionMenu.addItem("Stress Send Message", kCmd_SelectTest, kCmd_StressSendMessage, null, this);
        actionMenu.addItem("Stress Save Message", kCmd_SelectTest, kCmd_StressSaveMessage, null, this);
        actionMenu.addDivider();
        actionMenu.addItem("Test 7Bit Alphabet", kCmd_SelectTest, kCmd_Test7BitAlphabet, null, this);
        actionMenu.addDivider();
        actionMenu.addItem("Run all tests", kCmd_SelectTest, kCmd_TestAll, null, this);
    }

    /**
    *   Shows the given test; an out of range index resets the window to no test.
    */
    private final void  InitTest(int test, boolean clearOutput)
        //--------------------------------------------------------
    {
        // A test number outside 0..15, such as the -1 the constructor passes, makes the array
        // lookup throw; the catch block then clears everything and disables Run Test.
        try
        {
            mCommandField.setText(kCommandStrings[test]);
            mExpectedField.setText(kExpectedStrings[test]);
            mResultField.setText("");

            // The worker passes clearOutput false, so output from earlier tests in a Run all tests
            // sequence is kept.
            if (clearOutput)
                mOutput.clear();

            mCurrentTest = test;

            mTestButton.enable();
            // Focus moves to Run Test so it can be pressed right after a test is chosen.
            setFocusedChild(mTestButton);
        }
        catch (Exception e)
        {
            mCommandField.setText("");
            mExpectedField.setText("");
            mResultField.setText("");
            mOutput.clear();

            // -1 matches no test, so adjustActionMenuState then marks nothing and the worker is
            // never given a valid number from here.
            mCurrentTest = -1;

            mTestButton.disable();
            // Run Test has just been disabled, so focus goes to Clear instead.
            setFocusedChild(mClearButton);
        }
    }

    /**
     * A value other than kFailed or kPassed leaves the Result field as it was; a failure also
     * opens an alert pointing to the output.
     */
    private final void  SetResult(int result)
        //-----------------------------------------
    {
        switch (result)
        {
            case kFailed:
                mResultField.setText("Failed");
                (new AlertWindow("Test Failed.\nCheck the output below or the output in 'd2' for more info.")).show();
                break;
            case kPassed:
                mResultField.setText("Passed");
                break;
        }
    }


/*==============================================================================================
    Instance Data
==============================================================================================*/

    private Button  mClearButton;
    /**
     * Run Test is disabled while no test is selected and while a worker runs; the worker enables
     * it again when it finishes.
     */
    private Button  mTestButton;

    private EditText    mOutput;
    /**
     * A repeating 250 ms timer with this window as listener; only the worker starts and stops it.
     */
    private Timer       mTimer;
    /**
     * Created with minimum 0, value -1 and maximum 100; the stress tests turn it into a counted
     * bar for a while and then restore these three values.
     */
    private ProgressBar mBarberPole;

    private StaticText  mCommandField;
    private StaticText  mExpectedField;
    private StaticText  mResultField;
    /**
     * Index of the selected test, or -1 when none; Run Test and adjustActionMenuState both read
     * it.
     */
    private int mCurrentTest;


/*==============================================================================================
    Instance Methods
==============================================================================================*/

    private SMSTestSuite()
        //------------------------------------------------
    {
        super(true);

        StaticText  staticText1;

        setBackgroundColor(mStyle.getColor(28));

        // Each row is a right-aligned label ending at x 50, with a 186-wide field placed 2 pixels
        // to its right; each later row sits 4 pixels below the field above it.
        staticText1 = new StaticText("Command:");
        staticText1.setTop(4);
        staticText1.setRight(50);
        staticText1.setAlignment(1);
        staticText1.setBackgroundColor(mStyle.getFrameColor(true, false));
        staticText1.show();
        addChild(staticText1);

        mCommandField = new StaticText("");
        mCommandField.setWidth(186);
        mCommandField.setBackgroundColor(mStyle.getFrameColor(true, false));
        mCommandField.show();
        addChild(mCommandField);
        Layout.alignTop(mCommandField, staticText1);
        Layout.positionToRight(mCommandField, staticText1, 2);

        staticText1 = new StaticText("Expected:");
        staticText1.setRight(50);
        staticText1.setAlignment(1);
        staticText1.setBackgroundColor(mStyle.getFrameColor(true, false));
        staticText1.show();
        addChild(staticText1);
        Layout.positionBelow(staticText1, mCommandField, 4);

        mExpectedField = new StaticText("");
        mExpectedField.setWidth(186);
        mExpectedField.setBackgroundColor(mStyle.getFrameColor(true, false));
        mExpectedField.show();
        addChild(mExpectedField);
        Layout.alignTop(mExpectedField, staticText1);
        Layout.positionToRight(mExpectedField, staticText1, 2);

        staticText1 = new StaticText("Result:");
        staticText1.setRight(50);
        staticText1.setAlignment(1);
        staticText1.setBackgroundColor(mStyle.getFrameColor(true, false));
        staticText1.show();
        addChild(staticText1);
        Layout.positionBelow(staticText1, mExpectedField, 4);

        mResultField = new StaticText("");
        mResultField.setWidth(186);
        mResultField.setBackgroundColor(mStyle.getFrameColor(true, false));
        mResultField.show();
        addChild(mResultField);
        Layout.alignTop(mResultField, staticText1);
        Layout.positionToRight(mResultField, staticText1, 2);

        mTestButton = new Button("Run Test");
        mTestButton.setEvent(this, kCmd_RunTest);
        // Run Test sits against the right edge with a 2 pixel margin, and Clear is placed 4 pixels
        // to its left, so Run Test must be positioned first.
        mTestButton.setRight(getWidth() - 2);
        mTestButton.show();
        Layout.positionBelow(mTestButton, mResultField, 4);

        mClearButton = new Button("Clear");
        mClearButton.setEvent(this, kCmd_Clear);
        mClearButton.setRight(mTestButton.getFrame().left - 4);
        mClearButton.show();
        addChild(mClearButton);
        Layout.alignTop(mClearButton, mTestButton);

        addChild(mTestButton);

        mBarberPole = new ProgressBar(0, -1, 100);
        // The width is Clear's left edge minus 54 and the right edge is Clear's left minus 4, so
        // the bar always starts at x 50; with Clear at x 150, for example, the bar is 96 wide and
        // runs from 50 to 146.
        mBarberPole.setWidth(mClearButton.getFrame().left - 50 - 4);
        mBarberPole.setRight(mClearButton.getFrame().left - 4);
        mBarberPole.setTop(mClearButton.getFrame().top + 2);
        mBarberPole.hide();
        addChild(mBarberPole);

        mOutput = new EditText();
        // The output box fills the height left below the buttons and the full width minus 2 pixels
        // on each side; it is read-only but can take focus.
        mOutput.setPosition(2, mClearButton.getFrame().bottom + 2);
        mOutput.setWidth(getWidth() - 4);
        mOutput.setHeight(getHeight() - mClearButton.getFrame().bottom - 2);
        mOutput.setAutoResize(false);
        mOutput.setEditable(false);
        mOutput.setAcceptFocus(true);
        mOutput.insert("Welcome to SMS Debugging\n");
        mOutput.show();

        addChild(mOutput);

        // The timer is not started here; the worker starts it when a run begins and stops it when
        // the run ends.
        mTimer = new Timer(250, true, this);

        BuildActionMenu();

        // The window starts with no test selected, so Run Test stays disabled until the menu picks
        // one.
        InitTest(-1, true);
    }



    /**
     * Runs one test, or all of them, away from the window's event thread. The window creates it
     * with the selected test and calls RunTest. run then calls DoTest, which may show a dialog and
     * wait on the lock object until receiveEvent, called for the dialog's buttons, stores the
     * input and notifies. DoTest reads the fields that receiveEvent fills only after its wait
     * returns.
     */
    static class TestSuiteWorker
        extends Listener
        implements Runnable
    {

        /**
         * Test number fixed when the worker is made; kCmd_TestAll makes run loop over all the
         * other tests.
         */
        private int mTest;
        /**
         * Stress iteration count; each DoTest resets it to 1, and the stress dialog's third field
         * replaces it.
         */
        private int mIterations;
        private SMSTestSuite  mTestSuite;
        private SMSRadio mDriver;
        // The worker thread waits on this until the dialog's listener gets an answer.
        private Object mIWishWeHadModelDialogs;
        /**
         * Set by the Cancel button before the notify; after waking, DoTest checks it and returns
         * false without running the test.
         */
        private boolean mUserCanceled;
        /**
         * Slot number parsed from the slot dialog and passed to the read, delete and send-in-slot
         * tests.
         */
        private int     mSlot;
        private String  mAddress;
        private String  mBody;

        public boolean  receiveEvent(Event event)
        //-----------------------------------------
        {
            // Each OK case copies the dialog's fields out of the IPCMessage before notifying, so
            // the values are in place when the waiting DoTest wakes.
            switch(event.type)
            {
                // The flag is set before the notify so DoTest sees it as soon as its wait returns.
                case kCmd_CancelDialog:
                    mUserCanceled = true;
                    synchronized (mIWishWeHadModelDialogs)
                    {
                        mIWishWeHadModelDialogs.notify();
                    }
                    return true;

                case kCmd_DoReadMessageInSlot:
                case kCmd_DoDeleteMessageInSlot:
                case kCmd_DoSendMessageInSlot:
                    // The slot dialog's single text field is read under the key textfield1 and
                    // converted with StringUtils.toInt.
                    mSlot = StringUtils.toInt(
                        ((IPCMessage)event.argument).findString("textfield1"));
                    synchronized (mIWishWeHadModelDialogs)
                    {
                        mIWishWeHadModelDialogs.notify();
                    }
                    return true;

                case kCmd_DoSendMessage:
                case kCmd_DoSaveMessageToSIM:
                    IPCMessage ipc = (IPCMessage)event.argument;
                    mAddress = ipc.findString("textfield1");
                    mBody = ipc.findString("textfield2");
                    synchronized (mIWishWeHadModelDialogs)
                    {
                        mIWishWeHadModelDialogs.notify();
                    }
                    return true;

                // Only an address is collected here; Test7BitAlphabet supplies its own body.
                case kCmd_DoTest7BitAlphabet:
                    ipc = (IPCMessage)event.argument;
                    mAddress = ipc.findString("textfield1");
                    synchronized (mIWishWeHadModelDialogs)
                    {
                        mIWishWeHadModelDialogs.notify();
                    }
                    return true;

                case kCmd_DoStressSendMessage:
                case kCmd_DoStressSaveMessage:
                    ipc = (IPCMessage)event.argument;
                    mAddress = ipc.findString("textfield1");
                    mBody = ipc.findString("textfield2");
                    // The third field is the iteration count; for example, "5" makes the stress
                    // loop handle five messages.
                    mIterations = StringUtils.toInt(
                        ipc.findString("textfield3"));
                    synchronized (mIWishWeHadModelDialogs)
                    {
                        mIWishWeHadModelDialogs.notify();
                    }
                    return true;
            }

            return super.receiveEvent(event);
        }

        /**
         * Starts run on a new thread named "SMS Test Suite Worker" and returns at once, so the
         * window keeps handling events, including dialog buttons, while the test blocks.
         */
        public void RunTest()
        //----------------------
        {
            (new Thread(this, "SMS Test Suite Worker")).start();
        }

        public void run()
        //-----------------
        {
            // Stays kFailed when no radio is available, so SetResult reports failure in that case.
            int result = kFailed;

            // Shows the bar, starts its timer and disables Run Test, so the button cannot start a
            // second worker during this run.
            outer.mBarberPole.show();
            outer.mTimer.start();
            outer.mTestButton.disable();

            // Hands the suite window to SMSDebug for the run with the value 4; the last step
            // passes null and 0 to undo this.
            SMSDebug.SetTestSuite(mTestSuite, 4);

            // The radio comes from the shared SMSWorkerThread; a null radio skips every test.
            mDriver = SMSWorkerThread.Instance().GetSMSRadio();

            if (mDriver != null)
            {
                if (mTest == kCmd_TestAll)
                {
                    // Runs tests 0 through 14 in order and stops at the first failure, so the
                    // reported result is that test's. A dialog cancel counts as a failure and also
                    // ends the sequence; if every test passes, the result is kPassed.
                    for (int i = 0; i <= (kCmd_TestAll - 1); i++)
                    {
                        result = DoTest(i) ? kPassed : kFailed;
                        if (result == kFailed)
                            break;

                        // The divider is printed only after a passing test, between it and the
                        // next one.
                        outer.Print("---------------------\n");
                    }
                }
                else
                    result = DoTest(mTest) ? kPassed : kFailed;
            }
            else
            {
                outer.Print("Could not open SMS channel.");
                outer.Print("Test could not be completed.");
            }

            // Reached after whatever outcome DoTest returned; the timer is stopped and the bar
            // hidden before Run Test is enabled again.
            outer.SetResult(result);

            outer.mTimer.stop();
            outer.mBarberPole.hide();

            outer.mTestButton.enable();

            outer.Print("End of test.");

            SMSDebug.SetTestSuite(null, 0);
        }


        /**
         * Runs one test and returns whether it passed. It first shows the test through InitTest
         * without clearing output. Slot, message and alphabet tests then show a dialog and block
         * until the worker's receiveEvent notifies; a cancel returns false without calling the
         * radio.
         */
        private final boolean DoTest(int test)
        //----------------------------------
        {
            boolean result = false;

            TextInputAlertWindow messageBox;

            // Reset for each test so a cancel or iteration count left by an earlier test in Run
            // all tests does not carry over.
            mUserCanceled = false;
            mIterations = 1;

            // This also sets the window's current test to this number, so after Run all tests the
            // window shows the last test reached.
            outer.InitTest(test, false);
            outer.mResultField.setText("Running...");
            outer.mResultField.invalidate();
            outer.Print("Running test...");
            outer.Print((new StringBuffer(kDescriptionStrings[test])).append('\n').toString());

            switch (test)
            {
                case kCmd_QueryMessageService:
                    result = TestQueryMessageService();
                    break;
                case kCmd_SelectMessageService:
                    result = TestSelectMessageService();
                    break;
                case kCmd_QueryPreferredStorage:
                    result = TestQueryPreferredStorage();
                    break;
                case kCmd_SelectPreferredStorage:
                    result = TestSelectPreferredStorage();
                    break;
                case kCmd_QueryMessageFormat:
                    result = TestQueryMessageFormat();
                    break;
                case kCmd_SelectMessageFormat:
                    result = TestSelectMessageFormat();
                    break;
                case kCmd_ListMessages:
                    result = TestListMessages();
                    break;
                case kCmd_ReadMessageInSlot:
                case kCmd_DeleteMessageInSlot:
                case kCmd_SendMessageInSlot:
                {
                    // The three slot tests share one dialog; its OK event is an offset from
                    // kCmd_DoReadMessageInSlot, giving 1007, 1008 or 1010, so the event itself
                    // names the test that asked.
                    messageBox = new TextInputAlertWindow(
                        2,
                        "Please specify a valid SIM slot.",
                        false);
                    messageBox.setListener(this);
                    messageBox.addTextField(
                        "Slot:",
                        "",
                        2,
                        false);
                    messageBox.addButton("OK", kCmd_DoReadMessageInSlot + (test - kCmd_ReadMessageInSlot), 0, null);
                    messageBox.addButton("Cancel", kCmd_CancelDialog, 0, null);
                    messageBox.show();

                    // wait must be called while holding the lock and releases it until
                    // receiveEvent's notify; an InterruptedException is ignored and the test goes
                    // on with the current field values.
                    synchronized (mIWishWeHadModelDialogs)
                    {
                        try
                        {
                            mIWishWeHadModelDialogs.wait();
                            if (mUserCanceled)
                            {
                                outer.Print("Test aborted by user.");
                                return false;
                            }
                        }
                        catch (InterruptedException ie) {}
                    }

                    // mSlot holds the value receiveEvent parsed from the dialog.
                    switch (test)
                    {
                        case kCmd_ReadMessageInSlot:
                            result = TestReadMessageInSlot(mSlot);
                            break;
                        case kCmd_DeleteMessageInSlot:
                            result = TestDeleteMessageInSlot(mSlot);
                            break;
                        case kCmd_SendMessageInSlot:
                            result = TestSendMessageInSlot(mSlot);
                            break;
                    }
                    break;
                }
                case kCmd_SendMessage:
                case kCmd_SaveMessageToSIM:
                case kCmd_StressSendMessage:
                case kCmd_StressSaveMessage:
                {
                    messageBox = new TextInputAlertWindow(
                        2,
                        "Please give an address and message body.",
                        false);
                    messageBox.setListener(this);
                    messageBox.addTextField(
                        "Address:",
                        "",
                        256,
                        false);
                    messageBox.addTextField(
                        "Body:",
                        "",
                        256,
                        false);

                    // Only the stress tests get a third field, preset to 1, for the iteration
                    // count.
                    if ((test == kCmd_StressSendMessage) || (test == kCmd_StressSaveMessage))
                    {
                        messageBox.addTextField(
                            "Iterations",
                            "1",
                            256,
                            false);
                    }

                    // The offset from kCmd_DoSendMessage gives 1009, 1011, 1012 or 1013 for tests
                    // 9, 11, 12 and 13, matching the cases receiveEvent handles.
                    messageBox.addButton("OK", kCmd_DoSendMessage + (test - kCmd_SendMessage), 0, null);
                    messageBox.addButton("Cancel", kCmd_CancelDialog, 0, null);
                    messageBox.show();

                    synchronized (mIWishWeHadModelDialogs)
                    {
                        try
                        {
                            mIWishWeHadModelDialogs.wait();
                            if (mUserCanceled)
                            {
                                outer.Print("Test aborted by user.");
                                return false;
                            }
                        }
                        catch (InterruptedException ie) {}
                    }

                    switch (test)
                    {
                        case kCmd_SendMessage:
                            result = TestSendMessage(mAddress, mBody);
                            break;
                        case kCmd_SaveMessageToSIM:
                            result = TestSaveMessageToSIM(mAddress, mBody);
                            break;
                        case kCmd_StressSendMessage:
                            result = TestStressSendMessage(mAddress, mBody);
                            break;
                        case kCmd_StressSaveMessage:
                            result = TestStressSaveMessage(mAddress, mBody);
                            break;
                    }
                    break;
                }
                case kCmd_Test7BitAlphabet:
                {
                    messageBox = new TextInputAlertWindow(
                        2,
                        "Please specify a destination address.",
                        false);
                    messageBox.setListener(this);
                    messageBox.addTextField(
                        "Address:",
                        "",
                        256,
                        false);
                    messageBox.addButton("OK", kCmd_DoTest7BitAlphabet, 0, null);
                    messageBox.addButton("Cancel", kCmd_CancelDialog, 0, null);
                    messageBox.show();

                    synchronized (mIWishWeHadModelDialogs)
                    {
                        try
                        {
                            mIWishWeHadModelDialogs.wait();
                            if (mUserCanceled)
                            {
                                outer.Print("Test aborted by user.");
                                return false;
                            }
                        }
                        catch (InterruptedException ie) {}
                    }

                    // mAddress holds the address that receiveEvent read from the dialog.
                    result = Test7BitAlphabet(mAddress);
                    break;
                }
            }

            return result;
        }


        /**
         * Each Test method from here on follows the same form: one SMSRadio call that passes when
         * GetResult returns 1 and otherwise prints the error string. Any exception is printed with
         * its stack trace and counts as a failure.
         */
        private final boolean TestQueryMessageService()
        {
            try
            {
                SMSResponseContainer line = mDriver.GetAvailableMessageServices();

                if (line.GetResult() == 1)
                    return true;
                else
                    outer.Print(line.GetErrorString());
            }
            catch (Exception e)
            {
                outer.Print((new StringBuffer("Caught exception: ")).append(e).toString());
                e.printStackTrace();
            }

            return false;
        }

        private final boolean TestSelectMessageService()
        {
            try
            {
                // Service 0 matches the AT+CSMS=0 command shown for this test.
                SMSResponseContainer line = mDriver.SelectMessageService(0);

                if (line.GetResult() == 1)
                    return true;
                else
                    outer.Print(line.GetErrorString());
            }
            catch (Exception e)
            {
                outer.Print((new StringBuffer("Caught exception: ")).append(e).toString());
                e.printStackTrace();
            }

            return false;
        }

        private final boolean TestQueryPreferredStorage()
        {
            try
            {
                SMSResponseContainer line = mDriver.GetAvailableMessageStorage();

                if (line.GetResult() == 1)
                    return true;
                else
                    outer.Print(line.GetErrorString());
            }
            catch (Exception e)
            {
                outer.Print((new StringBuffer("Caught exception: ")).append(e).toString());
                e.printStackTrace();
            }

            return false;
        }

        /**
         * Passes only if the radio reports result 1, at least six tokens come back and at least
         * one of the first six is nonzero; for example, tokens 0,20,0,20,0,20 pass while six zeros
         * fail. Each token is cast to Integer, so a token of another type throws and is reported
         * as an exception.
         */
        private final boolean TestSelectPreferredStorage()
        {
            boolean result = false;

            try
            {
                // The same "SM" storage is requested for all three memories, as in the command
                // shown.
                SMSResponseContainer line = mDriver.SetPreferredMessageStorage("SM");

                if (line.GetResult() == 1)
                {
                    if (line.GetTokens().size() < 6)
                        return false;

                    for (int i = 0; i < 6; i++)
                    {
                        if (((Integer)line.TokenAt(i)).intValue() != 0)
                            result = true;
                    }

                    return result;
                }
                else
                    outer.Print(line.GetErrorString());
            }
            catch (Exception e)
            {
                outer.Print((new StringBuffer("Caught exception: ")).append(e).toString());
                e.printStackTrace();
            }
            return false;
        }

        private final boolean TestQueryMessageFormat()
        {
            try
            {
                SMSResponseContainer line = mDriver.GetAvailableMessageFormats();

                if (line.GetResult() == 1)
                    return true;
                else
                    outer.Print(line.GetErrorString());
            }
            catch (Exception e)
            {
                outer.Print((new StringBuffer("Caught exception: ")).append(e).toString());
                e.printStackTrace();
            }
            return false;
        }

        private final boolean TestSelectMessageFormat()
        {
            try
            {
                // Format 0 matches the AT+CMGF=0 command shown, the PDU mode used by the encoded
                // messages in the send and save tests.
                SMSResponseContainer line = mDriver.SetMessageFormat(0);

                if (line.GetResult() == 1)
                    return true;
                else
                    outer.Print(line.GetErrorString());
            }
            catch (Exception e)
            {
                outer.Print((new StringBuffer("Caught exception: ")).append(e).toString());
                e.printStackTrace();
            }

            return false;
        }

        private final boolean TestListMessages()
        {
            try
            {
                SMSResponseContainer line = mDriver.ListSmsMessages();

                if (line.GetResult() == 1)
                    return true;
                else
                    outer.Print(line.GetErrorString());
            }
            catch (Exception e)
            {
                outer.Print((new StringBuffer("Caught exception: ")).append(e).toString());
                e.printStackTrace();
            }
            return false;
        }

        private final boolean TestReadMessageInSlot(int slot)
        {
            try
            {
                SMSResponseContainer line = mDriver.ReadMessageInSlot(slot);

                if (line.GetResult() == 1)
                    return true;
                else
                    outer.Print(line.GetErrorString());
            }
            catch (Exception e)
            {
                outer.Print((new StringBuffer("Caught exception: ")).append(e).toString());
                e.printStackTrace();
            }
            return false;
        }

        private final boolean TestDeleteMessageInSlot(int slot)
        {
            try
            {
                SMSResponseContainer line = mDriver.DeleteMessageInSlot(slot);

                if (line.GetResult() == 1)
                    return true;
                else
                    outer.Print(line.GetErrorString());
            }
            catch (Exception e)
            {
                outer.Print((new StringBuffer("Caught exception: ")).append(e).toString());
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Encodes the address and body into a PDU string with SMSPDUEncoder and sends it;
         * TestStressSendMessage calls this once per iteration.
         */
        private final boolean TestSendMessage(String address, String body)
        {
            try
            {
                SMSPDUEncoder encoder = new SMSPDUEncoder();
                encoder.SetDestinationAddress(address);
                encoder.SetUserData(body);

                String encodedPDUMessage = encoder.GetEncodedString();

                SMSResponseContainer line = mDriver.SendPDUMessage(encodedPDUMessage);

                if (line.GetResult() == 1)
                    return true;
                else
                    outer.Print(line.GetErrorString());
            }
            catch (Exception e)
            {
                outer.Print((new StringBuffer("Caught exception: ")).append(e).toString());
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Sends whatever message is already stored in the given slot, without encoding a new one.
         */
        private final boolean TestSendMessageInSlot(int slot)
        {
            try
            {
                SMSResponseContainer line = mDriver.SendMessageInSlot(slot);

                if (line.GetResult() == 1)
                    return true;
                else
                    outer.Print(line.GetErrorString());
            }
            catch (Exception e)
            {
                outer.Print((new StringBuffer("Caught exception: ")).append(e).toString());
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Uses the same encoding as TestSendMessage, but stores the PDU with StorePDUMessage
         * instead of sending it.
         */
        private final boolean TestSaveMessageToSIM(String address, String body)
        {
            try
            {
                SMSPDUEncoder encoder = new SMSPDUEncoder();
                encoder.SetDestinationAddress(address);
                encoder.SetUserData(body);

                String encodedPDUMessage = encoder.GetEncodedString();

                SMSResponseContainer line = mDriver.StorePDUMessage(encodedPDUMessage);

                if (line.GetResult() == 1)
                    return true;
                else
                    outer.Print(line.GetErrorString());
            }
            catch (Exception e)
            {
                outer.Print((new StringBuffer("Caught exception: ")).append(e).toString());
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Stops the animation timer and turns the bar into a counter from 0 to mIterations, then
         * sends one message per iteration with the iteration number appended. For example, body
         * "Hi" with 3 iterations sends "Hi 1", "Hi 2" and "Hi 3". It stops at the first failure,
         * and a count of 0 or less sends nothing and returns true.
         */
        private final boolean TestStressSendMessage(String address, String body)
        {
            boolean allDone = true;

            outer.mTimer.stop();
            outer.mBarberPole.setMinValue(0);
            outer.mBarberPole.setValue(0);
            outer.mBarberPole.setMaxValue(mIterations);

            for (int i = 0; i < mIterations; i++)
            {
                outer.mBarberPole.setValue(i + 1);
                outer.mBarberPole.invalidate();
                allDone = TestSendMessage(address, (new StringBuffer()).append(body).append(' ').append(i + 1).toString());
                if (!allDone)
                    break;
            }

            // Restores the constructor's minimum 0, value -1 and maximum 100, and restarts the
            // timer stopped above.
            outer.mTimer.start();
            outer.mBarberPole.setMinValue(0);
            outer.mBarberPole.setValue(-1);
            outer.mBarberPole.setMaxValue(100);

            return allDone;
        }

        /**
         * Same loop and bar handling as TestStressSendMessage, but each numbered message is stored
         * rather than sent.
         */
        private final boolean TestStressSaveMessage(String address, String body)
        {
            boolean allDone = true;

            outer.mTimer.stop();
            outer.mBarberPole.setMinValue(0);
            outer.mBarberPole.setValue(0);
            outer.mBarberPole.setMaxValue(mIterations);

            for (int i = 0; i < mIterations; i++)
            {
                outer.mBarberPole.setValue(i + 1);
                outer.mBarberPole.invalidate();
                allDone = TestSaveMessageToSIM(address, (new StringBuffer()).append(body).append(' ').append(i + 1).toString());
                if (!allDone)
                    break;
            }

            outer.mTimer.start();
            outer.mBarberPole.setMinValue(0);
            outer.mBarberPole.setValue(-1);
            outer.mBarberPole.setMaxValue(100);

            return allDone;
        }

        private final boolean Test7BitAlphabet(String address)
        {
            try
            {
                // The body includes a NUL, a line feed, a carriage return and many letters outside
                // ASCII, so the encoder's handling of each is exercised in a single send to the
                // given address.
                String userData = "@\u00A3$\u00A5\u00E8\u00E9\u00F9\u00EC\u00F2\u00C7\n\u00D8\u00F8\r\u00C5\u00E5\u0394_\u03A6\u0393\u039B\u03A9\u03A0\u03A8\u03A3\u0398\u039E\0\u00C6\u00E6\u00DF\u00C9 !\"#\u00A4%&\'()*+,-./0123456789:;<=>?\u00A1ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00C4\u00D6\u00D1\u00DC\u00A7\u00BFabcdefghijklmnopqrstuvwxyz\u00E4\u00F6\u00F1\u00FC\u00E0";

                SMSPDUEncoder encoder = new SMSPDUEncoder();
                encoder.SetDestinationAddress(address);
                encoder.SetUserData(userData);

                String encodedPDUMessage = encoder.GetEncodedString();

                SMSResponseContainer line = mDriver.SendPDUMessage(encodedPDUMessage);

                if (line.GetResult() == 1)
                    return true;
                else
                    outer.Print(line.GetErrorString());
            }
            catch (Exception e)
            {
                outer.Print((new StringBuffer("Caught exception: ")).append(e).toString());
                e.printStackTrace();
            }

            return false;
        }

        /**
         * outer and testsuite are both the window that created the worker; outer is used for every
         * UI call and testsuite only for SMSDebug. The address starts empty, and the body starts
         * with a default that the dialog replaces.
         */
        public TestSuiteWorker(SMSTestSuite _outer, int iTest, SMSTestSuite testsuite)
        //-----------------------------------------------------------------------------
        {
            outer = _outer;
            mTest = iTest;
            mTestSuite = testsuite;
            mIterations = 1;
            // Each worker has its own lock object, so dialogs from different workers never wake
            // each other.
            mIWishWeHadModelDialogs = new Object();
            mUserCanceled = false;
            mSlot = 0;
            mAddress = "";
            mBody = "Test SMS Message";
        }

        /**
         * Set once by the constructor; every window field the worker touches is reached through
         * it.
         */
        final SMSTestSuite outer;
    }
}
