/*
 * Draws and drives the mail browse list: folder rows with counts and sizes, and message rows with
 * address, subject, cached date text and status icons. Folders are kept sorted with
 * MailFolderComparator and messages with MailRecordComparator. Every time folders are reordered or
 * messages are inserted or removed, the selection is saved first and restored afterwards. Key-ups
 * are turned into window events for delete, junk and debug dumps. Fonts, icons and comparators are
 * static and are set by each construction. drawBackground checks the date cache before
 * drawItemLine reads it.
 */
package apps.email;

import danger.app.Event;
import danger.internal.Date;
import danger.internal.TimeZone;
import danger.ui.Bitmap;
import danger.ui.FolderView;
import danger.ui.Font;
import danger.ui.Menu;
import danger.ui.NotificationManager;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.Screen;
import danger.util.Folder;

public class MailFolderView extends FolderView
    implements EmailCommands, EmailResources, EmailStrings
{
    static Font mFontDate;
    static Font mFontItalic;
    static Font mFontBoldItalic;
    static MailFolderComparator mFolderComparator;
    static MailRecordComparator mRecordComparator;
    /**
     * These pixel offsets and widths are repeated as literals in drawFolderLine and drawItemLine,
     * so any layout change must be made in both places.
     */
    static final int kFolderWidth = 120;
    static final int kFromIndent = 20;
    static final int kSubjectIndent = 100;
    static final int kDateIndent = 213;
    static final int kDispositionIndent = 1;
    static final int kEnclosureIndent = 11;
    static final int kFromColumnWidth = 78;
    static final int kSubjectColumnWidth = 111;
    static final int kSizeWidth = 25;
    static final int kSubjectWidthWithDate = 95;
    static final int kFromWidthWithDate = 66;
    static Bitmap sForwardIcon;
    static Bitmap sReplyIcon;
    static Bitmap sEnclosureIcon;
    static Bitmap sInboundIcon;
    static Bitmap sOutboundIcon;
    static Bitmap sClockIcon;
    static Bitmap sTransmitIcon;
    /**
     * When false, the transmit icon is never drawn inverted, even on a selected row.
     */
    static boolean sInvertTransmitIcon;
    static Bitmap sSendErrorIcon;
    /**
     * Set true on colour screens, and it then turns off inverted icon drawing in drawItemLine.
     */
    static boolean sTurner = false;
    private int mSelectedFolder;
    private int mSelectedItem;
    private int mSize;
    /**
     * Holds formatted date strings keyed by MailBody, filled lazily by drawItemLine and emptied by
     * ClearDatesIfNecessary.
     */
    StringList mDateCache;
    Date mDate;
    /**
     * These hold the day and time-zone offset seen at the last check, and a change in any of them
     * invalidates mDateCache.
     */
    int mPrevYear;
    int mPrevDay;
    int mPrevMonth;
    int mPrevTimeZone;
    
    public MailFolderView()
    {
        // Must come first: the cache and Date it creates are used by drawBackground and
        // drawItemLine.
        initFields();
        mFontPlain = Font.findSystemFont();
        mFontBold = Font.findBoldSystemFont();
        mFontItalic = Font.findItalicSystemFont();
        mFontBoldItalic = Font.findBoldItalicSystemFont();
        mFontDate = Font.findFont("HamiltonCond6");
        // The plain font's ascent serves as the text baseline offset from each row's top in both
        // draw methods.
        mAscent = mFontPlain.getAscent();
        sForwardIcon = Email.GetInstance().getBitmap(13 /*0xd*/);
        sReplyIcon = Email.GetInstance().getBitmap(14 /*0xe*/);
        sEnclosureIcon = Email.GetInstance().getBitmap(15 /*0xf*/);
        sInboundIcon = Email.GetInstance().getBitmap(17);
        sOutboundIcon = Email.GetInstance().getBitmap(18);
        sClockIcon = Email.GetInstance().getBitmap(16 /*0x10*/);
        // The view starts in the offline look; SetOnlineState swaps the icon later.
        sTransmitIcon = sClockIcon;
        sInvertTransmitIcon = false;
        sSendErrorIcon = Email.GetInstance().getBitmap(19);
        mFolderComparator = new MailFolderComparator();
        mRecordComparator = new MailRecordComparator();
        mSize = 0;
        setHasScrollbar(true);
        if(Screen.isColor())
            sTurner = true;
        else
            sTurner = false;
    }
    
    /**
     * Paints a rounded frame only as tall as the visible rows, plus 4 pixels. For example, 3 items
     * at a line height of 15 give a height of 49. Nothing is painted when there is no border or
     * the list is empty. The caller's rect is modified in place.
     */
    public void drawBackground(Pen pen, Rect rect, boolean flag, boolean flag1)
    {
        int i = getVisibleItemCount();
        if(!mHasBorder)
            return;
        if(i == 0)
            return;
        // When a scrollbar thumb is shown, 3 pixels are reserved on the right so the frame does
        // not sit under it.
        if(getHasScrollbar() && mThumbHeight != -1)
            rect.right -= 3;
        if(i < mNumDisplayLines)
            rect.bottom = rect.top + (i * mLineHeight + 4);
        else
            rect.bottom = rect.top + (mNumDisplayLines * mLineHeight + 4);
        // The two flags stretch the frame 4 pixels past the top or bottom edge.
        if(flag)
            rect.top -= 4;
        if(flag1)
            rect.bottom += 4;
        pen.setColor(mStyle.getColor(28));
        pen.fillRoundRect(rect, 3, 3);
        rect.inset(2, 2);
        pen.setColor(0xffffff);
        pen.fillRoundRect(rect, 3, 3);
        // Runs here so stale dates are dropped once per repaint, before any row looks up its
        // cached date.
        ClearDatesIfNecessary();
    }

    /**
     * Discards every cached date string when either the default time zone offset or today's day,
     * month or year differs from the last check. The snapshot is then updated, so the cache is
     * emptied once per change.
     */
    void ClearDatesIfNecessary()
    {
        TimeZone timezone = TimeZone.getDefault();
        int i = timezone.getOffset();
        if(i != mPrevTimeZone)
            mDateCache.Clear();
        mPrevTimeZone = i;
        mDate.setTimeZone(timezone);
        mDate.setToday();
        int j = mDate.getDay();
        int k = mDate.getMonth();
        int l = mDate.getYear();
        if(l != mPrevYear || k != mPrevMonth || j != mPrevDay)
            mDateCache.Clear();
        mPrevDay = j;
        mPrevMonth = k;
        mPrevYear = l;
    }

    /**
     * Online uses the outbound icon and allows it to invert on a selected row. Offline goes back
     * to the clock icon without inversion. invalidate redraws the rows that show it.
     */
    public final void SetOnlineState(boolean flag)
    {
        if(flag)
        {
            sTransmitIcon = sOutboundIcon;
            sInvertTransmitIcon = true;
        } else
        {
            sTransmitIcon = sClockIcon;
            sInvertTransmitIcon = false;
        }
        invalidate();
    }

    /**
     * Keys handled here set flag, which keeps the base class from seeing them. Keys left unflagged
     * still reach super.eventKeyUp, including the folder-row backspace and 'I'.
     */
    public final boolean eventKeyUp(char c, Event event)
    {
        boolean flag = false;
        switch(c)
        {
        case 8: // '\b'
            boolean flag1 = false;
            // With no message selected, the selection is a folder. An empty custom folder posts
            // event 3, and any other folder posts event 47.
            if(-1 == mCurrentFolder || -1 == mCurrentItem)
            {
                MailFolder mailfolder = (MailFolder)getSelection();
                flag1 = false;
                if(mailfolder.numItems() == 0)
                {
                    flag1 = false;
                    if(mailfolder.IsCustomFolder())
                    {
                        Event event2 = new Event(getWindow(), 3, 0, 0, mailfolder);
                        sendEventToWindow(event2);
                        flag1 = true;
                    }
                }
                if(!flag1)
                {
                    Event event1 = new Event(getWindow(), 47, 0, 0, mailfolder);
                    sendEventToWindow(event1);
                }
                break;
            }
            MailBody mailbody = (MailBody)getSelection();
            // With modifier 1 the message goes to Junk through a move event, but only if spam
            // filtering is on and it is not already in Junk. Otherwise a notification is shown
            // instead.
            if(event.modifiers == 1)
            {
                if(MailPrefs.GetGeneralMailInfo().GetFilterSpam())
                {
                    if(mailbody.mData.GetCurrentFolder().equals("Junk"))
                        NotificationManager.notify(0x70000002);
                    else
                        sendEventToWindow(new Event(32, 0, 1, BuildMoveArgs(mailbody, "Junk")));
                } else
                {
                    NotificationManager.notify(0x70000002);
                }
            } else
            if(!mailbody.mData.GetCurrentFolder().equals("Trash"))
                sendEventToWindow(new Event(8, 0, 0, getSelection()));
            else
                sendEventToWindow(new Event(38, 0, 0, getSelection()));
            flag = true;
            break;

        case 73: // 'I'
            DataManager.IntegrityCheck();
            break;

        case 68: // 'D'
            if(-1 != mCurrentFolder && -1 != mCurrentItem)
            {
                MailBody mailbody1 = (MailBody)getSelection();
                mailbody1.Dump();
            }
            flag = true;
            break;

        case 97: // 'a'
            DataManager.DumpAttachments();
            flag = true;
            break;

        case 119: // 'w'
            Email.GetInstance().GetMailWorker().Dump();
            flag = true;
            break;

        case 102: // 'f'
            DataManager.DumpFolders();
            flag = true;
            break;

        case 100: // 'd'
            MailPrefs.ShowSizes(!MailPrefs.ShowSizes());
            invalidate();
            flag = true;
            break;

        case 48: // '0'
        case 49: // '1'
        case 50: // '2'
        case 51: // '3'
            // The digits '0' to '3' map to debug levels 0 to 3, for example '2' minus 48 gives 2.
            EmailUtils.SetDebugLevel(c - 48);
            flag = true;
            break;        
        }
        boolean flag2;
        if(flag)
            flag2 = true;
        else
            flag2 = super.eventKeyUp(c, event);
        return flag2;
    }

    /**
     * The selected object is captured before adding, because sortFolders can shift indices.
     * SetSelection then finds that object again by identity.
     */
    public final Folder createFolder(String s)
    {
        MailFolder mailfolder = new MailFolder(s);
        Object obj = getSelection();
        mailfolder = (MailFolder)addFolder(mailfolder);
        sortFolders(mFolderComparator);
        SetSelection(obj);
        return mailfolder;
    }

    /**
     * Searches every folder and its items for the exact object, by reference and not by equals. A
     * matching folder is selected with item -1, and a matching message is selected as (folder,
     * item). If nothing matches, it returns false and leaves the selection unchanged.
     */
    public boolean SetSelection(Object obj)
    {
        int i = folderCount();
        for(int j = 0; j < i; j++)
        {
            Folder folder = getFolder(j);
            if(folder == obj)
            {
                setSelection(j, -1);
                return true;
            }
            int k = folder.numItems();
            for(int l = 0; l < k; l++)
            {
                if(folder.getItem(l) != obj)
                    continue;
                setSelection(j, l);
                return true;
            }

        }

        return false;
    }

    public final Folder CreateFolder(FolderRec folderrec)
    {
        Folder folder = createFolder(folderrec.mFolder);
        return folder;
    }

    /**
     * Does nothing if the source folder is absent. Otherwise it first rewrites each message's
     * current and last folder to the new name under the folder's lock and marks it changed. After
     * that it updates preferences, renames the view folder, and re-sorts while preserving the
     * selection.
     */
    public final void RenameFolder(RenameFolderRec renamefolderrec)
    {
        
        MailFolder mailfolder = (MailFolder)getFolder(renamefolderrec.mFromFolder);
        if(mailfolder == null)
            return;
        synchronized(mailfolder)
        {
            
            int i = mailfolder.numItems();
            for(int j = 0; j < i; j++)
            {
                
                MailBody mailbody = mailfolder.GetMessage(j);
                mailbody.mData.SetCurrentFolder(renamefolderrec.mToFolder);
                mailbody.mData.SetLastFolder(renamefolderrec.mToFolder);
                DataManager.TouchMail(mailbody);  
            }
        }
        MailPrefs.ProcessFolderNameChange(renamefolderrec.mFromFolder, renamefolderrec.mToFolder);
        super.renameFolder(renamefolderrec.mFromFolder, renamefolderrec.mToFolder);
        Object obj = getSelection();
        sortFolders(mFolderComparator);
        SetSelection(obj);
    }

    public final void RemoveFolder(FolderRec folderrec)
    {
        // Items are removed first so that each message is also removed from storage and the send
        // queue before the folder itself goes.
        removeAllFolderItems(folderrec.mFolder);
        super.removeFolder(folderrec.mFolder);
    }

    /**
     * The name starts 20 pixels in, past the icon, and is clipped to 120 pixels. It is drawn bold
     * when Drafts has items or the folder has any unread mail.
     */
    public final void drawFolderLine(Pen pen, Object obj, Rect rect, boolean flag)
    {
        boolean flag1 = false;
        MailFolder mailfolder = (MailFolder)obj;
        int i = mailfolder.numItems();
        boolean showSizes = MailPrefs.ShowSizes();
        String folderName = mailfolder.getTitle();
        int offset = rect.left + 20;
        int textHeight = rect.top + mAscent;
        Font mFont;
        
        if(folderName.equals("Drafts") && i != 0)
            mFont = mFontBold;
        else if(mailfolder.NumUnread() < 1)
            mFont = mFontPlain;
        else 
            mFont = mFontBold;
        
        pen.setFont(mFont);
        offset += EmailUtils.DrawDisplayString(pen, offset, textHeight, EmailUtils.GetFolderDisplayName(folderName), 120, mFont);
        // An empty folder shows resource string 154 and never a size. Drafts and Sent show the
        // total, as in " (4)". With sizes on, other folders show unread/total, as in " (2/10)".
        // With sizes off they show only a nonzero unread count.
        if(i == 0)
        {
            offset += pen.drawText(offset, textHeight, Email.GetInstance().getString(154));
            flag1 = true;
        } else
        if(folderName.equals("Drafts") || folderName.equals("Sent"))
        {
            offset += pen.drawText(offset, textHeight, " (");
            offset += EmailUtils.DrawInt(pen, offset, textHeight, mailfolder.numItems(), 1);
            offset += pen.drawText(offset, textHeight, ")");
        } else
        if(showSizes)
        {
            offset += pen.drawText(offset, textHeight, " (");
            offset += EmailUtils.DrawInt(pen, offset, textHeight, mailfolder.NumUnread(), 1);
            offset += pen.drawText(offset, textHeight, "/");
            offset += EmailUtils.DrawInt(pen, offset, textHeight, i, 1);
            offset += pen.drawText(offset, textHeight, ")");
        } else
        if(mailfolder.NumUnread() != 0)
        {
            offset += pen.drawText(offset, textHeight, " (");
            offset += EmailUtils.DrawInt(pen, offset, textHeight, mailfolder.NumUnread(), 1);
            offset += pen.drawText(offset, textHeight, ")");
        }
        if(!flag1 && showSizes)
            EmailUtils.DrawSizeString(pen, rect.right, textHeight, mailfolder.Size());
        Bitmap bitmap;
        if(mailfolder.isOpen())
            bitmap = mailfolder.getOpenIcon();
        else
            bitmap = mailfolder.getClosedIcon();
        // The icon is centred vertically: top 0, bottom 16 and height 10 give y = 3.
        pen.drawBitmap(rect.left + 1, (rect.top + rect.bottom - bitmap.getHeight()) / 2, bitmap);
    }

    /**
     * Lays out address, subject, date and icons. The address starts at left+20 with width 78, and
     * the subject starts at left+100 with width 111. With sizes shown the widths become 66 and 95,
     * so the subject starts at left+88. Unread messages are bold, and messages not fully read are
     * italic.
     */
    public final void drawItemLine(Pen pen, Object obj, Rect rect, boolean flag)
    {
        Font mFont = mFontPlain;
        int i = 111;
        int i1 = 78;
        boolean showSizes = MailPrefs.ShowSizes();
        int offset = rect.left + 20;
        MailBody mailbody = (MailBody)obj;
        if(!mailbody.FullyRead())
        {
            if(mailbody.IsUnread())
                mFont = mFontBoldItalic;
            else
                mFont = mFontItalic;
        } else
        if(mailbody.IsUnread())
            mFont = mFontBold;
        if(showSizes)
        {
            i1 = 66;
            i = 95;
        }
        pen.setFont(mFont);
        EmailUtils.DrawDisplayString(pen, offset, rect.top + mAscent, GetAddressString(mailbody), i1, mFont);
        offset += i1 + 2;
        String s = mailbody.mData.GetSubject();
        // An empty subject is replaced by resource string 94.
        if(s.length() == 0)
            s = Email.GetInstance().getString(94);
        EmailUtils.DrawDisplayString(pen, offset, rect.top + mAscent, s, i, mFont);
        pen.setFont(mFontDate);
        String maildate;
        if(showSizes)
        {
            // With sizes shown, the size is right-aligned at rect.right and the date is
            // right-aligned to the absolute x of 213. Without sizes, the date takes the right edge
            // itself.
            EmailUtils.DrawSizeString(pen, rect.right, rect.top + mAscent, mailbody.mData.GetSize());
            // A formatted date is computed once per message and reused until ClearDatesIfNecessary
            // empties the cache.
            maildate = mDateCache.Find(mailbody);
            if(maildate == null)
            {   
                maildate = EmailUtils.MakeDateString(mailbody.mData.GetDate());
                mDateCache.Add(mailbody, maildate);
            }
            pen.drawText(213 - mFontDate.getWidth(maildate), rect.top + mAscent, maildate);
        } else
        {
                     
            maildate = mDateCache.Find(mailbody);
            if(maildate == null)
            {
                maildate = EmailUtils.MakeDateString(mailbody.mData.GetDate());
                mDateCache.Add(mailbody, maildate);
            }
            
            pen.drawText(rect.right - mFontDate.getWidth(maildate), rect.top + mAscent, maildate);
        }
        // Sent messages show an error icon, or the transmit icon while they are still unsent, and
        // Drafts show the transmit icon while unsent. In other folders the reply icon takes
        // precedence over the forward icon. The attachment icon at left+11 is drawn whatever the
        // folder.
        if(mailbody.mFolder.getTitle().equalsIgnoreCase("Sent"))
        {
            if(mailbody.SendError())
            {
                pen.drawBitmap(rect.left + 1, rect.top + 3, sSendErrorIcon, flag && !sTurner);
            } else
            if(!mailbody.Sent())
            {
                // This centres the transmit icon vertically in the row.
                int j = rect.top + (rect.getHeight() - sTransmitIcon.getHeight()) / 2;
                pen.drawBitmap(rect.left + 1, j, sTransmitIcon, flag && sInvertTransmitIcon && !sTurner);
            }
        } else
        if(mailbody.mFolder.getTitle().equalsIgnoreCase("Drafts"))
        {
            if(!mailbody.Sent())
            {
                pen.drawBitmap(rect.left + 1, rect.top + (rect.getHeight() - sTransmitIcon.getHeight()) / 2, sTransmitIcon, flag && sInvertTransmitIcon && !sTurner);
            }
        } else
        if(mailbody.IsReplied())
        {
            pen.drawBitmap(rect.left + 1, rect.top + 3, sReplyIcon, flag && !sTurner);
        } else
        if(mailbody.IsForwarded())
            pen.drawBitmap(rect.left + 1, rect.top + 2, sForwardIcon, flag && !sTurner);
        if(mailbody.HasAttachments())
        {
            pen.drawBitmap(rect.left + 11, rect.top + 2, sEnclosureIcon, flag && !sTurner);
        }
        
    }

    public final void selectItem(Object obj)
    {
        // Selection is not handled here; event 1 carries the object to the window instead.
        Event event = new Event(1, 0, 0, obj);
        sendEventToWindow(event);
    }

    public final void MarkRead(MailBody mailbody)
    {
        MailFolder mailfolder = (MailFolder)getFolder(mailbody.mData.GetCurrentFolder());
        // This is a no-op when the message is already read, and MarkUnread mirrors this for unread
        // messages.
        if(!mailbody.IsUnread())
            return;
        mailbody.SetRead();
    }

    public final void MarkUnread(MailBody mailbody)
    {
        MailFolder mailfolder = (MailFolder)getFolder(mailbody.mData.GetCurrentFolder());
        if(mailbody.IsUnread())
            return;
        mailbody.ClearRead();
    }

    /**
     * Creates the message's folder when it does not exist and marks the folder list changed. With
     * flag true the message is just appended, with no sorting, selection handling or redraw. With
     * flag false it is inserted in sorted position.
     */
    public final void AddItem(MailBody mailbody, boolean flag)
    {
        MailFolder mailfolder = (MailFolder)getFolder(mailbody.mData.GetCurrentFolder());
        if(mailfolder == null)
        {
            mailfolder = (MailFolder)createFolder(mailbody.mData.GetCurrentFolder());
            DataManager.TouchFolders();
        }
        if(!flag)
        {
            mRecordComparator.SetSortField(MailPrefs.GetSortType());
            // A sort-order preference of 0 means descending; any other value means ascending.
            if(MailPrefs.GetSortOrder() == 0)
                mRecordComparator.setDescending();
            else
                mRecordComparator.setAscending();
            recordSelection();
            mailfolder.addItemSorted(mRecordComparator, mailbody);
            restoreSelection();
            invalidate();
        } else
        {
            mailfolder.addItem(mailbody);
        }
    }

    public final void removeAllFolderItems(String s)
    {
        
        MailFolder mailfolder = (MailFolder)getFolder(s);
        if(mailfolder == null)
            return;
        // The count is read once before the loop. Each message is removed from storage and from
        // the mail worker queue while the folder is locked. Only then is the view's list cleared,
        // with the selection preserved.
        int i = mailfolder.numItems();
        synchronized(mailfolder)
        {
            
            for(int j = 0; j < i; j++)
            {
                
                MailBody mailbody = mailfolder.GetMessage(j);
                DataManager.Remove(mailbody);
                Email.GetInstance().GetMailWorker().Dequeue(mailbody);
            }

        }
        recordSelection();
        super.removeAllFolderItems(s);
        restoreSelection();
        invalidate();
    }

    /**
     * Sums all folder sizes and clamps a negative total to 0. It stores the result in mSize, which
     * Size returns, before refreshing the browse window subtitle.
     */
    public final void RefreshSize()
    {
        int i = 0;
        int j = folderCount();
        for(int k = 0; k < j; k++)
            i += ((MailFolder)getFolder(k)).Size();

        if(i < 0)
            i = 0;
        mSize = i;
        Email.GetInstance().mBrowseWindow.SetSubtitle();
    }

    public final int Size()
    {
        return mSize;
    }

    /**
     * This uses the same summing and clamping as RefreshSize, but the result is returned and not
     * cached.
     */
    public final int SizeForRecentDays(int i)
    {
        int j = 0;
        int k = folderCount();
        for(int l = 0; l < k; l++)
            j += ((MailFolder)getFolder(l)).SizeForRecentDays(i);

        if(j < 0)
            j = 0;
        return j;
    }

    public boolean eventWidgetDown(int i, Event event)
    {
        // Widget ids -5 and -7 are remapped to -6 and -8 before the base class sees them; all
        // other ids pass through unchanged.
        if(i == -5)
            i = -6;
        else
        if(i == -7)
            i = -8;
        return super.eventWidgetDown(i, event);
    }

    /**
     * Adds one move entry for each folder except the message's own folder, Sent and Trash,
     * compared ignoring case. Trash is then appended last, after a divider if anything precedes
     * it, unless the message is already in Trash.
     */
    public final void BuildMoveMenu(Menu menu, MailBody mailbody)
    {
        String s = mailbody.mFolder.getTitle();
        int i = folderCount();
        for(int j = 0; j < i; j++)
        {
            Folder folder = getFolder(j);
            String s1 = folder.getTitle();
            if(s1.equalsIgnoreCase(s) || s1.equalsIgnoreCase("Sent") || s1.equalsIgnoreCase("Trash"))
                continue;
            menu.addItem(EmailUtils.GetFolderDisplayName(s1)).setEvent(null, 32, 0, BuildMoveArgs(mailbody, s1));
        }

        if(!s.equalsIgnoreCase("Trash"))
        {
            if(menu.itemCount() > 0)
                menu.addDivider();
            menu.addItem(EmailUtils.GetFolderDisplayName("Trash")).setEvent(null, 32, 0, BuildMoveArgs(mailbody, "Trash"));
        }
    }

    private final MoveMessagesRec BuildMoveArgs(MailBody mailbody, String s)
    {
        // Each record built here carries exactly one message and its target folder, posted with
        // event 32.
        MoveMessagesRec movemessagesrec = new MoveMessagesRec(1);
        movemessagesrec.mMail = mailbody;
        movemessagesrec.mToFolder = s;
        return movemessagesrec;
    }

    public final MailBody FindMail(MailSpec mailspec)
    {
        MailBody mailbody = FindMail(mailspec.mFolder, mailspec.mIndex);
        return mailbody;
    }

    /**
     * Returns the first message in the named folder whose current index equals i. It returns null
     * when the folder is missing or nothing matches.
     */
    public final MailBody FindMail(String s, int i)
    {
        MailBody mailbody = null;
        Folder folder = getFolder(s);
        if(folder == null)
            return null;
        int j = folder.numItems();
        for(int k = 0; k < j; k++)
        {
            MailBody mailbody1 = (MailBody)folder.getItem(k);
            if(mailbody1.mData.GetCurrentIndex() != i)
                continue;
            mailbody = mailbody1;
            break;
        }

        return mailbody;
    }

    /**
     * Scans folders in view order. It matches a message by its current folder and index, or else
     * by its last folder and index, so a message that has moved away can still be found under its
     * old location. The first hit wins, and null means no match.
     */
    public final MailBody FindMailAnywhere(String s, int i)
    {
        int j = folderCount();
        for(int k = 0; k < j; k++)
        {
            Folder folder = getFolder(k);
            int l = folder.numItems();
            for(int i1 = 0; i1 < l; i1++)
            {
                MailBody mailbody = (MailBody)folder.getItem(i1);
                if(mailbody.mData.GetCurrentIndex() == i && mailbody.mData.GetCurrentFolder().equalsIgnoreCase(s))
                {
                    MailBody mailbody1 = mailbody;
                    return mailbody1;
                }
                if(mailbody.mData.GetLastIndex() == i && mailbody.mData.GetLastFolder().equalsIgnoreCase(s))
                {
                    MailBody mailbody2 = mailbody;
                    return mailbody2;
                }
            }

        }

        return null;
    }

    /**
     * This stays null until a MailFolderView has been constructed.
     */
    public static final Font GetDateFont()
    {
        return mFontDate;
    }

    private final String GetAddressString(MailBody mailbody)
    {
        String s = mailbody.mFolder.getTitle();
        // Drafts and Sent list the recipient; all other folders list the sender.
        if(s.equalsIgnoreCase("Drafts") || s.equalsIgnoreCase("Sent"))
            return mailbody.GetTo();
        return mailbody.GetFrom();
    }

    private final void initFields()
    {
        mDateCache = new StringList();
        mDate = new Date();
    }
}
