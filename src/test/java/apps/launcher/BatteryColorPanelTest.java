package apps.launcher;

import static apps.launcher.Panels.*;
import static org.junit.Assert.*;

import danger.Sim;
import danger.system.Settings;

import org.junit.Test;

/**
 * The Battery & Backlight panel on a colour screen (screen 244): the light meter in place of the
 * power saving of the gray screen.
 */
public class BatteryColorPanelTest {

    @Test
    public void lightMeterChoiceIsKept() {
	System.setProperty("com.danger.screen.color_space", "color16");
	BatteryDisplayWindow w = (BatteryDisplayWindow) open("Battery & Backlight", BatteryDisplayWindow.class);
	assertTrue("colour screen 244", w.m_colorDevice);
	assertTrue(Settings.getUseLightMeter());
	focusOn(w.mUseLightMeter);
	Sim.widget(-2);
	Sim.waitFor("light meter off", () -> "0".equals(setting("use_light_meter")));
	menu(w, "Done");
	waitTop(LauncherWindow.class);
	assertFalse(Settings.getUseLightMeter());
    }
}
