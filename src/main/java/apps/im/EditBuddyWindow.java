package apps.im;

import danger.app.Event;
import danger.ui.Menu;
import danger.ui.ScreenWindow;

public class EditBuddyWindow extends ScreenWindow implements IMResources {
    
    private static IM mApp;
    
    // ----------------
    // ---- constants 
    // ----------------
    
    static final int kCmd_Save = 1;
    static final int kCmd_Discard = 2;
    
    // ----------------
    // ---- public vars
    // ----------------
    
    BuddyRecord mBuddy;
    
    // ----------------
    // ---- private vars
    // ----------------
    
    EditView mView;
    
    // ----------------
    // ---- ScreenWindow Implementation
    // ----------------
    
    public final void BuildActionMenu() {
    
        Menu myMenu = getActionMenu();
        
        myMenu.removeAllItems();
        myMenu.addItem(mApp.getString(237), kCmd_Save, 0, null, this).setShortcut('\u0002');
        myMenu.addItem(mApp.getString(234), kCmd_Discard, 0, null, this).setShortcut('.');
    }
    
    public final boolean receiveEvent(Event ev) {
    
        switch (ev.type) {
        
        // ----------------
        // ---- action menu
        // ----------------
            
        case kCmd_Save:
            mView.SaveSettings();
            hide();
            return true;
        case kCmd_Discard:
            hide();
            return true;
        default:
            return super.receiveEvent(ev);
        }
    }
    
    // ----------------
    // ---- public methods
    // ----------------
    
    // implement hidden menu events
    
    public boolean eventWidgetUp(int id, Event ev) {
    
        switch (id) {
        
        case -3:
            mView.SaveSettings();
            hide();
            break;
        default:
            return super.eventWidgetUp(id, ev);
        }
        return true;
    }
    
    // ----------------
    // ---- initialization
    // ----------------
    
    public EditBuddyWindow(IM theApp, BuddyRecord buddy) {
    
        mApp = theApp;
    
        mBuddy = buddy;
        
        setTitle(mApp.getString(117) + mBuddy.DisplayName());
        setIcon(IM.mSmallAppIcon);
        
        IMPrefs.RestoreBuddyPrefs(mBuddy);
        
        mView = new EditView(mApp, mBuddy);
        mView.setPosition(0, 0);
        mView.setActualSize(getWidth(), getHeight());
        addChild(mView);
        mView.show();
        mView.Init();
        BuildActionMenu();
 
        setFocusedChild(mView);
    }
}
