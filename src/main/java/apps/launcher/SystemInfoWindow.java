package apps.launcher;

import danger.app.Bundle;
import danger.app.Event;
import danger.app.Registrar;
import danger.app.ResourceIDs;
import danger.system.Settings;
import danger.ui.Menu;
import danger.util.DEBUG;

class SystemInfoWindow extends ModuleWindow implements LauncherResources,
                                                 ResourceIDs,
                                                 LauncherCommands,
                                                 LauncherResourceEvents {				
    private static final int kEvent_Done = 1000;

/////////////////////////////////////////////////
// View
/////////////////////////////////////////////////

    private SystemInfoView mView;


    public boolean receiveEvent(Event event) {

        switch(event.type)
        {
            case kEvent_Done:
                hide();
                return true;
            case 32781:
                Settings.clear();
                return true;
             case 32782:
                Settings.clearAuthenticationInfo();
                return true;
            case 32783:
                Settings.clearBrowserConnectionInfo();
                return true;
        }
        return super.receiveEvent(event);
    }

    public boolean eventShortcut(char c)
    {
        Bundle b;

        if (c < 0x01)
            return false;

        switch (c)
        {
            case 'W':
                Launcher.sMe.showAlert(213, this); 
                return true;
            case 'X':
                Launcher.sMe.showAlert(211, this); 
                return true;
            case 'm':
                mView.ToggleMode();
                return true;
            case 'D':
                b = Bundle.findByClassName("apps.diags.Diags");
                try {
                    Registrar.bringToForeground ( b );
                }
                catch (NullPointerException e)
                {
                    DEBUG.p("Could not run the diagnostics tool.");
                }
                return true;
            case 'R':
                Launcher.sMe.showAlert(212, this); 
                return true;
            case 'N':
                Launcher.sMe.sendEvent(new Event(13001));
                return true;
            case 'A':
                Launcher.sMe.sendEvent(new Event(13000));
                return true;
            case 'U':
                Launcher.sMe.sendEvent(new Event(13002));
                return true;
            default:
                break;
        }

        return super.eventShortcut(c);
    }

    public boolean eventWidgetUp(int widgetID, Event e) {
        switch (widgetID) {
            case -3:
                hide();
                return true;
        }
        return super.eventWidgetUp(widgetID, e);
    }

    private final void buildActionMenu() {
         Menu actionMenu = this.getActionMenu();
         actionMenu.removeAllItems();

            
            actionMenu.addItem(Launcher.sMe.getString(48), kEvent_Done, 0, null, this)
                .setShortcut('\u0002'); 
    }


    /**
    * SystemInfoWindow()
    * 
    * Allocates a new SystemInfo panel. Create the widget, scrollview,
    * and all of its related parts.
    */
    public SystemInfoWindow() {
        setTitle(Launcher.sMe.getString(159));
        setIcon(Launcher.sMe.getBitmap(25));
    //////////////////////////////////////////////
    // Add the content
    //////////////////////////////////////////////
        mView = new SystemInfoView();
        mView.setPosition(0, 0);
        mView.setActualSize(getWidth(), getHeight());
        mView.show();
        addChild(mView);
        setFocusedChild(mView);
        buildActionMenu();
    }
} // class SystemInfoWindow
