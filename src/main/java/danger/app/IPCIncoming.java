package danger.app;

/**
 * A message as its provider receives it (the argument of event -44 or -45). Unless the provider
 * turns auto-completion off, the message is complete once the provider's receiveEvent returns:
 * the sender's reply event then comes back with the (possibly added to) message as its argument
 * and the send's token as its data. Otherwise the provider completes it later through
 * Registrar.completeIPC or completeIPCReturnToSender.
 */
public class IPCIncoming {
    IPCMessage mMessage;
    Event mReply;
    int mToken;
    Bundle mSender;
    boolean mAutoComplete = true;
    boolean mCompleted;
    /** Set once the provider has been handed the message. */
    boolean mStarted;
    /** Set when a newer consolidating message to the same provider replaced this one. */
    boolean mCancelled;

    IPCIncoming(IPCMessage message, Event reply, int token, Bundle sender) {
	mMessage = message;
	mReply = reply;
	mToken = token;
	mSender = sender;
    }

    public IPCMessage getMessage() {
	return mMessage;
    }

    public void setAutoComplete(boolean autoComplete) {
	mAutoComplete = autoComplete;
    }
}
