/*
 * Shows the system info window on select, creating it on first use; close hides it and drops it.
 */
package apps.launcher;

public class SystemInfoModule extends ControlModule implements LauncherResources {
    private SystemInfoWindow mWindow;

    @Override
    public String getName() {
        return getString(159);
    }

    @Override
    public void select() {
        if (mWindow == null) {
            mWindow = new SystemInfoWindow();
        }
    
        mWindow.show();
    }

    @Override
    public void close() {
        // Clearing the field means the next select builds a fresh window.
        mWindow.hide();
        mWindow = null;
    }
}
