package danger.system;

import danger.app.Registrar;
import danger.ui.WindowManager;

/**
 * The last step of booting, common to the device and the simulator: the saved contrast is
 * applied, the applications are launched, the service's connection is started and the screen is
 * shown.
 */
public class BootCommon {
    public static void run() {
	// the contrast the user chose last (the display controls keep it in Settings)
	Hardware.setContrast(Settings.getIntValue(Settings.kContrast, Hardware.getContrast()));
	Registrar.prelaunchApps();
	// the service's connection, unless the network is disabled
	if (!danger.io.SimSocketImpl.NO_NETWORK) {
	    danger.io.ServiceReaderThread.startService();
	}
	WindowManager.repaint();
    }
}
