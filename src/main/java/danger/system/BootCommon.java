package danger.system;

import danger.app.Registrar;
import danger.ui.WindowManager;

/**
 * The last step of booting, common to the device and the simulator: the applications are
 * launched and the screen is shown.
 */
public class BootCommon {
    public static void run() {
	Registrar.prelaunchApps();
	WindowManager.repaint();
    }
}
