package apps.sms;

import danger.app.AppResources;
import danger.app.Application;
import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceIDs;
import danger.audio.ToneGallery;
import danger.internal.Date;
import danger.internal.PhoneUtils;
import danger.internal.ServiceEventLogger;
import danger.system.ATDriver;
import danger.system.Authentication;
import danger.system.Hardware;
import danger.system.NoServiceErrorHandler;
import danger.system.Phone;
import danger.system.Settings;
import danger.ui.Bitmap;
import danger.ui.MarqueeAlert;
import danger.ui.NotificationManager;
import danger.ui.StandardAlertWindow;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.util.Vector;

/**
 * Single listener owning the SMS modem session. One background thread takes task sets from a FIFO
 * queue and runs each set's tasks in order, one set at a time.
 */
class SMSWorkerThread extends Listener implements Runnable, SMSCommands, SMSConstants, AppResources, ResourceIDs
{
    private static final int kSMSATChannel = 0x21;

    private SMSRadio mDriver;
    private Vector mTaskSets;
    private SMSTaskContainer mCurrentTaskContainer;
    private boolean mKeepWorking;
    private boolean mIsRunning;
    private SMSFolderManager mFolderManager;
    private int mDebugOptions;

    private static SMSWorkerThread sInstance = null;

    private static final String[] kTaskNames = {
        "kTask_SelectMessageService",    // 0x1f4
        "kTask_SetMessageStorage",    // 0x1f5
        "kTask_SetNewMessageIndication",   // 0x1f6
        "kTask_SetMessageFormat",    // 0x1f7
        "kTask_SyncMessages",     // 0x1f8
        "kTask_DeleteMessage",    // 0x1f9
        "kTask_DeleteMessageInSlot",   // 0x1fa
        "kTask_ReadMessage",     // 0x1fb
        "kTask_DeliverMessage",    // 0x1fc 
        "kTask_SaveMessageToSIM",   // 0x1fd
        "kTask_SendMessageInSlot",   // 0x1fe
        "kTask_SendMessage",     // 0x1ff
        "kTask_ModemErrorInit",           // 0x200
        "kTask_InitSequenceComplete"      // 0x201
    };

    /**
     * Returns the single worker, creating it on first use. Creating it also registers for modem
     * notices and starts the thread.
     */
    public static SMSWorkerThread Instance()
    {
        if (sInstance == null)
        {
            sInstance = new SMSWorkerThread();
        }

        return sInstance;
    }

    public void Initialize()
    {
        DEBUG.p("SMS: SMSWorkerThread.Intialize()");
        synchronized(mTaskSets)
        {
            // Delete all task sets - we're going to reinitialize everything
            //
            mTaskSets.removeAllElements();

            // Create our task set
            //
            SMSTaskSet aTaskSet = new SMSTaskSet();
            aTaskSet.SetShowProgressWindow(true);

            // Handle Modem Errors Setting
            SMSTaskContainer errorFormatTask = new SMSTaskContainer(512, null, true);
            // The error format task runs first and always succeeds, so it never stops the set.
            aTaskSet.AddTask(errorFormatTask);

            // Select service
            //
            SMSTaskContainer aTask = new SMSTaskContainer(500, null, true);
            aTaskSet.AddTask(aTask);

            // Set message storage
            //
            aTask = new SMSTaskContainer(501, null, true);
            aTaskSet.AddTask(aTask);

            // Set new message indication
            //
            aTask = new SMSTaskContainer(502, null, true);
            aTaskSet.AddTask(aTask);

            // Set message format
            //
            aTask = new SMSTaskContainer(503, null, true);
            aTaskSet.AddTask(aTask);

            // Sync messages on SIM
            aTask = new SMSTaskContainer(504, null, true);
            aTaskSet.AddTask(aTask);

            // Handle init sequence completion
            aTask = new SMSTaskContainer(513, null, true);
            // This runs last, so it is reached only after every setup step has succeeded. A setup
            // step that fails without retrying ends the set before it.
            aTaskSet.AddTask(aTask);

            // push the task set into the vector and notify thread we're done
            mTaskSets.addElement(aTaskSet);
            mTaskSets.notify();

            // done. releases the mTaskSets lock
        }
    }

    public boolean receiveEvent (Event e)
    {
        switch (e.type)
        {
            // Type 21 is the +CMTI notice and 22 the +CMT notice, as registered in the
            // constructor.
            case 21:
                // Parse the reference id and push a read task set on
                // the queue.
                //
                HandleSmsReceived((String)e.argument);
                return true;

            case 22:
                HandleCmtNotification ((String)e.argument);
                return true;

            default:
                return super.receiveEvent(e);
        }
    }

    /**
     * Sets run one at a time, in the order they were queued.
     */
    public void QueueTaskSet(SMSTaskSet theTaskSet)
    {
        synchronized(mTaskSets)
        {
            mTaskSets.addElement(theTaskSet);
            // Only the worker thread waits on mTaskSets, so a single notify is enough.
            mTaskSets.notify();
        }
    }

    public ATDriver GetATDriver()
    {
        return mDriver.mAT;
    }

    public SMSRadio GetSMSRadio()
    {
        return mDriver;
    }

    public void AddDebugOption(int theOption)
    {
        SMSDebug.Print (8, "Setting worker thread debug option of = " + theOption);

        // Options are bit flags. 0x10000 turns on the automatic reply in ReadMessage.
        mDebugOptions |= theOption;
    }

    public void RemoveDebugOption(int theOption)
    {
        SMSDebug.Print (8, "Unsetting worker thread debug option of = " + theOption);

        mDebugOptions &= ~theOption;
    }

    public void run()
    {
            while (mKeepWorking)
            {
                try
                {
                    Object wakeUpLock = null;

                    // Clean up the last task container.
                    //
                    mCurrentTaskContainer = null;
                    SMSTaskSet aTaskSet;

                    // Acquire the vector lock so we can remove the next task set. We'll
                    // wait here until some thread notifies us appropriately.
                    //
                    synchronized(mTaskSets)
                    {
                        if (mTaskSets.size() < 1)
                        {
                            // Blocks until Initialize or QueueTaskSet adds a set and notifies.
                            mTaskSets.wait();
                        }

                        // Acquired a notification that we have new task sets.
                        //
                        aTaskSet = (SMSTaskSet) mTaskSets.elementAt(0);
                        mTaskSets.removeElementAt(0);
                    }

                    if (aTaskSet == null)
                    {
                        continue;
                    }

                    aTaskSet.TaskSetStarted();

                    // Process the task list.  Each task is represented as a constant 
                    // int so we'll wait here until it completes.  If any return false,
                    // we break out of the task container loop and clean up, notifying
                    // the sender that this task set failed.
                    //
                    boolean taskSetSuccessfullyCompleted = true;

                    int nextTask = -1;
                    mCurrentTaskContainer = aTaskSet.RemoveNextTask();
                    while (mCurrentTaskContainer != null)
                    {
                        // Task ids must stay within 500..513 for this lookup. 507 maps to index 7,
                        // "kTask_ReadMessage", while 514 would throw before the task runs and end
                        // the whole set in the catch-all below.
                        DEBUG.p("SMS: Current task is: " + kTaskNames[mCurrentTaskContainer.GetTask() - 500]);
                        boolean taskWasSuccessful = false;
                        nextTask = mCurrentTaskContainer.GetTask();
                        switch (nextTask)
                        {
                            case 512:
                                taskWasSuccessful = SetModemErrorFormat();
                                break;
	
                            case 500:
                                taskWasSuccessful = SelectMessageService();
                                break;

                            case 501:
                                taskWasSuccessful = SetMessageStorage();
                                break;

                            case 502:
                                taskWasSuccessful = SetNewMessageIndication();
                                break;

                            case 503:
                                taskWasSuccessful = SetMessageFormat();
                                break;

                            case 504:
                                taskWasSuccessful = SyncMessages();
                                break;

                            // The payload type depends on the task id: an SMSMessageContainer for
                            // 505, an Integer slot for 507 and an SMSTransaction for 508.
                            case 505:
                                taskWasSuccessful = DeleteMessage((SMSMessageContainer)mCurrentTaskContainer.GetPayload());
                                break;

                            case 507:
                                taskWasSuccessful = ReadMessage(((Integer)mCurrentTaskContainer.GetPayload()).intValue());
                                break;

                            case 508:
                                taskWasSuccessful = DeliverMessage((SMSTransaction)mCurrentTaskContainer.GetPayload());
                                break;
                                
                            case 513:
                            	// initSequenceComplete is sent only when the radio lacks feature
                            	// 1. The task succeeds either way.
                            	if (!Hardware.getPhoneInterface().doesRadioSupportFeature(1))
                            	{
                                	mDriver.mAT.initSequenceComplete();
                            	}
                                taskWasSuccessful = true;
                            	break;
                                
                            // Ids without a case here, such as 506, 509, 510 and 511, finish as
                            // successful without doing anything.
                            default:
                                // just, erm, ignore this
                                taskWasSuccessful = true;
                                break;
                        }

                        // A failed task that should retry stays as mCurrentTaskContainer, so the
                        // while loop runs it again after the delay. An interrupt only cuts that
                        // delay short. A task that should not retry ends the set as failed, and
                        // its remaining tasks never run.
                        if (!taskWasSuccessful)
                        {
                            // if this task failed but we should keep trying,
                            // leave the current task in place so it runs again
                            // in the next loop iteration
                            if (mCurrentTaskContainer.ShouldRetry())
                            {
                                // Sleep for the retry delay before trying again.
                                try { Thread.sleep(mCurrentTaskContainer.GetRetryDelay()); }
                                catch (InterruptedException e)
                                {
                                    // Oh well, let's just retry
                                }
                            }
                            else
                            {
                                // All done.
                                taskSetSuccessfullyCompleted = false;
                                break;
                            }
                        }
                        else
                        {
                            // Proceed to the next task
                            mCurrentTaskContainer = aTaskSet.RemoveNextTask();
                        }
                    }

                    if (taskSetSuccessfullyCompleted)
                        aTaskSet.TaskSetFinished(true);
                    else
                        aTaskSet.TaskSetFinished(false);
                }
                catch (Throwable catchAll)
                {
                    SMSDebug.Print (1, "Caught throwable in SMSWorkerThread.run() = " + catchAll);
                    SMSDebug.Print (1, "*** SHOW ROBIN ***");
                    SMSDebug.PrintStackTrace (catchAll);
                }
            }

        synchronized(mTaskSets)
        {
            mIsRunning = false;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private
    ///////////////////////////////////////////////////////////////////////////
    private final void HandleSmsReceived(String theData)
    {
        try
        {
            // "si" expects a string then an integer. The integer is the slot, boxed as an Integer,
            // which case 507 in run unboxes. Replies with any other field count are dropped
            // without a task.
            Vector parsedResponse = ATDriver.parseResponseLine("si", theData);
            if (parsedResponse.size() == 2)
            {
                // parsedResponse looks like { string, integer }
                //
                Object messageId = parsedResponse.elementAt(1);
                SMSTaskContainer task = new SMSTaskContainer(507, messageId);
                SMSTaskSet taskSet = new SMSTaskSet();
                taskSet.AddTask(task);
                QueueTaskSet(taskSet);
            }
        }
        catch (Throwable catchAll)
        {
            SMSDebug.Print (1, "SMSWorkerThread.HandleSmsReceived() caught exception = " + catchAll);
            SMSDebug.Print (1, "*** SHOW ROBIN ***");
            SMSDebug.PrintStackTrace (catchAll);
        }
    }

    private final void HandleCmtNotification(String theData)
    {
        try
        {
            SMSMessageParser tempMessage = new SMSMessageParser(theData);
            tempMessage.Parse();
            
            // Class 0 messages are only shown in an alert and are never stored.
            if (tempMessage.GetMessageClass() == 0)
            {
            	StandardAlertWindow tempAlert = SMS.sInstance.getAlert(
            			109, this);
            	tempAlert.setMessage(tempMessage.GetUserData());
            	tempAlert.show();
            } else
            {
            	// This is a message we got from the network; it is in no
            	// SIM slot (-1).
            	//
            	tempMessage.SetSlot(-1);
            	
            	AddMessage(tempMessage, true);
            }
        }
        catch (Throwable catchAll)
        {
            SMSDebug.Print (1, "SMSWorkerThread.HandleCmtNotification() caught exception = " + catchAll);
            SMSDebug.Print (1, "*** SHOW ROBIN ***");
            SMSDebug.PrintStackTrace (catchAll);
        }
    }

    private final boolean SelectMessageService()
    {
        // Verify service type is supported.
        //
        SMSResponseContainer aResponse = mDriver.GetAvailableMessageServices();
        if (aResponse.GetResult() != 1)
        {
            HandleResponseError(aResponse);
            return false;
        }

        // Select service
        //
        SMSResponseContainer selectMessageServiceResponse = mDriver.SelectMessageService(0);
        if (selectMessageServiceResponse.GetResult() != 1)
        {
            HandleResponseError(selectMessageServiceResponse);
            return false;
        }

        return true;
    }

    private final boolean SetMessageStorage()
    {
        // Verify storage device(s) are supported.
        //
        SMSResponseContainer aResponse = mDriver.GetAvailableMessageStorage();
        if (aResponse.GetResult() != 1)
        {
            HandleResponseError(aResponse);
            return false;
        }

        // Set storage device. We use "SM" which is the SIM card.
        //
        SMSResponseContainer cpmsResponse = mDriver.SetPreferredMessageStorage("SM");

        if (cpmsResponse.GetResult() != 1)
        {
            HandleResponseError(cpmsResponse);
            return false;
        }

        // Get the SIM size (if we found one)
        //
        if (cpmsResponse.GetTokens().size() >= 2)
        {
            int simSize = ((Integer)cpmsResponse.TokenAt(1)).intValue();
            // A SIM size of 0 fails the task so it can be retried. A reply with fewer than two
            // tokens succeeds without setting any size.
            if (simSize == 0)
            {
                // No SIM size found
                return false;
            }
            else
            {
                SMS.sInstance.SetSimSize(simSize);
            }
        }

        return true;
    }

    private final boolean SetNewMessageIndication()
    {
        // Enable new message indications.
        //
        SMSResponseContainer aResponse = mDriver.SetNewMessageIndication("2", "2", "0", "0", "0");
        if (aResponse.GetResult() != 1)
        {
            HandleResponseError(aResponse);
            return false;
        }

        return true;
    }

    private final boolean SetMessageFormat()
    {
        // Verify format settings for the modem are supported.
        //
        SMSResponseContainer aResponse = mDriver.GetAvailableMessageFormats();
        if (aResponse.GetResult() != 1)
        {
            HandleResponseError(aResponse);
            return false;
        }
        
        // Set format to PDU mode.
        //
        SMSResponseContainer cmgfResponse = mDriver.SetMessageFormat(0);
        if (cmgfResponse.GetResult() != 1)
        {
            HandleResponseError(cmgfResponse);
            return false;
        }
        
        return true;
    }
    
    private final boolean SetModemErrorFormat()
    {
        mDriver.SetModemErrorFormat();
        return true;
    }

    private final boolean SyncMessages()
    {
        // Grab all read and unread messages on the SIM card
        //
        SMSResponseContainer aResponse = mDriver.ListSmsMessages();

        if (aResponse.GetResult() != 1)
        {
            HandleResponseError(aResponse);
            return false;
        }

        // Convert the message data.  This is a straight up copy of string
        // data so we don't need to delete or remove anything!
        //
        Vector allMessages = aResponse.GetTokens();
        int length = allMessages.size();

        // Loop through messages and convert to message parser
        //
        for (int i = 0; i < length; ++i)
        {
            // Parse into array. We already know it's in PDU mode
            String messageData = (String)aResponse.TokenAt(i);
            SMSMessageParser messageParser = new SMSMessageParser(messageData);
            messageParser.Parse();

            // Replace the data in this response with the parsed message
            aResponse.SetTokenAt(messageParser, i);
        }

        // Tell our folder manager to delete any stale entries.  We use the tokens
        // from the previous loop.  This is as simple as going through what should
        // be on the SIM and removing anything not on there from our records.
        //
        mFolderManager.DeleteStaleRecords(allMessages);
        boolean hasNewMessages = false;

        // Now, we add the messages so that any old ones will overwrite the stale data
        //
        length = allMessages.size();

        // Loop through messages
        //
        for (int i = 0; i < length; ++i)
        {
            SMSMessageParser messageParser = (SMSMessageParser)aResponse.TokenAt(i);

            // Determine is this message is "new"
            //
            if (hasNewMessages == false && messageParser.GetMessageStat() == 0)
            {
                // Exclude ring tone messages
                //
                if (messageParser.GetUserDataType() != 2)
                {
                    hasNewMessages = true;
                }
            }

            // Add message
            //
            AddMessage(messageParser, false);
        }

        // If we found a new message, set the new message indicator and blink the notification.
        //
        if (hasNewMessages)
        {
            Application phoneApp = Application.getCurrentApp();
            Bitmap notificationBitmap = phoneApp.getBitmap(-1005);

            // Send the notify event to make the notification pop
            NotificationManager.notify(SMSSettings.Instance().GetNewMessageNotification());

            if (SMS.sInstance.IsFrontmostApp() == false)
            {
                String bannerString = SMSResources.GetString(82);
                MarqueeAlert tempAlert = new MarqueeAlert(bannerString, notificationBitmap, 2);
                NotificationManager.marqueeAlertNotify(tempAlert);
            }

            SMS.sInstance.SetNewMessagesIndication(true);
        }
        return true;
    }

    private final boolean ReadMessage(int theSlot)
    {
        // Read message in given slot
        //
        SMSResponseContainer aResponse = mDriver.ReadMessageInSlot(theSlot);
        if (aResponse.GetResult() != 1)
        {
            HandleResponseError(aResponse);
            return false;
        }

        // Parse data and add to folder
        //
        String messageData = (String)aResponse.TokenAt(0);
        SMSMessageParser messageParser = new SMSMessageParser(messageData);
        messageParser.Parse();
        // Keeping the slot lets a later delete or discard target this SIM entry.
        messageParser.SetSlot(theSlot);
        AddMessage(messageParser, true);

        ////////////////////////////////////////////////////////////
        // Debug User auto reply
        ////////////////////////////////////////////////////////////
        if ((mDebugOptions & 0x10000) != 0)
        {
            SMSDebug.Print(8, "Auto replying to new message in 7 seconds...");

            Date time = new Date();

            // Fields are not padded, so at 9:05:03 the text ends "replied at: 9:5.3".
            String reply = Settings.getUserName() + " replied at: " + time.getHours() + ':' + time.getMinutes() + '.' + time.getSeconds();
            SMSTransaction deliver = new SMSTransaction(messageParser.GetAddress(), reply, 100,
                null);

            try
            {
                // This sleep holds up the worker, so every queued set waits the full 7 seconds.
                Thread.sleep(7000);
            }
            catch (InterruptedException e)
            {
            }

            sendEvent(new Event(SMS.sInstance, 6, 0, 0, deliver));
        }
        //
        ////////////////////////////////////////////////////////////
        ServiceEventLogger.log("SMS", "recv " + messageParser.GetUserData().length());
        return true;
    }

    private final void AddMessage(SMSMessageParser theMessage, boolean notify)
    {
        // Messages that have a replace ID we check to see if we can
        // find a message in our records that has same address and protocol id.
        // If so, the existing message is deleted so the new one replaces it.
        //
        if (theMessage.GetProtocolIdentifier() >= 65 &&
            theMessage.GetProtocolIdentifier() <= 71)
        {
            // The message is always added below.
            //
            HandleReplaceTypeMessage (theMessage);
        }
        
        // Condition the message data.  If the dcs was a group one, the user data
        // could be ascii based, or it could be binary (such as ring tones or operator logo's)
        // In which case we have to format the data for the UI.  For a message that we can't
        // handle, we will still dispatch the message to the user, but tell the user that
        // we couldn't handle the format.  I.e. "Unknown format"
        //
        if (theMessage.GetDataCodingGroup() == 2)
        {
            boolean voicemailIndicatorOn = false;

            // Special message indicator types.  We don't map messages for these.
            // 
            if (theMessage.GetMessageWaitingActivation() == 1)
            {
                voicemailIndicatorOn = true;
            }

            // Handle message based on content
            SMS.sInstance.SetVoicemailIndication(voicemailIndicatorOn);
        }
        else
        {    
            switch (theMessage.GetUserDataType())
            {
                case 0:
                AddMessageNormalData(theMessage, notify);
                break;

                case 2:
                AddMessageRingToneData(theMessage, notify);
                break;

                default:
                // if any other type of code comes thru, we'll dispatch this message
                // adding some text to let the user know the incoming message had an unknown
                // format.
                AddMessageUnsupportedData(theMessage, notify);
                break;
            }
        }

        // If this message type only should be viewed on the phone, we delete it from the SIM card.
        //
        if (theMessage.ShouldDiscardMessage())
        {
            // All done
            DeleteMessageInSlot (theMessage.GetSlot());
        }
    }

    private final boolean DeleteMessage(SMSMessageContainer theMessage)
    {
        // Handle deleting the message on the SIM
        //
        boolean didDelete = DeleteMessageInSlot(theMessage.GetSlot());
        if (!didDelete)
        {
            return false;
        }
        
        // Remove all references to this object (if any)
        //
        mFolderManager.RemoveMessage (theMessage, false);
        return true;
    }
    
    private final boolean DeleteMessageInSlot(int theSlot)
    {
        // Don't do anything if we don't have a slot for this one
        if (theSlot == -1)
        {
            return true;
        }

        // Delete message in slot
        //
        SMSResponseContainer aResponse = mDriver.DeleteMessageInSlot(theSlot);
        if (aResponse.GetResult() != 1)
        {
            HandleResponseError(aResponse);
            return false;
        }
        
        return true;
    }

    private final boolean DeliverMessage(SMSTransaction theMessage)
    {    	
        // Store then send. The task succeeds once the store works; a failed send from the slot
        // shows only through mode 7 and event 35 from SendMessageInSlot.
        if (SMSSettings.Instance().GetSaveOutgoingMessages() == 1)
        {
                // The copy kept on the SIM, shown in Sent; storing it sets its slot.
                theMessage.SetSecondaryReference(new SMSMessageContainer(theMessage.GetRecipient(), theMessage.GetBody(), -1));
                if (!SendOrStoreMessage(theMessage, 509))
                {
                    return false;
                }               
                mFolderManager.AddMessageToFolder(theMessage.GetSecondaryReference(), mFolderManager.GetSentFolder(), false, false);
                
                // send this message
                SendMessageInSlot(theMessage.GetSecondaryReference().GetSlot(), theMessage);                
        }
        else
        {
                // Without saving, the message is sent directly and then removed from every folder,
                // so no copy is kept.
                if (!SendOrStoreMessage(theMessage, 511))
                {
                    return false;
                }
                
                // Remove all references to this object if any
                mFolderManager.RemoveMessage(theMessage.GetSecondaryReference(), false);
        }
        
        if (theMessage != null)
        {
            ServiceEventLogger.log("SMS", "sent " + theMessage.GetBody().length());
            theMessage.Completed();
        }
        
        return true;
    }
    
    private final boolean SendOrStoreMessage(SMSTransaction theMessage, int theSendOrStoreFlag)
    {    
        // Grab the data for this message
        //
        SMSMessageContainer testMessageContainer = theMessage.GetSecondaryReference();

        // Build message object
        //
        String cleanPhoneNumber = PhoneUtils.filterStringForDial(theMessage.GetRecipient());
        SMSPDUEncoder tempMessageEncoder = new SMSPDUEncoder();
        tempMessageEncoder.SetDestinationAddress(cleanPhoneNumber);
        tempMessageEncoder.SetUserData(theMessage.GetBody());
        String messageData = tempMessageEncoder.GetEncodedString();

        // Send the message
        SMSResponseContainer aResponse = null;

        // theSendOrStoreFlag must be 509 (store on the SIM) or 511 (send directly). No other value
        // gets a response. A message that could not be encoded fails without reaching the radio.
        if (messageData == null)
        {
            aResponse = new SMSResponseContainer(SMSResponseContainer.kError);
        }
        else if (theSendOrStoreFlag == 509)
        {
            aResponse = mDriver.StorePDUMessage(messageData);
        }
        else
        {
            if (theSendOrStoreFlag == 511)
            {
                aResponse = mDriver.SendPDUMessage(messageData);
            }
        }

        if (aResponse.GetResult() != 1)
        {
            HandleResponseError(aResponse);
            
            if (testMessageContainer != null)
            {
                testMessageContainer.SetMode(7);
                sendEvent(new Event(SMS.GetInstance(), 35, 0, 0, null));
            }
            return false;
        }
        
        if (theSendOrStoreFlag == 509)
        {
            // Save the slot of this message. This is used later,
            // for example, if we want to delete the sent message.
            // This message only has one slot, so we use the secondary
            // object. Sending doesn't return a slot so we just ignore this.                 
            if (testMessageContainer != null)
            {
                // Token 0 of a store response is the new slot. SendMessageInSlot and any later
                // delete use it.
                testMessageContainer.SetSlot (((Integer)aResponse.TokenAt(0)).intValue());
            }
        }
        
        return true;
    }
    
    private final boolean SendMessageInSlot(int theSlot, SMSTransaction theMessage)
    {
        SMSMessageContainer testMessageContainer = null;
        if (theMessage != null)
        {
            testMessageContainer = theMessage.GetSecondaryReference();
        }

        // Send message in given slot
        //
        SMSResponseContainer aResponse = mDriver.SendMessageInSlot(theSlot);
        if (aResponse.GetResult() != 1)
        {
            HandleResponseError(aResponse);
            
            if (testMessageContainer != null)
            {
                // Mode 7 marks the send as failed. Event 35 goes to the SMS app after every mode
                // change here.
                testMessageContainer.SetMode(7);
                sendEvent(new Event(SMS.GetInstance(), 35,
                                0, 0, null));
            }
            return false;
        }
        else
        {
            // All went ok
            if (testMessageContainer != null)
            {
                // Modes 2 and 3 are the ones AddMessageNormalData files in the Sent folder.
                testMessageContainer.SetMode(3);
                sendEvent(new Event(SMS.GetInstance(), 35,
                                0, 0, null));
            }
        }
        return true;
    }

    // Private
    private final void HandleReplaceTypeMessage(SMSMessageParser theMessage)
    {
        String incomingAddress = theMessage.GetAddress();
        int incomingTpPid = theMessage.GetProtocolIdentifier();
        Date incomingTimeStamp = theMessage.GetDate();

        // Look for an existing message that this one replaces
        //
        SMSMessageContainer existingMsg = mFolderManager.FindMessageToReplace (incomingAddress, 
            incomingTpPid, incomingTimeStamp);
        if (existingMsg != null)
        {
            DeleteMessage (existingMsg);
        }
    }
    
    private final void AddMessageNormalData(SMSMessageParser theMessage, boolean notify)
    {
        DEBUG.p("SMS: AddMessageNormalData");
        SMSMessageContainer testMessage = new SMSMessageContainer(theMessage.GetAddress(), 
        	theMessage.GetUserData(), theMessage.GetDate(), theMessage.GetMessageStat(), 
        	theMessage.GetSlot(), theMessage.GetProtocolIdentifier());    
    	testMessage.SetAddressType(theMessage.GetAddressType());
    	
        // Add message to folder
        SMSMessageFolder targetFolder =  mFolderManager.GetInboxFolder();

        // Check to see if this is an outgoing message and store in 
        // sent items if necessary
        if (testMessage.GetMode() == 2 ||
            testMessage.GetMode() == 3)
        {
            targetFolder = mFolderManager.GetSentFolder();
        }
        
        mFolderManager.AddMessageToFolder(testMessage, targetFolder, false, true);
        if (notify)
        {     
            testMessage.StartNotification();
        }
    }
    
    private final void AddMessageRingToneData(SMSMessageParser theMessage, boolean notify)
    {
        byte[] data = StringUtils.hexStringToBytes(theMessage.GetUserData());
        // Ring tone user data arrives as a hex string and is stored in the tone gallery as bytes.
        // It never goes into a folder.
        ToneGallery.add (1, data, null, null, null, null, 1, notify);
    }
    
    private final void AddMessageUnsupportedData(SMSMessageParser theMessage, boolean notify)
    {
        // We simply add an alert storage message with "Unknown format"
        // text in it.
        //
        SMSMessageContainer testMessage = new SMSMessageContainer(theMessage.GetAddress(), 
        	SMSResources.GetString(72), theMessage.GetDate(), 
        	theMessage.GetMessageStat(), theMessage.GetSlot(), theMessage.GetProtocolIdentifier());      
    	testMessage.SetAddressType(theMessage.GetAddressType());
    	
        // Add message to folder
        //
        SMSMessageFolder targetFolder =  mFolderManager.GetInboxFolder();

        // Check to see if this is an outgoing message and store in 
        // sent items if necessary
        if (testMessage.GetMode() == 2 ||
            testMessage.GetMode() == 3)
        {
            targetFolder = mFolderManager.GetSentFolder();
        }
        
        mFolderManager.AddMessageToFolder(testMessage, targetFolder, false, true);
        if (notify)
        {
            testMessage.StartNotification();    
        }
    }

    // Private
    private final void HandleResponseError(SMSResponseContainer errorContainer)
    {
        // Only AT driver errors (-3) and CMS errors (-2) are handled here. Any other failed result
        // is left to the caller's false return.
        if (errorContainer.GetResult() == 1)
            return;
            
        switch (errorContainer.GetResult())
        {
            case -3:
            HandleATDriverError(errorContainer);
            break;
            
            case -2:
            HandleCMSError(errorContainer);
            break;
            
        }
    }
    
    // Private
    private final void HandleATDriverError(SMSResponseContainer errorContainer)
    {
        try
        {
            // In all cases, we remove all queued task sets.
            //
            synchronized(mTaskSets)
            {
                // Only sets still waiting are dropped. The set now running keeps its own task
                // list, so the failing task may still be retried.
                mTaskSets.removeAllElements();
            }
            
            // Only report errors while delivering a message.
            //
            if (mCurrentTaskContainer.GetTask() == 508)
            {
                switch (errorContainer.GetATDriverError().mCode)
                {
                    case 0:
                    {
                        NoServiceErrorHandler.AlertHandleError(2, SMSResources.GetString(-1001), true);
                    }
                    break;
                    
                    case 1:
                    {   
                        NoServiceErrorHandler.AlertHandleError(1, SMSResources.GetString(-1001), true);
                    }
                    break;
                }
            }
        }
        catch (Throwable catchAll)
        {
            SMSDebug.Print (1, "SMSWorkerThread.HandleATDriverError() caught exception = " + catchAll);
            SMSDebug.Print (1, "*** SHOW ROBIN ***");
            SMSDebug.PrintStackTrace (catchAll);
        }
    }

    // Private
    private final void HandleCMSError(SMSResponseContainer errorContainer)
    {
        try
        {
            switch  (errorContainer.GetErrorCode())
            {
            // These are the 27.005 SIM errors from 310 to 318, skipping 314 (SIM busy). A busy SIM
            // therefore neither raises an alert nor clears the queue.
            case 310:
            case 311:
            case 312:
            case 313:
            case 315:
            case 316:
            case 317:
            case 318:
            
                // Don't pop up the error alert if we give up on these tasks after
                // trying to establish a connection.
                //
                if (mCurrentTaskContainer.GetTask() == 500 ||
                    mCurrentTaskContainer.GetTask() == 501 ||
                    mCurrentTaskContainer.GetTask() == 503 ||
                    mCurrentTaskContainer.GetTask() == 504)
                {
                    // Ignore these errors.
                }
                else
                {
                    // Only tasks other than 500, 501, 503 and 504 raise the SIM alert. The queued
                    // sets are cleared either way.
                    NoServiceErrorHandler.AlertHandleError(Authentication.getSIMError(), SMSResources.GetString(-1001), true);
                }
                
                synchronized(mTaskSets)
                {
                    mTaskSets.removeAllElements();
                }
                break;
    
            // 322 is the 27.005 memory full error. Only an event is sent, and the queue is kept.
            case 322:
                sendEvent(new Event(SMS.sInstance, 39));
            break;
            }
        }
        catch (Throwable catchAll)
        {
            SMSDebug.Print (1, "SMSWorkerThread.HandleCMSError() caught exception = " + catchAll);
            SMSDebug.Print (1, "*** SHOW ROBIN ***");
            SMSDebug.PrintStackTrace (catchAll);
        }
    }

    // Private
    private SMSWorkerThread()
    {
        // sInstance already points at this object while the constructor registers listeners and
        // starts the thread.
        sInstance = this;
        mTaskSets = new Vector();
        mCurrentTaskContainer = null;
        mKeepWorking = true;
        mIsRunning = false;
        mDebugOptions = 0;

        // Grab AT Interface
        mFolderManager = SMSFolderManager.Instance();
        try
        {
            // If this throws, mDriver stays null, and each task that reaches the modem throws into
            // the catch-all in run.
            mDriver = new SMSRadio(5);
        }
        catch (Throwable catchAll)
        {
            SMSDebug.Print (1, "Getting AT Interface for SMS channel threw an exception!");
            SMSDebug.Print (1, "*** SHOW ROBIN ***");
            SMSDebug.PrintStackTrace (catchAll);
        }

        // Register for incoming SMS notifications and start the worker thread.
        //
        Phone phoneInterface = Hardware.getPhoneInterface ();
        // These notices only queue task sets. They wait until the worker takes them.
        phoneInterface.registerForUnsolicited ("+CMTI:", (Listener)this, 21);
        phoneInterface.registerForUnsolicited ("+CMT:", this, 22);

        // The worker starts idle. Nothing runs until Initialize or an incoming message queues a
        // set.
        Thread thread = new Thread (this, "SMS Worker");
        thread.start ();        
    }
}
