/*
 * Draws and drives the launcher's chooser screen: a column of seven app icons along a curved ring
 * on the left, the selected app's preview on the right, and an action menu. Wheel and key events
 * move the selection through advanceHilite and reverseHilite, which call recalcLayout to choose
 * which slice of the static ring list is visible and where the highlight sits. recalcLayout may
 * start a sprite or ring animation, and a repeating timer invalidates the window so that each
 * paint draws one frame. Digit keys and several menu commands are forwarded as IPC messages to the
 * telephone app, whose speed-dial reply builds a pop-up menu. A reorder mode, set by reorderStart,
 * redirects scrolling to swap the chosen app through the ring until reorderEnd or reorderCancel.
 */
package apps.launcher;

import danger.SystemStrings;
import danger.app.AppResources;
import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.HotKeyManager;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.app.ResourceIDs;
import danger.app.Timer;
import danger.io.Service;
import danger.system.Authentication;
import danger.system.Bitmaps;
import danger.system.Config;
import danger.system.GSMSecurity;
import danger.system.Hardware;
import danger.system.Settings;
import danger.system.SoundControlsWindow;
import danger.system.Strings;
import danger.system.SysApp;
import danger.ui.Bitmap;
import danger.ui.BitmapSprite;
import danger.ui.Font;
import danger.ui.ImageView;
import danger.ui.ImmutableBitmap;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.NotificationManager;
import danger.ui.Pen;
import danger.ui.Point;
import danger.ui.Rect;
import danger.ui.Screen;
import danger.ui.ScreenWindow;
import danger.ui.StandardAlertWindow;
import danger.util.DEBUG;
import danger.util.StringUtils;
import danger.util.VectorUtils;

import java.util.Vector;

class LauncherWindow extends ScreenWindow implements LauncherCommands, LauncherResources,
    ResourceIDs, AppResources, SystemStrings
{
    /**
     * Slots shown before and after the highlighted slot when the selection is in the middle of the
     * ring; in that case recalcLayout keeps the highlight at slot 3.
     */
    private static final int NUM_VISIBLE_APPS_LEFT = 3;
    private static final int NUM_VISIBLE_APPS_RIGHT = 3;
    /**
     * Diameter in pixels of the highlight circle; the other ring dots are 24 pixels across, see
     * drawAppRings.
     */
    private static final int RING_DIAMETER = 44;

    // number of bitmap slots in the gallery screen
    private static final int NUM_GALLERY_SLOTS = 6;

    /**
     * Seven visible slots; this sizes each row of mIconPositions and, plus one, the sprite array
     * used for icon scrolling.
     */
    private static final int NUM_VISIBLE_APPS = 1 + NUM_VISIBLE_APPS_LEFT + NUM_VISIBLE_APPS_RIGHT;
    /**
     * Dot colors for apps around the highlight; RING_COLORS orders them by distance from the
     * selected app.
     */
    private static final int RING_COLOR_LIGHT = 0x00CCD1EB;
    private static final int RING_COLOR_MEDIUM = 0x0099A3D6;
    private static final int RING_COLOR_DARK = 0x006675C2;

    /**
     * Frames in an icon-column scroll and in a highlight move; each per-frame delta is the slot
     * distance divided by these counts.
     */
    private static final int NUM_ICON_STEPS = 6;
    private static final int NUM_RING_STEPS = 3;

    /** Left edge of the splash screen area, in window coordinates. */
    private static final int SPLASH_VIEW_WIDTH = 90;

    /**
     * Fallback name for the default ring app, used until setDefaultRingApp changes it and restored
     * by getDefaultApp when the named bundle is missing.
     */
    private static final String DEFAULT_DEFAULT_APP_NAME = "apps.telephone";
    /** Number of items to move per quick-scroll step. */
    private static final int QUICK_SCROLL_PAGE_SIZE = NUM_VISIBLE_APPS;

    /**
     * Indexed by distance from the selected app minus one: a neighbour gets the dark color, two
     * away the medium color, and three to seven away the light color.
     */
    private static final int[] RING_COLORS = { RING_COLOR_DARK, RING_COLOR_MEDIUM,
        RING_COLOR_LIGHT, RING_COLOR_LIGHT, RING_COLOR_LIGHT, RING_COLOR_LIGHT,
        RING_COLOR_LIGHT };

    private static Vector sGalleryApps = new Vector();

    /**
     * Instruction bitmap loaded once from the app's resources and shared by every window;
     * mMoveInstructions displays it.
     */
    private static Bitmap sMoveInstructions;

    /**
     * Bold system font for the app name drawn when the selected app has no preview; looked up
     * lazily in drawSplashScreen.
     */
    private static Font sAppNameFont;

    // static cache for the left sidebar
    private static Bitmap sLeftSideBitmap;

    // name of default ring app
    private static String sDefaultAppName = DEFAULT_DEFAULT_APP_NAME;

    /** Vector of Bundles for all apps currently housed on the ring. */
    private static Vector sRingApps = new Vector();
    /**
     * Apps listed at the bottom of the action menu; reloaded from the Registrar in appListChanged
     * and read by rebuildActionMenu.
     */
    private static Vector sMenuApps = new Vector();

    /** Animate changes. */
    static boolean sWithAnimation = true;

    /** Show debug commands even if not highlighting a gallery app. */
    static boolean sWithDebugCommands = true;

    /** Show splash-cross-fade animation when changing selected apps. */
    static boolean sWithCrossFade = false;

    /** Draw the left side bitmap instead of filling with the background color. */
    static boolean sWithLeftSide = true;

    /** Color ring according to distance from highlighted item. */
    static boolean sWithRingFade = true;

    /** Only allow gallery apps to be reordered. */
    static boolean sWithReorderOnlyGallery = true;

    /** Previously selected app, used for cross-fading. */
    private Bundle mPreviousSelectedApp;
    /** Bundle for currently selected app. */
    private Bundle mSelectedApp; // NOTE mPreviousSelectedApp only set if mSelectedApp changes
    /**
     * App most recently brought forward by switchToApp; show suspends it when the launcher returns
     * to the front.
     */
    private Bundle mCurrentApp;

    /** Index of first icon displayed in the ring. */
    private int mFirstIconIndex;
    /** Index of icon in the ring that is "selected". */
    private int mRingIndex;

    /**
     * Starting points for sprites entering from beyond the ends of the column, built in
     * buildAnimTables 20 pixels left of the first and last slots of row 3.
     */
    private Point mTopOffscreen;
    private Point mBottomOffscreen;
    /**
     * Slot centers indexed by [ring index][slot]; each row is the layout used while the highlight
     * sits at that ring index.
     */
    private Point[][] mIconPositions;
    /**
     * Per-frame sprite motion in 16.16 fixed point: entry 0 runs from the top offscreen point to
     * slot 0, entries 1 to 6 between neighbouring slots of row 3, and entry 7 from slot 6 to the
     * bottom offscreen point.
     */
    private Point[] mAnimDeltas;
    /**
     * Eight sprites, one more than the visible slots, so one icon can slide in while another
     * slides out.
     */
    private BitmapSprite[] mSprites;

    /**
     * Repeating timer started by an animation and stopped when its last frame is painted or when
     * cancelAnimation runs.
     */
    private Timer mAnimTimer;

    /** Animation frame nums. -1 for no animation in progress. */
    private int mIconFrame, mRingFrame;

    /**
     * Per-frame movement of the highlight circle in 16.16 fixed point, set by animateRing.
     */
    private int mHDelta;
    private int mVDelta;

    /**
     * Highlight center during a ring animation, held in 16.16 fixed point once animateRing has
     * shifted it; paint adds the deltas on each frame.
     */
    private Point mOldCenter;
    /**
     * Target ring index of the running ring animation; icons are drawn at that row's positions
     * while the circle moves.
     */
    private int mNewPos;

    /**
     * Tracks the LED state so the 'f' shortcut can toggle between white and off.
     */
    private boolean mFlashlight;
    /**
     * When set, the window is full screen and paint fills it black; the 'm' shortcut toggles it
     * and widget -3 clears it.
     */
    private boolean mMirror;
    /**
     * Digit from the last key-down, or 0 when that key was not a digit or when holding it already
     * triggered a speed dial; eventKeyUp only appends digits while this is nonzero.
     */
    private char mLastDigitDown;
    /**
     * Digits typed so far, sent whole to the phone app on each release; null until the first digit
     * and after clearPhoneNumberBuffer. Pressing 5 then 1 sends "5" and then "51".
     */
    private String mPhoneNumberBuffer;

    /** True if we've checked for an auto boot app. */
    private boolean mAutoBootChecked;

    /**
     * Cached by getSplashBounds: the window bounds with the left edge moved to SPLASH_VIEW_WIDTH.
     */
    private Rect mSplashBounds;

    /** Use to prompt the user for how to finish reordering the gallery apps. */
    private ImageView mMoveInstructions;

    /** Gallery app we're currently reordering. */
    private Bundle mReorderApp;

    /** @see #appListChanged() */
    private int mUpdateSelectedIndex;

    /** Asks every dirty ring app to repaint its splash screen. */
    void paintSplashScreens()
    {
        // Only apps that report themselves dirty are sent the repaint event, so clean previews are
        // not redrawn.
        for (int i = 0, n = sRingApps.size(); i < n; i++) {
            Bundle app = (Bundle) sRingApps.elementAt(i);
            if (app.isDirty()) {
                app.sendEvent(new Event(-33969));
            }
        }
    }

    /**
     * Reloads both app lists from the Registrar and, if discardSelectedApp left a pending index,
     * selects the app at that index. The layout is recomputed without animation because the old
     * positions no longer match the new list.
     */
    void appListChanged()
    {
        sRingApps = Registrar.getChooserRingApps();
        sMenuApps = Registrar.getChooserMenuApps();

        if (mUpdateSelectedIndex != -1) {
            // Clamped to the new last index since the list may have shrunk: a pending index 3 in a
            // list now holding 3 apps becomes 2.
            mUpdateSelectedIndex = Math.min(mUpdateSelectedIndex, sRingApps.size() - 1);
            mSelectedApp = (Bundle) sRingApps.elementAt(mUpdateSelectedIndex);
            // Consumed once, so later list changes keep whatever is selected at that point.
            mUpdateSelectedIndex = -1;
        }
        resetAnimationFrames();
        recalcLayout(false);
    }

    void invalidateSplashScreen()
    {
        invalidate();
    }

    // -------------------------------------------------------------------------
    // -------------  event handlers  ------- ------- ------- ------- -----------
    // -------------------------------------------------------------------------

    public boolean eventWidgetDown(int w_id, Event evt)
    {
        // While reordering, menu events are swallowed so the action menu cannot open in the middle
        // of a move.
        if (mReorderApp != null && evt.isMenuEvent()) {
            return true;
        }

        switch (w_id) {
            default:
                // Any other widget cancels a running animation and forces a full repaint before
                // the default handling.
                cancelAnimation();
                invalidate();
                return super.eventWidgetDown(w_id, evt);
            // Moves a whole visible column per wheel click; for example two clicks move 14 apps,
            // clamped to the end of the ring by advanceHilite.
            case -12:
                // scroll one page of items in the ring
                advanceHilite(QUICK_SCROLL_PAGE_SIZE * evt.getWheelCount());
                break;
            case -10:
            case -8:
            case -1:
                // advance hilite by the wheel count
                advanceHilite(evt.getWheelCount());
                break;
            case -6:
                // step back one item
                reverseHilite(1);
                break;
        }
        return true;
    }

    public boolean eventWidgetUp(int w_id, Event evt)
    {
        // Release side of the same guard as in eventWidgetDown.
        if (mReorderApp != null && evt.isMenuEvent()) {
            return true;
        }

        switch (w_id) {
            default:
                return super.eventWidgetUp(w_id, evt);
            case -11:
                // scroll back one page of items in the ring
                reverseHilite(QUICK_SCROLL_PAGE_SIZE * evt.getWheelCount());
                break;
            case -10:
            case -1:
                // reverse hilite by the wheel count
                reverseHilite(evt.getWheelCount());
                break;
            // Returns the selection to the default app with animation, unless a reorder is in
            // progress, which is abandoned instead.
            case -9:
                if (mReorderApp != null) {
                    reorderCancel();
                } else {
                    selectDefaultApp(true);
                }
                break;
            // Also abandons a reorder first; otherwise it only leaves mirror mode, and only if
            // mirror mode is active.
            case -3:
                if (mReorderApp != null) {
                    reorderCancel();
                } else {
                    if (mMirror) {
                        mMirror = false;
                        setFullScreen(false);
                        invalidate();
                    }
                }
                break;
            // Activates the selection without the notification that activate(true) posts.
            case -2:
                activate(false);
                break;
        }
        return true;
    }

    public boolean eventWidgetHeld(int w_id, Event evt)
    {
        // Held widgets are ignored entirely while reordering.
        if (mReorderApp != null) {
            return true;
        }

        switch(w_id) {
        default:
            return super.eventWidgetHeld(w_id, evt);

        // The reply arrives as event 2000 in receiveEvent, which builds the speed-dial and
        // recent-calls pop-up from it.
        case -2: {
            // ask the phone app for speed dial entries and recent calls
            IPCMessage request = new IPCMessage();
            request.addItem("action", "query-speed-dial-and-recent");
            Registrar.sendMessage("telephone", request,
                new Event(this, 2000));
            break;
        }}
        return true;
    }

    public boolean eventKeyDown(char ch, Event evt)
    {
        if (mReorderApp != null) {
            return true;
        }

        // A non-digit key-down clears the record, so a digit release without a matching digit
        // press is not appended.
        mLastDigitDown = Character.isDigit(ch) ? ch : 0;
        return true;
    }

    public boolean eventKeyRepeat(char key, Event evt)
    {
        return true; // consume all repeated key events
    }

    public boolean eventKeyUp(char key, Event evt)
    {
        // Keys below 1 are not handled and are left to other handlers.
        if (key < 1) return false;

        // While reordering, the activate key commits the move through activate instead of
        // switching apps.
        if (mReorderApp != null && StringUtils.isActivateChar(key)) {
            activate(false);
        }
        else if (Character.isDigit(key) && mLastDigitDown != 0) {
            // forward the typed digits to the phone app
            IPCMessage req = new IPCMessage();
            req.addItem("action", "show-from-chooser");
            if (mPhoneNumberBuffer == null) mPhoneNumberBuffer = "";
            mPhoneNumberBuffer = mPhoneNumberBuffer + key;
            req.addItem("number", mPhoneNumberBuffer);
            Registrar.sendMessage("telephone", req, null);
            return true;
        }
        else if (StringUtils.isActivateChar(key)) {
            // Switches to the selected app and posts a notification.
            activate(true);
        }
        else {
            // Other keys are looked up as hot keys; a hit switches to that app and a miss only
            // posts a different notification.
            Bundle app = HotKeyManager.appForHotKey(key);
            if (app != null) {
                switchToApp(app);
                NotificationManager.notify(1879048248);
            }
            else {
                NotificationManager.notify(1879048194);
            }
        }
        return true;
    }

    /**
     * Shared by the activate key and widget -2: ends a reorder if one is active, otherwise brings
     * the selected app forward; notify adds a notification only in the second case.
     */
    private final void activate(boolean notify)
    {
        if (mReorderApp != null) {
            reorderEnd();
        } else {
            switchToApp(mSelectedApp);
            if (notify) {
                NotificationManager.notify(1879048195);
            }
        }
    }

    /**
     * Resets the digit buffer so the next typed digit starts a new number.
     */
    void clearPhoneNumberBuffer()
    {
        mPhoneNumberBuffer = null;
    }

    public boolean eventKeyHeld(char c, Event e)
    {
        if (mReorderApp != null) {
            return true;
        }

        // Holding a digit dials the matching speed-dial entry and zeroes mLastDigitDown, so its
        // release is not also appended to the typed number.
        if (Character.isDigit(c)) {
            mLastDigitDown = 0;
            handleSpeedDialShortcut(c);
            return true;
        }
        return false;
    }

    private final void handleSpeedDialShortcut(char number)
    {
        IPCMessage req = new IPCMessage();
        req.addItem("action", "speed-dial");
        // Converts the digit character to its numeric value, e.g. '7' becomes 7.
        req.addItem("speed-dial-entry", number - '0');
        Registrar.sendMessage("telephone", req, null);
    }

    public boolean eventShortcut(char key)
    {
        // Shortcut keys below 1 are not handled.
        if (key < 1) return false;

        if (mReorderApp != null) {
            return true;
        }

        switch (key)
        {
            case 'f': // toggle flashlight
                if (!mFlashlight) {
                    Hardware.setLEDRGB(255, 255, 255);
                    mFlashlight = true;
                } else {
                    Hardware.setLEDRGB(0, 0, 0);
                    mFlashlight = false;
                }
                break;
            case 'm': // mirror mode
                // Mirror mode takes the whole screen, and paint blanks it black.
                mMirror = !mMirror;
                setFullScreen(mMirror);
                invalidate();
                break;
            default:
                // Any other shortcut is forwarded to the selected app as an event carrying the
                // key; mSelectedApp must be non-null here.
                mSelectedApp.sendEvent(new Event(-33970, key));
                break;
        }
        return true;
    }

    // -------------------------------------------------------------------------
    // -------------  receive event  ------- ------- ------- ------- ------- ----
    // -------------------------------------------------------------------------

    public boolean receiveEvent(Event evt)
    {
        switch (evt.type)
        {
            default:
                return super.receiveEvent(evt);

            case -33: {
                // animation timer tick
                invalidate();
                return true;
            }

            // Reply to the request sent from eventWidgetHeld: results[0] holds speed-dial labels,
            // shortcuts and icons, and results[1] recent-call labels, numbers and icons, matched
            // by index.
            case 2000: {
                IPCMessage response = (IPCMessage) evt.argument;
                IPCMessage[] results = response.findMessageArray("results");
                if (results != null && results.length == 2) {
                    /* setup speed-dial submenu */
                    String[] speedDialLabels = results[0].findStringArray(
                        "speedDialLabels");
                    int[] speedDialShortcuts = results[0].findIntArray(
                        "speedDialShortcuts");
                    int[] speedDialIcons = results[0].findIntArray(
                        "speedDialIcons");
                    // Counts come from the label arrays; the shortcut, icon and number arrays are
                    // read with the same counts, so they must be at least as long.
                    int speedDialCount = (speedDialLabels != null) ? speedDialLabels.length : 0;

                    /* setup recent-calls submenu */
                    String[] recentLabels = results[1].findStringArray(
                        "recentLabels");
                    String[] recentNumbers = results[1].findStringArray(
                        "recentNumbers");
                    int[] recentIcons = results[1].findIntArray(
                        "recentIcons");
                    int recentCallCount = (recentLabels != null) ? recentLabels.length : 0;

                    Menu actionMenu = new Menu("");
                    int highlightItemIndex = -1;
                    // The menu is only shown when there is at least one speed-dial entry or recent
                    // call.
                    if (speedDialCount > 0 || recentCallCount > 0) {
                        // populate the top half with speed-dial entries
                        for (int i = 0; i < speedDialCount; i++) {
                            // Each entry posts command 3000 carrying the entry number, e.g.
                            // shortcut '4' gives 4, which case 3000 sends as the speed-dial entry.
                            MenuItem item = actionMenu.addItem(speedDialLabels[i],
                                    3000,
                                    speedDialShortcuts[i] - '0', null, this);
                            // The shortcut is the same character, so pressing that digit picks the
                            // entry.
                            item.setShortcut((char) speedDialShortcuts[i]);
                            if (speedDialIcons[i] != 0) {
                                item.setIcon(Bitmaps.get(speedDialIcons[i]));
                            }
                        }

                        // add the "new call" option
                        highlightItemIndex = speedDialCount;
                        // highlightItemIndex counts the speed-dial items and each divider as
                        // slots. With three entries and some recent calls it goes 3, then 4 after
                        // this divider, then 5 after the recent-calls divider.
                        if (speedDialCount > 0) {
                            actionMenu.addDivider();
                            highlightItemIndex += 1;
                        }
                        actionMenu.addItem(this.getApplication().getString(3),
                                5000, 0, null, this);

                        // populate the bottom half with recent calls
                        if (recentCallCount > 0) {
                            actionMenu.addDivider();
                            highlightItemIndex += 1;
                        } else {
                            // Without recent calls nothing is preselected.
                            highlightItemIndex = -1;
                        }
                        for (int i = 0; i < recentCallCount; i++) {
                            // Recent calls post command 4000 with the number string as argument,
                            // which case 4000 dials.
                            MenuItem item = actionMenu.addItem(recentLabels[i],
                                    4000, 0, recentNumbers[i], this);
                            if (recentIcons[i] != 0) {
                                item.setIcon(Bitmaps.get(recentIcons[i]));
                            }
                        }

                        // add the call log option
                        actionMenu.addDivider();
                        actionMenu.addItem(this.getApplication().getString(4),
                                6000, 0, null, this);

                        // setup and run the menu
                        actionMenu.setWindow(this);
                        actionMenu.enterMenu(true);
                        actionMenu.centerOnScreen();
                        if (highlightItemIndex != -1) {
                            actionMenu.selectItem(highlightItemIndex);
                        }
                    }
                } else {
                    // invalid or malformed response, ignore it.
                    DEBUG.p("Invalid or malformed phone ipc response.");
                }
                return true;
            }

            case 3000: {
                // request the phone app make a speed dial
                IPCMessage speedial_req = new IPCMessage();
                speedial_req.addItem("action", "speed-dial");
                // evt.data is the entry number stored when the menu item was added.
                speedial_req.addItem("speed-dial-entry", evt.data);
                Registrar.sendMessage("telephone", speedial_req, null);
                return true;
            }

            case 4000: {
                // request the phone app to dial a number
                IPCMessage request = new IPCMessage();
                request.addItem("action", "dial");
                // The argument is the number string stored on the recent-call menu item.
                request.addItem("number", (String) evt.argument);
                Registrar.sendMessage("telephone", request, null);
                return true;
            }

            case 5000: {
                // request a blank call view
                IPCMessage request = new IPCMessage();
                request.addItem("action", "lookup");
                Registrar.sendMessage("telephone", request, null);
                return true;
            }
            
            case 6000: {
                // request a call log view
                IPCMessage request = new IPCMessage();
                request.addItem("action", "call-log");
                Registrar.sendMessage("telephone", request, null);
                return true;
            }
        }
    }

    // -------------------------------------------------------------------------
    // -------------  menu building and command dispatch  ------- ------- ------
    // -------------------------------------------------------------------------

    private final void rebuildActionMenu()
    {
        // Rebuilt from scratch on each call: the emergency or password item depends on the current
        // SIM and login state, and the debug submenu depends on the current selection.
        final Menu menu = getActionMenu();
        final Application app = getApplication();
        menu.removeAllItems();

        // When the SIM status is not 26 and the SIM is still locked, only an emergency-call item
        // is offered, and only with the radio on; otherwise a set-password item is offered when a
        // password or login is pending.
        if (GSMSecurity.getSIMStatus() != 26 && !Authentication.isSIMUnlocked())
        {
            if (Hardware.isRadioEnabled()) {
                // emergency call item while the SIM is locked
                menu.addItem(app.getString(15), 8001, 0, null, null);
                menu.addDivider();
            }
        }
        else if (Authentication.missingPassword() || Service.waitingForLogin()) {
            // set password item
            menu.addItem(app.getString(14), 8000, 0, null, null);
            menu.addDivider();
        }

        MenuItem item;
        // Platform debugging tools menu item
        String names[] = Launcher.getModuleNames();
        if (names != null && names.length > 0) {
            Menu menu2 = new Menu(null);
            for (int i = 0; i < names.length; i++) {
                menu2.addItem(names[i], 160, 0, names[i], null);
            }
            item = menu.addItem(app.getString(5));
            item.addSubMenu(menu2);
            menu2.enablePrefixHilite(true); // enable first click selection
        }

        // "prefs" menu
        Menu menu2 = new Menu(null);
        menu2.addItem(app.getString(11), 190, 0, null, null);
        menu2
                .addItem(
                        app.getString(12), 170,
                        0, null, null)
                .setShortcut((char) 1, Strings.get(-9358));
        menu2
                .addItem(
                        app.getString(13),
                        180, 0, null, null)
                .setShortcut(
                        (char) 1,
                        Strings.get(-9359));
        item = menu.addItem(app.getString(6));
        item.addSubMenu(menu2);

        item = menu.addItem(app.getString(10), 130, 0, null,
            null);

        // The debug submenu needs a selection. With sWithReorderOnlyGallery off every app counts
        // as in the gallery; with sWithDebugCommands on, the submenu also appears for apps outside
        // it, but without the reorder and 210 items.
        if (mSelectedApp != null) {
            boolean inGallery = false;
            boolean showDebugger = false;
            inGallery = (!sWithReorderOnlyGallery || Registrar.isAppInGallery(mSelectedApp));
            showDebugger = inGallery || sWithDebugCommands;

            if (showDebugger) {
                Menu debugMenu = new Menu(null);
                if (inGallery) {
                    item = debugMenu
                            .addItem(app.getString(83), 200, 0,
                                    null, null);
                    // When reordering is restricted to gallery apps, the item is disabled unless
                    // at least two gallery apps exist, since there is nothing to swap with.
                    item.setEnabled(!sWithReorderOnlyGallery || Registrar.getGalleryAppCount() > 1);
                    debugMenu.addItem(app.getString(-9061), 210, 0, null, null)
                            .setShortcut((char) 8);
                }
                debugMenu.addDivider();

                Menu subMenu = new Menu(null);
                debugMenu.addItem("Clear Auto Boot App", 240, 0, null, null);
                debugMenu.addDivider();
                debugMenu.addItem("Set default jump app", 220, 0, null, null);
                debugMenu.addItem("Set auto launch on boot app", 230, 0, null, null);
                debugMenu.addItem("Toggle chooser ring animation", 250, 0, null, null);

                item = menu.addItem(app.getString(16), 0, 0, null, null);
                item.addSubMenu(debugMenu);
            }
        }
        menu.addDivider();

        item = menu.addItem(app.getString(9), 150, 0, null,
            null);
        menu.addDivider();

        item = menu.addItem(app.getString(8), 100, 0,
                null, null);
        item.setShortcut((char) 1, Strings.get(-9187));

        item = menu.addItem(app.getString(7), 110, 0,
                null, null);
        item.setShortcut((char) 1, Strings.get(-9360));

        // add the apps. debug tools are listed after a divider beneath the normal apps.
        if (sMenuApps != null) {
            int appCount = sMenuApps.size();
            // add the normal apps
            for (int i = 0; i < appCount; i++) {
                Bundle app_i = (Bundle) sMenuApps.elementAt(i);
                if (!app_i.isDebuggingTool()) {
                    // Each app item posts command 120 with its Bundle as argument.
                    menu.addItem(app_i.getDisplayName(), 120, 0, app_i, null);
                }
            }
            // add the debugging tools (if there are any)
            boolean firstDebugTool = false;
            for (int i = 0; i < appCount; i++) {
                Bundle app_i = (Bundle) sMenuApps.elementAt(i);
                if (app_i.isDebuggingTool()) {
                    // only add the divider once
                    if (!firstDebugTool) {
                        firstDebugTool = true;
                        menu.addDivider();
                    }
                    menu.addItem(app_i.getDisplayName(), 120, 0, app_i, null);
                }
            }
        }

        menu.setIgnoreBackButtonShortcut(true);
    }

    /**
     * Delegates to rebuildActionMenu, so the menu is regenerated in full whenever this runs.
     */
    public final void adjustActionMenuState()
    {
        rebuildActionMenu();
    }

    /**
     * Stops any animation and its timer before bringing the app forward; mCurrentApp is what show
     * suspends when the launcher returns.
     */
    void switchToApp(Bundle app)
    {
        cancelAnimation();
        mCurrentApp = app;
        Registrar.bringToForeground(mCurrentApp);
    }

    final Bundle getSelectedApp()
    {
        return mSelectedApp;
    }

    /** Fade out previous splash screen and fade in new one. */
    private final void crossFadeSplashScreen(Pen pen, int x, int y)
    {
        // Runs only with sWithCrossFade on and both previews available; paint calls it midway
        // through an animation.
        if (!sWithCrossFade) return;
        if (mSelectedApp == null || mPreviousSelectedApp == null) return;
        Bitmap prevShot = mPreviousSelectedApp.getPreviewScreen();
        Bitmap currShot = mSelectedApp.getPreviewScreen();
        if (prevShot == null || currShot == null) return;
        pen.drawBitmap(SPLASH_VIEW_WIDTH, 0, prevShot, x, currShot, y);
    }

    private final Rect getSplashBounds()
    {
        // Computed on first use and reused afterwards.
        if (mSplashBounds == null) {
            mSplashBounds = getBounds();
            mSplashBounds.left = SPLASH_VIEW_WIDTH;
        }
        return mSplashBounds;
    }

    private final void drawSplashScreen(Pen pen)
    {
        if (mSelectedApp == null) return;
        // Draws the app's preview if it has one; otherwise clears the area and centres the app's
        // name in it.
        Bitmap bm = mSelectedApp.getPreviewScreen();
        Rect bounds = getSplashBounds();
        if (bm != null) {
            pen.drawBitmap(bounds.left, bounds.top, bm);
        } else {
            pen.setColor(getBackgroundColor());
            pen.fillRect(bounds);

            if (sAppNameFont == null) {
                sAppNameFont = Font.findBoldSystemFont();
            }
            String name = mSelectedApp.getDisplayName();
            // Centres the name within the splash area: for a 150-pixel-wide area and a 60-pixel
            // name, x is left + 45.
            int x = bounds.left + (bounds.getWidth() - sAppNameFont.getWidth(name)) / 2;
            pen.setFont(sAppNameFont);
            pen.setColor(mStyle.getLabelColor(true, false));
            // The name is drawn at a fixed vertical position of 50.
            pen.drawText(x, 50, name);
        }
    }

    private final void drawBackground(Pen pen, Rect rect)
    {
        // Loaded once into a static cache, whether or not the bitmap is then drawn.
        if (sLeftSideBitmap == null) {
            sLeftSideBitmap = Bitmaps.get(-10050);
        }
        // With the left-side bitmap on, rect is not used; it only limits the plain fill.
        if (sWithLeftSide) {
            pen.drawBitmap(0, 0, sLeftSideBitmap);
        } else {
            pen.setColor(getBackgroundColor());
            pen.fillRect(rect);
        }
    }

    public void paint(Pen pen)
    {
        Rect r = getBounds();
        // Mirror mode skips all other drawing and blanks the window.
        if (mMirror) {
            pen.setColor(0);
            pen.fillRect(r);
            return;
        }

        if (sLeftSideBitmap == null) {
            sLeftSideBitmap = Bitmaps.get(-10050);
        }

        // Icon scroll in progress: repaints the left strip and the dots, then paints the eight
        // sprites and advances each by its velocity; table icons are not drawn during the slide.
        if (mIconFrame > -1) {
            r.right = 90;
            drawBackground(pen, r);
            drawAppRings(pen, false, mFirstIconIndex);

            int i = 0;
            for (i = 0; i < NUM_VISIBLE_APPS + 1; i++) {
                mSprites[i].paint(pen);
                mSprites[i].advance();
            }
            // The cross-fade is drawn once, halfway through the six frames.
            if (mIconFrame == 3) {
                crossFadeSplashScreen(pen, 128, 128);
            }
            // After the sixth frame the animation ends, the timer stops, r is reset to the full
            // bounds, and the code falls through to draw the final layout in this same call;
            // earlier frames return here, leaving the splash and children untouched.
            mIconFrame += 1;
            if (mIconFrame == NUM_ICON_STEPS) {
                resetAnimationFrames();
                mAnimTimer.stop();
                getBounds(r);
            }
            else {
                return;
            }
        }
        else if (mRingFrame > -1) {
            // Highlight move: the circle is drawn at the interpolated center and the dots skip the
            // highlight slot. From ring index 2 to 3 the centers (63,47) and (68,71) give deltas
            // 109226 and 524288, so frame 0 draws the circle around (64,55).
            Rect oval = new Rect();
            r.right = 90;
            drawBackground(pen, r);
            oval.left = 0;
            oval.top = 0;
            oval.right = RING_DIAMETER;
            oval.bottom = RING_DIAMETER;
            mOldCenter.h += mHDelta;
            mOldCenter.v += mVDelta;

            // Shifting right by 16 drops the fraction to get whole pixels, and subtracting half
            // the diameter centres the oval.
            oval.translate((mOldCenter.h >> 16) - RING_DIAMETER / 2,
                (mOldCenter.v >> 16) - RING_DIAMETER / 2);
            pen.setColor(mStyle.getColor(55));
            pen.fillOval(oval);
            drawAppRings(pen, true, mFirstIconIndex);
            // Icons are drawn at the target row mNewPos, so they settle at once while only the
            // circle moves.
            drawAppIcons(pen, mFirstIconIndex, mNewPos);

            // The cross-fade is drawn on the middle of the three frames.
            if (mRingFrame == 1) {
                crossFadeSplashScreen(pen, 128, 128);
            }
            mRingFrame += 1;
            // As in the icon branch, the last frame falls through to the full repaint.
            if (mRingFrame == NUM_RING_STEPS) {
                resetAnimationFrames();
                mAnimTimer.stop();
                getBounds(r);
            }
            else {
                return;
            }
        }

        // Full repaint of the resting state, also reached at the end of each animation.
        drawBackground(pen, r);
        drawAppRings(pen, false, mFirstIconIndex);
        drawAppIcons(pen, mFirstIconIndex, mRingIndex);
        drawSplashScreen(pen);
        paintChildren(pen);
    }

    private final void setMoveInstructionsVisible(boolean flag)
    {
        if (!flag && mMoveInstructions != null) {
            mMoveInstructions.hide();
            return;
        }

        // The view and its bitmap are created on first use and reused; the view covers the splash
        // area.
        if (sMoveInstructions == null) {
            sMoveInstructions = getApplication().getBitmap(17);
        }
        if (mMoveInstructions == null) {
            mMoveInstructions = new ImageView(sMoveInstructions);
            addChild(mMoveInstructions);
            mMoveInstructions.setFrame(getSplashBounds());
        }
        mMoveInstructions.show();
    }

    // -------------------------------------------------------------------------
    // -------------  reorder menu support  ------- ------- ------- ------- -----
    // -------------------------------------------------------------------------

    void reorderStart()
    {
        // From here on, scrolling moves this app instead of the selection, and most input is
        // swallowed until reorderEnd or reorderCancel.
        mReorderApp = mSelectedApp;
        setMoveInstructionsVisible(true);
    }

    void reorderConfirm()
    {
        // Shows the moved app's display name in the confirmation alert; a reorder must be in
        // progress.
        StandardAlertWindow alert = getApplication().getAlert(187, Launcher.sMe);
        alert.setMessageFormatText(mReorderApp.getDisplayName());
        alert.show();
    }

    void reorderEnd()
    {
        // The app's current position in the local list, after the swaps made while moving, is what
        // the Registrar is given.
        Bundle tmp = mReorderApp;
        mReorderApp = null;
        setMoveInstructionsVisible(false);
        Registrar.moveChooserRingApp(tmp, sRingApps.indexOf(tmp));

        // no need to recalc or anything here as Registrar round trip will update us
    }

    void reorderCancel()
    {
        // The moved app stays selected, but the local swaps are discarded by reloading the order.
        mSelectedApp = mReorderApp;
        mReorderApp = null;
        setMoveInstructionsVisible(false);
        // Puts every app back by reloading the ring order, which only reorderEnd changes.
        sRingApps = Registrar.getChooserRingApps();
        recalcLayout(false);
    }

    void discardSelectedApp()
    {
        Bundle tmp = mSelectedApp;
        // Remembers the slot before the discarded app, e.g. index 4 gives 3 and index 0 stays 0,
        // so appListChanged can select a neighbour once the list is reloaded; until then the
        // default app is selected.
        mUpdateSelectedIndex = Math.max(sRingApps.indexOf(tmp) - 1, 0);
        mPreviousSelectedApp = null;
        mSelectedApp = getDefaultApp();
        Registrar.discardApp(tmp);
    }

    void discardApp(Bundle bundle)
    {
        // A nonzero result is only logged; no error reaches the caller.
        if (Hardware.removeBundleFromFlash(bundle) != 0) {
            DEBUG.p("Failed to remove '" + bundle.getName() + "' from flash.");
        }
    }

    // -------------------------------------------------------------------------
    // -------------  hilite management methods  ------- ------- ------- ------
    // -------------------------------------------------------------------------

    public void show()
    {
        // Returns early if this is already the active screen window, so a repeated show neither
        // resets animation nor suspends the current app again.
        if (Screen.isScreenWindowActive(this)) return;
        resetAnimationFrames();
        super.show();
        Service.enforceLockedBuild(true);
        // The app switched to last is suspended while the launcher is in front.
        if (mCurrentApp != null) {
            mCurrentApp.suspend();
        }
        if (SoundControlsWindow.isActive()) {
            SysApp.bringSoundControlsToFront();
        }
        // Auto boot is checked once per window lifetime: a configured BOOT_APP wins, and only
        // without one is the user setting consulted.
        if (!mAutoBootChecked) {
            mAutoBootChecked = true;   
            // boot app from the configuration
            String bootName = Config.BOOT_APP();
            if (bootName != null) {
                Bundle boot = Bundle.findByName(bootName);
                if (boot == null) {
                    System.err.print("Launcher: cannot find '" + bootName + "'");
                }
                else {
                    System.err.print("Launcher: autoboot '" + bootName + "'");
                    switchToApp(boot);
                }
            }
            else {
                bootName = Settings.getStringValue("chooser_auto_boot_app");
                if (!StringUtils.isEmpty(bootName)) {
                    switchToApp(Bundle.findByName(bootName));
                }
            }
        }
    }

    private final void drawAppRings(Pen pen, boolean skipHilite, int firstIndex)
    {
        // Non-highlighted dots are 24 pixels across.
        Rect oval = new Rect(0, 0, 24, 24);

        for (int i = 0; i < NUM_VISIBLE_APPS; i++) {
            // k is the ring-list index of slot i, so firstIndex plus seven must not exceed the
            // ring size.
            int k = i + firstIndex;
            Bundle app = (Bundle) sRingApps.elementAt(k);
            // Gallery membership only matters during a gallery-restricted reorder; otherwise every
            // app is treated as in the gallery.
            boolean inGallery = (sWithReorderOnlyGallery && mReorderApp != null)
                ? Registrar.isAppInGallery(app) : true;

            oval.left = 0;
            oval.top = 0;
            oval.right = 24;
            oval.bottom = 24;
            // Positions come from the row of the current ring index, so the dots open a gap around
            // the highlight.
            Point r_pt = mIconPositions[mRingIndex][i];

            if (i != mRingIndex) {
                if (sWithRingFade) {
                    // calc delta to current hilite
                    int delta = Math.abs(VectorUtils.eqIndexOf(sRingApps, mSelectedApp) - k);
                    pen.setColor(RING_COLORS[delta - 1]);
                }
                else {
                    // non dithered
                    pen.setColor(mStyle.getColor(54));
                }
                // Centres the 24-pixel dot on the slot.
                oval.translate(r_pt.h - 12, r_pt.v - 12);
            } else {
                // During a ring animation paint draws the moving circle itself, so the static one
                // is skipped.
                if (skipHilite) {
                    continue;
                }
                oval.right = RING_DIAMETER;
                oval.bottom = RING_DIAMETER;
                pen.setColor(mStyle.getColor(55));
                oval.translate(r_pt.h - RING_DIAMETER / 2, r_pt.v - RING_DIAMETER / 2);
            }

            // check the default app so we can show a diff sign (outlined circle instead of filled)
            if (inGallery && app == getDefaultApp())
            {
                if (app == mSelectedApp) {
                    oval.translate(-1, -1);
                }
                pen.setSize(2,2);
                pen.drawOval(oval);
                pen.setSize(1,1);
            }
            else {
                // Apps outside the gallery are dimmed to the light color while reordering.
                if (!inGallery) {
                    pen.setColor(RING_COLOR_LIGHT);
                }
                pen.fillOval(oval);
            }
        }
    }

    private final void drawAppIcons(Pen pen, int firstIndex, int ringIndex)
    {
        int i, h_pos, v_pos;
        for (i = 0; i < NUM_VISIBLE_APPS; i++) {
            // During a restricted reorder, apps outside the gallery get no icon, leaving only
            // their light dots.
            Bundle app = (Bundle) sRingApps.elementAt(i + firstIndex);
            if (sWithReorderOnlyGallery && mReorderApp != null && !Registrar.isAppInGallery(app)) {
                continue;
            }
            // The selected app gets its large icon; either size is centred on the slot.
            Bitmap bm = (app == mSelectedApp)
                ? app.getLargeIcon() : app.getSmallIcon();
            if (bm != null) {
                Point[] r_pt = mIconPositions[ringIndex];
                h_pos = r_pt[i].h;
                v_pos = r_pt[i].v;
                pen.drawBitmap(h_pos - bm.getWidth() / 2, v_pos - bm.getHeight() / 2, bm);
            }
        }
    }

    /**
     * Exchanges two entries of the static list in place; nothing is stored until reorderEnd.
     */
    private final void swapRingElements(int from, int to)
    {
        final Bundle b = (Bundle) sRingApps.elementAt(from);
        sRingApps.setElementAt(sRingApps.elementAt(to), from);
        sRingApps.setElementAt(b, to);
    }

    private final void moveApp(int from, int to)
    {
        // A move to the same index means the app is already at the edge of the allowed range; only
        // a notification is posted.
        if (from == to) {
            NotificationManager.notify(1879048202);
            return;
        }
        swapRingElements(from, to);
        // Keeps the moved app selected so the layout follows it.
        mSelectedApp = mReorderApp;
        recalcLayout(false);
    }

    /**
     * Upper bound for a reorder: the Registrar's last gallery slot when restricted, otherwise the
     * last ring index.
     */
    private final int getMaxGallerySlotIndex()
    {
        return sWithReorderOnlyGallery ? Registrar.getMaxGallerySlotIndex() : (sRingApps.size() - 1);
    }

    private final int getMinGallerySlotIndex()
    {
        return sWithReorderOnlyGallery ? Registrar.getMinGallerySlotIndex() : 0;
    }

    private final void reorderAdvanceHilite(int adv)
    {
        final int hilite = VectorUtils.eqIndexOf(sRingApps, mReorderApp);
        // Clamped to both the gallery limit and the list end; e.g. an app at 4 with adv 7 and
        // limit 5 moves to 5, swapping places with that one app only.
        final int dest = Math.min(hilite + adv, Math.min(getMaxGallerySlotIndex(), sRingApps.size() - 1));
        moveApp(hilite, dest);
    }

    private final void reorderReverseHilite(int adv)
    {
        final int hilite = VectorUtils.eqIndexOf(sRingApps, mReorderApp);
        // Mirror of the forward case, clamped at the first gallery slot.
        final int dest = Math.max(hilite - adv, getMinGallerySlotIndex());
        moveApp(hilite, dest);
    }

    private final void advanceHilite(int incAmount)
    {
        // Outside reorder mode, a move past the end is clamped to the last app, and an app already
        // at the end only posts a notification. Each move records mPreviousSelectedApp for the
        // cross-fade.
        int hilite = VectorUtils.eqIndexOf(sRingApps, mSelectedApp);

        if (mReorderApp != null) {
            reorderAdvanceHilite(incAmount);
        }
        else if (hilite < sRingApps.size() - 1) {
            mPreviousSelectedApp = mSelectedApp;
            // E.g. in a ring of 10 apps, from index 6 a page step of 7 lands on 9.
            hilite = Math.min(hilite + incAmount, sRingApps.size() - 1);
            mSelectedApp = (Bundle) sRingApps.elementAt(hilite);
            recalcLayout(true);
        }
        else {
            NotificationManager.notify(1879048202);
        }
    }

    private final void reverseHilite(int decAmount)
    {
        int hilite = VectorUtils.eqIndexOf(sRingApps, mSelectedApp);

        if (mReorderApp != null) {
            reorderReverseHilite(decAmount);
        }
        else if (hilite > 0) {
            // Clamped at 0: from index 2 a page step of 7 lands on 0.
            hilite = Math.max(hilite - decAmount, 0);
            mPreviousSelectedApp = mSelectedApp;
            mSelectedApp = (Bundle) sRingApps.elementAt(hilite);
            recalcLayout(true);
        }
        else {
            NotificationManager.notify(1879048202);
        }
    }

    void selectDefaultApp(boolean animate)
    {
        mSelectedApp = getDefaultApp();
        recalcLayout(animate);
    }

    private final Bundle getDefaultApp()
    {
        // Looked up by name on each call; a missing bundle resets both the static name and the
        // stored setting to the telephone app.
        Bundle defaultRingApp = Bundle.findByName(sDefaultAppName);
        if (defaultRingApp != null) return defaultRingApp;
        // default app is missing, revert to the factory default and update settings
        Settings.setStringValue("chooser_default_ring_app", DEFAULT_DEFAULT_APP_NAME);
        return Bundle.findByName(sDefaultAppName = DEFAULT_DEFAULT_APP_NAME);
    }

    void selectApp(Bundle bundle)
    {
        // Throws if the bundle is not in the ring, so recalcLayout gets a valid index.
        if (VectorUtils.eqIndexOf(sRingApps, bundle) == -1) {
            throw new RuntimeException("App '" + bundle.getName() + "' is not in the ring.");
        }
        mSelectedApp = bundle;
        recalcLayout(false);
    }

    private final void recalcLayout(boolean withAnimation)
    {
        // Works out which seven apps are visible (mFirstIconIndex) and which slot holds the
        // highlight (mRingIndex). With 10 apps, index 2 gives first 0 and slot 2, index 5 gives
        // first 2 and slot 3, and index 8 gives first 3 and slot 5.
        final int oldFirstIndex = mFirstIconIndex;
        final int oldRingIndex = mRingIndex;
        final int galSize = sRingApps.size();
        final int hilite = VectorUtils.eqIndexOf(sRingApps, mSelectedApp);

        // hilite near the start: show the first items, hilite moves along the ring
        if (hilite <= NUM_VISIBLE_APPS_LEFT) {
            mFirstIconIndex = 0;
            mRingIndex = hilite;
        }
        // hilite near the end: show the last items, hilite moves along the ring
        else if (hilite >= galSize - NUM_VISIBLE_APPS_RIGHT) {
            mFirstIconIndex = galSize - NUM_VISIBLE_APPS;
            // Counts back from the last visible slot by the number of apps after the hilite,
            // galSize - (hilite + 1).
            mRingIndex = (NUM_VISIBLE_APPS - 1) - (galSize - (hilite + 1));
        }
        // otherwise the hilite stays in the middle of the ring
        else {
            mFirstIconIndex = hilite - NUM_VISIBLE_APPS_LEFT;
            mRingIndex = NUM_VISIBLE_APPS_LEFT;
        }

        // A change of the visible window scrolls the icons; otherwise a change of slot moves the
        // highlight circle. At most one animation starts, and an unchanged layout just repaints.
        if (sWithAnimation && withAnimation) {
            if (oldFirstIndex != mFirstIconIndex) {
                animateIcons(oldFirstIndex, mFirstIconIndex);
            } else if (oldRingIndex != mRingIndex) {
                animateRing(oldRingIndex, mRingIndex);
            }
        }
        invalidate();
    }

    private final void cancelAnimation()
    {
        // With animations off the timer is never started, so there is nothing to stop.
        if (!sWithAnimation) return;
        resetAnimationFrames();
        mAnimTimer.stop();
    }

    private final void resetAnimationFrames()
    {
        mIconFrame = -1;
        mRingFrame = -1;
    }

    private final void animateIcons(int old_pos, int new_pos)
    {
        final boolean scroll_up;
        int j;
        // j is the lower of the two first indices, so the sprites load the eight apps from j to j
        // + 7: the seven visible in one layout plus the one entering or leaving.
        if (old_pos < new_pos) {
            scroll_up = false;
            j = old_pos;
        } else {
            scroll_up = true;
            j = new_pos;
        }

        // set up the sprites
        // 8 sprites
        // stage them in order
        // set in motion
        final int n = j + 8;
        for (int i = j; i < n; i++) {
            Bundle app = (Bundle) sRingApps.elementAt(i);
            ImmutableBitmap bm = app.getSmallIcon();
            mSprites[i - j].setBitmap(bm);
        }

        // Scrolling up moves each sprite forward one slot; scrolling down negates the deltas to
        // move each back one slot.
        for (int i = 0; i < 8; i++) {
            if (scroll_up) {
                mSprites[i].setVelocity(mAnimDeltas[i].h, mAnimDeltas[i].v);
            } else {
                mSprites[i].setVelocity(-mAnimDeltas[i].h, -mAnimDeltas[i].v);
            }
        }

        // Scrolling up, sprite 0 enters from above onto slot 0 while the others start on slots 0
        // to 6 of row 3 and each end one slot further on; scrolling down, sprites 0 to 6 start on
        // their own slots and sprite 7 enters from below.
        if (scroll_up) {
            mSprites[0].setPosition(mTopOffscreen);
            for (int i = 1; i < 8; i++) {
                mSprites[i].setPosition(mIconPositions[3][i - 1]);
            }
        } else {
            for (int i = 0; i < 7; i++) {
                mSprites[i].setPosition(mIconPositions[3][i]);
            }
            mSprites[7].setPosition(mBottomOffscreen);
        }

        // Frame 0 makes paint take the sprite branch; the timer then invalidates the window on
        // each tick.
        mIconFrame = 0;
        mAnimTimer.start();
    }

    private final void animateRing(int old_pos, int new_pos)
    {
        int i, j;
        i = old_pos;
        j = new_pos;
        mNewPos = j;

        // centers and per-frame deltas are kept in 16.16 fixed point
        mOldCenter = new Point(mIconPositions[i][i]);
        // The old and new highlight centres are the diagonal entries, slot i of row i.
        Point newCenter = mIconPositions[j][j];
        mHDelta = newCenter.h - mOldCenter.h;
        mHDelta <<= 16;
        // Splits the distance into three steps; a 5-pixel move becomes (5 << 16) / 3 = 109226 per
        // frame.
        mHDelta /= NUM_RING_STEPS;
        mVDelta = newCenter.v - mOldCenter.v;
        mVDelta <<= 16;
        mVDelta /= NUM_RING_STEPS;
        // The old center is shifted to 16.16 only after the deltas are taken, so the deltas are
        // computed from whole pixels.
        mOldCenter.h <<= 16;
        mOldCenter.v <<= 16;
        mRingFrame = 0;
        mAnimTimer.start();
    }

    private final void buildAnimTables()
    {
        // Hand-laid slot centres; rows differ around the highlighted slot to make room for the
        // 44-pixel circle, e.g. slot 3 sits at (68,71) in row 3 but at (68,84) in row 0.
        mIconPositions = new Point[NUM_VISIBLE_APPS][NUM_VISIBLE_APPS];
        // Centers of App points.
        // First index is ring index. Last is index into row.
        // ring 0
        /*0*/ mIconPositions[0][0] = new Point(22, 25);
        /*0*/ mIconPositions[0][1] = new Point(54, 37);
        /*0*/ mIconPositions[0][2] = new Point(68, 59);
        /*0*/ mIconPositions[0][3] = new Point(68, 84);
        /*0*/ mIconPositions[0][4] = new Point(56, 104);
        /*0*/ mIconPositions[0][5] = new Point(35, 117);
        /*0*/ mIconPositions[0][6] = new Point(11, 120);
        // ring 1
        /*1*/ mIconPositions[1][0] = new Point(12, 20);
        /*1*/ mIconPositions[1][1] = new Point(47, 31);
        /*1*/ mIconPositions[1][2] = new Point(68, 59);
        /*1*/ mIconPositions[1][3] = new Point(68, 84);
        /*1*/ mIconPositions[1][4] = new Point(56, 104);
        /*1*/ mIconPositions[1][5] = new Point(35, 117);
        /*1*/ mIconPositions[1][6] = new Point(11, 120);
        // ring 2
        /*2*/ mIconPositions[2][0] = new Point(12, 20);
        /*2*/ mIconPositions[2][1] = new Point(36, 24);
        /*2*/ mIconPositions[2][2] = new Point(63, 47);
        /*2*/ mIconPositions[2][3] = new Point(68, 84);
        /*2*/ mIconPositions[2][4] = new Point(56, 104);
        /*2*/ mIconPositions[2][5] = new Point(35, 117);
        /*2*/ mIconPositions[2][6] = new Point(11, 120);
        // ring 3
        /*3*/ mIconPositions[3][0] = new Point(12, 20);
        /*3*/ mIconPositions[3][1] = new Point(36, 24);
        /*3*/ mIconPositions[3][2] = new Point(57, 37);
        /*3*/ mIconPositions[3][3] = new Point(68, 71);
        /*3*/ mIconPositions[3][4] = new Point(56, 104);
        /*3*/ mIconPositions[3][5] = new Point(35, 117);
        /*3*/ mIconPositions[3][6] = new Point(11, 120);
        // ring 4
        /*4*/ mIconPositions[4][0] = new Point(12, 20);
        /*4*/ mIconPositions[4][1] = new Point(36, 24);
        /*4*/ mIconPositions[4][2] = new Point(57, 37);
        /*4*/ mIconPositions[4][3] = new Point(68, 58);
        /*4*/ mIconPositions[4][4] = new Point(62, 94);
        /*4*/ mIconPositions[4][5] = new Point(35, 117);
        /*4*/ mIconPositions[4][6] = new Point(11, 120);
        // ring 5
        /*5*/ mIconPositions[5][0] = new Point(12, 20);
        /*5*/ mIconPositions[5][1] = new Point(36, 24);
        /*5*/ mIconPositions[5][2] = new Point(57, 37);
        /*5*/ mIconPositions[5][3] = new Point(68, 58);
        /*5*/ mIconPositions[5][4] = new Point(67, 82);
        /*5*/ mIconPositions[5][5] = new Point(46, 110);
        /*5*/ mIconPositions[5][6] = new Point(11, 120);
        // ring 6
        /*6*/ mIconPositions[6][0] = new Point(12, 20);
        /*6*/ mIconPositions[6][1] = new Point(36, 24);
        /*6*/ mIconPositions[6][2] = new Point(57, 37);
        /*6*/ mIconPositions[6][3] = new Point(68, 58);
        /*6*/ mIconPositions[6][4] = new Point(67, 82);
        /*6*/ mIconPositions[6][5] = new Point(53, 104);
        /*6*/ mIconPositions[6][6] = new Point(21, 115);

        // compute tables for animations
        mTopOffscreen = new Point(mIconPositions[3][0]);
        // Both offscreen points are 20 pixels left of the end slots of row 3, giving (-8,20) and
        // (-9,120).
        mTopOffscreen.h -= 20;

        mBottomOffscreen = new Point(mIconPositions[3][NUM_VISIBLE_APPS - 1]);
        mBottomOffscreen.h -= 20;

        // need motion vectors, 8 of them.
        // delta is (destination_vertex - source_vertex)
        mAnimDeltas = new Point[8];

        // deltas between neighbouring positions of ring 3
        for (int i = 1; i < NUM_VISIBLE_APPS; i++) {
            // E.g. from slot 0 (12,20) to slot 1 (36,24): h = (24 << 16) / 6 = 262144, four pixels
            // per frame, and v = (4 << 16) / 6 = 43690.
            mAnimDeltas[i] = new Point();
            mAnimDeltas[i].h = mIconPositions[3][i].h - mIconPositions[3][i - 1].h;
            mAnimDeltas[i].h <<= 16;
            mAnimDeltas[i].h /= NUM_ICON_STEPS;
            mAnimDeltas[i].v = mIconPositions[3][i].v - mIconPositions[3][i - 1].v;
            mAnimDeltas[i].v <<= 16;
            mAnimDeltas[i].v /= NUM_ICON_STEPS;
        }

        // Entry 0 carries a sprite from the top point onto slot 0: a (20,0) move over six frames,
        // h = 218453.
        mAnimDeltas[0] = new Point();
        mAnimDeltas[0].h = mIconPositions[3][0].h - mTopOffscreen.h;
        mAnimDeltas[0].h <<= 16;
        mAnimDeltas[0].h /= NUM_ICON_STEPS;
        mAnimDeltas[0].v = mIconPositions[3][0].v - mTopOffscreen.v;
        mAnimDeltas[0].v <<= 16;
        mAnimDeltas[0].v /= NUM_ICON_STEPS;

        // Entry 7 runs from slot 6 out to the bottom point; the downward scroll negates it to
        // bring sprite 7 in.
        mAnimDeltas[7] = new Point();
        mAnimDeltas[7].h = mBottomOffscreen.h - mIconPositions[3][6].h;
        mAnimDeltas[7].h <<= 16;
        mAnimDeltas[7].h /= NUM_ICON_STEPS;
        mAnimDeltas[7].v = mBottomOffscreen.v - mIconPositions[3][6].v;
        mAnimDeltas[7].v <<= 16;
        mAnimDeltas[7].v /= NUM_ICON_STEPS;
    }

    /**
     * Changes only the in-memory name; getDefaultApp uses it on its next lookup.
     */
    protected static void setDefaultRingApp(String pkgId)
    {
        sDefaultAppName = pkgId;
    }
    
    // called from constructor.
    private final void initFields()
    {
        // Frames start at -1 so paint draws the resting layout, and -1 in mUpdateSelectedIndex
        // means no reselect is pending.
        mIconFrame = -1;
        mRingFrame = -1;
        mOldCenter = new Point();
        mUpdateSelectedIndex = -1;
    }

    public LauncherWindow()
    {
        super();
        // initFields must run before recalcLayout and the first paint, and buildAnimTables before
        // any animation; the timer and sprites are created here because animateIcons and
        // animateRing use them without checks.
        initFields();
        setTitle("");
        setIcon(Bitmaps.get(-7100));
        buildAnimTables();
        // Repeating timer targeting this window.
        mAnimTimer = new Timer(30, true, this);
        mSprites = new BitmapSprite[NUM_VISIBLE_APPS + 1];
        for (int i = 0; i < NUM_VISIBLE_APPS + 1; i++) {
            mSprites[i] = new BitmapSprite();
        }
        // Places the initial selection without animation, then builds the action menu.
        recalcLayout(false);
        rebuildActionMenu();
    }
}
