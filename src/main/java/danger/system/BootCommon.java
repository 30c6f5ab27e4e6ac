package danger.system;

import danger.app.Registrar;
import danger.ui.WindowManager;

/**
 * The last step of booting, common to the device and the simulator: the saved contrast is
 * applied, the applications are launched and the screen is shown.
 */
public class BootCommon {
    public static void run() {
	// the contrast the user chose last (the display controls keep it in Settings)
	Hardware.setContrast(Settings.getIntValue(Settings.kContrast, Hardware.getContrast()));
	Registrar.prelaunchApps();
	WindowManager.repaint();
    }
}
