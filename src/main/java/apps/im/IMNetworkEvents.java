package apps.im;

public interface IMNetworkEvents
{
    /**
     * All network events count down from -500. They stay negative, apart from the positive command
     * codes, and each new event needs an offset not assigned here.
     */
    public final static int EVENT_IM_BASE = -500;
    
    // pckt is a Packet, and there is no userInfo
    public final static int EVENT_IM_MESSAGE = EVENT_IM_BASE; // -500
    
    // pckt is a BuddyNotification
    public final static int EVENT_IM_BUDDY = EVENT_IM_BASE - 1; // -501
    // pckt is a BuddyStatus
    public final static int EVENT_IM_STATUS = EVENT_IM_BASE - 2; // -502
    // pckt is a BuddyDefinition.
    // note: the display name is the BuddyDefinition.currentStatus
    public final static int EVENT_IM_LOGON = EVENT_IM_BASE - 3; // -503
    // pckt is a BuddyRecord
    public final static int EVENT_IM_LOGOFF = EVENT_IM_BASE - 4; // -504
    // pckt is a BuddyRecord
    public final static int EVENT_IM_REMOVE_BUDDY = EVENT_IM_BASE - 5; // -505
    
    /**
     * Offsets 6 to 9 are not assigned, so the numbering jumps from -505 to -510.
     */
    public final static int EVENT_IM_DISCONNECT = EVENT_IM_BASE - 10; // -510
    // pckt is a String[2] with the group name and the new name
    public final static int EVENT_IM_RENAME_GROUP = EVENT_IM_BASE - 11; // -511
    // pckt is a String[] with the buddy name and the email address
    public final static int EVENT_IM_MOVE_BUDDY = EVENT_IM_BASE - 12; // -512
    // pckt is an ImDetails record
    public final static int EVENT_IM_MESSAGE_BOUNCED = EVENT_IM_BASE - 14; // -514
    // pckt is an String with the reason why
    public final static int EVENT_IM_LOGON_FAILED = EVENT_IM_BASE - 15; // -515
    // pckt is a group name
    public final static int EVENT_IM_REMOVE_GROUP = EVENT_IM_BASE - 16; // -516
    public final static int EVENT_IM_BUDDY_SIGNOFF = EVENT_IM_BASE - 17; // -517
    // pckt is a String[] of users in the blocked users list
    public final static int EVENT_IM_BLOCK_LIST = EVENT_IM_BASE - 18; // -518
    // pckt is a String with the name of the user to block
    public final static int EVENT_IM_BLOCK_ADD = EVENT_IM_BASE - 19; // -519
    // pckt is a String with the name of the user to unblock
    public final static int EVENT_IM_BLOCK_REMOVE = EVENT_IM_BASE - 20; // -520
//  pckt is an integer containing the probing user's ID
    public final static int EVENT_IM_PROBE_LOGON = EVENT_IM_BASE - 21; // -521   
    /**
     * No payload is described for this event.
     */
    public final static int EVENT_IM_THROTTLE_WARNING = EVENT_IM_BASE - 22;
//  this one can be generated internally. if the server supports context,
//  context will never be null and the event will never be sent.
//  pckt can be anything.
    public final static int EVENT_IM_NO_CONTEXT = EVENT_IM_BASE - 24; 
//  pckt is an IMLogonInfo block
    public final static int EVENT_IM_LOGON_INFO = EVENT_IM_BASE - 25;
//  pckt is a ChatInvitation
    public final static int EVENT_IM_CHAT_INVITE = EVENT_IM_BASE - 30;
//  pckt is a Buddy
    public final static int EVENT_IM_CHAT_JOIN = EVENT_IM_BASE - 31;
//  pckt is a Buddy
    public final static int EVENT_IM_CHAT_LEAVE = EVENT_IM_BASE - 32;
//  pckt is a String[] of display names
    public final static int EVENT_IM_CHAT_MEMBERS = EVENT_IM_BASE - 33;
//  pckt is a UserInfo
    public final static int EVENT_IM_CHAT_MESSAGE = EVENT_IM_BASE - 34;
//  pckt is null
    public final static int EVENT_IM_CHAT_ACCEPT = EVENT_IM_BASE - 35;
// pckt is a Packet, username is the buddy prefix
    public final static int EVENT_IM_CONFIGURE = EVENT_IM_BASE - 36;
//  pckt is a String array of group names
    public final static int EVENT_IM_REORDER_GROUPS = EVENT_IM_BASE - 37;
//  pckt is a Buddy record
    public final static int EVENT_IM_SET_NICKNAME = EVENT_IM_BASE - 38;
}
