/*
 * Holds one wrapped row of a chat message as a node in ChatHistory's doubly linked list, with the
 * message's type code and timestamp, whether the row starts its message, and a flag that selects
 * the other marker bitmap for that first row.
 */
package apps.im;

class ChatLine {
    
    // ----------------
    // ---- public constants
    // ----------------
    
    static final int      kTYPE_INPUT          = 0;
    static final int      kTYPE_OUTPUT         = 1;
    static final int      kTYPE_OUTPUT_PENDING = 2;
    
    // ----------------
    // ---- public vars
    // ----------------
    
    String mText;
    int    mType;
    int    mTimestamp;
    boolean mFirstLine;
    boolean mFirstMissed;
    
    ChatLine mPrev;
    ChatLine mNext;
    
    // ----------------
    // ---- public methods
    // ----------------

    public ChatLine(String text, int type, int timestamp, boolean firstLine, boolean firstMissed) {
        
        mText = text;
        mType = type;
        mTimestamp = timestamp;
        mFirstLine = firstLine;
        mFirstMissed = firstMissed;
    }  
}
