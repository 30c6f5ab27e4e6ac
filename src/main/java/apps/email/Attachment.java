/*
 * Models one mail attachment or the plain-text body: its part ID, name, original and transcoded
 * MIME types and sizes, and its bytes, held in mData or fetched through DataManager by UID. The
 * static readers fill a MailBody's MailDataRecord from a stream in two passes, headers first and
 * then transcoded bodies, indexed the same way. Instances come from a MailDataRecord entry
 * (constructor or Clone) or from text, and TypeFromMIMEType sets the display category.
 * MakeDisplayView and MakeSelectView build AttachmentViews; buttons send events 54 and 55 carrying
 * the Attachment, which AttachmentView handles. WriteDeviceAttachment serialises an attachment for
 * sending.
 */
package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.system.Config;
import danger.system.Hardware;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.ImageView;
import danger.ui.StaticTextBox;
import danger.ui.View;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.io.IOException;

public class Attachment
implements EmailResources, EmailCommands
{
    protected static final int kUnknown = 0;
    protected static final int kText = 1;
    protected static final int kImagePNG = 2;
    protected static final int kImageJPEG = 3;
    protected static final int kAudioFile = 4;

    private static final int kThumbHeight = 24;
    public static final int kThumbWidth = 34;
    private static final int kFullWidth = 236;
    private static final int kBusyThreshhold = 10000;

    private MailDataRecord mMail;
    public int mPartID;
    public String mName;                // empty for text body
    public String mOriginalMIMEType;
    public int mOriginalSize;
    public String mTranscodedMIMEType;
    public int mTranscodedSize;
    public boolean mIsPhoto;
    int mType;
    public byte[] mData;
    int mUID;

    /**
     * Copies entry n of a mail so it can travel with another message. The part ID is n + 1, so
     * index 0 becomes part 1, matching the numbering ReadHeaderArrayFromStream assigns.
     */
    public static final Attachment Clone(MailDataRecord mail, int n)
    {
        Attachment a = new Attachment();
        a.mMail = mail;
        a.mPartID = (short) (n + 1);
        a.mName = mail.GetAttachmentName(n);
        a.mOriginalMIMEType = mail.GetAttachmentOriginalType(n);
        a.mOriginalSize = mail.GetAttachmentOriginalSize(n);
        a.mTranscodedMIMEType = mail.GetAttachmentTranscodedType(n);
        a.mTranscodedSize = mail.GetAttachmentTranscodedSize(n);
        a.mIsPhoto = mail.GetIsPhoto(n);
        a.mUID = mail.GetAttachmentUID(n);
        // GetAttachmentData is given this object while mUID still holds the stored record id; the
        // id is then cleared, so the copy's bytes live only in mData.
        a.mData = DataManager.GetAttachmentData(a);
        a.mUID = 0;
        if (a.mTranscodedMIMEType.equals("text/lzss")) {
            a.mTranscodedMIMEType = "text/plain";
        }
        // Strips the 13-character "audio/x-lzss-" prefix and keeps the subtype, e.g.
        // "audio/x-lzss-midi" becomes "audio/midi", so TypeFromMIMEType classifies it as audio.
        if (StringUtils.startsWithIgnoreCase(a.mTranscodedMIMEType, "audio/x-lzss-")) {
            a.mTranscodedMIMEType = new StringBuffer("audio/").
                                                append(a.mTranscodedMIMEType.substring(13)).
                                                toString();
        }
        a.TypeFromMIMEType();
        return a;
    }

    /**
     * Builds a nameless text/plain part, the form IsBody and AttachmentView treat as the message
     * body; both sizes are the encoded byte count, not the character count.
     */
    final static Attachment NewTextAttachment(String text)
    {
        int n = text.length();
        
        Attachment a = new Attachment();
        a.mPartID = 0;
        a.mName = "";
        a.mOriginalMIMEType = "text/plain";
        a.mTranscodedMIMEType = "text/plain";
        a.mType = kText;
        a.mData = text.getBytes();
        a.mOriginalSize = a.mData.length;
        a.mTranscodedSize = a.mData.length;
        return a;
    }

    /**
     * Writes one attachment record in one of three forms. Photos always send the raw original
     * bytes as a new part with part ID 0. A previously received part (mPartID > 0 and old) writes
     * only its part ID, referring to the existing part. Anything else is a new part: the UID int
     * appears only for image types, and only JPEGs carry their name and data.
     */
    public final void WriteDeviceAttachment(ObjectOutputStream os, boolean old)
    throws IOException
    {
        if (mIsPhoto) {
            if (mPartID > 0 && old) {
            	DEBUG.p("Instead of forwarding part " +
                                                    mPartID + ", sending the raw jpeg instead");
            }
            
            // Except that the jpeg from the phone needs to be written to the server in a particular
            // manner.  The best way to copy all its essences correctly is to do what the server does
            // when CEAS sends an attachment that is image/jpeg :-)
            os.writeShort((short) 0);                             // Part ID is zero
            os.writeString(mOriginalMIMEType);                    // The type of this raw part
            os.writeInt(0);                                       // there is no existing attachment UID for this
            os.writeString(mName);                                // The name, so if we get it again it looks the same
            os.writeBinary(DataManager.GetAttachmentData(this));  // And the raw data
        }
        else if (mPartID > 0 && old) {  // Was an old attachment - copy the various parts
            os.writeShort((short) mPartID);
        }
        else {
            os.writeShort((short) 0);
            os.writeString(mOriginalMIMEType);
            if (mOriginalMIMEType.startsWith("image")) {
                // no existing attachment UID, but the server only expects images to have one :(
                os.writeInt(0);
            }
            if (mType == kImageJPEG) {
                os.writeString(mName);
                os.writeBinary(DataManager.GetAttachmentData(this));
            }
            else {
                os.writeString("attachment unavailable");
                os.writeBinary(new byte[0]);
            }
        }
    }
    
    public final void WriteToStream(ObjectOutputStream os)
    throws IOException
    {
    }

    /**
     * Reads a short count, then a name, an original type and an int size for each entry, and
     * numbers parts i + 1. A count of zero or less reads nothing more.
     */
    public static final void ReadHeaderArrayFromStream(ObjectInputStream stream, int flags, MailBody body)
    throws IOException, ObjectFormatException
    {
        // Read the attachment header array
        short n_attachments = stream.readShort();
        for (int i = 0; i < n_attachments; i++) {
            body.mData.SetAttachmentName(i, stream.readString());
            body.mData.SetAttachmentOriginalType(i, stream.readString());
            int osize = stream.readInt();
            body.mData.SetAttachmentOriginalSize(i, osize);
            body.mData.SetAttachmentPartID(i, i + 1);
        }
    }

    /**
     * Second pass over the same indices as the header array: each entry gives a transcoded type,
     * size and binary body, which is stored as a DataManager record whose UID is kept on entry i.
     */
    public static final boolean ReadArrayFromStream(ObjectInputStream stream, int flags, MailBody body)
    throws IOException, ObjectFormatException
    {
        // Read the attachment array
        boolean valid = true;

        short n_attachments = stream.readShort();
        for (int i = 0; i < n_attachments; i++) {
            body.mData.SetAttachmentTranscodedType(i, stream.readString());
            int tsize = stream.readInt();
            body.mData.SetAttachmentTranscodedSize(i, tsize);
            byte[] data = stream.readBinary();
            // A missing body is replaced by an empty array so a record and UID still exist for
            // every index; it only makes the result false when a nonzero size was announced.
            if (data == null) {
                // No body received; store an empty one
                data = new byte[0];
                if (tsize > 0) {
                    System.err.println("Error: Did not receive attachment body for message");
                    body.Dump();
                    valid = false;
                }
            }
            int uid = DataManager.AddAttachmentRecord(data);
            body.mData.SetAttachmentUID(i, uid);
        }
        return valid;
    }

    public final void TypeFromMIMEType()
    {
        if (StringUtils.isEmpty(mTranscodedMIMEType)) {
            mType = kUnknown;
        }
        else if (mTranscodedMIMEType.startsWith("text/") && !mOriginalMIMEType.equals("text/lzss")) {
            mType = kText;
        }
        else if (mTranscodedMIMEType.equals("image/png")) {
            mType = kImagePNG;
        }
        else if (mTranscodedMIMEType.equals("image/jpeg")) {
            mType = kImageJPEG;
        }
        else if (mTranscodedMIMEType.startsWith("audio/")) {
            mType = kAudioFile;
        }
        else {
            mType = kUnknown;
        }
    }
    
    /**
     * Stacks content under the header that the AttachmentView constructor already laid out: strut
     * is that header's height and becomes the content's y offset. The final height is header plus
     * content, so unknown types, failed decodes or an IOException leave only the header.
     */
    public static final AttachmentView MakeDisplayView(MailDataRecord mail, int n, int inWidth)
    {
        Attachment a = new Attachment(mail, n);

        AttachmentView myView = new AttachmentView(a, false);
        myView.setWidth(inWidth + 3);

        int strut = myView.getHeight(), height = 0;

        try {
            byte[] data = DataManager.GetAttachmentData(a);
        switch (a.mType) {
            // The text box auto-resizes to its text, so its height after setText decides the view
            // height; the setText duration is logged.
            case kText:
                {
                    StaticTextBox t = new StaticTextBox();
                    t.setHasBorder(false);
                    t.setWidth(inWidth - 4);
                    t.setPosition(4, strut);
                    t.setAutoResize(true);
                    t.setWantQuoteHack(true);
                    
                    myView.addChild(t);

                    String body = new String(data);
                    Object startTime = null;
                    int setTextStart = Hardware.getSystemTime();
                    t.setText(body);
                    int setTextEnd = Hardware.getSystemTime();
                    EmailUtils.Println(1, "SetText took " + (setTextEnd - setTextStart));

                    t.show();

                    height = t.getHeight() + 4;
                }
                break;
            case kImagePNG:
            case kImageJPEG:
                {
                    Bitmap bitmap = Bitmap.newFromEncodedData(data);
                    if (bitmap != null) {
                        // Wide images are scaled to 236 pixels keeping the aspect ratio, e.g.
                        // 472x300 gives h = 300 * 236 / 472 = 150; h is floored at 1 for very flat
                        // images.
                        if (bitmap.getWidth() > kFullWidth) {
                            int h = bitmap.getHeight() * kFullWidth / bitmap.getWidth();
                            if (h < 1) h = 1;
                            Bitmap b2 = new Bitmap(kFullWidth, h);
                            b2.copyScaled(bitmap);
                            bitmap = b2;
                        }
                        ImageView iv = new ImageView(bitmap);
                        iv.setSize(bitmap.getWidth(), bitmap.getHeight());
                        iv.setPosition(2, strut);
                        
                        myView.addChild(iv);
                        iv.show();
                        height = bitmap.getHeight() + 3;
                    }
                }
                break;
            case kAudioFile:
                {
                    // Create a preview & save button.
                    if ((data != null) && (data.length != 0))
                    {
                        myView.SetFocusVisible(false);
                        myView.setAcceptFocus(true);
                        Button b = new Button(Email.GetInstance().getString(254));
                        myView.addChild(b);
                        
                        // If we allow Ringtones, create the Ringtone-add button, and right justify it
                        int right = 0;
                        // Buttons are right-justified. With width 240 and a 60-pixel save button,
                        // save sits at x = 176 and right = 62; a 50-pixel play button then goes at
                        // 240 - 50 - 62 - 4 = 124.
                        if (!Config.NO_RINGTONES_FROM_MAIL())
                        {
                            Button saveToRingtones = new Button(Email.GetInstance().getString(255));
                            saveToRingtones.setPosition(myView.getWidth() - saveToRingtones.getWidth() - 4, strut);
                            myView.addChild(saveToRingtones);
                            saveToRingtones.show();
                            saveToRingtones.setEvent(myView, 55, 0, 0, a);
                            right = saveToRingtones.getWidth() + 2;
                        }
                        
                        // The "play" button is right justified, left of the save button if there is one
                        b.setPosition(myView.getWidth() - b.getWidth() - right - 4, strut);
                        b.show();
                        b.setEvent(myView, 54, 0, 0, a);
                        height = b.getHeight() + 3;
                    }
                }
                break;
            default:
                break;
        }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        myView.setHeight(height + strut);

        return myView;
    }

    /**
     * Builds a compact, focusable view for selecting the attachment. AddThumbnail rebuilds the
     * children around the thumbnail, snapToChildren fits the view with 3-pixel margins, and
     * resetting the width keeps the requested width so only the height follows the content.
     */
    public final AttachmentView MakeSelectView(int width)
    {
        AttachmentView view = new AttachmentView(this, true);
        view.setWidth(width);
        View thumbnail = MakeThumbnail(view);
        if (thumbnail != null) {
            view.AddThumbnail(thumbnail);
        }
        view.setAcceptFocus(true);
        view.snapToChildren(3, 3, 3, 3);
        view.setWidth(width);
        return view;
    }

    /**
     * Uses only the in-memory mData, returning null when it is empty. Images give a scaled bitmap;
     * audio gives a preview button whose event 54 goes to the given view with this attachment as
     * its argument.
     */
    View MakeThumbnail(View addButton)
    {
    	if (mData == null || mData.length == 0) {
            return null;
        }

    	View v = null;
        try {
            Button b;
            switch (mType) {
                case kImagePNG:
                case kImageJPEG:
                    Bitmap bitmap = Bitmap.newFromEncodedData(mData);
                    if (bitmap == null) return null;
                    return MakeThumbnail(bitmap);
        
                case kAudioFile:
                    // Create a preview button
                    b = new Button(Email.GetInstance().getString(254));
                    b.setEvent(addButton, 54, 0, 0, this);
                    v = b;
                    break;
                default:
                    v = null;
                    break;
            }
            return v;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return null;
    }
    
    /**
     * Fits the bitmap inside 34x24 keeping its aspect ratio. For 200x100, 200 * 24 / 100 = 48
     * exceeds 34, so w = 34 and h = 17; for 100x200 the width at height 24 is 12, so h = 24 and w
     * = 12. Both sides are floored at 1.
     */
    View MakeThumbnail(Bitmap bitmap)
    {
    	int w = bitmap.getWidth(), h = bitmap.getHeight();
        
        if (w * kThumbHeight / h > kThumbWidth) {
            w = kThumbWidth;
            h = kThumbWidth * bitmap.getHeight() / bitmap.getWidth();
        }
        else {
            h = kThumbHeight;
            w = kThumbHeight * bitmap.getWidth() / bitmap.getHeight();
        }
        if (w < 1) w = 1;
        if (h < 1) h = 1;
        Bitmap b2 = new Bitmap(w, h);
        b2.copyScaled(bitmap);
        return new ImageView(b2);
    }
        
    /**
     * The body is a part with a text transcoded type and an empty name.
     */
    public final boolean IsBody()
    {
		if (!mTranscodedMIMEType.startsWith("text/")) {
			return false;
		}
		return StringUtils.isEmpty(mName);
    }

    /**
     * Replaces a null mData with an empty array, so callers always get an array.
     */
    public final byte[] GetBytes()
    {
        if (mData == null) {
            mData = new byte[0];
        }
        return mData;
    }

    Attachment() {
    }

    /**
     * Loads only the descriptive fields of entry n, using its stored part ID; mData stays null and
     * the bytes are fetched by UID when needed.
     */
    Attachment(MailDataRecord mail, int n)
    {
        mMail = mail;
        mName = mail.GetAttachmentName(n);
        mPartID = mail.GetAttachmentPartID(n);
        mOriginalMIMEType = mail.GetAttachmentOriginalType(n);
        mOriginalSize = mail.GetAttachmentOriginalSize(n);
        mTranscodedMIMEType = mail.GetAttachmentTranscodedType(n);
        mTranscodedSize = mail.GetAttachmentTranscodedSize(n);
        mUID = mail.GetAttachmentUID(n);
        mIsPhoto = mail.GetIsPhoto(n);
        TypeFromMIMEType();
    }

}
