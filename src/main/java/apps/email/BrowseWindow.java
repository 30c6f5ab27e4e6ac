package apps.email;

import danger.SystemStrings;
import danger.app.AppResources;
import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceIDs;
import danger.io.Service;
import danger.system.Bitmaps;
import danger.system.Strings;
import danger.ui.Bitmap;
import danger.ui.FlashAlert;
import danger.ui.Font;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.NotificationManager;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.ScreenWindow;
import danger.ui.StandardAlertWindow;
import danger.ui.View;
import danger.util.Folder;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

import java.util.Vector;

/**
 * This window is used to list folders.
 */
public class BrowseWindow extends ScreenWindow implements EmailResources, EmailCommands, EmailStrings, SystemStrings, ResourceIDs, AppResources
{
  ////
  // Static resources

  static Bitmap sBackground;
  static Bitmap sBackgroundEmpty;
  static Bitmap sLargeIcon;

  static final int kCmd_NewFolder = 1;
  static final int kCmd_RenameFolder = 2;
    static public final int kCmd_DeleteFolder = 3;
  static final int kColumnGap = 2;
  static final int kSplashSubjectIndent = 53;
  //
  ////

  /**
   * The children of the main window are as follows...
   */
  MailFolderView  mFolderView;

  int mQueueSize;

  Menu mNewMenu;
  Menu mMoveMenu;
  Menu mSettingsMenu;
  Menu mSortMenu;

  /**
   * Rebuilds the sort menu and marks the current sort setting.
   * A sort order of 0 is descending, 1 is ascending.
   */
  void AdjustSortMenu()
  {
    int sortType = MailPrefs.GetSortType();
    int sortOrder = MailPrefs.GetSortOrder();
    Listener listener = getListener();
    MenuItem item;

    // The menu is rebuilt from scratch each time it opens, so it is cleared first to keep items
    // from piling up.
    mSortMenu.removeAllItems();

    // Each item's data packs the sort order above the low 16 bits and the sort type below them:
    // data = order * 65536 + type. For example, 65538 is type 2 with order 1, and 3 is type 3 with
    // order 0. The mark condition on each item must keep matching its data value.
    item = mSortMenu.addItem(Email.GetInstance().getString(170), 59, 0, null, listener);
    if (sortType == 0 &&
	sortOrder == 0)
      item.mark();

    item = mSortMenu.addItem(Email.GetInstance().getString(171), 59, 65536, null, listener);
    if (sortType == 0 &&
	sortOrder == 1)
      item.mark();

    mSortMenu.addDivider();

    item = mSortMenu.addItem(Email.GetInstance().getString(281), 59, 65537, null, listener);
    if (sortType == 1 &&
	sortOrder == 1)
      item.mark();

    item = mSortMenu.addItem(Email.GetInstance().getString(282), 59, 1, null, listener);
    if (sortType == 1 &&
	sortOrder == 0)
      item.mark();

    mSortMenu.addDivider();

    item = mSortMenu.addItem(Email.GetInstance().getString(279), 59, 65538, null, listener);
    if (sortType == 2 &&
	sortOrder == 1)
      item.mark();

    item = mSortMenu.addItem(Email.GetInstance().getString(280), 59, 2, null, listener);
    if (sortType == 2 &&
	sortOrder == 0)
      item.mark();

    mSortMenu.addDivider();

    item = mSortMenu.addItem(Email.GetInstance().getString(172), 59, 3, null, listener);
    if (sortType == 3 &&
	sortOrder == 0)
      item.mark();

    item = mSortMenu.addItem(Email.GetInstance().getString(173), 59, 65539, null, listener);
    if (sortType == 3 &&
	sortOrder == 1)
      item.mark();
  }

  /**
   * This gets called right before the action menu is opened.
   * The implementation builds the action menu and adds menu
   * items as necessary.
   */
  public void adjustActionMenuState()
  {
    Object selection = mFolderView.getSelection();
    Menu actionMenu = getActionMenu();
    Folder trashFolder = mFolderView.getFolder("Trash");
    Listener listener = getListener();

    // The action menu and its submenus are rebuilt every time the menu opens. Each one is cleared
    // before it is filled.
    actionMenu.removeAllItems();

    //
    // New Menu
    //
    actionMenu.addItem(Email.GetInstance().getString(64), 0).addSubMenu(mNewMenu);
    mNewMenu.removeAllItems();

    mNewMenu.addItem(Email.GetInstance().getString(65), 3, 0, null, listener).setShortcut('N');
    mNewMenu.addDivider();
    MenuItem newfolder = mNewMenu.addItem(Email.GetInstance().getString(80), kCmd_NewFolder, 0, null, this);
    // Creating a folder is allowed only while fewer than 25 folders exist, counting the built-in
    // ones.
    newfolder.setEnabled(mFolderView.folderCount() < 25);
    //
    // End New Menu
    //

    actionMenu.addDivider();


    if (selection == null || selection instanceof Folder)
    {
      MailFolder folder = (MailFolder)selection;
      MenuItem item;

      if (folder.IsCustomFolder())
      {
        item = actionMenu.addItem(Email.GetInstance().getString(81), kCmd_RenameFolder, 0, folder, this);
        item.setEnabled(folder.IsCustomFolder());
        item.setShortcut('E');
      }

      // Backspace goes to exactly one item. It goes to "empty" when the folder has messages or is
      // built-in, and to "delete" only for an empty custom folder. The two conditions never both
      // hold.
      MenuItem emptyFolder = actionMenu.addItem(Email.GetInstance().getString(86), 47, 0, folder, this);
      if (folder.numItems() != 0 || !folder.IsCustomFolder())
        emptyFolder.setShortcut('\b');
      if (folder.numItems() == 0)
        emptyFolder.disable();
        
      if (folder.IsCustomFolder())
      {
        item = actionMenu.addItem(Email.GetInstance().getString(72), kCmd_DeleteFolder, 0, folder, this);
        if (folder.numItems() == 0)
          item.setShortcut('\b');
      }
    }
    else
    {
      MailBody body = (MailBody)selection;
      boolean isDraft = body.mFolder.getTitle().equals("Drafts");
      boolean isSent = body.mFolder.getTitle().equals("Sent");

      // Drafts get no reply or forward items; sent messages can only be shown.
      if (!isDraft)
        if( body.mFolder.getTitle().equals( "Sent" ) ) {
          actionMenu.addItem(Email.GetInstance().getString(31), 43, 0, body, listener); // Show...
        } else {
          actionMenu.addItem( Email.GetInstance().getString(27), 5, 0, body, listener ).setShortcut('R');

          if (body.HasReplyTo())
            actionMenu.addItem( Email.GetInstance().getString(29), 57, 0, body, listener );

          actionMenu.addItem(Email.GetInstance().getString(28), 6, 0, body, listener).setShortcut('L');
        }

      actionMenu.addItem(Email.GetInstance().getString(30), 7, 0, body, listener).setShortcut('J');

      actionMenu.addDivider();

      MenuItem properties = actionMenu.addItem( Email.GetInstance().getString(32), 4, 0, body, listener );
      properties.setShortcut('@');
      properties.setIcon(Bitmaps.get(-3000));

      // Drafts can't be moved to another folder.
      if (!isDraft)
      {
        // The move submenu depends on the selected message, so it is rebuilt for each body.
        mMoveMenu.removeAllItems();
        mFolderView.BuildMoveMenu(mMoveMenu, body);

        MenuItem move = actionMenu.addItem(Email.GetInstance().getString(33));
        move.addSubMenu(mMoveMenu);
        move.setShortcut('O');

        // Outgoing messages can only be moved once they carry flag 1024.
        if ((isDraft || isSent) && !body.mData.GetFlag(1024))
        {
          move.disable();
        }
      }

      // Messages already in Trash get no delete item.
      if (!body.mFolder.getTitle().equals("Trash"))
        actionMenu.addItem(Strings.get(-9061), 8, 0, body, listener).setShortcut('\b');
    }

    actionMenu.addDivider();

    // Sort
    //
    actionMenu.addItem(Email.GetInstance().getString(169), 0).addSubMenu(mSortMenu);
    AdjustSortMenu();

    // Settings Menu
    //

    MenuItem settings = actionMenu.addItem(Email.GetInstance().getString(66));
    settings.setIcon(Bitmaps.get(-3060));
    settings.addSubMenu(mSettingsMenu);
    mSettingsMenu.removeAllItems();

    mSettingsMenu.addItem(Email.GetInstance().getString(93), 48, 0, null, listener);
    mSettingsMenu.addItem(Email.GetInstance().getString(215), 24, 0, null, listener).setIcon(Bitmaps.get(-3060));
    mSettingsMenu.addItem(Email.GetInstance().getString(67), 60, 0, null, listener);
    mSettingsMenu.addItem(Email.GetInstance().getString(68), 61, 0, null, listener);
    actionMenu.addDivider();
    MenuItem emptyTrash = actionMenu.addItem( Email.GetInstance().getString(69), 9, 0, null, listener );
    // The item is disabled when no Trash folder is found as well as when Trash is empty.
    if( trashFolder == null || trashFolder.numItems() == 0 ) {
      emptyTrash.disable();
    }

  }

  /**
   * Most cases of hot keys are handled here.
   */
  public boolean  eventShortcut(char ch)
  {
    Object selection;
    boolean handled;

    handled = false;

    switch (ch)
    {
      case 'K':
      case 'k':
        {
          selection = mFolderView.getSelection();

          SelectedMessage();

          handled = true;
          if (selection != null && selection instanceof MailBody)
          {
            MailBody  b = (MailBody)selection;
            if (b.IsUnread())
              MarkRead(b, true);
            else
              MarkUnread(b, true);
          }
          else if (selection != null && selection instanceof MailFolder)
          {
            handled = MarkFolderReadOrUnread((MailFolder)selection);
          }
        }
        break;

      case 'M':
        MailTransaction.SendMessageList();
        handled = true;
        break;

      case 'R':
        {
          // In Drafts and Sent, a message that has not been sent is not reloaded, and the key is
          // reported unhandled.
          MailBody body = SelectedMessage();
          if (body != null)
          {
            String  folder = body.mFolder.getTitle();

            if (folder.equalsIgnoreCase("Drafts") || folder.equalsIgnoreCase("Sent"))
            {
              if (!body.Sent())
                break;
            }

            body.Reload();
            invalidate();
          }
          handled = true;
        }
        break;

      case 'S':
        MailTransaction.SendMessageList();
        handled = true;
        break;

      case 'U':
      case 'u':
        //
        // Check for new messages.
        //
        // First make sure that there is at least ONE valid profile.
        boolean validprofile = false;

        int maxprofiles = MailPrefs.MaxProfiles();
        int i;
        for (i = 0; i < maxprofiles; i++)
        {
          MailProfile profile = MailPrefs.GetProfile(i);
          // A profile counts as valid only when it exists and its slot is nonzero.
          if (profile != null && profile.GetSlot() != 0)
          {
            validprofile = true;
            break;
          }
        }

        if (validprofile)
        {
          if (Email.GetInstance().PopFetch() == true)
          {
            // alert ui about new messages
            FlashAlert.DisplayAlert(Email.GetInstance().getString(89), Email.GetInstance().getString(90), null, false, 4000, null);
          }
        }
        else
        {
          // let the ui know there is no valid profile.
          FlashAlert.DisplayAlert(Email.GetInstance().getString(91), Email.GetInstance().getString(92), null, false, 4000, null);
        }
        // 'U' is reported handled whether or not a fetch was started.
        handled = true;
        break;

      default:
        handled = super.eventShortcut(ch);
        break;
    }

    return handled;
  }

  /**
   * A utility used to get a pointer to the currently selected message body.
   */
  public MailBody SelectedMessage()
  {
    MailBody b = null;
    Object selection = mFolderView.getSelection();
    if (selection != null && !(selection instanceof Folder))
    {
      b = (MailBody)selection;
    }
    return b;
  }

  /**
   * This function selects a message in some folder. If
   * the message is not found then this function fails. If the mailbody
   * is found its folder is opened and it is selected.
   */
  public boolean  SelectMessage(MailBody body)
  {
    boolean found = false;

    int folders = mFolderView.folderCount();
    int f, m;

    for (f = 0; f < folders; f++)
    {
      Folder item = mFolderView.getFolder(f);
      int messages = item.numItems();
      for (m = 0; m < messages; m++)
      {
        if (item.getItem(m) == body)
        {
          // The folder is opened before the selection is set, so the selected message ends up
          // visible. Messages are matched by identity, not equality.
          item.open();
          mFolderView.setSelection(f, m);
          found = true;
          break;
        }
      }

      if (found)
        break;
    }

    return found;
  }

  /**
   * These two functions step the selection through the messages of the current folder.
   */
  public boolean  AdvanceSelectedMessage(int advance)
  {
    boolean ok = true;
    Object selection = mFolderView.getSelection();
    if (selection != null && !(selection instanceof Folder))
    {
      MailBody b = (MailBody)selection;
      MailFolder folder = b.mFolder;
      int index = mFolderView.getCurrentItemIndex();
      // At the last message nothing moves and false is returned. Otherwise the step stops at the
      // last item. For example, with 10 items, index 8 and advance 5, the selection goes to 9.
      if (index == (folder.numItems() - 1))
      {
        ok = false;
      }
      else if (mFolderView.getCurrentItemIndex() + advance < folder.numItems())
      {
        mFolderView.setSelection(mFolderView.getCurrentFolderIndex(), mFolderView.getCurrentItemIndex() + advance);
      }
      else
        mFolderView.setSelection(mFolderView.getCurrentFolderIndex(), folder.numItems() - 1);
    } else {
      ok = false;
    }
    return ok;
  }

  public boolean  ReverseSelectedMessage(int advance)
  {
    boolean ok = true;
    Object selection = mFolderView.getSelection();
    if (selection != null && !(selection instanceof Folder))
    {
      int index = mFolderView.getCurrentItemIndex();

      // At the first message nothing moves and false is returned. Otherwise the step stops at
      // index 0.
      if (index == 0)
      {
        ok = false;
      }
      else if (mFolderView.getCurrentItemIndex() - advance > 0)
      {
        mFolderView.setSelection(mFolderView.getCurrentFolderIndex(), mFolderView.getCurrentItemIndex() - advance);
      }
      else
        mFolderView.setSelection(mFolderView.getCurrentFolderIndex(), 0);
    } else {
      ok = false;
    }
    return ok;
  }

  public boolean  NextSelectedItemIsMessage()
  {
    boolean ok = true;
    Object selection = mFolderView.getSelection();
    if (selection != null && !(selection instanceof Folder))
    {
      MailBody b = (MailBody)selection;
      int index = mFolderView.getCurrentItemIndex();
      if (index == (b.mFolder.numItems() - 1))
      {
        ok = false;
      }
    } else {
      ok = false;
    }
    return ok;
  }

  public boolean  PreviousSelectedItemIsMessage()
  {
    boolean ok = true;
    Object selection = mFolderView.getSelection();
    if (selection != null && !(selection instanceof Folder))
    {
      int index = mFolderView.getCurrentItemIndex();
      if (index == 0)
      {
        ok = false;
      }
    } else {
      ok = false;
    }
    return ok;
  }

  /**
   * This function should be called as part of the sorting preference
   * update call. It makes sure that what is currently selected stays
   * selected after the resort.
   */
  public void ResortFolderItems()
  {
    Object selection = mFolderView.getSelection(); // remember what it was.

    // Sort order 0 sorts descending and anything else ascending, the same as the sort menu and the
    // splash screen.
    MailRecordComparator msgComparator = new MailRecordComparator();
    msgComparator.SetSortField(MailPrefs.GetSortType());

    int sortOrder = MailPrefs.GetSortOrder();
    if (sortOrder == 0)
    {
      msgComparator.setDescending();
    }
    else
    {
      msgComparator.setAscending();
    }

    mFolderView.sortAllFolderItems(msgComparator);

    // find selection

    int folders = mFolderView.folderCount();
    int f, m;
    boolean found = false;


    // The selection is found again by identity after the sort, because its index may have changed.
    for (f = 0; f < folders; f++)
    {
      Folder item = mFolderView.getFolder(f);
      int messages = item.numItems();
      for (m = 0; m < messages; m++)
      {
        if (item.getItem(m) == selection)
        {
          mFolderView.setSelection(f, m);
          found = true;
          break;
        }
      }

      if (found)
        break;
    }
  }

  /**
   * Renders the splash screen: the unread count, followed by each folder
   * holding unread messages (the folder header is left out when only one
   * folder is shown) and the sender and subject of its unread messages,
   * as many as fit.
   */
  public
  void  RenderSplashScreen(View view, Pen pen, boolean space_available)
  {
    Rect rc = view.getBounds();

    // Fetch fonts.
    Font sys = Font.findSystemFont();
    Font system_outline_font = Font.findOutlineSystemFont();
    Font system_bold_outline_font = Font.findBoldOutlineSystemFont();
    int ascent = sys.getAscent();
    int lineheight = ascent + sys.getDescent() + 1;
    int unread = NumUnread();
    Bitmap   background;
    String t;

    // The empty-background bitmap is used only when the count from NumUnread is zero.
    background = (unread == 0) ? sBackgroundEmpty : sBackground;
    pen.drawBitmap(0, 0, background);

    pen.setFont(system_bold_outline_font);

    pen.setColor(mStyle.getTextColor(true, false));
    pen.setTextOutlineColor(mStyle.getColor(50));

    // When space_available is set, only the single message is drawn, and no counts or messages are
    // listed.
    if( space_available == true ) {
      pen.drawText(5, 40, Email.GetInstance().getString(56));
      return;
    }

    // Rows start below the large icon.
    view.getBounds(rc);
    rc.top = 2 + sLargeIcon.getHeight() + 2;
    rc.bottom = rc.top + lineheight;

    // 2 pixels taken up by my own little border
    rc.left += 2;
    // The sender column takes the first kSplashSubjectIndent pixels, and the subject gets the rest
    // of the row.
    int avail_width = (rc.right - rc.left) - kSplashSubjectIndent; // width of the subject column

    int  avail_height = (view.getHeight() - rc.top); // height below title
    // For example, with ascent 10 and descent 3 the line height is 14. A 160 px view with a 32 px
    // icon starts rows at 36, which leaves 124 px, or 8 lines.
    int  lines = avail_height / lineheight;

    if (unread == 0)
      t = Email.GetInstance().getString(41);
    else if (unread == 1)
      t = Email.GetInstance().getString(42);
    else
      t = StringFormat.fromRsrc(43, String.valueOf(unread));

    if (unread == 0)
    {
      pen.setColor(mStyle.getTextColor(false, false));
    }

    // At 75 percent usage or more, the usage figure is added to the headline.
    int usage = EmailUtils.GetUsagePercentage();
    if (usage >= 75)
    {
      t = StringFormat.fromRsrc(44, t, String.valueOf(usage));
    }

    pen.setFont(system_bold_outline_font);
    pen.setColor(mStyle.getColor(49));

    pen.drawText(4, 30, t);

    pen.setColor(mStyle.getTextColor(true, false));

    int folder_count = mFolderView.folderCount();
    int next[] = new int[folder_count];
    int shown[] = new int[folder_count];
    int f;
    int nfolders = 0;

    Vector<MailBody> bodies = new Vector<MailBody>();

    for (f = 0; f < next.length; f++)
      next[f] = FindNextUnread((MailFolder)mFolderView.getFolder(f), 0);

    MailRecordComparator msgComparator = new MailRecordComparator();
    msgComparator.SetSortField(MailPrefs.GetSortType());

    int sortOrder = MailPrefs.GetSortOrder();
    if (sortOrder == 0)
    {
      msgComparator.setDescending();
    }
    else
    {
      msgComparator.setAscending();
    }

    // Keep picking the first unread message in sort order
    // until we've run out of space...

    for (int i = 0; i < lines; i++)
    {
      // Each pass takes the message that sorts first among every folder's next unread message. The
      // result is a merge of the folders in the current sort order.
      int         smallest_item = -1;
      MailBody    smallest = null;
      MailFolder  fldr = null;

      for (f = 0; f < next.length; f++)
      {
        // A negative entry marks a skipped folder. An entry at the item count means that folder
        // has no unread messages left.
        if (next[f] < 0)
          continue;

        MailFolder candidate = (MailFolder)mFolderView.getFolder(f);

        if (next[f] >= candidate.numItems())
          continue;

        MailBody mid = (MailBody)candidate.getItem(next[f]);
        if (mid == null)
          continue;
        if (smallest == null)
        {
          smallest_item = f;
          fldr = candidate;
          smallest = mid; 
        }
        else
        {
          // save this one instead
          int order = msgComparator.compare(mid, smallest);
          if (order < 0)
          {
            smallest_item = f;
            fldr = candidate;
            smallest = mid;
          }
        }
      }

      // No unread messages left.
      if (smallest_item == -1)
        break;
  
      // The first message of a folder also needs a row for the folder header.
      if (shown[smallest_item] == 0)
      {
        // The first message taken from a folder may also need a header row. A lone folder shows no
        // header, so it needs only i+1 rows. Bringing in a second folder means both folders now
        // need headers, so it needs i+1+nfolders+1 rows. For example, with 8 lines and 5 messages
        // from one folder, a message from a new folder needs 5+1+2 = 8 rows, so it still fits.
        if (nfolders == 0)
        {
          if ((i+1) > lines)
          {
            break;
          }
        }
        else if ((i+1+nfolders+1) > lines)
        {
          break;
        }
        nfolders++;
      }
      else
      {
        // A further message from a folder already counted needs one more row, plus one header per
        // folder unless only a single folder is shown.
        if (nfolders == 1)
        {
          if ((i+1) > lines)
          {
            break;
          }
        }
        else if ((i+1+nfolders) > lines)
        {
          break;
        }
      }
      shown[smallest_item]++;
      // The search restarts after the message just taken, so no message is counted twice.
      next[smallest_item] = FindNextUnread(fldr, next[smallest_item]+1);
    }

    // now display 'em

    for (f = 0; f < next.length; f++)
    {
      MailFolder folder = (MailFolder)mFolderView.getFolder(f);
      int item_count = folder.numItems();
      int item = 0;

      // display folder name, unless only one folder is shown
      if (shown[f] != 0 && nfolders != 1)
      {
        Bitmap icon = folder.getClosedIcon();
        int  icon_width = icon.getWidth() + 2;
        int  vcenter = (lineheight - icon.getHeight())/2;
        pen.drawBitmap(rc.left, rc.top + vcenter, icon);

        pen.setFont(system_bold_outline_font);

        String fn = EmailUtils.GetFolderDisplayName(folder.getTitle());

        // The header width works out to avail_width + kSplashSubjectIndent - icon_width, which is
        // the full row width minus the icon. For example, a 150 px row with a 53 px indent and a
        // 14 px icon leaves 136 px.
        EmailUtils.DrawDisplayString(pen, rc.left + icon_width, rc.top + ascent, fn, 
                                     rc.left + (kSplashSubjectIndent + avail_width) - rc.left - icon_width, system_bold_outline_font);
        rc.translate(0, lineheight);
      }

      // for this folder go thru and list total shown

      for (int i = 0; i < shown[f]; i++)
      {
        MailBody mailbody = null;

        // This scan has to land on the same unread messages that FindNextUnread chose. It resumes
        // at "item", which is advanced past every message already shown.
        for (; item < item_count; ++item)
        {
          mailbody = (MailBody)folder.getItem(item);
          if (mailbody.IsUnread())
            break;
        }

        if (item < item_count)
        {
          String author = mailbody.GetFrom();

          if (StringUtils.isEmpty(author))
          {
            author = Email.GetInstance().getString(40);
          }

          pen.setFont(system_bold_outline_font);
          EmailUtils.DrawDisplayString(pen, rc.left, rc.top + ascent, author, kSplashSubjectIndent - kColumnGap, system_bold_outline_font);

          String subj = mailbody.mData.GetSubject();
          if (StringUtils.isEmpty(subj)) {
            subj = Email.GetInstance().getString(94);
          }

          pen.setFont(system_outline_font);
          EmailUtils.DrawDisplayString(pen, rc.left + kSplashSubjectIndent, rc.top + ascent, subj, avail_width, system_outline_font);
          rc.translate(0, lineheight);
        }
      
        ++item;
      }
    }
  }

  /**
   * Returns the index of the next unread message starting from the given index,
   * the item count if there is none, or -1 for folders that are skipped.
   */
  private final int FindNextUnread(MailFolder f, int start)
  {
    String title = f.getTitle();

    // sent and trash are skipped
    if (title.equals("Sent") || title.equals("Trash"))
      return -1;

    // really bogus start value
    if (start < 0)
      return -1;

    // Null items are stepped over. If no unread message is found, the result is the item count and
    // not -1.
    int size = f.numItems();
    while (start < size)
    {
      MailBody b = (MailBody)f.getItem(start);
      if (b != null && b.IsUnread())
      {
        break;
      }
      ++start;
    }
    return start;
  }

  /**
   * Return count of messages not marked as read, skipping the
   * Sent, Drafts and Trash folders.
   */
  private final int NumUnread()
  {
    int unread = 0;
    int folder_count = mFolderView.folderCount();
    int f;
    for (f = 0; f < folder_count; f++)
    {
      MailFolder folder = (MailFolder)mFolderView.getFolder(f);
      String title = folder.getTitle();

      if (title.equals("Sent") ||
          title.equals("Drafts") ||
          title.equals("Trash"))
        continue;
      unread += folder.NumUnread();
    }
    return unread;
  }

  /**
   * Mark the given body as read, optionally advancing the selection.
   */
  public void MarkRead(MailBody body, boolean advance)
  {
    if (body.mFolder.getTitle() == "Sent" ||
        body.mFolder.getTitle() == "Drafts")
      return;
    body.SetRead();
    if (advance)
      AdvanceSelectedMessage(1);
    invalidate();
    Email.GetInstance().StateChanged(body);
  }

  /**
   * Mark the given body as unread, optionally advancing the selection.
   */
  public void MarkUnread(MailBody body, boolean advance)
  {
    if (body.mFolder.getTitle() == "Sent" ||
        body.mFolder.getTitle() == "Drafts")
      return;
    body.ClearRead();
    if (advance)
      AdvanceSelectedMessage(1);
    invalidate();
    Email.GetInstance().StateChanged(body);
  }

  /**
   * Toggles the read state of a whole folder: all read becomes all unread,
   * otherwise every unread message is marked read.
   */
  boolean  MarkFolderReadOrUnread(MailFolder folder)
  {
    int count = folder.numItems();
    int unreads = 0;
    String title = folder.getTitle();
    MailBody body;
    int b;
    MailBody  tmp[];

    if (title == "Sent" || title == "Drafts")
      return false;

    // A folder with no messages changes nothing and reports the key unhandled.
    if (count == 0)
      return false;

    // Count how many are unread
    tmp = new MailBody[count];
    // The bodies are copied first so that the same array can be passed on when every item changes
    // state.
    for (b = 0; b < count; b++)
    {
      body = (MailBody)folder.getItem(b);
      if (body.IsUnread())
        ++unreads;
      tmp[b] = body;
    }

    if (unreads == 0)
    {
      // Mark all unread
      for (b = 0; b < count; b++)
      {
        tmp[b].ClearRead();
      }
    }
    else if (unreads == count)
    {
      // Mark all read
      for (b = 0; b < count; b++)
      {
        tmp[b].SetRead();
      }
    }
    else
    {
      // Mark the unread ones read
      tmp = new MailBody[unreads];
      // In the mixed case, only the bodies that were actually unread are reported, so the array
      // length equals the old unread count.
      unreads = 0;
      for (b = 0; b < count; b++)
      {
        body = (MailBody)folder.getItem(b);
        if (body.IsUnread())
        {
          body.SetRead();
          tmp[unreads++] = body;
        }
      }
    }

    // Notify email of update
    Email.GetInstance().UnreadStateChanged(tmp);

    invalidate();
    return true;
  }

  /**
   * This widget gets the escape key when pushed. If nothing else
   * handles it, the window returns to the launcher.
   */
  public boolean eventWidgetUp(int pen, Event e)
  {
    boolean handled;

    if (-3 == pen) {
      handled = super.eventWidgetUp(pen, e);

      // When nothing else handles this widget, the window goes back to the launcher and the press
      // is treated as handled.
      if (!handled) {
        getApplication().returnToLauncher();
        handled = true;
      }
      return handled;
    }

    return super.eventWidgetUp( pen, e );
  }

  /**
   * Make sure to turn off the pending icon when the window is painted.
   */
  public final void paint(Pen pen)
  {
    // The pending icon is turned off on every paint, before the superclass draws.
    Email.GetInstance().SetPendingIconState(false);
    super.paint(pen);
  }

  /**
   * This function receives command events.
   */
  public final boolean receiveEvent(Event ev)
  {
    boolean handled;

    handled = true;
    switch (ev.type)
    {
      case kCmd_NewFolder:
        // Data 0 is the request from the menu and opens a dialog or warning. A nonzero value
        // carries the confirmed argument back, as the alert events below are built with data 1.
        if (ev.data == 0)
        {
          AddDialog ui = new AddDialog("New Folder", this);
          ui.show();
        }
        else
        {
          String name = (String)ev.argument;
          NewFolder(name);
        }
        break;

      case kCmd_RenameFolder:
        if (ev.data == 0)
        {
          EditDialog ui = new EditDialog("Rename Folder", 
                                         ((MailFolder)ev.argument).getTitle(), this);
          ui.show();
        }
        else
        {
          RenameFolderRec rec = (RenameFolderRec)ev.argument;
          RenameFolder(rec);
        }
        break;

      case kCmd_DeleteFolder:
        if (ev.data == 0)
        {
          WarnDeleteFolder((MailFolder)ev.argument);
        }
        else
        {
          MailFolder folder = (MailFolder)ev.argument;
          DeleteFolder(folder);
        }
        break;

      case 47:
        if (ev.data == 0)
        {
          WarnEmptyFolder((MailFolder)ev.argument);
        }
        else
        {
          DeleteMessagesRec drec = (DeleteMessagesRec)ev.argument;
          EmptyFolder(drec);
          NotificationManager.notify(1879048284);
        }
        break;

      case 38:
        NotificationManager.notify(1879048283);
        // The event is sent to the window again with no listener set.
        ev.setListener(null);
        sendEventToWindow(ev);
        break;

      default:
        handled = super.receiveEvent(ev);
        break;
    }

    return handled;
  }

  //////////////////////////////////////////////////////////////
  // Folder commands section
  ///

  public final void UpdateQueue(int value)
  {
    mQueueSize = value;
    SetSubtitle();
    invalidate();
  }

  public final void SetSubtitle()
  {
    String str = null;
    // A non-empty send queue takes the subtitle. Storage usage is shown only when the queue is
    // empty.
    if (mQueueSize > 0)
    {
      if (mQueueSize == 1)
        str = Email.GetInstance().getString(74);
      else
        str = StringFormat.fromRsrc(75, String.valueOf(mQueueSize));
    }
    else
    {
      // Show used space here.

      int used = mFolderView.Size();
      int quota = Email.GetInstance().mUserQuota;

      // With no positive quota, the subtitle is cleared to null.
      if (quota > 0)
      {
        int percent = EmailUtils.GetUsagePercentage();
        // A used size of zero or less is shown as "0" and not formatted.
        String s = (used > 0) ? EmailUtils.MakeSizeString(used) : "0";
        String q = EmailUtils.MakeSizeString(quota);

        if (MailPrefs.ShowSizes())
        {
          str = StringFormat.fromRsrc(46, String.valueOf(percent), s, q);
        }
        else
        {
          str = StringFormat.fromRsrc(45, String.valueOf(percent));
        }
      }
    }

    setSubTitle(str, null);
  }

  void  NewFolder(String name)
  {
    MailTransaction t;
    FolderRec rec;
    MailFolder folder;
    MailFolderView mailfolders = Email.GetInstance().GetFolderView();

    // Names matching localized folder names count as duplicates

    if (EmailUtils.IsLocalizedMagicFolderName(name))
    {
      // A name that matches a localized built-in folder name is rejected as a duplicate before the
      // built-in name check runs.
      AlertDuplicateFolder( name );
      return;
    }

    // Verify names are not magic folder names

    if (EmailUtils.IsMagicFolderName(name))
    {
      AlertMagicFolder(name);
      return;
    }

    // Verify folder does not exist

    if (mailfolders.getFolder(name) != null)
    {
      AlertDuplicateFolder(name);
      return;
    }

    t = new MailTransaction();
    rec = new FolderRec();
    rec.mFolder = name;
    t.mCommand = 1;
    t.mArgument = rec;

    // The service is asked to create the folder before the local folder is made and the folder
    // list is marked as changed.
    Service.send(t);

    folder = (MailFolder)mailfolders.createFolder(name);
    DataManager.TouchFolders();

    invalidate();
  }

  private final void AlertDuplicateFolder(String foldername)
  {
    StandardAlertWindow alert = Email.GetInstance().getAlert(257, null);
    alert.setMessageFormatText(foldername);
    alert.show();
  }

  private final void AlertMagicFolder(String foldername)
  {
    StandardAlertWindow alert = Email.GetInstance().getAlert(258, null);
    alert.setMessageFormatText(foldername);
    alert.show();
  }

  private final void RenameFolder(RenameFolderRec rec)
  {
    MailFolderView mailfolders = Email.GetInstance().GetFolderView();
    MailTransaction t;

    // Names matching localized folder names count as duplicates

    if (EmailUtils.IsLocalizedMagicFolderName(rec.mToFolder))
    {
      AlertDuplicateFolder( rec.mToFolder );
      return;
    }

    // Verify names are not magic folder names
    if (EmailUtils.IsMagicFolderName(rec.mToFolder))
    {
      AlertMagicFolder(rec.mToFolder);
      return;
    }

    // Verify folder does not exist

    if (mailfolders.getFolder(rec.mToFolder) != null)
    {
      // Not a duplicate if the previous and new names
      // differ only in case.

      if (!rec.mFromFolder.equalsIgnoreCase(rec.mToFolder))
      {
        // A rename that changes only the letter case of the same folder is allowed even though the
        // lookup finds a match.
        AlertDuplicateFolder(rec.mToFolder);
        return;
      }
    }

    // As with folder creation, the service is sent the command before the local view is updated.
    t = new MailTransaction();
    t.mCommand = 6;
    t.mArgument = (Object)rec;

    Service.send(t);
    mailfolders.RenameFolder(rec);
    DataManager.TouchFolders();
  }

  void  DeleteFolder(MailFolder folder)
  {
    MailFolderView mailfolders = Email.GetInstance().GetFolderView();
    MailTransaction t;
    t = new MailTransaction();
    t.mCommand = 2;
    FolderRec rec = new FolderRec();
    rec.mFolder = folder.getTitle();
    t.mArgument = rec;
    // The folder is removed by title, so the record carries the name and not the folder object.
    Service.send(t);

    mailfolders.RemoveFolder(rec);
    DataManager.TouchFolders();
  }

  void EmptyFolder(DeleteMessagesRec rec)
  {
    MailFolderView mailfolders = Email.GetInstance().GetFolderView();
    MailTransaction t = new MailTransaction();

    t.mCommand = 4;
    t.mArgument = rec;
    Service.send(t);

    // The local view is told about the removed messages through event 50, which carries the same
    // record sent to the service.
    Event notify = new Event(50, 0, 0, rec);
    sendEventToWindow( notify );
  }

  final void WarnDeleteFolder(MailFolder folder)
  {
    StandardAlertWindow alert;

    // A non-empty folder gets a different warning than an empty one. Both confirm with the same
    // delete event.
    if (folder.numItems() > 0)
    {
      alert = Email.GetInstance().getAlert(261, this);
      alert.setEventForControlWithID(1,  new Event(kCmd_DeleteFolder, 0, 1, folder));
    } else {
      alert = Email.GetInstance().getAlert(259, this);
      alert.setEventForControlWithID(1,  new Event(kCmd_DeleteFolder, 0, 1, folder));
    }
    alert.show();  
  }

  final void WarnEmptyFolder(MailFolder folder)
  {
    String title = folder.getTitle();

    // An empty folder raises a notification and no alert, and no record is built.
    if (folder.numItems() == 0)
    {
      NotificationManager.notify(1879048194);
      return;
    }

    ////
    // Folder is not empty, now warn the user.

    if (title.equalsIgnoreCase("Drafts") || title.equalsIgnoreCase("Sent"))
    {
      // Drafts or Sent holding any unsent message are not emptied.
      if (AlertCantEmpty(folder))
        return;
    }

    DeleteMessagesRec rec;

    // The count and the indices are read under the folder's lock so that they describe the same
    // set of messages. The record holds store indices, not list positions.
    synchronized (folder)
    {
      int count = folder.numItems();
      rec = new DeleteMessagesRec(count);

      MailBody msg;
      int i;

      rec.mFolder = folder.getTitle();

      for (i = 0; i < count; i++)
      {
        msg = folder.GetMessage(i);
        rec.mIndices[i] = msg.mData.GetCurrentIndex();
      }
    }

    StandardAlertWindow alert = Email.GetInstance().getAlert(260, this);
    // The record travels inside the confirm event, which comes back to receiveEvent with data 1.
    alert.setEventForControlWithID(1,  new Event(47, 0, 1, rec));
    alert.show();
  }

  private final boolean AlertCantEmpty(MailFolder folder)
  {
    boolean cantdelete = false;

    synchronized (folder)
    {
      int count = folder.numItems();

      int i;
      // Scanning stops at the first unsent message. One is enough to refuse emptying the folder.
      for (i = 0; i < count; i++)
      {
        MailBody body = folder.GetMessage(i);
        if (!body.Sent())
        {
          cantdelete = true;
          break;
        }
      }
    }

    if (cantdelete)
    {
      String title = folder.getTitle();
      StandardAlertWindow alert = Email.GetInstance().getAlert(262, null);
      alert.setMessageFormatText(EmailUtils.GetFolderDisplayName(title));
      alert.show();
    }
    return cantdelete;
  }

  /**
   * Creates the folder view with the built-in folders and the menus.
   */
  public
  BrowseWindow()
  {
    setTitle(Email.GetInstance().getString(25));
    setIcon(Email.GetInstance().getBitmap(-1005));
    // Set the content area to be white.
    setBackgroundColor(0x00ffffff);

    // These statics are reassigned each time a window is constructed.
    sBackground = Email.GetInstance().getBitmap(11);
    sBackgroundEmpty = Email.GetInstance().getBitmap(12);
    sLargeIcon = Email.GetInstance().getBitmap(-1004);

    mFolderView = new MailFolderView();
    mFolderView.setTop(0);
    mFolderView.setLeft(0);
    mFolderView.setWidth(getWidth());
    mFolderView.setHeight(getHeight());
    addChild(mFolderView );

    ////
    // Create initial set of folders.
    ///
    final boolean kCustom = false;
    // Creation order sets the built-in folders' indices. All of them are marked non-custom, so
    // they cannot be renamed or deleted from the menu.
    MailFolder bin;
    bin = (MailFolder)mFolderView.createFolder("Inbox");
    bin.setOpenIcon(Email.GetInstance().getBitmap(2));
    bin.setClosedIcon(Email.GetInstance().getBitmap(1));
    bin.SetCustomFolder(kCustom);
    bin = (MailFolder)mFolderView.createFolder("Saved");
    bin.setOpenIcon(Email.GetInstance().getBitmap(21));
    bin.setClosedIcon(Email.GetInstance().getBitmap(20));
    bin.SetCustomFolder(kCustom);
    bin = (MailFolder)mFolderView.createFolder("Drafts");
    bin.setOpenIcon(Email.GetInstance().getBitmap(6));
    bin.setClosedIcon(Email.GetInstance().getBitmap(5));
    bin.SetCustomFolder(kCustom);
    bin = (MailFolder)mFolderView.createFolder("Sent");
    bin.setOpenIcon(Email.GetInstance().getBitmap(4));
    bin.setClosedIcon(Email.GetInstance().getBitmap(3));
    bin.SetCustomFolder(kCustom);
    bin = (MailFolder)mFolderView.createFolder("Junk");
    bin.setOpenIcon(Email.GetInstance().getBitmap(10));
    bin.setClosedIcon(Email.GetInstance().getBitmap(9));
    bin.SetCustomFolder(kCustom);
    bin = (MailFolder)mFolderView.createFolder("Trash");
    bin.setOpenIcon(Email.GetInstance().getBitmap(8));
    bin.setClosedIcon(Email.GetInstance().getBitmap(7));
    bin.SetCustomFolder(kCustom);

    ////

    ////
    // create the menus.
    mNewMenu = new Menu("New");
    mMoveMenu = new Menu("Move");
    mSortMenu = new Menu("Sort");
    mSettingsMenu = new Menu("Settings");

    mFolderView.show();
    setFocusedChild(mFolderView);
  }
}
