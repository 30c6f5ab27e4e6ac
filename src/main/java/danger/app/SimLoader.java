/*
 * Splits a buffer of packed bundles into resource databases and queues them, with their names, for
 * nextBundle to hand out in load order. loadBundleData walks each bundle header. makeRsrcChain
 * finds the resource section through a four-entry section table, read by findJSectionOffset and
 * findJSectionLength, and turns every resource in that section into a SimRsrcDatabase chained
 * under the first one. The first database built also becomes the system database, and the first
 * bundle taken from the queue is built with the extra true flag.
 */
package danger.app;

import danger.util.ByteArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/*
 * Loads resource files into memory
 */
public class SimLoader {

    /**
     * Each entry is a name, a colon and a size; getBundleSize takes the first entry whose text
     * starts with the bundle name.
     */
    private static String BUNDLE_SIZES[] = new String[] {
	"apps.browser:81920",
	"apps.im:106496",
	"apps.email:94208",
	"apps.telephone:98304",

	"apps.sms:65536",
	"apps.contacts:57344",
	"apps.calendar:69632",
	"apps.todo:32768",
	"apps.notes:24576",
	"apps.camera:12288",
	"apps.rocks:253952",
	"apps.gallery:61440",
	"apps.registration:20480",
	"apps.diags:8192",
	"apps.launcher:81920",
	"apps.syslog:8192",
	"apps.resetlog:12288",
	"apps.colorama:69632",
	"apps.zruntime:122880",

	"apps.terminal:40960",
	"apps.football:522880",
	"apps.calculator:122880",
	"apps.livejournal:890000",
	"apps.cards:106496",
	"apps.train:16384",
    };
	
    /**
     * Queue of BundleEntry objects, filled by loadBundleData and drained from the front by
     * nextBundle.
     */
    private static Vector sResChains = new Vector();
    private static boolean sFirstBundle = true;
    
    private final static int kIOBufferSize = 65536;

    private final static byte[] kBundleMagic = {
	'B', 'N', 'D', 'L'
    };

    private final static byte[] kRsrcMagic = { 
	'J', '4', 'F', 'F' 
    };

    private final static byte[] kRsrcSig = { 
	'R', 'S', 'R', 'C' 
    };

    private final static byte[] kLZSSSig = {
	'L', 'Z', 'S', 'S'
    };

    private final static byte[] kNoneSig = {
	'N', 'O', 'N', 'E'
    };

    /**
     * Offsets are relative to the start of a bundle: a 256-byte header, the total length as an int
     * at 8, a zero-terminated name of up to 64 bytes at 48, and the section table at 176.
     */
    private final static int kBundleHeaderSize = 256;
    private final static int kBundleLengthOffset = 8;
    private final static int kBundleNameOffset = 48;
    private final static int kBundleNameLength = 64; // cstring
    private final static int kJSectionOffset = 176;

    public final static void loadBundleData(byte[] bundleData) {
	int curOff = 0;

	// parse all the headers and spit out any bundles we encounter;
	// bundles are assumed to be packed with no holes
	while (curOff < bundleData.length) {
	    // check the magic first
	    if (0 != ByteArray.compareTo(kBundleMagic, 0, kBundleMagic.length,
					 bundleData, curOff, kBundleMagic.length)) {
		// Parsing stops at the first position without the bundle magic, so any trailing bytes are
		// ignored.
		break;
	    }

	    // extract the bundle size (probably a better way)
	    int lenOff = curOff + kBundleLengthOffset;
	    int bundleLen = ByteArray.readInt(bundleData, lenOff);

	    // A length below the header size would leave curOff stuck or send it backwards, so parsing
	    // ends here.
	    if (bundleLen < kBundleHeaderSize) {
		break;		// bad bundle
	    }

	    // extract the name string
	    int maxNameOff = curOff + kBundleNameOffset + kBundleNameLength;
	    int curNameOff = curOff + kBundleNameOffset;
	    // Scans to the first zero byte and gives up after 64 bytes, so a name that fills the whole
	    // field needs no terminator.
	    for ( ;
		  (curNameOff < maxNameOff) && (bundleData[curNameOff] != 0) ;
		  curNameOff++);
	    String bundleName = new String(bundleData,
					   curOff + kBundleNameOffset,
					   curNameOff - (curOff +
							 kBundleNameOffset));


	    SimRsrcDatabase db = makeRsrcChain(bundleData, curOff, bundleLen);

	    if (db != null) {
		// any of the db's in a chain should work for
		// the system db
		if (null == ResourceDatabase.sSystemDB) {
		    ResourceDatabase.sSystemDB = db;
		}

		// push the bundle onto nextBundle stack 
		sResChains.addElement(new BundleEntry(db, bundleName));
	    }

	    // Bundles are packed back to back, so the next header starts right after this bundle's
	    // length.
	    curOff += bundleLen;
	}
    }

    static final SimRsrcDatabase makeRsrcChain(byte[] bundleData,
					    int bundleOff, int bundleLen) {
	SimRsrcDatabase db = null;
	int rsrcSecOff = 0;
	int rsrcSecLen = 0;

	rsrcSecOff = findJSectionOffset(kRsrcSig, bundleData, bundleOff, bundleLen); 
	rsrcSecLen = findJSectionLength(kRsrcSig, bundleData, bundleOff, bundleLen);
	int rsrcMaxOff = rsrcSecOff + rsrcSecLen;
			
	if (-1 == rsrcSecOff) {
	    return null;
	}
		
	// Resources are also packed back to back, and each one's length is read from its own header at
	// offset 8. For example, a 300-byte section holding resources of 100 and 200 bytes yields two
	// databases, the second added as a child of the first.
	for (int curOff = rsrcSecOff; curOff < rsrcMaxOff; ) {
				
	    int rsrcLen = findResourceLength(bundleData, curOff);

	    // make a copy of the resource
	    byte[] rsrcData = new byte[rsrcLen];
	    System.arraycopy(bundleData, curOff, rsrcData, 0, rsrcLen); 
				
	    SimRsrcDatabase subdb = new SimRsrcDatabase(rsrcData);

	    if (null == db) {
		db = subdb;
	    } else {
		db.addChild(subdb);
	    }
			
	    curOff += rsrcLen;
	}

	// always return a sorted database!
	return (SimRsrcDatabase)db.sort();
    }

    /**
     * Table entries are 16 bytes: a four-byte signature followed by a size int at +4. Sections
     * follow the header in table order, so if the first entry has size 1000 and the second entry
     * matches, the result is bundle start + 256 + 1000; -1 means none of the four entries matched.
     */
    static final int findJSectionOffset(byte[] signature, byte[] source,
					int sourceOff, int sourceLen) {
	int jsecCurOff = sourceOff + kJSectionOffset;
	int jsecOff = sourceOff + kBundleHeaderSize;

	for( int i = 0 ; i < 4 ; i++ ) {
	    if (0 == ByteArray.compareTo(signature, 0, signature.length,
					 source, jsecCurOff,
					 4)) {
		return jsecOff;
	    }

	    jsecOff += ByteArray.readInt(source,
					jsecCurOff + /* size offset */ 4);
	    jsecCurOff += 16;
	}
		
	return -1;
    }

    /**
     * Walks the table the same way as findJSectionOffset but returns the size of the matching
     * entry instead.
     */
    static final int findJSectionLength(byte[] signature, byte[] source,
					int sourceOff, int sourceLen) {
	int jsecCurOff = sourceOff + kJSectionOffset;

	for (int i = 0 ; i < 4 ; i++) {
	    if (0 == ByteArray.compareTo(signature, 0, signature.length,
					 source, jsecCurOff,
					 4)) {
		return ByteArray.readInt(source, 
					jsecCurOff + /* size offset */ 4);
	    }
			
	    jsecCurOff += 16;
	}
		
	return -1;
    }

    static final int findResourceLength(byte[] bundleData, int bundleOff) {
	// find the size of the resource (probably a better way to do this)
	return ByteArray.readInt(bundleData, bundleOff + 8);
    }

    /**
     * The empty check runs outside the lock. Removing from the front returns bundles in load
     * order, and null comes back once the queue is empty.
     */
    public final static Bundle nextBundle() {
	if (sResChains.isEmpty()) {
	    return null;
	}

	Bundle b = null;

	synchronized(sResChains) {
	    BundleEntry e = (BundleEntry)sResChains.elementAt(0);
	    sResChains.removeElementAt(0);
		
	    // Only the very first bundle returned gets the constructor that takes true.
	    if (sFirstBundle) {
		b = new Bundle(e.database, true);
		sFirstBundle = false;
	    } else {
		b = new Bundle(e.database);
	    }
	    b.mName = e.name;
	    b.mSize = getBundleSize(b.mName);
	}

	return b;
    }
		
    /**
     * Matches by prefix: "apps.browser" matches "apps.browser:81920" and yields 81920, while a
     * name that no entry starts with yields 0.
     */
    private final static int getBundleSize(String bundleName) {
	for (int i = 0; i < BUNDLE_SIZES.length; i ++) {
	    if (BUNDLE_SIZES[i].startsWith(bundleName)) {
		return Integer.parseInt(BUNDLE_SIZES[i].substring(BUNDLE_SIZES[i].indexOf(':') + 1));
	    }
	}
	return 0;
    }
		
    /**
     * Reads to end of stream in 64 KB blocks. An IOException is printed and gives an empty array,
     * so callers can't tell it apart from an empty stream.
     */
    public final static byte[] getStreamBytes(InputStream is) {
	try {
	    byte buffer[] = new byte[kIOBufferSize];
	    ByteArrayOutputStream os = new ByteArrayOutputStream(kIOBufferSize);
	    for ( ;; ) {
		int n = is.read(buffer);
		if (n < 0) {
		    break;
		}
		os.write(buffer, 0, n);
	    }
	    return os.toByteArray();
	} catch (IOException e) {
	    e.printStackTrace();
	    return new byte[0];
	}
    }

    private SimLoader() { }
}
