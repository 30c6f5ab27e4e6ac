/*
 * Orders Bundle objects by display name with String.compareTo, so the order is case-sensitive and
 * follows character codes.
 */
package apps.launcher;

import danger.app.Bundle;

import java.util.Comparator;

class AppNameComparator implements Comparator {

    public int compare( Object o1, Object o2 ) {
        Bundle app1 = (Bundle) o1;
        Bundle app2 = (Bundle) o2;

        return app1.getDisplayName().compareTo(app2.getDisplayName());
    }

}
