/*
 * Runs a background thread that fetches mail bodies one at a time through Service transactions.
 * EnqueueForFetch adds background requests to the circular mUnfetched list, and run picks from it
 * the message that ranks first under the user's sort preferences. EnqueueForRead skips that list
 * and dispatches at once on the caller's thread. Each sent fetch stays in mDispatched, with its
 * body in the look-aside list, until Retire removes both, delivers events to waiting readers and
 * wakes the thread. If a background fetch gets no reply within 60 seconds, the worker suspends and
 * sends pings with growing delays; ReceivePing then requeues the dispatched work.
 */
package apps.email;

import danger.app.Event;
import danger.app.Timer;
import danger.io.Service;

import java.util.Vector;

public class MailWorker extends danger.app.Listener
                        implements Runnable, EmailCommands, EmailResources, EmailStrings
{
    /**
     * Holds the mUnfetched lock while choosing and dispatching, so enqueue calls block meanwhile,
     * and wait releases it. After a sent fetch it waits for a notify, so the next background fetch
     * normally waits until the previous one is retired. When Dispatch sends nothing, it loops
     * straight to the next message.
     */
    public void run()
    {
        for (;;) {
            // Any exception is logged and the loop goes on, so the worker thread keeps running.
            try {
                synchronized (mUnfetched) {
                    QueueNode n = NextMessage();
                    if (n == null)
                        mUnfetched.wait();
                    else if (Dispatch(n))
                        mUnfetched.wait();
                }
            } catch (Throwable t) {
                EmailUtils.Println(0, "MailWorker: caught exception " + t);
                t.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the queue is empty or the worker is suspended. Otherwise it unlinks and
     * returns the node whose mail sorts first, decrements the count and refreshes the browse view.
     */
    private final QueueNode NextMessage()
    {
        if ((mNumEntries == 0) || (mState == kSuspended))
            return null;

        /* Scan mUnfetched to find the next message to fetch */
        QueueNode node = mUnfetched.mNext;
        if (mNumEntries > 1) {
            QueueNode tmp;
            // The comparator is set up again from the current preferences on each pick, so a
            // change of sort field or order affects the very next fetch. Sort order 0 selects
            // descending.
            sComparator.SetSortField(MailPrefs.GetSortType());
            if (MailPrefs.GetSortOrder() == 0)
                sComparator.setDescending();
            else
                sComparator.setAscending();
            // The scan keeps a node only when the comparator ranks it strictly lower, so on ties
            // the earlier node in queue order wins. With three queued nodes, for example, the head
            // is compared against the other two in turn.
            for (tmp = node.mNext; tmp != mUnfetched; tmp = tmp.mNext)
                if (sComparator.CompareBetweenFolders(tmp.mMail, node.mMail) < 0)
                    node = tmp;
        }

        /* Remove node from unfetched queue */
        node.mNext.mPrev = node.mPrev;
        node.mPrev.mNext = node.mNext;

        --mNumEntries;
        mBrowseView.UpdateQueue(mNumEntries);

        return node;
    }

    /**
     * Returns true only when a transaction was sent, which tells run to wait. False means the node
     * was dropped or answered without a fetch, and nothing was added to mDispatched.
     */
    private final boolean Dispatch(QueueNode n)
    {
	if (n.mMail == null || n.mMail.mData == null)
		return false;

	/* Trashed mail is only fetched if processing a read request */
	if (n.mAction == QueueNode.FOR_BACKGROUND
	    && n.mMail.mData.GetCurrentFolder().equalsIgnoreCase("Trash")) 
	{
            /* Don't fetch unnecessarily */
            return false;
	}

        // For an already fully read body, a read request is answered at once with the cached body,
        // and a background request is simply discarded.
        if (n.mMail.FullyRead()) {
            /* If this record comes with an attached request, handle it now */
            if (n.mAction == QueueNode.FOR_READ && n.mMail.IsValid()) {
                ReadNode read = (ReadNode)n;
                read.mApp.sendEvent(new Event(read.mListener, read.mCommand, 0, 0, n.mMail));
            }
            return false;
        }

        // if we've run out of memory, determine whether we should free up
        // other mail objects in order to make room for this one, or should
        // consider it to be expendable.
        if (DataManager.TotalStorageSize() >= MemoryManager.GetStorageLimit()) {
            // Over the limit: for a background fetch, when the comparator ranks the best uncache
            // candidate before this message, this message is the one given up. Otherwise other
            // bodies are evicted to make room.
            MailDataRecord candidate = MemoryManager.FindMailToUncache();
            int now = EmailUtils.GetUnixTime();
            // Read requests never take the skip branch, so they always reach EnforceStorageLimits
            // when over the limit. candidate is the shared record returned by FindMailToUncache,
            // so it is compared right away.
            if (n.mAction == QueueNode.FOR_BACKGROUND && candidate != null
                && MailRecordComparator.CompareForUncaching(candidate, n.mMail.mData, now) < 0) {
                EmailUtils.Println(1, "MailWorker: Skipping " + n.mMail.mData.GetCurrentFolder() + ':' + n.mMail.mData.GetCurrentIndex() + " to keep under memory limits");
                // mark this message so it isn't fetched
                n.mMail.DontFetch();
                return false;
            } else {
                EmailUtils.Println(1, "MailWorker: Enforcing memory quota");
                MemoryManager.EnforceStorageLimits();
            }
        }

        /* Add node to the mDispatched queue, and then the MailBody to
         * the lookaside queue. */
        PushAction(n);
        
        // The spec is built and the look-aside entry pushed while holding the mail's lock, so both
        // capture the same folder and index.
        MailSpec[] spec;
        synchronized(n.mMail) {
            spec = new MailSpec[1];
            spec[0] = new MailSpec();
            spec[0].mFolder = n.mMail.mData.GetCurrentFolder();
            spec[0].mIndex = n.mMail.mData.GetCurrentIndex();
            PushLookAside(n.mMail);
        }

        // The transaction carries command 20 and the single-element spec array built above.
        MailTransaction m = new MailTransaction();
        m.mCommand = 20;
        m.mArgument = spec;
        
        /* Start a timer to retry the operation if a reply doesn't come */
        if (mRetryTimer != null)
            mRetryTimer.stop();
        // Only one retry timer exists at a time, because each new dispatch stops the previous one.
        // It runs 60000 ms (60 s) and carries the node, which receiveEvent uses to tell a read
        // from a background fetch.
        mRetryTimer = new Timer(60000, false, this, n);
        mRetryTimer.start();

        // Read requests are sent with the sync flag set; background fetches are sent without it.
        boolean sync = false;
        if (n.mAction == QueueNode.FOR_READ)
            sync = true;
        Service.send(m, sync);
        return true;
    }

    /* Handles the retry and ping timer events */
    public boolean receiveEvent(danger.app.Event e)
    {
        // Events of type -33 are handled as timer events. A null argument marks the ping timer, so
        // another ping goes out with the next, longer delay. A missed read reply only pings, while
        // a missed background reply also sets kSuspended, so NextMessage hands out nothing until
        // ReceivePing.
        if (e.type == -33) {
            if (e.argument == null)
                SendPing();
            else if (((QueueNode)e.argument).mAction == QueueNode.FOR_READ)
                SendPing();
            else {
                mState = kSuspended;
                SendPing();
            }
        }
        // Every event is reported as handled.
        return true;
    }

    /**
     * Dispatches immediately on the caller's thread, ignoring both sort order and the suspended
     * state, after dropping any background entry for the same body. Dispatch's result is ignored,
     * so a read of an already fully read body is answered inside Dispatch.
     */
    public final void EnqueueForRead(MailBody m, danger.app.Listener listener, int command)
    {
        synchronized (mUnfetched) {
            ReadNode n = new ReadNode();
            RemoveDuplicatesFromUnfetched(m);
            n.mAction = QueueNode.FOR_READ;
            n.mApp = danger.app.Application.getCurrentApp();
            n.mListener = listener;
            n.mCommand = command;
            n.mMail = m;
            Dispatch(n);
        }
    }

    public final void EnqueueForFetch(MailBody m)
    {
        // Null bodies, bodies without data and Trash messages are ignored before any locking.
        if (m == null)
            return;
        if (m.mData == null)
            return;
        if (m.mData.GetCurrentFolder().equalsIgnoreCase("Trash")) {
            /* Don't fetch unnecessarily */
            return;
        }
        synchronized (mUnfetched) {
            QueueNode n = new QueueNode();
            // Removing earlier entries keeps one node per body, so enqueueing a body again moves
            // it to the tail. mAction is left at its default, FOR_BACKGROUND.
            RemoveDuplicatesFromUnfetched(m);
            n.mMail = m;

            /* Add node to the tail of the queue */
            n.mPrev = mUnfetched.mPrev;
            n.mNext = mUnfetched;
            mUnfetched.mPrev.mNext = n;
            mUnfetched.mPrev = n;
            
            ++mNumEntries;
            mBrowseView.UpdateQueue(mNumEntries);

            // Notifies only when nothing is dispatched and the worker isn't suspended; otherwise
            // the node waits in the queue for a later notify.
            WakeIfIdle();
        }
    }

    /* Retire(m) sends each pending reader its own command if m is valid;
     * Retire(m, command) sends them the given command instead. */

    public final void Retire(MailBody m)
    {
        Retire(m, 0);
    }

    public final void Retire(MailBody m, int command)
    {
        if (m == null)
            return;

        synchronized (mUnfetched) {
            // PopAction matches on message ID, so nodes holding a different MailBody object for
            // the same message are retired here too. Background nodes are just dropped.
            QueueNode node = PopAction(m);
            if (mRetryTimer != null)
                mRetryTimer.stop();
            while (node != null) {
                if (node.mAction == QueueNode.FOR_READ) {
                    ReadNode readNode = (ReadNode)node;
                    if (command == 0) {
                        if (m.IsValid()) {
                            /* Send the requested message */
                            readNode.mApp.sendEvent(new danger.app.Event(readNode.mListener, ((ReadNode)node).mCommand, 0, 0, m));
                        }
                    } else {
                        readNode.mApp.sendEvent(new danger.app.Event(readNode.mListener, command, 0, 0, m));
                    }
                }
                node = PopAction(m);
            }

            // The look-aside entry is looked up by m.mSpec, and that field is then cleared.
            PopLookAside(m.mSpec);
            m.mSpec = null;
        }

        // Wakes run, which waits after every successful Dispatch.
        synchronized (mUnfetched) {
            mUnfetched.notify();
        }
    }

    public final void Dequeue(MailBody m)
    {
	// A fully read body is left alone, and dispatched nodes are never touched here.
	if (!m.FullyRead()) {
            synchronized (mUnfetched) {
                RemoveDuplicatesFromUnfetched(m);
            }
        }
    }

    /**
     * Callers hold mUnfetched. After unlinking, node steps back to its predecessor so that
     * node.mNext then reaches the element after the removed one. The browse view is updated even
     * when nothing was removed.
     */
    private final void RemoveDuplicatesFromUnfetched(MailBody m)
    {
        /* Remove all references to m from mUnfetched. */
        QueueNode node = mUnfetched.mNext;
        while (node != mUnfetched) {
            if (m == node.mMail) {
                QueueNode nn = node.mPrev;
                node.mNext.mPrev = node.mPrev;
                node.mPrev.mNext = node.mNext;
                --mNumEntries;
                node = nn;
            }
            node = node.mNext;
        }

        mBrowseView.UpdateQueue(mNumEntries);
    }

    /**
     * Appends at the tail and records the folder and index at push time; later lookups match
     * against that recorded spec.
     */
    public final void PushLookAside(MailBody m)
    {
        synchronized (mLookAside) {
            LookAsideNode node = new LookAsideNode();
            node.mMail = m;
            node.mSpec = new MailSpec();
            node.mSpec.mFolder = m.mData.GetCurrentFolder();
            node.mSpec.mIndex = m.mData.GetCurrentIndex();

            node.mPrev = mLookAside.mPrev;
            node.mNext = mLookAside;
            mLookAside.mPrev.mNext = node;
            mLookAside.mPrev = node;
        }
    }

    /**
     * Returns the first body whose recorded spec equals s, or null if none does.
     */
    public final MailBody PeekLookAside(MailSpec s)
    {
        synchronized (mLookAside) {
            LookAsideNode n = mLookAside.mNext;
            while (n != mLookAside) {
                if (n.mSpec.Equals(s))
                    return n.mMail;
                n = n.mNext;
            }
            return null;
        }
    }

    /**
     * Unlinks every matching node. A removed node's mNext still points into the list, so the walk
     * carries on correctly.
     */
    public final void PopLookAside(MailSpec s)
    {
        synchronized (mLookAside) {
            LookAsideNode n = mLookAside.mNext;
            while (n != mLookAside) {
                if (n.mSpec.Equals(s)) {
                    /* Remove from queue */
                    n.mNext.mPrev = n.mPrev;
                    n.mPrev.mNext = n.mNext;
                }
                n = n.mNext;
            }
        }
    }

    private final void ResetTimers()
    {
        // Only the ping backoff is reset here, back to 15 s.
        mPingQuanta = kMinPingQuanta;
    }

    private final void ResetLookAsideQueue()
    {
        mLookAside.mNext = mLookAside;
        mLookAside.mPrev = mLookAside;
    }

    /**
     * Runs inside ReceivePing with mUnfetched held. Background nodes go straight back to the
     * unfetched queue, where Trash messages are dropped again. Read nodes are held back because
     * EnqueueForRead dispatches at once, and PushAction would add them to the list that is about
     * to be cleared.
     */
    private final void ResetDispatchedQueue()
    {
        /* Save reads for reprocessing after the dispatched queue is
         * erased */
        Vector saved = new Vector();
        QueueNode n = mDispatched.mNext;
        while (n != mDispatched) {
            if (n instanceof ReadNode)
                saved.addElement(n);
            else
                /* Requeue a single fetchnode */
                EnqueueForFetch(n.mMail);
            n = n.mNext;
        }
        // Clearing the list first means the saved reads are re-dispatched onto an empty
        // mDispatched.
        mDispatched.mNext = mDispatched;
        mDispatched.mPrev = mDispatched;

        // requeue previously saved reads
        int count = saved.size();
        for (int i = 0; i < count; ++i) {
            ReadNode r = (ReadNode)saved.elementAt(i);
            EnqueueForRead(r.mMail, r.mListener, r.mCommand);
        }
    }

    private final void PushAction(QueueNode node)
    {
        // Appends at the tail under the mDispatched lock, which PopAction, WakeIfIdle and Dump
        // also take.
        synchronized (mDispatched) {
            node.mPrev = mDispatched.mPrev;
            node.mNext = mDispatched;
            mDispatched.mPrev.mNext = node;
            mDispatched.mPrev = node;
        }
    }

    /**
     * Removes and returns the first node whose mail has the same message ID as m, or null. Retire
     * calls it repeatedly to drain every match.
     */
    private final QueueNode PopAction(MailBody m)
    {
        synchronized (mDispatched) {
            QueueNode node = mDispatched.mNext;
            while (node != mDispatched) {
                if (node.mMail.mData.GetMessageID().equals(m.mData.GetMessageID())) {
                    /* Remove from queue and return */
                    node.mNext.mPrev = node.mPrev;
                    node.mPrev.mNext = node.mNext;
                    return node;
                }
                node = node.mNext;
            }
            return null;
        }
    }

    private final void WakeIfIdle()
    {
        if (mState == kSuspended)
            return;
        // Takes mDispatched, then mUnfetched, and notifies only when the dispatched list is empty.
        synchronized (mDispatched) {
            if (mDispatched.mNext == mDispatched) {
                synchronized (mUnfetched) {
                    mUnfetched.notify();
                }
            }
        }
    }

    /**
     * Any ping reply cancels the pending ping and restores the 15 s delay. When suspended, it also
     * clears look-aside, requeues dispatched work, returns to kNormal and wakes run. All of this
     * happens under the mUnfetched lock, so run cannot pick a message partway through.
     */
    public final void ReceivePing()
    {
        if (mPingTimer != null)
            mPingTimer.stop();
        ResetTimers();

        if (mState == kSuspended) {
            synchronized (mUnfetched) {
                ResetLookAsideQueue();
                ResetDispatchedQueue();
                mState = kNormal;
                mUnfetched.notify();
            }
        }
    }

    private final void SendPing()
    {
        MailTransaction t = new MailTransaction();
        // A transaction with command 24 and no argument.
        t.mCommand = 24;
        Service.send(t);

        /* Start timer to send another ping if no reply comes */
        if (mPingTimer != null)
            mPingTimer.stop();
        // The null argument lets receiveEvent tell this timer from the retry timer. The current
        // delay is used before it is doubled.
        mPingTimer = new Timer(mPingQuanta, false, this, null);
        mPingTimer.start();
        // Delays run 15, 30, 60, 120, 240, 480 and 960 s; the next doubling gives 1920 s, which is
        // cut to 1800 s and stays there.
        mPingQuanta <<= 1;
        if (mPingQuanta > kMaxPingQuanta)
            mPingQuanta = kMaxPingQuanta;
    }

    /**
     * Logs both queues, each under its own lock, then the count and the state.
     */
    final void Dump()
    {
        EmailUtils.Println(1, "*----------  MailWorker Dump  ----------*");
        synchronized (mDispatched) {
            QueueNode n;
            EmailUtils.Println(1, "*----------  Dispatched Queue");
            n = mDispatched.mNext;
            while (n != mDispatched) {
                n.Dump();
                n = n.mNext;
            }
        }
        synchronized (mUnfetched) {
            QueueNode n;
            EmailUtils.Println(1, "*----------  Unfetched Queue");
            n = mUnfetched.mNext;
            while (n != mUnfetched) {
                n.Dump();
                n = n.mNext;
            }
        }
        EmailUtils.Println(1, "");
        EmailUtils.Println(1, "mNumEntries == " + mNumEntries);
        EmailUtils.Println(1, "mState == " + mState);
        EmailUtils.Println(1, "*----------  MailWorker Dump  ----------*");
    }

    public MailWorker(BrowseWindow browseView)
    {
        // mUnfetched is created at its declaration. Here all three sentinels point to themselves,
        // so an empty list needs no null checks.
        mUnfetched.mNext = mUnfetched;
        mUnfetched.mPrev = mUnfetched;

        mLookAside = new LookAsideNode();
        mLookAside.mNext = mLookAside;
        mLookAside.mPrev = mLookAside;

        mDispatched = new QueueNode();
        mDispatched.mNext = mDispatched;
        mDispatched.mPrev = mDispatched;

        mBrowseView = browseView;
        mBrowseView.UpdateQueue(0);

        /* Resources */
        sComparator = new MailRecordComparator();

        /* Timers */
        ResetTimers();

        // The thread starts last, so every field that run reads is already set.
        Thread mailWorker = new Thread(this, "MailWorker");
        mailWorker.start();
    }

    /* Normal running state */
    private static final int kNormal = 0;

    /* Sent a ping, waiting for a reply; enqueued mail is not processed */
    private static final int kSuspended = 1;

    /* Delay after first disconnected PING, in milliseconds */
    private static final int kMinPingQuanta = 15 * 1000;

    /* Maximum delay between pings, in milliseconds */
    private static final int kMaxPingQuanta = 1800 * 1000;

    /**
     * Reconfigured by NextMessage for each pick and used only from the worker thread.
     */
    private MailRecordComparator sComparator;

    /**
     * Sentinel of the circular list of background requests. It is also the monitor run waits on
     * and the enqueue, retire and ping paths notify.
     */
    private MailWorker.QueueNode mUnfetched = new MailWorker.QueueNode();
    /**
     * Sentinel of the nodes whose fetch was sent but not yet retired.
     */
    private MailWorker.QueueNode mDispatched;
    /**
     * Sentinel of the bodies being fetched, each keyed by its recorded spec.
     */
    private MailWorker.LookAsideNode mLookAside;

    /**
     * Number of nodes in mUnfetched; the browse view shows it.
     */
    private int mNumEntries;
    /**
     * Either kNormal or kSuspended; it starts at 0, which is kNormal.
     */
    private int mState;
    /**
     * Delay in milliseconds for the next ping timer.
     */
    private int mPingQuanta;

    // Browse window that shows the queue size
    private BrowseWindow mBrowseView;

    private danger.app.Timer mRetryTimer;
    private danger.app.Timer mPingTimer;

    private static class QueueNode
    {
        public static final int FOR_BACKGROUND = 0;
        public static final int FOR_READ = 1;
        /**
         * Defaults to FOR_BACKGROUND (0). Nodes from EnqueueForFetch rely on this because they
         * never set it.
         */
        public int mAction;
        public MailBody mMail;
        public QueueNode mNext;
        public QueueNode mPrev;

        void Dump() {
            EmailUtils.Println(1, "Node:");
            if (mMail == null)
                EmailUtils.Println(1, "  mMail == null");
            else if (mMail.mData == null)
                EmailUtils.Println(1, "  mMail.mData == null");
            else {
                EmailUtils.Println(1, "  mMail.mData.GotCurrentFolder == " + mMail.mData.GetCurrentFolder());
                EmailUtils.Println(1, "  mMail.mData.GotCurrentIndex == " + mMail.mData.GetCurrentIndex());
            }
        }
    }

    /**
     * Adds the application, listener and command used to send an event once the body is available.
     */
    private static class ReadNode extends QueueNode
    {
        public danger.app.Application mApp;
        public danger.app.Listener mListener;
        public int mCommand;
    }

    /* Each record in this queue corresponds to an executing fetch
     * command.  The MailSpec field is the key used by PeekLookAside
     * and PopLookAside to find the MailBody being fetched. */
    private static class LookAsideNode
    {
        public MailBody mMail;
        public MailSpec mSpec;
        public LookAsideNode mNext;
        public LookAsideNode mPrev;
    }
}
