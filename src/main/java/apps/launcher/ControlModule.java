/*
 * Base for launcher control modules: subclasses supply a name and open behaviour, and modules sort
 * alphabetically by getName.
 */
package apps.launcher;

import danger.app.Listener;

public abstract class ControlModule extends Listener implements Comparable
{
	public abstract String getName();
	public abstract void   select();
	public void         close() {}
	
    public final String getString(int id)
    {
        return Launcher.sMe.getString(id);
    }

    public final int compareTo(Object o)
    {
        return getName().compareTo(((ControlModule) o).getName());
    }

}
