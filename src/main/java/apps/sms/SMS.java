/*
 * Runs the SMS application. The constructor builds the browser with the folder manager's four
 * folders, sets up the SIM-full marquee and timer, and registers the sms: URL scheme and pending
 * icons. It also asks the phone to post event 31 when the SIM is ready, which is the point at
 * which the worker thread is initialised. receiveEvent routes integer events to helpers that open
 * lazily created compose, read or settings screens, move messages, dial through the telephone app
 * or raise alerts. Deletes and folder emptying go through alerts whose OK button sends the real
 * request to the folder manager.
 */
package apps.sms;

import danger.app.AppResources;
import danger.app.Application;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.app.ResourceIDs;
import danger.app.Timer;
import danger.helpers.AddToContactsHelper;
import danger.net.URL;
import danger.system.Bitmaps;
import danger.system.Hardware;
import danger.system.Settings;
import danger.ui.Bitmap;
import danger.ui.MarqueeAlert;
import danger.ui.NotificationManager;
import danger.ui.Pen;
import danger.ui.StandardAlertWindow;
import danger.ui.View;
import danger.util.DEBUG;

import java.util.Vector;

public class SMS extends Application
  implements SMSCommands, SMSConstants, AppResources, ResourceIDs
{
  Vector mRecords;
  private SMSFolderManager mFolderManager;
  private Object mListLock;
  private SMSBrowserWindow mBrowserWindow;
  private SMSReadWindow mReadingWindow;
  private SMSComposeWindow mComposeWindow;
  private SMSSettingsWindow mSettingsWindow;
  /**
   * Shown on arrival of event -33 and by ShowSimFullAlert. It is built in the constructor from
   * string 83.
   */
  private MarqueeAlert mSimFullMarquee;
  /**
   * Created in the constructor with a 60000 ms period and this application as its target, and
   * started by ShowSimFullAlert.
   */
  private Timer mSimFullTimer;
  private SMSWorkerThread mWorker;
  /**
   * Capacity that IsSimFull compares against. It starts at 30 and changes only through SetSimSize.
   */
  private int mSimSize;
  /**
   * Mirrors the last state applied to the "sms" pending icon, so SetNewMessagesIndication can skip
   * calls that would not change anything.
   */
  private boolean mTitleBarIndication;
  private boolean mHaveRestoredFromDatastore;
  /**
   * Assigned first thing in the constructor, so GetInstance returns null until the application
   * object exists.
   */
  static SMS sInstance;

  public static SMS GetInstance()
  {
    return sInstance;
  }

  public void suspend() {
    super.suspend();
    updatePreviewScreen();
  }

  public void openURL(URL url)
  {
    bringToForeground();

    // A URL such as "sms:123" loses its four-character prefix and opens compose mode 100 with the
    // number "123". Any other file string is passed through unchanged.
    String file = url.getFile();
    if (file.startsWith("sms:"))
    {
      file = file.substring(4, file.length());
    }
    OpenComposeWindow(100, file, null, null);
  }

  public boolean receiveEvent(Event event)
  {
    // Every recognised event type returns true here. Types not listed fall through to
    // Application's own handling.
    boolean handled = true;

    switch (event.type)
    {
    case -33:
      NotificationManager.marqueeAlertNotify(this.mSimFullMarquee);
      return handled;
    case -30:
      if (this.mSettingsWindow != null)
      {
        sendEvent(new Event(this.mSettingsWindow, event.type));
      }

      return handled;
    case 1:
      OpenComposeWindow(100, null, null, null);
      return handled;
    case 2:
      // The event argument must be a message container; any other object makes the cast throw.
      SMSMessageContainer container = (SMSMessageContainer)event.argument;
      OpenComposeWindow(101, container.GetPhoneNumber(), container.GetBody(), container);
      return handled;
    case 3:
      container = (SMSMessageContainer)event.argument;
      OpenComposeWindow(102, container.GetPhoneNumber(), container.GetBody(), container);
      return handled;
    case 4:
      this.mFolderManager.MoveMessage((SMSMessageContainer)event.argument, this.mFolderManager.GetTrashFolder());
      return handled;
    case 5:
      ReadMessage(this.mBrowserWindow.SelectedMessage());
      return handled;
    case 6:
      SendMessage((SMSTransaction)event.argument);
      return handled;
    case 9:
      OpenSettingsScreen();
      return handled;
    case 10:
      AddToContacts((String)event.argument);
      return handled;
    case 12:
      ResortFolderItems();
      return handled;
    case 13:
      BrowseNextMessage();
      return handled;
    case 14:
      BrowsePreviousMessage();
      return handled;
    case 17:
      DEBUG.p("SMS APP GOT EVENT kCmd_EmptyFolder");
      return handled;
    case 18:
      container = (SMSMessageContainer)event.argument;
      SMSMessageFolder folder = this.mFolderManager.GetInboxFolder();
      // Containers in mode 2 or 3 are restored to Sent, and every other mode returns to Inbox.
      if ((container.GetMode() == 2) || (container.GetMode() == 3))
      {
        folder = this.mFolderManager.GetSentFolder();
      }
      this.mFolderManager.MoveMessage(container, folder);
      return handled;
    case 19:
      CallBackNumber((String)event.argument);
      return handled;
    case 20:
      ConfirmEmptyFolder((SMSMessageFolder)event.argument, false);
      return handled;
    case 23:
      container = (SMSMessageContainer)event.argument;
      OpenComposeWindow(103, container.GetPhoneNumber(), container.GetBody(), container);
      return handled;
    case 26:
      this.mFolderManager.MoveMessage((SMSMessageContainer)event.argument, this.mFolderManager.GetTrashFolder());
      // The selection is read after the move, so the read screen shows whatever the browser
      // selects once the trashed message is gone.
      ReadMessage(this.mBrowserWindow.SelectedMessage());
      return handled;
    case 27:
      IPCMessage message = new IPCMessage();
      message.addItem("action", "dial-voicemail");
      Registrar.sendMessage("telephone", message, null);
      return handled;
    case 30:
      ConfirmDeleteMessage((SMSMessageContainer)event.argument);
      return handled;
    case 31:
      DEBUG.p("SMS: Received kCmd_SIMReady Event");
      // Event 31 is the one the constructor registered for SIM readiness. The voicemail icon is
      // synced from the phone's flag before the worker thread starts.
      NotificationManager.setPendingIconVisible("voicemail", Hardware.getPhoneInterface().getMessageWaitingFlag());
      this.mWorker.Initialize();
      return handled;
    case 32:
      this.mBrowserWindow.show();
      return handled;
    case 35:
      RefreshSplashScreenAndListView();
      return handled;
    case 36:
      CallBackNumber((String)event.argument);
      return handled;
    case 37:
      OpenUrlLink((String)event.argument);
      return handled;
    case 39:
      ShowSimFullAlert();
      return handled;
    case 40:
      // handled is true at this point, so the trash variant of the confirm alert is used, with
      // title string 77.
      ConfirmEmptyFolder(this.mFolderManager.GetTrashFolder(), handled);
      return handled;
    }

    return super.receiveEvent(event);
  }

  public final boolean IsFrontmostApp()
  {
    boolean frontmost = false;
    // The application counts as frontmost only when its bundle is the one the Registrar reports as
    // current.
    if (getBundle() == Registrar.currentBundle())
    {
      frontmost = true;
    }
    return frontmost;
  }

  public final void SetVoicemailIndication(boolean waiting)
  {
    if (waiting)
    {
      // Setting the indication plays the configured notification, shows the icon and alert 108,
      // and then records the waiting flag on the phone. Clearing it only hides the icon and resets
      // the flag.
      NotificationManager.notify(SMSSettings.Instance().GetNewMessageNotification());
      NotificationManager.setPendingIconVisible("voicemail", true);

      StandardAlertWindow alert = getAlert(108, this);
      alert.setBitmap(getBitmap(-5030));
      alert.show();
      Hardware.getPhoneInterface().setMessageWaitingFlag(true);
    }
    else
    {
      NotificationManager.setPendingIconVisible("voicemail", false);
      Hardware.getPhoneInterface().setMessageWaitingFlag(false);
    }
  }

  public final void SetNewMessagesIndication(boolean show)
  {
    if (this.mTitleBarIndication == show)
    {
      return;
    }
    if (show)
    {
      // No indication needed while the user is already looking at the message list
      if ((IsFrontmostApp()) && (getFrontWindow() instanceof SMSBrowserWindow))
      {
        return;
      }
      NotificationManager.setPendingIconVisible("sms", true);
      Settings.setIntValue("sms_indication", 1);
      this.mTitleBarIndication = true;
    }
    else
    {
      NotificationManager.setPendingIconVisible("sms", false);
      Settings.setIntValue("sms_indication", 0);
      this.mTitleBarIndication = false;
    }
  }

  public final void renderSplashScreen(View view, Pen pen)
  {
    this.mBrowserWindow.RenderSplashScreen(view, pen);
  }

  public void RefreshSplashScreenAndListView()
  {
    this.mBrowserWindow.invalidate();
    updatePreviewScreen();
  }

  void BrowseNextMessage()
  {
    // On success the new selection is opened. When the browser cannot move any further, only a
    // notification is raised and the read screen keeps its current message.
    if (this.mBrowserWindow.AdvanceSelectedMessage(1))
    {
      ReadMessage(this.mBrowserWindow.SelectedMessage());
    }
    else
    {
      NotificationManager.notify(1879048202);
    }
  }

  void BrowsePreviousMessage()
  {
    if (this.mBrowserWindow.ReverseSelectedMessage(1))
    {
      ReadMessage(this.mBrowserWindow.SelectedMessage());
    }
    else
    {
      NotificationManager.notify(1879048202);
    }
  }

  void ReadMessage(SMSMessageContainer container)
  {
    // The read screen is created once from resource 100 and reused for every later message.
    if (this.mReadingWindow == null)
    {
      this.mReadingWindow = ((SMSReadWindow)getResources().getScreen(100));
    }

    this.mReadingWindow.SetMessage(container);
    this.mReadingWindow.show();
  }

  void OpenComposeWindow(int mode, String phoneNumber, String body, SMSMessageContainer container)
  {
    // The compose screen is also created once and reused, so SetComposeFields must reset every
    // field for the new mode.
    if (this.mComposeWindow == null) {
      this.mComposeWindow = ((SMSComposeWindow)getResources().getScreen(99));
    }

    this.mComposeWindow.SetComposeFields(mode, phoneNumber, body, container);
    this.mComposeWindow.show();
  }

  void CallBackNumber(String number)
  {
    IPCMessage message = new IPCMessage();
    message.addItem("action", "dial");
    message.addItem("number", number);
    Registrar.sendMessage("telephone", message, null);
  }

  void OpenUrlLink(String url)
  {
    try
    {
      URL.gotoURL(url);
    } catch (Exception e) {
    }
  }

  void SendMessage(SMSTransaction transaction)
  {
  }

  void OpenSettingsScreen()
  {
    if (this.mSettingsWindow == null) {
      this.mSettingsWindow = ((SMSSettingsWindow)getResources().getScreen(101));
    }

    this.mSettingsWindow.show();
  }

  void ShowSimFullAlert()
  {
    SMSMessageFolder trashFolder = this.mFolderManager.GetTrashFolder();

    // Use the variant of the alert that mentions items in the trash
    int i = 0;
    // For example, with three items in the trash the alert ID becomes 105; with an empty trash it
    // stays 104.
    if (trashFolder.numItems() > 0)
    {
      i = 1;
    }

    StandardAlertWindow alert = getResources().getAlert(104 + i, this);
    alert.show();

    NotificationManager.marqueeAlertNotify(this.mSimFullMarquee);
    this.mSimFullTimer.start();
  }

  void ResortFolderItems()
  {
    this.mBrowserWindow.ResortFolderItems();
  }

  void SetSimSize(int simSize)
  {
    this.mSimSize = simSize;
    if (IsSimFull())
    {
      ShowSimFullAlert();
    }
  }

  boolean IsSimFull()
  {
    int count = this.mFolderManager.GetSimMessageCount();
    boolean full = false;
    // With the default size of 30, a count of 30 or more makes the SIM full. A size of 0 makes it
    // full even when it holds no messages.
    if (count >= this.mSimSize)
    {
      full = true;
    }
    return full;
  }

  void UpdateRecord(SMSMessageContainer container)
  {
  }

  public boolean ShouldEnableNextMessageMenuItem()
  {
    return this.mBrowserWindow.NextSelectedItemIsMessage();
  }

  public boolean ShouldEnablePreviousMessageMenuItem()
  {
    return this.mBrowserWindow.PreviousSelectedItemIsMessage();
  }

  private final void AddToContacts(String number)
  {
    AddToContactsHelper helper = AddToContactsHelper.newPhoneInterface(1);
    // A null number opens the helper without a prefilled phone field.
    if (number != null)
    {
      helper.SetOther(0, number);
    }
    helper.show();
  }

  void ConfirmDeleteMessage(SMSMessageContainer container)
  {
    // The folder manager owns the alert, and only the OK button's event 29, carrying the
    // container, performs the delete.
    StandardAlertWindow alert = getResources().getAlert(106, this.mFolderManager);

    alert.setEventForControlWithID(1, new Event(this.mFolderManager, 29, 0, 0, container));
    alert.show();
  }

  void ConfirmEmptyFolder(SMSMessageFolder folder, boolean isTrash)
  {
    StandardAlertWindow alert = getResources().getAlert(107, this.mFolderManager);

    if (isTrash)
    {
      alert.setTitle(SMSResources.GetString(77));
    }

    // Event 17 is addressed to the folder manager. SMS's own case 17 only logs the event and never
    // empties a folder.
    alert.setEventForControlWithID(1, new Event(this.mFolderManager, 17, 0, 0, folder));
    alert.show();
  }

  public SMS()
  {
    // Set before anything else so that code run during construction can reach the instance through
    // GetInstance.
    sInstance = this;
    SMSDebug.Init();

    this.mFolderManager = SMSFolderManager.Instance();
    this.mBrowserWindow = ((SMSBrowserWindow)getResources().getScreen(98));
    this.mBrowserWindow.show();
    // The browser lists folders in the order they are added: Inbox, Outbox, Sent, Trash.
    this.mBrowserWindow.AddMessageFolder(this.mFolderManager.GetInboxFolder());
    this.mBrowserWindow.AddMessageFolder(this.mFolderManager.GetOutboxFolder());
    this.mBrowserWindow.AddMessageFolder(this.mFolderManager.GetSentFolder());
    this.mBrowserWindow.AddMessageFolder(this.mFolderManager.GetTrashFolder());
    this.mWorker = SMSWorkerThread.Instance();

    this.mListLock = new Object();
    this.mRecords = new Vector();

    this.mSimSize = 30;

    Bitmap bitmap = SMSResources.GetBitmap(-1005);
    this.mSimFullMarquee = new MarqueeAlert(SMSResources.GetString(83), bitmap, 2);

    this.mSimFullTimer = new Timer(60000, true, this);

    Registrar.registerURLSchemeHandler("sms:");
    NotificationManager.registerPendingIcon("sms", Bitmaps.get(-1174), Bitmaps.get(-1175));
    NotificationManager.registerPendingIcon("voicemail", Bitmaps.get(-1176), Bitmaps.get(-1177));

    this.mHaveRestoredFromDatastore = false;

    Hardware.getPhoneInterface().registerForSIMReady(this, 31);
    // Restores an unread indication that was saved under "sms_indication" before the last
    // shutdown.
    if (Settings.getIntValue("sms_indication", -1) == 1)
    {
      SetNewMessagesIndication(true);
    }
    RefreshSplashScreenAndListView();
  }
}
