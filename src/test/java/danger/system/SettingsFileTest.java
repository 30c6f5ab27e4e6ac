/*
 * A fresh SimSettingsImpl is installed and initialized and two values are set. The test then
 * snapshots the file, clears Settings, writes the snapshot back and restores from it, checking
 * that both values return.
 */
package danger.system;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

/** Settings are written to FLASH.Settings.out on every change and read back from it at boot. */
public class SettingsFileTest {

    @Test
    public void savedSettingsComeBackFromTheFile() throws Exception {
	SimSettingsImpl impl = new SimSettingsImpl();
	Settings.installImpl(impl);
	impl.initialize();
	Settings.setStringValue("dispatcher", "localhost:a=b");
	Settings.setIntValue("no_animation", 1);
	Path file = Paths.get("FLASH.Settings.out");
	byte[] saved = Files.readAllBytes(file);

	Settings.clear();
	assertNull(Settings.getStringValue("dispatcher"));
	// The snapshot goes back just before restore, so the values read come from the bytes saved
	// after the two sets, whatever clear left in the file.
	Files.write(file, saved);
	Settings.restore();
	assertEquals("localhost:a=b", Settings.getStringValue("dispatcher"));
	assertEquals(1, Settings.getIntValue("no_animation", 0));
    }
}
