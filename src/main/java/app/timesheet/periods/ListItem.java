/*
 * Abstract base for rows in a keyed list that exposes a key, location, accuracy and sort key;
 * natural ordering compares sort keys as strings.
 */
package app.timesheet.periods;

import com.google.android.gms.maps.model.LatLng;

public abstract class ListItem implements Comparable {
    public abstract void refresh();

    public abstract String getKey();    

    public abstract LatLng getLocation();   

    public abstract float getAccuracy();    

    public abstract String getSortKey();    

    public int compareBySortKey(ListItem entry) {
        return getSortKey().compareTo(entry.getSortKey());
    }

    @Override  
    public int compareTo(Object o) {
        return compareBySortKey((ListItem)o);
    }
}
