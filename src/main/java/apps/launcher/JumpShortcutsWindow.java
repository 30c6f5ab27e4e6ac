package apps.launcher;

import danger.SystemStrings;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.HotKeyManager;
import danger.app.Registrar;
import danger.app.ResourceIDs;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.Menu;
import danger.ui.MenuItem;

import java.util.Vector;

//------------------------------------------------------------------------------
// JumpShortcutsWindow
//------------------------------------------------------------------------------
// The window used for editing jump shortcuts.
// 
// Container of ListBox .

// TheWindow responds to notification events from the list box.


class JumpShortcutsWindow extends ModuleWindow implements LauncherResources,
                                                        PreferenceConstants,
                                                        SystemStrings,
														ResourceIDs
{
    final static int kCmd_SelectShortcut    = 1;
    final static int kCmd_AssignShortcut    = 2;
    final static int kCmd_RemoveShortcut    = 3;

    final static int kCmd_Cancel			= 10;	// from Action Menu
    final static int kCmd_Done				= 11;	// from Action Menu
    final static int kCmd_RestoreDefaults	= 12;

    //////////////////////////////////////////////////////////////////////////
    // Member variables
    //////////////////////////////////////////////////////////////////////////

    boolean	mRevertable;


    ShortcutListView mListView;
    ShortcutAssignWindow mAssignWindow;
    

    //--------------------------------------------------------------------------
    // initListView()

    void initListView()
    {
        Vector apps = Registrar.getChooserRingApps();
        int size = apps.size();
        
        for (int i = 0; i < size; ++i)
        {
            JumpInfo info = new JumpInfo();
            Bundle app = (Bundle) apps.elementAt(i);
            info.app = app;
            info.origHotKey = HotKeyManager.hotKeyForApp(app);
            mListView.addItem(app.getDisplayName(),
                                       this,
                                       kCmd_SelectShortcut,
                                       0,
                                       info);
        }
        
        mListView.sort();
    }

    //--------------------------------------------------------------------------
    // adjustActionMenuState()

    public void adjustActionMenuState()
    {
        Menu menu = getActionMenu();
        menu.removeAllItems();

        MenuItem item = menu.addItem(Launcher.sMe.getString(48), kCmd_Done, 0, null, this);
        item.setShortcut('\u0002'); 
        
        menu.addDivider();
        
        menu.addItem(Launcher.sMe.getString(109), kCmd_RestoreDefaults, 0, null, this);

        item = menu.addItem(Launcher.sMe.getString(47), kCmd_Cancel, 0, null, this);
        item.setShortcut('.');
    }

    //--------------------------------------------------------------------------
    // receiveEvent()

    public boolean receiveEvent(Event event)
    {
        switch (event.type)
        {
            case kCmd_SelectShortcut:
                mAssignWindow = new ShortcutAssignWindow(this, ((JumpInfo)event.argument).app);
                mAssignWindow.show();
                return true;
            
            case kCmd_Cancel:
                revert();
                // Falls through to close the window.
            case kCmd_Done:
                hide();
                return true;
            case kCmd_RestoreDefaults:
            	HotKeyManager.restoreDefaults();
            	invalidate();
            	// Falls through to super.receiveEvent.
			default:
				break;
        }

        return super.receiveEvent(event);
    }

    //--------------------------------------------------------------------------
    // eventWidgetUp()

    public boolean eventWidgetUp(int id, Event event)
    {
        switch (id)
        {
            case -3:
                hide();
				return true;
        }
        return super.eventWidgetUp(id, event);
    }

	//--------------------------------------------------------------------------
    // save()

	final void save()
	{
	}

	//--------------------------------------------------------------------------
    // revert()

	void revert()
	{
        int count = mListView.itemCount();
        
        for (int i = 0; i < count; ++i)
        {
            JumpInfo info = (JumpInfo) mListView.getItem(i).getEvent().argument;
            Bundle app = info.app;
            
            if (info.origHotKey == 0)
            {
                HotKeyManager.assignHotKey(app, (char) 0);
            }
            else
            {
                HotKeyManager.assignHotKey(app, info.origHotKey);
            }
        }

        mListView.invalidate();
        mRevertable = false;
	}

	void removeMapping(Bundle app)
	{
		// if it wasn't mapped, don't redraw.

		if (HotKeyManager.hotKeyForApp(app) == 0)
			return;

		HotKeyManager.assignHotKey(app, (char)0);
		mListView.invalidate();
		mRevertable = true;
	}

	private final void
	initRevertable()
	{
		mRevertable = false;
	}	

	//--------------------------------------------------------------------------
    // JumpShortcutsWindow()

    public JumpShortcutsWindow()
    {
		initRevertable();

    	Font font = Font.findBoldSystemFont();

        setTitle(Launcher.sMe.getString(56));

        setIcon(Launcher.sMe.getBitmap(25));
        
		GroupBox groupBox = new GroupBox(Launcher.sMe.getString(57));

        groupBox.setSize(getWidth() - 5 - 5, getHeight() - 5);
        groupBox.setLeft(5);
        addChild(groupBox);

        //
        // Create list view.
        //

        mListView = new ShortcutListView(this);
        mListView.setHasScrollbar(true);
        groupBox.addChild(mListView);
        mListView.setPosition(5, 14);
        mListView.setSize(groupBox.getWidth() - 5 - 5, groupBox.getHeight() - 14 - 5);
        mListView.setFont(font);
        mListView.setAcceptFocus(true);
        mListView.setHasBorder(false);
        
        mListView.snapHeight();
        
        initListView();
        
        mListView.show();
        
        // Set the focus manually.

        setFocusedChild(groupBox);
        groupBox.setFocusedChild(mListView);
        
        groupBox.show();
    }
}
