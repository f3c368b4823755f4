/*
 * Sorts patient row maps newest first by comparing their "lastModified" strings with the arguments
 * swapped, so "2" sorts before "1"; both values must be Strings or the casts throw.
 */
package app.boca;

import java.util.Comparator;
import java.util.Map;

class LastModifiedDescComparator implements Comparator {

    public int compareByLastModified(Map patient1, Map patient2) {
        return ((String) patient2.get("lastModified")).compareTo((String) patient1.get("lastModified"));
    }

    @Override
    public int compare(Object arg0, Object arg1) {
        return compareByLastModified((Map) arg0, (Map) arg1);
    }
}
