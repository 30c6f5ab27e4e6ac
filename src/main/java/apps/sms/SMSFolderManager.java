/*
 * Keeps the four SMS message folders (inbox, outbox, sent, trash) as one lazily created shared
 * instance, and moves, removes and deletes messages between them. Each add or remove sends an
 * event (4000 for add, 4001 for remove) to every registered observer, with the message as the
 * argument. Deletion takes the message out of its folder first, then queues task 505 on the SMS
 * worker thread. The same deletions can also be requested by sending this listener event 17 (empty
 * a folder) or 29 (delete one message).
 */
package apps.sms;

import danger.app.DataStore;
import danger.app.Event;
import danger.app.Listener;
import danger.internal.Date;
import danger.ui.NotificationManager;
import danger.util.DEBUG;
import danger.util.VectorUtils;

import java.util.Vector;

public class SMSFolderManager extends Listener implements SMSCommands, SMSConstants
{
	/**
	 * Creation is guarded by a lock on sSingleton, so concurrent first callers still get one
	 * instance; sSingleton is set during class initialisation, before this can run.
	 */
	public static SMSFolderManager Instance ()
	{
		synchronized (sSingleton) {
			if (sInstance == null) {
				sInstance = new SMSFolderManager ();

			}
		}
		return sInstance;
	}
    
	public boolean receiveEvent (Event e)
	{
    	// Both handled cases return true; every other event type goes to the Listener base class.
    	switch (e.type) {
			case 17: // delete all messages in a folder
				EmptyFolder ( (SMSMessageFolder) e.argument);
				return (true);

			case 29: // delete a single message
				DeleteMessage ( (SMSMessageContainer) e.argument);
				return (true);
		}

		return (super.receiveEvent (e));
	}

	public void AddObserver (Listener o)
	{
		// Duplicates are not checked, so a listener added twice gets each event twice.
		mObservers.addElement (o);
	}
    
	public void RemoveObserver (Listener o)
	{
		VectorUtils.eqRemoveElement (mObservers, o);
	}
    
	SMSMessageFolder GetInboxFolder ()
	{ return (mInboxFolder); }
    
	SMSMessageFolder GetOutboxFolder ()
	{ return (mOutboxFolder); }
    
	SMSMessageFolder GetSentFolder ()
	{ return (mSentFolder); }
    
	SMSMessageFolder GetTrashFolder ()
	{ return (mTrashFolder); }
    
	void old_AddMessage (SMSMessageContainer message, String sms, boolean incoming, boolean unread)
	{
	}
    
	void old_AddMessage (SMSMessageContainer message, String sms, boolean incoming)
	{
	}
    
	void AddMessageToFolder ( 
		SMSMessageContainer message, 
		SMSMessageFolder folder, 
		boolean incoming, 
		boolean unread)
	{
		DEBUG.p ("SMS: FolderManager.AddMessageToFolder");
		// With no folder, the message's folder is left unchanged and no observer is notified.
		if (folder == null) {
			return;
		}
		DEBUG.p("SMS: Adding to folder - " + folder.getTitle());
		message.SetFolder(folder);
		SMSContainerComparator comp = new SMSContainerComparator();
		SMSSettings ss = SMSSettings.Instance();
		// A sort order setting of 0 switches the comparator to descending; any other value keeps
		// its default order.
		if(ss.GetSortOrder() == 0) {
			comp.setDescending();
		}
        
		folder.AddItemSorted(comp, message);
		NotifyObservers(4000, message);
	}

	void MoveMessage (SMSMessageContainer message, SMSMessageFolder folder)
	{
		if (folder == null)
			return;
		if (folder == message.GetFolder ()) // Already there!
			return;

		// The removal is tentative so the message's notification keeps running while it changes
		// folders.
		RemoveMessage (message, true);
		AddMessageToFolder (message, folder, true, true);
		// Only a move into trash triggers this notification; moves to the other folders are
		// silent.
		if (folder == mTrashFolder) {
			NotificationManager.notify(1879048283);
		}
	}

	void RemoveMessage (SMSMessageContainer message, boolean tentative)
	{
		if (message == null)
			return;

		SMSMessageFolder f = message.GetFolder ();
		if (f != null)
			f.removeItem (message);

		// Only a final removal (tentative false) stops the message's notification.
		if (tentative == false)
			message.StopNotification ();

		// Observers are told even when the message had no folder.
		NotifyObservers (4001, message);
	}
    
	void RemoveAllMessagesFromFolder (SMSMessageFolder folder)
	{
		// Walking from the last index down means each removal only shifts items already visited;
		// for 3 items it visits 2, 1, 0.
		for (int i = folder.numItems () - 1; i >= 0; i--) {
			SMSMessageContainer c = folder.GetMessage (i);
			RemoveMessage (c, false);
		}
	}
    
	void DeleteStaleRecords (Vector records)
	{
		RemoveAllMessagesFromFolder(mInboxFolder);
		RemoveAllMessagesFromFolder(mOutboxFolder);
		RemoveAllMessagesFromFolder(mSentFolder);
		RemoveAllMessagesFromFolder(mTrashFolder);
	}

	void DeleteAllRecords ()
	{
	}

	SMSMessageContainer FindMessageToReplace (String destination, int tag_status, Date tag)
	{
		return (null);
	}

	void DeleteMessage (SMSMessageContainer message)
	{
		if (message == null)
			return;

		// The message leaves its folder and observers hear of it before the worker task is queued,
		// so the UI updates without waiting for the worker.
		RemoveMessage (message, false);

		SMSTaskSet tasks = new SMSTaskSet ();
		tasks.AddTask (new SMSTaskContainer (505, message));
		SMSWorkerThread wt = SMSWorkerThread.Instance ();
		wt.QueueTaskSet (tasks);
	}
    
	void EmptyFolder (SMSMessageFolder folder)
	{
		if (folder == null)
			return;

		NotificationManager.notify(1879048284);
		int nItems = folder.numItems ();

		// Goes from the end for the same reason as RemoveAllMessagesFromFolder; each message gets
		// its own task set on the worker.
		for (int i = nItems - 1; i >= 0; i--) {
			SMSMessageContainer m = (SMSMessageContainer) folder.getItem (i);
			DeleteMessage (m);
		}
	}
    
	int GetSimMessageCount ()
	{
		return (0);
	}

	private final void RestoreMessagesFromDataStore ()
	{
	}

	private final void NotifyObservers (int event, Object message)
	{
		// The count is read once, so an observer added during this loop gets no event from this
		// call.
		int nObservers = mObservers.size ();
		for (int i = 0; i < nObservers; i++) {
			Listener l = (Listener) mObservers.elementAt (i);
			// Each observer gets its own Event whose target is that observer.
			Event e = new Event (l, event, 0, 0, message);
			l.sendEvent (e);
		}
	}

	private SMSFolderManager ()
	{
		// mInboxFolder is already built here, because field initialisers run before the
		// constructor body.
		mInboxFolder.setOpenIcon (SMSResources.GetBitmap (10));
		mInboxFolder.setClosedIcon (SMSResources.GetBitmap (14));

		mOutboxFolder = new SMSMessageFolder (SMSResources.GetString (43));
		mOutboxFolder.setOpenIcon (SMSResources.GetBitmap (11));
		mOutboxFolder.setClosedIcon (SMSResources.GetBitmap (15));

		mSentFolder = new SMSMessageFolder (SMSResources.GetString (44));
		mSentFolder.setOpenIcon (SMSResources.GetBitmap (12));
		mSentFolder.setClosedIcon (SMSResources.GetBitmap (16));

		mTrashFolder = new SMSMessageFolder (SMSResources.GetString (45));
		mTrashFolder.setOpenIcon (SMSResources.GetBitmap (13));
		mTrashFolder.setClosedIcon (SMSResources.GetBitmap (17));

		mObservers = new Vector ();
	}
    
	private static Object sSingleton = new Object ();
	private static SMSFolderManager sInstance = null;
    
	private SMSMessageFolder mInboxFolder = new SMSMessageFolder (SMSResources.GetString (42));
	private SMSMessageFolder mOutboxFolder;
	private SMSMessageFolder mSentFolder;
	private SMSMessageFolder mTrashFolder;
    
	private Vector mObservers;
    
	private Object mListLock; // Unused

	private DataStore mDataStore;
}
