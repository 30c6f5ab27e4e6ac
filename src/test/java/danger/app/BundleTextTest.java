/*
 * Two bundle records are built with Sim.bundleRecord and joined into one buffer, which SimLoader
 * loads. The bundles are then taken off in order with nextBundle. The checks cover meta
 * attributes, escaped and quoted strings, array items and screen views whose nesting follows their
 * indentation.
 */
package danger.app;

import danger.Sim;
import static org.junit.Assert.*;


import org.junit.Test;

/** A bundle record as the build writes it is loaded by SimLoader and its text parsed into resources. */
public class BundleTextTest {


    @Test
    public void parsesResourcesMetadataAndNesting() {
	String text = "# comment\nmeta class=apps.x.X name=\"The X\"\n"
	    + "string 7 \"Say \\\"hi\\\"\\nagain\"\n"
	    + "array 1\n  item one\n  item \"two words\"\n"
	    + "screen 9 class=apps.x.W title=T\n  view 1 class=danger.ui.GroupBox x=1\n    view 2 class=danger.ui.CheckBox event=32800\n  view 3 class=danger.ui.Button\n";
	// The second record, placed straight after the first, checks that loading goes on past the
	// first record to the next one.
	byte[] a = Sim.bundleRecord("apps.x", text), b = Sim.bundleRecord("apps.y", "string 1 y\n");
	byte[] both = new byte[a.length + b.length];
	System.arraycopy(a, 0, both, 0, a.length);
	System.arraycopy(b, 0, both, a.length, b.length);
	SimLoader.loadBundleData(both);

	Bundle x = SimLoader.nextBundle();
	assertEquals("apps.x", x.getName());
	assertEquals("The X", x.getDisplayName());
	assertEquals("apps.x.X", x.getClassName());
	ResourceDatabase db = x.mDatabase;
	assertEquals("Say \"hi\"\nagain", db.getString(7));
	assertArrayEquals(new String[] { "one", "two words" }, db.getStringArray(1));
	ResourceDatabase.Node screen = db.getNode(9);
	// Only views 1 and 3 are the screen's children. View 2 is indented deeper, so it belongs under
	// the GroupBox, which the next two lines check.
	assertEquals(2, screen.mChildren.size());
	ResourceDatabase.Node box = (ResourceDatabase.Node) screen.mChildren.elementAt(0);
	assertEquals("32800", ((ResourceDatabase.Node) box.mChildren.elementAt(0)).attr("event"));
	assertEquals("y", SimLoader.nextBundle().mDatabase.getString(1));
	assertNull(SimLoader.nextBundle());
    }
}
