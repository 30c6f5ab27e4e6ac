package apps.launcher;

/*
  Launcher module for AutoTextWindow
*/
class AutoTextModule extends ControlModule implements LauncherResources {
    AutoTextWindow mWindow;

    public String getName() { return getString(102); }

    public void select() {
	// Lazy instantiate
	if (mWindow == null) {
	    // Created on first selection and reused until close.
	    mWindow = new AutoTextWindow( );
	}
	mWindow.show();
    }

    /** 
     * done with window, save the rules and discard the rules window.
     */
    public void close() {
	// Rules are saved before any window is discarded; close requires that select ran first.
	mWindow.save();
	if (mWindow.mConfirmDeleteWindow != null) {
	    mWindow.mConfirmDeleteWindow.hide();
	    (mWindow.mConfirmDeleteWindow) = null;
	}
	if (mWindow.mConfirmOverwriteWindow != null) {
	    mWindow.mConfirmOverwriteWindow.hide();
	    (mWindow.mConfirmOverwriteWindow) = null;
	}
	mWindow.hide();
	// Dropping the window means the next select builds a fresh one.
	mWindow = null;
    }

}
