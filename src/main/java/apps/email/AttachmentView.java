/*
 * A rounded, optionally focusable container that shows one attachment: an icon or thumbnail
 * column, then the name and a "type : size" line. The constructor builds the header with no
 * thumbnail; AddThumbnail rebuilds it, and Attachment.MakeDisplayView adds content below it.
 * Buttons created by Attachment send events 54 and 55 here, which open an audio preview or add the
 * sound to the tone gallery. Backspace sends event 35 to the window.
 */
package apps.email;

import danger.app.Event;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.audio.ToneGallery;
import danger.ui.AudioPreviewWindow;
import danger.ui.Bitmap;
import danger.ui.Container;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.StaticText;
import danger.ui.View;
import danger.util.StringUtils;

/* AttachmentView holds an attachment.
 */

public class AttachmentView
extends Container
implements EmailCommands, EmailResources, ResourceIDs
{
    public Attachment mAttachment;
    private static Bitmap sAttachmentIcon;
    private static Bitmap sSpeakerIcon;
    boolean mSelectable;
    boolean mFocusVisible;

	/**
	 * The body part (empty name, text/plain) gets a 5-pixel spacer and no children. Icons load
	 * lazily into static fields shared by all views. Text starts at strut + 2, where strut is the
	 * thumbnail width in select mode or the icon width otherwise.
	 */
	void AddChildren(View thumbnail)
    {
        Attachment it = mAttachment;
        
        if (StringUtils.isEmpty(it.mName) && it.mOriginalMIMEType.equalsIgnoreCase("text/plain")) {
            // this is the body; don't show anything
            setHeight(5);
            return;
        }
        String type = new StringBuffer().append(it.mOriginalMIMEType).append(" : ").append(
                            EmailUtils.MakeSizeString(it.mOriginalSize)).toString();

        int strut = 0;
        boolean isSound = false;
        ImageView iv = null;
        if (sAttachmentIcon == null) {
            sAttachmentIcon = Email.GetInstance().getBitmap(22);
        }
        if (sSpeakerIcon == null) {
            sSpeakerIcon = ResourceDatabase.getSysBitmap(-10040);
        }
        strut = (mSelectable ? Attachment.kThumbWidth : sAttachmentIcon.getWidth());
        // Audio always shows the speaker icon, so its thumbnail, the preview button, goes at the
        // right edge; other thumbnails replace the generic icon and are centred in the strut
        // column.
        if (StringUtils.startsWithIgnoreCase(it.mOriginalMIMEType, "audio/")) {
            isSound = true;
            iv = new ImageView(sSpeakerIcon);
        }
        else if (thumbnail == null) {
            iv = new ImageView(sAttachmentIcon);
        }
        if (iv != null) {
            iv.setPosition((strut - iv.getWidth()) / 2, 0);
            addChild(iv);
            iv.show();
        }
        View v = new View();
        addChild(v);
        v.setPosition(0, 0);
        v.show();
        StaticText t = null;
        if (!StringUtils.isEmpty(it.mName)) {
            t = new StaticText(it.mName);
            t.setPosition(strut + 2, 0);
            addChild(t);
            t.show();
        }
        StaticText t2 = new StaticText(type);
        if (t != null) {
            Layout.positionBelow(t2, t, strut + 2, 2);
        }
        else {
            t2.setPosition(strut + 2, 0);
        }
        addChild(t2);
        t2.show();

        if (thumbnail != null) {
            if (isSound) {
                // Vertical centring uses the height before snapToChildren, i.e. whatever height
                // the view has at this point.
                thumbnail.setPosition(
                        this.getWidth() - thumbnail.getWidth() - 6,
                        (this.getHeight() - 6 - thumbnail.getHeight()) / 2);
            }
            else {
                thumbnail.setPosition((strut - thumbnail.getWidth()) / 2,
                    (this.getHeight() - 6 - thumbnail.getHeight()) / 2);
            }
            addChild(thumbnail);
        	thumbnail.show();
        }

        snapToChildren(3, 3, 3, 3);
    }
    
    public void AddThumbnail(View thumbnailButton)
    {
    	removeAllChildren();
    	AddChildren(thumbnailButton);
    }

    /**
     * When focus is not shown or the view is not focusable, the frame is drawn in the parent's
     * background colour so it blends out; the rect is shrunk by one pixel at right and bottom
     * before the 2-pixel frame is drawn.
     */
    public final void paint(Pen p)
    {
        Rect r = getBounds();
        
        p.setColor(getBackgroundColor());
        p.fillRoundRect(r, 3, 3);
        
        paintChildren(p);
        
        if (mFocusVisible && getAcceptFocus()) {
            
            if (!isFocused()) {
                p.setColor(mStyle.getFrameColor(true, false));
            }
            else {
                p.setColor(mStyle.getFrameColor(true, true));
            }
        }
        else {
            p.setColor(getParent().getBackgroundColor());
        }
        p.setSize(2, 2);
        r.right--;
        r.bottom--;
        p.drawRoundRect(r, 3, 3);
    }

    /**
     * Backspace is consumed and reported to the window as event 35 with this view as the argument;
     * other keys return false so they are passed on.
     */
    public final boolean eventKeyUp(char c, Event e)
    {
        if (c == '\b') {
            sendEventToWindow(new Event(getParent(),
                                        35, 0, 0, this));
            return true;
        }
        else {
            return false;
        }
    }

    public void SetFocusVisible(boolean vis)
    {
        mFocusVisible = vis;
        invalidate();
    }

    /**
     * The event argument is the Attachment set by the button's setEvent call.
     */
    public boolean receiveEvent(Event event)
    {
        switch(event.type) {
            case 54:
                return PlaySound(event.argument);
            case 55:
                return AddRingtone(event.argument);
        }
        return super.receiveEvent(event);
    }
    
    /**
     * Prefers bytes already in memory (clones and select views) and otherwise loads them by UID.
     */
    private final boolean PlaySound(Object item)
    {
        Attachment a = (Attachment)item;        
        byte[] data;
        
        if (a.mData != null) {
            data = a.mData;
        }
        else {
            data = DataManager.GetAttachmentData(a);
        }
        AudioPreviewWindow p = new AudioPreviewWindow(a.mName, data);
        p.show();
        return true;
    }
    
    private final boolean AddRingtone(Object item)
    {
        Attachment a = (Attachment)item;
        ToneGallery.add(0, DataManager.GetAttachmentData(a), a.mName, null, null, null, 1, true);
        return true;
    }
    
    private final void initFocusVisible()
    {
        mFocusVisible = true;
    }
    
    /**
     * Views start unfocusable; callers that need focus, such as audio display and select views,
     * enable it afterwards.
     */
    public AttachmentView(Attachment a, boolean onlyThumbnail)
    {
        initFocusVisible();
        mAttachment = a;
        mSelectable = onlyThumbnail;
        setAcceptFocus(false);
        AddChildren(null);
    }
}
