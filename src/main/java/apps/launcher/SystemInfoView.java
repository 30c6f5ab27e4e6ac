/*
 * Lays out device details and software component versions as two stacked columns of label and
 * value rows inside a scrolling view. Each group box places rows one under another by advancing
 * its own y position, and reads the owning view's advanced-mode flag while adding version rows.
 * The content is built in onAddedToParent, from the view's width, with the device group at the top
 * and the software group placed below it. ToggleMode flips advanced mode and rebuilds only the
 * software group, which then adds origin and timestamp rows and lists bundles hidden from the
 * user.
 */
package apps.launcher;

import danger.SystemStrings;
import danger.app.Bundle;
import danger.app.ComponentVersion;
import danger.app.Event;
import danger.app.Registrar;
import danger.system.Authentication;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.Settings;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.Layout;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.util.Collections;

import java.util.Vector;

class SystemInfoView extends ScrollView implements LauncherResources, 
                                          PreferenceConstants,
                                          SystemStrings {

    /**
     * Rows are added top to bottom; mYLoc holds the y of the next row, and the owner view decides
     * whether version rows get a second, advanced row.
     */
    static class SystemInfoGroupBox extends GroupBox {
        final SystemInfoView mOwnerView;
        
        /**
         * Starts at 5 and grows by each value's actual height, so callers that clear the children
         * must reset it to 5.
         */
        public int mYLoc;
    
        /**
        * AddPair()
        * 
        * Creates a label inside the group box, and aligns a value to the right
        * of it.
        * 
        * @param statName - The label to use
        * @param statValue - The value to align to the right
        */
        void AddPair(String statName, String statValue) {
            // The label sits at x 5 with a fixed 110 px width, and the value starts at x 120,
            // leaving a 5 px gap between the columns.
            StaticText stat = new StaticText(statName, sNormalFont);
            stat.setAlignment(1);
            stat.setPosition(5, mYLoc);
            stat.setWidth(kNameColumnWidth);
            stat.show();
            addChild(stat);
    
            // A null value, such as a device field that cannot be read, is shown as "Not
            // Available".
            if (statValue == null)
                statValue = "Not Available";
            StaticTextBox value = new StaticTextBox("");
            value.setHasBorder(false);
            value.setFont(sBoldFont);
            value.setPosition(kValueColumnXPos, mYLoc);
            // The value spans to 5 px from the right edge, e.g. a 300 px wide group gives 300 - 5
            // - 120 = 175 px; auto-resize lets a long value wrap and the next row follow its real
            // height.
            value.setWidth(getWidth() - 5 - kValueColumnXPos);
            value.setAutoResize(true);
            value.setText(statValue);
            value.show();
            addChild(value);
            mYLoc += value.getHeight();
        }
    
        /**
        * AddVersionInfo()
        * 
        * Adds the version of a single named component to the dialog. The version
        * is looked up by the component's name in the Registrar.
        * 
        * @param name - The label to use
        * @param component - The name of the component to look up
        */
        void AddVersionInfo(String name, String component) {
            String vstring = "unknown";
            try { 
                ComponentVersion version;
   
                // If no version comes back, the first field access throws a NullPointerException,
                // which the catch turns into an "unknown" row.
                version = Registrar.findComponentVersionByName(component);
                // For the radio, mPubMajor packs two 16-bit numbers with no "v" prefix or debug
                // suffix, e.g. 0x00020003 with minor 7 becomes "2.3.7".
                if (component.equals("radio")) {
                    int major1 = (version.mPubMajor >> 16);
                    int major2 = (version.mPubMajor & 0xffff);
                    vstring = major1 + "." + major2 + "." + version.mPubMinor;
                } else {
                    // A major above 0xffff is split into its high and low halves joined by a
                    // colon, e.g. 0x00010002 with minor 5 gives "v1:2.5"; otherwise 3 and 5 give
                    // "v3.5".
                    if (version.mPubMajor > 0xffff) { 
                        char major1 = (char)(version.mPubMajor >> 16);
                        char major2 = (char)(version.mPubMajor & 0xffff);
                        vstring = "v" + ((int)major1) + ":" + ((int)major2) + "." + version.mPubMinor;
                    } else {
                        vstring = "v" + version.mPubMajor + "." + version.mPubMinor; 
                    }
                    // debug builds get a trailing 'D'
                    if ((version.mPubFlags & 0x10000) == 0x10000) { 
                       vstring = vstring + "D";
                    }
                }
            
                AddPair(name, vstring);
                // In advanced mode a second row shows the origin as label and the timestamp as
                // value, followed by a 3 px gap.
                if (mOwnerView.mInAdvancedMode) {
                    AddPair(version.mOrigin, version.timeStamp());
                    mYLoc += 3;
                }
            } catch (Exception e) { 
                AddPair(name, "unknown");
            }
        }
        /**
         * Used for bundle versions already in hand; the major is never split here, so 0x00010002
         * prints as its plain decimal value.
         */
        public void AddVersionInfo(String name, ComponentVersion version) {
            String vstring = "v" + version.mPubMajor + "." + version.mPubMinor; 
            if ((version.mPubFlags & 0x10000) == 0x00010000) { 
               vstring = vstring + "D";
            }
            
            AddPair(name, vstring);
            if (mOwnerView.mInAdvancedMode) {
                AddPair(version.mOrigin, version.timeStamp());
                mYLoc += 3;
            }
        }
    
    
        /** Constructor */
        public SystemInfoGroupBox(SystemInfoView ownerView) {
            super();
            mOwnerView = ownerView;
            mYLoc = 5;
        }
    
    } //class SystemInfoGroupBox
    //--------------------------------------

    private boolean mInAdvancedMode = false;

    /**
     * Shared column layout for every row in both groups.
     */
    private static final int kNameColumnWidth = 110;
    private static final int kValueColumnXPos = 120;
    private static final Font sNormalFont = Font.findSystemFont();
    private static final Font sBoldFont = Font.findBoldSystemFont();
    private SystemInfoGroupBox mSoftwareVersionGroup;
    private SystemInfoGroupBox mDeviceInfoGroup;

    /** Constructor */
    public SystemInfoView()
    {
    }


    /**
     * Space pages down and '@' pages up; all other keys go to the scroll view.
     */
    public boolean eventKeyDown(char key, Event event)
    {
        switch (key) {
            case ' ':
                pageDown();
                return true;
            case '@':
                pageUp();
                return true;
            default:
                break;
        }

        return super.eventKeyDown(key, event);
    }

    /**
     * Runs once the view is in its parent, so getWidth() gives the real width for the 5 px side
     * margins of both groups.
     */
    public void onAddedToParent() {
        setHasScrollbar(true);

    /////////////////////////////////////////////////////////
    // Device information
    /////////////////////////////////////////////////////////
        
        //Create the groupbox
        mDeviceInfoGroup = new SystemInfoGroupBox(this);
        mDeviceInfoGroup.setPosition(5, 5);
        mDeviceInfoGroup.setWidth(getWidth() - 5 - 5);
        mDeviceInfoGroup.setAutoResize(true);
        mDeviceInfoGroup.show();    
        addChild(mDeviceInfoGroup);

        //Add the user information
        populateDeviceInfoGroup();
        
    /////////////////////////////////////////////////////////
    // Software Version
    /////////////////////////////////////////////////////////
        
        //Create the groupbox itself
        mSoftwareVersionGroup = new SystemInfoGroupBox(this);
        mSoftwareVersionGroup.setWidth(getWidth() - 5 - 5);
        mSoftwareVersionGroup.setAutoResize(true);
        mSoftwareVersionGroup.show();
        addChild(mSoftwareVersionGroup);
        // The device group is filled before the software group is aligned to it and placed 8 px
        // below.
        Layout.alignLeft(mSoftwareVersionGroup, mDeviceInfoGroup);
        Layout.positionBelow(mSoftwareVersionGroup, mDeviceInfoGroup, 8);

        //Add the system information
        populateSoftwareVersionsGroup();
    }

    /**
    * ToggleMode()
    * 
    * Toggles between advanced and basic display.
    * 
    */
    public void ToggleMode() {
        // Only the software group depends on the mode; removing its rows without resetting mYLoc
        // to 5 would start the new rows below the old, now empty, space.
        mInAdvancedMode = !mInAdvancedMode;
        mSoftwareVersionGroup.removeAllChildren();
        mSoftwareVersionGroup.mYLoc = 5;
        populateSoftwareVersionsGroup();
    }

    /**
    * populateDeviceInfoGroup()
    * 
    * Reads device information such as user's name and phone number, and 
    * puts them in the group box.
    * 
    */
    private final void populateDeviceInfoGroup() {
        // Four rows, with labels taken from the launcher's string resources; a null value shows as
        // "Not Available".
        mDeviceInfoGroup.AddPair(Launcher.sMe.getString(161), 
                             Settings.getUserName());
        mDeviceInfoGroup.AddPair(Launcher.sMe.getString(160), 
                             Hardware.getPhoneInterface().getPrimaryPhoneNumber());
        mDeviceInfoGroup.AddPair(Launcher.sMe.getString(157), 
                             Authentication.getSIMID());
        mDeviceInfoGroup.AddPair(Launcher.sMe.getString(156), 
                             Hardware.getDeviceID());
    }

    /**
    * populateSoftwareVersionsGroup()
    * 
    * Reads the versions of the OS, radio, recovery, libs and installed
    * bundles and puts them in the group box.
    * 
    */
    private final void populateSoftwareVersionsGroup() {
        // Add Bundle entries
        ComponentVersion cv = new ComponentVersion("");
        // Fixed components are looked up by name in the Registrar; "radio" takes the dotted
        // three-part format.
        mSoftwareVersionGroup.AddVersionInfo(Launcher.sMe.getString(163), "OS");
        mSoftwareVersionGroup.AddVersionInfo(Launcher.sMe.getString(158), "radio");
        mSoftwareVersionGroup.AddVersionInfo(Launcher.sMe.getString(164), "recovery");
        mSoftwareVersionGroup.AddVersionInfo(Launcher.sMe.getString(162), "libs");
        mSoftwareVersionGroup.AddPair(Launcher.sMe.getString(165), Config.BUILD_NAME());
        // An empty row separates the fixed components from the bundle list.
        mSoftwareVersionGroup.AddPair("", "");

        Bundle[] bundles = Bundle.getList();
        // The bundle array is copied into a Vector so it can be sorted with AppNameComparator
        // before listing.
        Vector sortedBundles = new Vector();
        for (Bundle b: bundles)
            sortedBundles.addElement(b);
        Collections.sort(sortedBundles, new AppNameComparator());
         
        int count = sortedBundles.size();
        for (int i = 0; i < count; i++) {
            Bundle b = (Bundle)sortedBundles.elementAt(i);
            // The single cv object is passed to each bundle in turn and read right after, before
            // the next bundle uses it.
            b.getComponentVersion(cv);
            // only show invisible bundles if in advanced mode
            if (mInAdvancedMode == true || !b.invisibleToUser()) {
                mSoftwareVersionGroup.AddVersionInfo(b.getDisplayName(), cv);
            }
        }
    }

} // class SystemInfoView
