package danger.system;

import danger.app.ResourceDatabase;

/**
 * The system bundle's strings, by their (negative) ids.
 */
public class Strings
{
    /**
     * The string, or null when the system bundle has none with that id.
     */
    public static String get(int id)
    {
        return ResourceDatabase.getSysString(id);
    }

    /**
     * The string as written for the named locale. A string resource carries its other locales'
     * texts as attributes named by the locale (`string -2000 "English" fr_FR="Français"`); the
     * plain text serves every locale that has no attribute of its own.
     */
    public static String getLocaleString(String locale, int id)
    {
        ResourceDatabase db = ResourceDatabase.sSystemDB;
        ResourceDatabase.Node n = db == null ? null : db.getNode(id);
        if (n == null)
            return null;

        String s = locale == null ? null : n.attr(locale);
        return s != null ? s : n.arg(0);
    }
}
