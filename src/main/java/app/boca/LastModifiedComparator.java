package app.boca;

import java.util.Comparator;
import java.util.Map;

class LastModifiedComparator implements Comparator {

    /**
     * Arguments are swapped, so sorting puts the greatest lastModified string first. A missing
     * value on either side throws NullPointerException.
     */
    public int compareByLastModified(Map patient1, Map patient2) {
        return ((String) patient2.get("lastModified")).compareTo((String) patient1.get("lastModified"));
    }

    @Override
    public int compare(Object arg0, Object arg1) {
        return compareByLastModified((Map) arg0, (Map) arg1);
    }
}
