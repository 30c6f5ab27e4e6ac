/*
 * Wraps one mail message's stored record (mData) and keeps its flag word, addresses, subject and
 * attachment metadata in step with the attachment records kept by DataManager. Incoming mail is
 * filled in from a stream: either header fields only, through ReadCore and the attachment header
 * array, or as a complete message whose header, attachments and URL list are stored at once.
 * Stored mail is rebuilt from its saved bytes by the byte-array constructor. Outgoing mail is
 * built with SetBody and the address and reply/forward setters; FlattenForSend then turns the body
 * and attachments into attachment records, and WriteToStream serializes the message. Most setters
 * end with DataManager.TouchMail so the changed record is saved.
 */
package apps.email;

import danger.internal.Date;
import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.io.IOException;
import java.util.Vector;

public class MailBody implements EmailResources, EmailStrings
{
    /**
     * One Date shared by every instance; FlattenForSend locks on it while stamping the send time,
     * because setToday changes the shared object.
     */
    private static Date sWorkDate = new Date();

    /**
     * Low six bits, kRead through kRecent: the flags the service owns. UpdateFlags takes only
     * these bits from the service and keeps all others from the device.
     */
    private static final int kServiceFlagsMask =  0x003F;
    /**
     * Every bit outside the service mask, from kHasHeaders upward, belongs to the device and
     * survives UpdateFlags unchanged.
     */
    private static final int kDeviceFlagsMask  = ~kServiceFlagsMask;

    // Service flags:  when you add flags here, make sure you update
    // the kServiceFlagsMask correctly
    public static final int kRead      = 0x0001;
    private static final int kReplied   = 0x0002;
    private static final int kForwarded = 0x0004;
    private static final int kDeleted   = 0x0008;
    private static final int kDraft     = 0x0010;
    private static final int kRecent    = 0x0020;
    
    // Device flags
    private static final int kHasHeaders  = 0x0040;
    private static final int kSendError   = 0x0080;
    
    private static final int kIsAReply    = 0x0100;
    private static final int kIsAForward  = 0x0200;
    public static final int kSent         = 0x0400;
    private static final int kSaveCopy    = 0x0800;

    private static final int kIsValid     = 0x1000;

    private static final int kHasAttachments = 0x2000;

    // This flag is set once we have stored a fully-read representation of
    // this mail body
    public static final int kFullyRead  = 0x4000;

    // This flag is set once we know that the header data is in
    // LZSS-compressed form
    public static final int kLZSSHeader = 0x8000;

    // This flag is set to TRUE if we should never again attempt to
    // fetch this body
    public static final int kDontFetch = 0x00010000;

    // This flag is TRUE if this body originated from the wireless service
    // (as opposed to being created on the phone)
    public static final int kFromService = 0x00020000;

    // Set if the mail body was nonblank when it was flattened for sending
    private static final int kNonblankBody = 0x00040000;

    // This flag indicates that the message headers are stored in a
    // separate attachment record
    public static final int kExternalHeader = 0x00080000;

    /**
     * Bit in the short of email flags read by ReadAsNewMail; it marks the header in the stream as
     * binary LZSS data. It is separate from kLZSSHeader, which is the matching bit in the record's
     * flag word.
     */
    private static final int kLZSSHeaderExtraFlag = 0x01;

    public MailFolder    mFolder;
    public MailSpec      mSpec;
    public MailDataRecord  mData;

    /**
     * Number of leading subject characters taken up by a reply-style prefix and the blanks after
     * it; 0 when no listed prefix matches. Set by AssignSubjectPrefix.
     */
    int mSubjectPrefix;
    /**
     * Body text held in memory while a message is composed; it takes precedence in GetBody and is
     * cleared by FlattenForSend once stored as attachment 0.
     */
    private String mBody;
    
    /**
     * Passed as the original item reference when another message replies to or forwards this one.
     */
    public int mUID;

    /**
     * Returns false and changes nothing unless the body was fully read. Otherwise it drops
     * everything fetched beyond the basic header fields: the fully-read, has-headers and LZSS
     * flags, the URL list, the header text and all attachment records.
     */
    public final boolean RemoveNonHeaderParts()
    {
        if (!FullyRead()) return false;

        ClearFullyRead();
        ClearHasHeaders();
        mData.SetFlag(kLZSSHeader, false);
        mData.ClearURLList();

        // The header lives either in its own attachment record, found by its header UID, or inline
        // in the record, so it is removed from whichever place holds it.
        if (mData.GetFlag(kExternalHeader)) {
            DataManager.RemoveAttachment(mData.GetHeaderUID());
        }
        else {
            mData.ClearHeader();
        }
        mData.SetFlag(kExternalHeader, false);

        DataManager.RemoveAttachments(this);
        DataManager.TouchMail(this);
        return true;
    }

    public final void Reload()
    {
        // A refetch is queued only when parts were actually removed, so a body that was never
        // fully read is not enqueued again.
        if (RemoveNonHeaderParts()) {
            Email.GetInstance().GetMailWorker().EnqueueForFetch(this);
        }
    }

    /**
     * Reads the header fields in fixed order: current folder and index, message ID, size, date,
     * subject, a short of flags, then From, Reply-To, To and CC lists. Each list is a short count
     * followed by name and address string pairs. The severity argument is not read here.
     */
    private final void ReadCore(ObjectInputStream in, int severity)
        throws IOException, ObjectFormatException
    {
        String str;
        String currentFolder;
        int    currentIndex;

        currentFolder = in.readString();
        currentIndex  = in.readInt();
        // The folder and index read from the stream become both the current and the last location.
        mData.SetCurrentFolder(currentFolder);
        mData.SetCurrentIndex(currentIndex);
        mData.SetLastFolder(currentFolder);
        mData.SetLastIndex(currentIndex);

        str = in.readString();
        mData.SetMessageID(str);

        mData.SetSize(in.readInt());
        mData.SetDate(in.readInt());
        str = in.readString();
        // Goes through SetSubject, not the record directly, so mSubjectPrefix is recomputed for
        // the new subject.
        SetSubject(str);

        int flags = in.readShort();
        // The whole flag word is replaced by this 16-bit value, so device bits above it are not
        // kept from before.
        mData.SetFlags(flags);

        // Mail in the Sent or Drafts folders is marked as sent
        if (currentFolder.equalsIgnoreCase("Sent") ||
            currentFolder.equalsIgnoreCase("Drafts"))
        {
            mData.SetFlag(kSent, true);
        }

        int i;
        int count = in.readShort();
        for (i = 0; i < count; i++) {
            str = in.readString();
            mData.SetFromName(i, str);
            str = in.readString();
            mData.SetFromAddress(i, str);
        }
        // With an empty From list, slot 0 is still given empty strings rather than being left
        // unset.
        if (count == 0) {
            mData.SetFromName(0, "");
            mData.SetFromAddress(0, "");
        }

        count = in.readShort();
        for (i = 0; i < count; i++) {
            str = in.readString();
            mData.SetReplyToName(i, str);
            str = in.readString();
            mData.SetReplyToAddress(i, str);
        }

        // If the reply-to list is the same as the from list, clear it
        if (count == mData.NumFromAddresses()) {
            boolean clear = true;
            for (i = 0; i < count; i++) {
                if (!mData.GetFromName(i).equals(mData.GetReplyToName(i)) ||
                    !mData.GetFromAddress(i).equals(mData.GetReplyToAddress(i)))
                {
                    clear = false;
                    break;
                }
            }
            if (clear) mData.ClearReplyToAddresses();
        }

        count = in.readShort();
        for (i = 0; i < count; i++) {
            str = in.readString();
            mData.SetToName(i, str);
            str = in.readString();
            mData.SetToAddress(i, str);
        }

        count = in.readShort();
        for (i = 0; i < count; i++) {
            str = in.readString();
            mData.SetCCName(i, str);
            str = in.readString();
            mData.SetCCAddress(i, str);
        }
    }

    /**
     * The order matters: ReadCore fills the core fields, the attachment header array adds
     * attachment metadata, and ScanForAttachments then sets kHasAttachments from that metadata.
     */
    public final void ReadAsHeader(ObjectInputStream in, int severity)
        throws IOException, ObjectFormatException
    {
        ReadCore(in, severity);
        Attachment.ReadHeaderArrayFromStream(in, severity, this);
        ScanForAttachments();
    }

    /**
     * Reads a complete new message: the MailSpec, an optional flags short, the header, the
     * attachments and the URL list. If the worker's look-aside list already holds a body for this
     * spec, that object is filled in again instead of a new one being made.
     */
    public static final MailBody ReadAsNewMail(ObjectInputStream in, int severity)
        throws IOException, ObjectFormatException
    {
        MailBody     body;
        MailSpec     spec;
        short        flags = 0;

        spec = new MailSpec();
        spec.ReadFromStream(in, severity);

        body = Email.GetInstance().GetMailWorker().PeekLookAside(spec);
        if (body == null) {
            body = new MailBody();
        }
        else {
            // Reuse the body found in the look-aside list
            body.IsValid(true);
            // Only the reused body is marked here as coming from the service; a newly constructed
            // body does not get kFromService in this method.
            body.mData.SetFlag(kFromService, true);
        }

        body.mSpec = spec;

        // Newer stream versions carry a short of email flags
        if (severity >= 8) flags = in.readShort();
        if ((flags & kLZSSHeaderExtraFlag) != 0) {
            byte[] data = in.readBinary();
            body.mData.SetFlag(kLZSSHeader, true);
            // The header goes into its own attachment record, and only its UID is kept in the
            // record. This is why kExternalHeader is set below.
            body.mData.SetHeaderUID(DataManager.AddAttachmentRecord(data));
        }
        else {
            String str = in.readString();
            body.mData.SetHeaderUID(
                DataManager.AddAttachmentRecord(str.getBytes()));
        }
        body.SetHasHeaders();
        body.mData.SetFlag(kExternalHeader, true);

        // Read the attachments and URL list
        Attachment.ReadArrayFromStream(in, severity, body);

        URLList urls = new URLList();
        urls.ReadFromStream(in, severity);
        // URLs are copied by position, so link i here is the one GetLink(i) returns later.
        for (int i = 0; i < urls.mEntries.length; i++) {
            body.mData.SetURL(i, urls.mEntries[i]);
        }
        
        // Marked fully read only after header, attachments and URLs are all stored;
        // RemoveNonHeaderParts depends on this flag to know there is something to remove.
        body.SetFullyRead();
        DataManager.TouchMail(body);

        return body;
    }

    /**
     * Writes an outgoing message in fixed order: index, date, slot-0 From and Reply-To, subject,
     * To/CC/BCC lists, non-body attachments, a reply/forward marker, draft state with the target
     * folder name, and finally the body text.
     */
    public final void WriteToStream(ObjectOutputStream out)
        throws IOException
    {
        String attachStoreName = "";
        int attachIndex = 0;

        // For replies and forwards, find where the original message
        // (and so its attachments) is currently stored.
        if (IsAReply() || IsAForward()) {
            MailDataRecord original = DataManager.GetMailDataByUID(mData.GetOriginalItemReference());
            if (original != null) {
                attachStoreName = original.GetCurrentFolder();
                attachIndex     = original.GetCurrentIndex();
            }
            else {
                attachStoreName = mData.GetReferenceFolder();
                attachIndex     = mData.GetReferenceIndex();

                // The UID reference was lost; fall back to the stored
                // folder name and index.
                DEBUG.p("UID reference for attachments was lost; using name");
            }
        }

        out.writeInt(mData.GetCurrentIndex());
        out.writeInt(mData.GetDate());
        out.writeString(mData.GetFromName(0));
        out.writeString(mData.GetFromAddress(0));
        out.writeString(mData.GetReplyToName(0));
        out.writeString(mData.GetReplyToAddress(0));
        out.writeString(mData.GetSubject());
        mData.WriteToAddresses(out);
        mData.WriteCCAddresses(out);
        mData.WriteBCCAddresses(out);

        {
            int attachCount = 0;
            Attachment attach[];

            // Count how many attachments we need to send
            attach = GetAttachments();
            // Two passes: the first counts the non-body attachments so the count short can be
            // written before the attachments themselves. The body part is left out because the
            // body text is written at the end.
            for (int i = 0; i < attach.length; i++) {
                if (!attach[i].IsBody()) attachCount++;
            }

            out.writeShort((short)attachCount);
            for (int i = 0; i < attach.length; i++) {
                if (!attach[i].IsBody()) {
                    // The forward flag is passed to each attachment's writer, so the same part can
                    // be written differently for a forward.
                    attach[i].WriteDeviceAttachment(out, IsAForward());
                }
            }
        }

        // The first short tells whether this is a reply (2), a forward (1)
        // or neither (0); replies and forwards are followed by the folder
        // and index of the original.  The next short is the delivery flag
        // (draft or not), followed by the target folder name.
        if (IsAReply()) {
            // Marker 2 means reply, 1 means forward and 0 means neither; only 1 and 2 are followed
            // by the original's folder and index.
            out.writeShort((short)2);
            out.writeString(attachStoreName);
            out.writeInt(attachIndex);
        }
        else if (IsAForward()) {
            out.writeShort((short)1);
            out.writeString(attachStoreName);
            out.writeInt(attachIndex);
        }
        else {
            out.writeShort((short)0);
        }
        
        // Drafts write 1 and the folder "Drafts". Other mail writes 0 and then "Sent" if a copy
        // should be saved, or an empty string if not.
        if (IsDraft()) {
            out.writeShort((short)1);    /* Drafts */
            out.writeString("Drafts");   /* send to Drafts folder */
        } else {
            out.writeShort((short)0);    /* not a draft */
            /* if they wanted a copy, encapsulate the Save-Copy trigger */
            if (SaveCopy()) {
                out.writeString("Sent");
            } else {
                out.writeString("");
            }
        }

        // Now dump the text body.
        String body = GetBody();
        // kNonblankBody is set only by FlattenForSend when the composed body was non-empty. If
        // GetBody now yields an empty string, a non-breaking space is written so that the message
        // is not sent with a blank body.
        if (StringUtils.isEmpty(body) &&
            mData.GetFlag(kNonblankBody))
        {
            // The body is empty here although it was nonblank when
            // flattened; send a non-breaking space instead.
            out.writeString("\u00A0");
        }
        else {
            out.writeString(body);
        }
    } //WriteToStream()

    // Read/Unread methods
    public final void SetRead()
    {
        // The folder's unread count is lowered only on a real change from unread to read, so
        // calling SetRead twice counts once.
        if (mFolder != null && IsUnread()) {
            mFolder.DecrementNumUnread();
        }
        mData.SetFlag(kRead, true);
        DataManager.TouchMail(this);
    }
    public final void ClearRead()
    {
        // The opposite transition: the unread count goes up only when the message was read before
        // this call.
        if (mFolder != null && !IsUnread()) {
            mFolder.IncrementNumUnread();
        }
        mData.SetFlag(kRead, false);
        DataManager.TouchMail(this);
    }

    public final boolean IsUnread()
    {
        if (mData.GetFlag(kRead)) return false;
        return true;
    }

    // Reply methods
    public final void SetReplied()
    {
        // Replied and forwarded exclude each other: setting one clears the other.
        ClearForwarded();
        mData.SetFlag(kReplied, true);
        DataManager.TouchMail(this);
    }
    public final void SetIsAReply()
    {
        // Reply and forward are also exclusive as kinds of outgoing message; WriteToStream checks
        // IsAReply before IsAForward.
        mData.SetFlag(kIsAReply, true);
        mData.SetFlag(kIsAForward, false);
        DataManager.TouchMail(this);
    }
    public final boolean IsAReply()
    {
        return mData.GetFlag(kIsAReply);
    }
    public final void ClearReplied()
    {
        mData.SetFlag(kReplied, false);
        DataManager.TouchMail(this);
    }
    public final boolean IsReplied()
    {
        return mData.GetFlag(kReplied);
    }

    // Forward methods
    public final void SetIsAForward()
    {
        mData.SetFlag(kIsAReply, false);
        mData.SetFlag(kIsAForward, true);
        DataManager.TouchMail(this);
    }
    public final void SetForwarded()
    {
        ClearReplied();
        mData.SetFlag(kForwarded, true);
        DataManager.TouchMail(this);
    }
    public final boolean IsAForward()
    {
        return mData.GetFlag(kIsAForward);
    }
    public final void ClearForwarded()
    {
        mData.SetFlag(kForwarded, false);
        DataManager.TouchMail(this);
    }
    public final boolean IsForwarded()
    {
        return mData.GetFlag(kForwarded);
    }

    // Draft methods
    public final void SetDraft()
    {
        mData.SetFlag(kDraft, true);
        DataManager.TouchMail(this);
    }
    public final void ClearDraft()
    {
        mData.SetFlag(kDraft, false);
        DataManager.TouchMail(this);
    }
    public final boolean IsDraft()
    {
        return mData.GetFlag(kDraft);
    }

    public final boolean FullyRead()
    {
        return mData.GetFlag(kFullyRead);
    }
    public final void SetFullyRead()
    {
        mData.SetFlag(kFullyRead, true);
        DataManager.TouchMail(this);
    }
    public final void ClearFullyRead()
    {
        mData.SetFlag(kFullyRead, false);
        DataManager.TouchMail(this);
    }

    // Misc methods for dealing with refetches
    public final void DontFetch()
    {
        mData.SetFlag(kDontFetch, true);
        DataManager.TouchMail(this);
    }
    public final boolean ShouldFetch()
    {
        if (mData.GetFlag(kDontFetch)) return false;
        return true;
    }
    public final boolean IsFromService()
    {
        return mData.GetFlag(kFromService);
    }
    public final void SetFromService()
    {
        mData.SetFlag(kFromService, true);
        DataManager.TouchMail(this);
    }

    public final void SetSent()
    {
        mData.SetFlag(kSent, true);
        DataManager.TouchMail(this);
    }
    public final void ClearSent()
    {
        mData.SetFlag(kSent, false);
        DataManager.TouchMail(this);
    }
    public final boolean Sent()
    {
        return mData.GetFlag(kSent);
    }

    public final void SetSaveCopy()
    {
        mData.SetFlag(kSaveCopy, true);
        DataManager.TouchMail(this);
    }
    public final void ClearSaveCopy()
    {
        mData.SetFlag(kSaveCopy, false);
        DataManager.TouchMail(this);
    }
    public final boolean SaveCopy()
    {
        return mData.GetFlag(kSaveCopy);
    }

    public final void SetHasHeaders()
    {
        mData.SetFlag(kHasHeaders, true);
        DataManager.TouchMail(this);
    }
    public final void ClearHasHeaders()
    {
        mData.SetFlag(kHasHeaders, false);
        DataManager.TouchMail(this);
    }
    public final boolean HasHeaders()
    {
        return mData.GetFlag(kHasHeaders);
    }

    public final void SetSendError()
    {
        mData.SetFlag(kSendError, true);
        DataManager.TouchMail(this);
    }
    public final void ClearSendError()
    {
        mData.SetFlag(kSendError, false);
        DataManager.TouchMail(this);
    }
    public final boolean SendError()
    {
        return mData.GetFlag(kSendError);
    }

    public final boolean HasAttachments()
    {
        return mData.GetFlag(kHasAttachments);
    }

    public final void SetFrom(String from)
    {
        mData.SetFromName(0, "");
        mData.SetFromAddress(0, from);
        DataManager.TouchMail(this);
    }

    public final int NumLinks()
    {
        return mData.NumURLs();
    }

    /**
     * An index below 0 or at or beyond the URL count yields an empty string instead of failing.
     */
    public final String GetLink(int index)
    {
        if (index < 0) return "";
        if (index >= mData.NumURLs()) return "";
        return mData.GetURL(index);
    }

    /**
     * Copies the profile's slot, From and Reply-To into slot 0 of the record. A null profile
     * changes nothing and nothing is saved.
     */
    public final void SetAddressesFromProfile(MailProfile p)
    {
        // Without a profile there is nothing to set
        if (p == null) return;

        // If this is a slot-zero profile without a login, then don't
        // set the from address
        if (p.GetSlot() == 0 && StringUtils.isEmpty(p.GetLogin())) {
            mData.SetProfile(0);
            mData.SetFromName(0, "");
            mData.SetFromAddress(0, "");
            mData.SetReplyToName(0, "");
            mData.SetReplyToAddress(0, "");
        }
        else {
            String str;

            mData.SetProfile(p.GetSlot());

            mData.SetFromName(0, p.GetFromName());
            str = p.GetFromAddress();
            // Only profiles in a non-zero slot get a substitute From address, made by joining
            // login and server with '@'; slot 0 keeps an empty address.
            if (StringUtils.isEmpty(str) && p.GetSlot() != 0) {
                str = p.GetLogin() + '@' + p.GetServer();
            }
            mData.SetFromAddress(0, str);

            mData.SetReplyToName(0, p.GetReplyToName());
            mData.SetReplyToAddress(0, p.GetReplyToAddress());
        }
        DataManager.TouchMail(this);
    }

    public final void SetBody(String body)
    {
        mBody = body;
    }
    
    public final void SetReplyOriginal(MailBody origMsg)
    {
        // The original's UID is stored along with the folder reference; WriteToStream tries the
        // UID first and uses the folder and index only when the UID no longer resolves.
        mData.SetOriginalItemReference(origMsg.mUID);
        mData.SetReference(origMsg);
        SetIsAReply();
    }

    public final void SetForwardOriginal(MailBody origMsg)
    {
        mData.SetOriginalItemReference(origMsg.mUID);
        mData.SetReference(origMsg);
        SetIsAForward();
    }

    /**
     * Merges flags from the service: the low six bits come from the argument and all other bits
     * stay as on the device. For example, device 0x0041 (read, has headers) with service 0x0002
     * (replied, not read) raises the folder's unread count and stores 0x0042.
     */
    public final void UpdateFlags(short flags)
    {
        // Bring the unread status of the folder we're contained in in sync
        int deviceFlags = mData.GetFlags();
        // Only a change in the read bit moves the folder's unread count: device unread and service
        // read lowers it, the reverse raises it.
        if ((flags & kRead) != (deviceFlags & kRead)) {
            // Something has changed that affects the read status
            try {
                if ((deviceFlags & kRead) == 0) {
                    mFolder.DecrementNumUnread();
                }
                else {
                    mFolder.IncrementNumUnread();
                }
            }
            catch (Throwable t) {
                // Be sure no throwables bring us down due to a rogue
                // null reference
            }
        }

        deviceFlags &= kDeviceFlagsMask;
        flags &= kServiceFlagsMask;
        deviceFlags |= flags;
        mData.SetFlags(deviceFlags);
        DataManager.TouchMail(this);
    }

    private final void ScanForAttachments()
    {
        // Iterate through all the attachments to see what is there
        int count = mData.NumAttachments();
        for (int i = 0; i < count; i++) {
            String type = mData.GetAttachmentOriginalType(i);
            String name = mData.GetAttachmentName(i);
            // The "text/" prefix test ignores case, but the vCard test is an exact, case-sensitive
            // match.
            if (type.regionMatches(true, 0, "text/", 0, 5) &&
                (StringUtils.isEmpty(name)
                 || // attachment name stored as last-name in VCards
                 type.equals("text/x-vcard")))
            {
                // Don't treat it as a real attachment
                continue;
            }
            mData.SetFlag(kHasAttachments, true);
            DataManager.TouchMail(this);
            // The first real attachment settles the answer, so the flag is cleared below only if
            // the loop finds none.
            return;
        }
        mData.SetFlag(kHasAttachments, false);
        DataManager.TouchMail(this);
    }
    
    public final short GetFlags()
    {
        // Only the low eight bits are returned: the six service flags plus kHasHeaders and
        // kSendError.
        return (short)(mData.GetFlags() & 0x00FF);
    }

    public final void IsValid(boolean state)
    {
        if (state) mData.SetFlag(kIsValid, true);
        else       mData.SetFlag(kIsValid, false);
    }

    public final boolean IsValid()
    {
        return mData.GetFlag(kIsValid);
    }

    public final String GetBody()
    {
        // A body composed in memory takes precedence over anything stored.
        if (mBody != null) return mBody;

        // If the first attachment is a body part, treat it
        // as the body.

        // Otherwise, return the empty string
        if (!IsBodyAttachment(0)) return "";

        // The leading part's stored bytes become the body text, decoded with the platform's
        // default charset.
        Attachment[] a = GetAttachments();
        return new String(DataManager.GetAttachmentData(a[0]));
    }

    /**
     * Copies the non-body attachments into an array, keeping their order: the first pass counts
     * them and the second fills them in. A null Vector gives null, and a list of body parts only
     * gives a zero-length array.
     */
    public final static Attachment[] PruneAttachments(Vector attachments)
    {
        int i, j;

        if (attachments == null) return null;

        int origCount = attachments.size();
        i = 0;
        for (j = 0; j < origCount; j++) {
            Attachment att = (Attachment)attachments.elementAt(j);
            if (!att.IsBody()) i++;
        }
        Attachment attach[] = new Attachment[i];
        if (i == 0) return attach;

        j = 0;
        for (i = 0; i < origCount; i++) {
            Attachment att = (Attachment)attachments.elementAt(i);
            if (!att.IsBody()) attach[j++] = att;
        }

        return attach;
    }

    public final boolean IsBodyAttachment(int which)
    {
        // Only attachment 0 can be the body. It qualifies when its transcoded type starts with
        // "text/" (case-sensitive) and it has no name.
        if (which != 0) return false;	// only leading attachment may be body

        Attachment[] attachments = GetAttachments();
        if (attachments == null) return false;
        if (attachments.length < 1) return false;

        if (!attachments[which].mTranscodedMIMEType.startsWith("text/")) {
            return false;
        }
        if (StringUtils.isEmpty(attachments[which].mName)) {
            return true;
        }
        return false;
    }


    public final Attachment[] GetAttachments()
    {
        Attachment[] attachments = new Attachment[mData.NumAttachments()];
        int attachCount = mData.NumAttachments();
        for (int i = 0; i < attachCount; i++) {
            // A fresh Attachment view is made for each index over the shared record on every call.
            attachments[i] = new Attachment(mData, i);
        }
        return attachments;
    }

    public final String GetFrom()
    {
        // With no From entries, string resource 40 of the app is shown instead.
        if (mData.NumFromAddresses() < 1) {
            return Email.GetInstance().getString(40);
        }

        String str;
        str = mData.GetFromName(0);
        // The display name is preferred; the address is used only when the name is empty.
        if (StringUtils.isEmpty(str)) str = mData.GetFromAddress(0);
        return str;
    }

    /**
     * Looks at slot 0 only, in this order: To name, To address, CC name, CC address; then falls
     * back to string resource 40.
     */
    public final String GetTo()
    {
        String str;

        if (mData.NumToAddresses() >= 1) {
            str = mData.GetToName(0);
            if (!StringUtils.isEmpty(str)) return str;

            str = mData.GetToAddress(0);
            if (!StringUtils.isEmpty(str)) return str;
        }

        if (mData.NumCCAddresses() >= 1) {
            str = mData.GetCCName(0);
            if (!StringUtils.isEmpty(str)) return str;

            str = mData.GetCCAddress(0);
            if (!StringUtils.isEmpty(str)) return str;
        }

        return Email.GetInstance().getString(40);
    }

    public final String GetDateHeader()
    {
        // Reads the Date line from the stored header text instead of the numeric date field.
        return EmailUtils.ParseHeader("Date", mData.GetHeader());
    }

    public final void SetDateToNow()
    {
        Date today = new Date();
        mData.SetDate(today.getUnixTimeGMT());
        DataManager.TouchMail(this);
    }

    public final void SetSubject(String subject)
    {
        mData.SetSubject(subject);
        AssignSubjectPrefix();
    }

    // This routine sets the subject prefix based on whether a "Re:-style"
    // prefix occurs at the start of the mail subject
    private final void AssignSubjectPrefix()
    {
        String str = mData.GetSubject();
        int offset = 0;
        int len = str.length();
        int max = MailRecordComparator.kIgnorePrefixes.length;
        mSubjectPrefix = 0;
        for (int i = 0; i < max; i++) {
            String prefix = MailRecordComparator.kIgnorePrefixes[i];

            // If this prefix matches the string that is the subject,
            // then we need to see how much of the subject to skip.
            // Typically this is the length of the prefix, plus any
            // following whitespace
            if (StringUtils.startsWithIgnoreCase(str, prefix)) {
                offset = prefix.length();
                while (offset < len) {
                    char ch = str.charAt(offset);
                    if (ch != ' ' && ch != '\t') break;
                    offset++;
                }
                mSubjectPrefix = offset;
                break;
            }
        }
    }

    /**
     * Stores the composed message as attachment records before sending: it stamps the date, puts a
     * non-empty body in front as text part 0, records each part's metadata and data UID, and adds
     * up the size. The size starts at 1 plus the subject length, so subject "Hi" with a 10-byte
     * body and a 100-byte file gives 3 + 10 + 100 = 113.
     */
    public final void FlattenForSend(Attachment[] s_attach)
    {
        int bytes = 1 + mData.GetSubject().length();

        // Stamp the mail with the current time
        synchronized(sWorkDate) {
            sWorkDate.setToday();
            mData.SetDate(sWorkDate.getUnixTimeGMT());
        }

        mData.SetFlag(kIsValid, true);
        Attachment attach[] = s_attach;

        // kHasAttachments depends only on the attachments passed in, tested before the body part
        // is added.
        if (attach.length > 0) {
            mData.SetFlag(kHasAttachments, true);
        }

        if (!StringUtils.isEmpty(mBody)) {
            Attachment[] newAttach;

            newAttach = new Attachment[attach.length + 1];
            // The body becomes leading attachment 0, which is where IsBodyAttachment and GetBody
            // look for it after flattening.
            newAttach[0] = Attachment.NewTextAttachment(mBody);

            System.arraycopy(attach, 0, newAttach, 1, attach.length);
            attach = newAttach;
            // Tells WriteToStream that the body was non-empty when flattened.
            mData.SetFlag(kNonblankBody, true);
        }

        int uid;
        for (int i = 0; i < attach.length; i++) {
            byte data[] = attach[i].GetBytes();
            mData.SetAttachmentName(i, attach[i].mName);
            mData.SetAttachmentOriginalType(i, attach[i].mOriginalMIMEType);
            mData.SetAttachmentTranscodedType(i, attach[i].mTranscodedMIMEType);
            // Original and transcoded sizes are both set to the stored byte length, since no
            // transcoding happens here.
            mData.SetAttachmentOriginalSize(i, data.length);
            mData.SetAttachmentTranscodedSize(i, data.length);
            mData.SetAttachmentPartID(i, attach[i].mPartID);
            mData.SetIsPhoto(i, attach[i].mIsPhoto);

            uid = DataManager.AddAttachmentRecord(data);
            mData.SetAttachmentUID(i, uid);

            // Stuff the UID into the attachment so it is ready to use
            attach[i].mUID = uid;

            bytes += data.length;
        }
        mData.SetSize(bytes);
        DataManager.TouchMail(this);
        
        // Once this mail has been flattened, we won't need the copy
        // of the body we set in memory
        mBody = null;
    }
    
    /**
     * Compares the slot-0 From address, ignoring case, with each profile's From address and
     * display string; empty profile slots are skipped.
     */
    boolean IsFromMe()
    {
        String from = mData.GetFromAddress(0);

        if (from == null) return false;

        int max = MailPrefs.MaxProfiles();
        for (int i = 0; i < max; i++) {
            MailProfile p = MailPrefs.GetProfile(i);
            if (p == null) continue;
            if (from.equalsIgnoreCase(p.GetFromAddress())) {
                return true;
            }
            if (from.equalsIgnoreCase(p.GetDisplayString())) {
                return true;
            }
        }

        return false;
    }

    public void Dump()
    {
        EmailUtils.Println(0,
                "MailBody: " + mData.GetCurrentFolder() + ':' + mData.GetCurrentIndex());
        EmailUtils.Println(0,
                "  Subject: " + mData.GetSubject());                             
        EmailUtils.Println(0,
                "  From: " + GetFrom());                                   
        String str = GetDateHeader();
        if (str != null) {
            EmailUtils.Println(0, "  Date: " + str);
        }
        EmailUtils.Println(0,
                "  Size: " + EmailUtils.MakeSizeString(mData.GetSize()));                                 
        EmailUtils.Println(0,
                "  Flags: " + mData.GetFlags());                                   
        EmailUtils.Println(0,
                "  Time: " + mData.GetDate());                                 
        Attachment[] a = GetAttachments();

        int max = mData.NumAttachments();
        for (int i = 0; i < max; i++) {
            EmailUtils.Println(0,
                    "  Attachment " + i);                                       
            EmailUtils.Println(0,
                    "    name = " + mData.GetAttachmentName(i) + ", " +                                                 
                "orig type = " + mData.GetAttachmentOriginalType(i) + ", " +      
                "size = " + mData.GetAttachmentOriginalSize(i));                        
            // UIDs, part IDs, transcoded details and decoded length are printed only for fully
            // read bodies; the decoded length is found by reading each attachment's stored data.
            if (FullyRead()) {
                EmailUtils.Println(0,
                        "    uid = " + mData.GetAttachmentUID(i));                                            
                EmailUtils.Println(0,
                        "    part id = " + mData.GetAttachmentPartID(i));                                             
                EmailUtils.Println(0,
                        "    transcoded type = " +                                 
                    mData.GetAttachmentTranscodedType(i) + ", " +                     
                    "size = " + mData.GetAttachmentTranscodedSize(i));                        
                String s = new String(DataManager.GetAttachmentData(a[i]));
                EmailUtils.Println(0,
                        "    actual size = " + s.length());     
            }
        }
    }

    // Profile accessors
    public final void SetProfile(MailProfile p)
    {
        mData.SetProfile(p.GetSlot());
    }
    public final MailProfile GetProfile()
    {
        return mData.GetProfile();
    }

    public void TouchLastAccess()
    {
        Date d = new Date();
        d.setToday();
        mData.SetLastAccess(d.getUnixTimeGMT());
    }

    /**
     * True when a Reply-To list exists and differs from From in count or in any address, compared
     * ignoring case. Names are not compared here, unlike the exact name and address match ReadCore
     * uses to clear Reply-To.
     */
    public boolean HasReplyTo()
    {
        int count = mData.NumReplyToAddresses();
        int i;

        if (count == 0) return false;

        if (count != mData.NumFromAddresses()) return true;

        for (i = 0; i < count; i++) {
            String a = mData.GetFromAddress(i);
            String r = mData.GetReplyToAddress(i);

            if (!a.equalsIgnoreCase(r)) return true;
        }

        return false;
    }

    /**
     * A new message starts with an empty record on profile 0.
     */
    public MailBody()
    {
        mData = new MailDataRecord();
        mData.SetProfile(0);
    }

    /**
     * Rebuilds a stored message from its saved bytes. mSubjectPrefix is recomputed because only
     * the subject itself is in the record, and a body not fully read has its attachment records
     * removed. A null current folder is logged with a hex dump of the source bytes.
     */
    public MailBody(byte[] source)
    {
        mData = new MailDataRecord(source);
        AssignSubjectPrefix();
        IsValid(true);
        if (!FullyRead()) {
            DataManager.RemoveAttachments(this);
        }
        if (mData.GetCurrentFolder() == null) {
            DEBUG.p("Mail DataStore Corruption!!!!!  mData.GetCurrentFolder() returned null!!!!!");
            DEBUG.hexDump(source, 0, true, false);
        }
    }

} // MailBody
