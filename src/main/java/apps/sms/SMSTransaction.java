/*
 * Holds one outgoing message (a recipient and a body) and an int mode, plus an optional reference
 * message and a secondary reference. Completed updates the reference message's mode from this
 * transaction's mode, mapping 101 to 5 and 102 to 6. Any other mode, or a null reference, leaves
 * the reference unchanged.
 */
package apps.sms;

/*
 * SMSTransaction holds a recipient and body, with optional reference messages.
 */
public class SMSTransaction implements SMSCommands {

    /** ACCESSORS */

    public String GetRecipient() { return mRecipient; }
    public String GetBody() { return mBody; }

    public SMSMessageContainer
    GetSecondaryReference() {
        return mSecondaryMessage;
    }
    
    public void
    SetSecondaryReference(SMSMessageContainer sec) {
        mSecondaryMessage = sec;
    }

    public void
    Completed() {
        // A transaction from the two-argument constructor has no reference message, so Completed
        // returns at once.
        if (mReferenceMessage == null) { return; }
        // Based on the mode, set the reference message's mode
        if (mMode == 101) {
            mReferenceMessage.SetMode(5);
        } else if (mMode == 102) {
            mReferenceMessage.SetMode(6);
        }
    }

    /** Constructors */

    public SMSTransaction(String recipient, String body) {
        // Mode 0 matches neither 101 nor 102, so Completed would change nothing even if a
        // reference were set.
        this(recipient, body, 0, null);
    }

    public SMSTransaction(String recipient, String body, int mode, SMSMessageContainer reference) {
        mRecipient = recipient;
        mBody = body;
        mMode = mode;
        mReferenceMessage = reference;
    }

    /** MEMBER VARIABLES */
    
    private String mRecipient;
    private String mBody;
    private int mMode;
    private SMSMessageContainer mReferenceMessage;
    /**
     * No constructor sets this field; only SetSecondaryReference does, and Completed never reads
     * it.
     */
    private SMSMessageContainer mSecondaryMessage;
}
