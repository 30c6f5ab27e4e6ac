/*
 * Pairs a loaded resource database with its bundle name for the loader's queue.
 */
package danger.app;

/* package */
class BundleEntry {
    SimRsrcDatabase database;
    String name;
    BundleEntry(SimRsrcDatabase database, String name) {
	this.database = database;
	this.name = name;
    }
}
