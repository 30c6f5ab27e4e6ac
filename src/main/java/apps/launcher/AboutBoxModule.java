/*
 * Exposes the About box as a launcher module: each select builds and shows a fresh AboutBox, and
 * since no reference is kept, close has nothing to release.
 */
package apps.launcher;

import danger.SystemStrings;

/**
   ControlModule implementation of the About Box.
*/
public class AboutBoxModule extends ControlModule
    implements LauncherResources, SystemStrings
{

// =================================================
// Info
// =================================================

    public String getName() 
    { 
       return getString(46); 
    }

    public void select()
    {
        AboutBox   box = new AboutBox();

        box.show();
    }

    public void close() {}

}
