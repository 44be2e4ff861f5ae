package app.listeners;

import android.util.Log;

import com.allator.probuild.app.util.JsonUtils;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A live, keyed, sorted array of the children of a database query. Each child's value is made
 * into an item of valueClass (createValue), merged on change (mergeValue) and released on removal
 * (releaseValue). With a page size only the last pageSize children of the query are listened to;
 * loadMore widens the window by pageIncrement. The array is ready once the query's first full
 * load has arrived or been cancelled; ready listeners hear of it, and of every later notifyObservers.
 */
public class FirebasePagingArray<T> extends LiveSortedList {

    private static final String TAG = "FirebasePagingArray";

    private final Query baseQuery;
    private final Class valueClass;
    private final int pageIncrement;
    private final List readyListeners = new ArrayList();
    private Query query;
    private int pageSize;
    private boolean ready;
    private boolean closed;

    private final ChildEventListener childListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
            if (!closed) {
                putItem(snapshot.getKey(), snapshot.getValue(), null);
                changed();
            }
        }

        @Override
        public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            if (!closed) {
                putItem(snapshot.getKey(), snapshot.getValue(), null);
                changed();
            }
        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
            if (!closed) {
                removeByKey(snapshot.getKey());
                changed();
            }
        }

        @Override
        public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            // The local order comes from the comparator, not from the query.
        }

        @Override
        public void onCancelled(DatabaseError error) {
            Log.e(TAG, "Query cancelled: " + error);
        }
    };

    // Fires once the children of the current query have all been delivered.
    private final ValueEventListener loadListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if (!closed && !ready) {
                ready = true;
                onItemsChanged();
                notifyObservers();
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
            Log.e(TAG, "Load cancelled: " + error);
            if (!closed && !ready) {
                ready = true;
                onItemsChanged();
                notifyObservers();
            }
        }
    };

    public FirebasePagingArray(Query query, Class valueClass) {
        this(query, 0, 0, false, valueClass);
    }

    public FirebasePagingArray(Query query, boolean isDescending, Class valueClass) {
        this(query, 0, 0, isDescending, valueClass);
    }

    public FirebasePagingArray(Query query, int pageSize, int pageIncrement, boolean isDescending, Class valueClass) {
        super(isDescending);
        this.baseQuery = query;
        this.pageSize = pageSize;
        this.pageIncrement = pageIncrement;
        this.valueClass = valueClass;
        listen();
    }

    private Query pagedQuery() {
        return pageSize > 0 ? baseQuery.limitToLast(pageSize) : baseQuery;
    }

    private void listen() {
        query = pagedQuery();
        query.addChildEventListener(childListener);
        query.addListenerForSingleValueEvent(loadListener);
    }

    private void changed() {
        if (ready) {
            onItemsChanged();
        }
    }

    /**
     * Widens the page by pageIncrement and listens again; children already held are merged, not
     * made anew. Does nothing for an unpaged array or after close.
     */
    public void loadMore() {
        if (closed || pageSize <= 0) {
            return;
        }
        query.removeEventListener(childListener);
        pageSize += pageIncrement;
        listen();
    }

    /** True from the first full load, or its cancellation, until close. */
    public boolean isConnected() {
        return ready && !closed;
    }

    /**
     * True while the paged window is full (rejected children counted), so older children may be
     * left to load with loadMore. Always false for an unpaged array.
     */
    public boolean hasMorePages() {
        return pageSize > 0 && size() >= pageSize;
    }

    /** Called after each change once the array is ready. */
    protected void onItemsChanged() {}

    /** Tells the ready listeners, if the array is ready. */
    public void notifyObservers() {
        if (!ready) {
            return;
        }
        List listeners = new ArrayList(readyListeners);
        for (int i = 0; i < listeners.size(); i++) {
            ((ReadyListener) listeners.get(i)).onReady();
        }
    }

    @Override
    public void addReadyListener(ReadyListener listener) {
        if (listener != null && !readyListeners.contains(listener)) {
            readyListeners.add(listener);
            if (ready) {
                listener.onReady();
            }
        }
    }

    @Override
    public void removeReadyListener(ReadyListener listener) {
        readyListeners.remove(listener);
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    public T getItem(int position) {
        return (T) getValueAt(position);
    }

    public T getItem(String key) {
        return (T) getValueByKey(key);
    }

    public T getItemAt(int position) {
        return getItem(position);
    }

    public String getKey(int position) {
        return getKeyAt(position);
    }

    /** The location the query reads. */
    public DatabaseReference getQueryRef() {
        return baseQuery.getRef();
    }

    /** Re-sorts the item and tells the listeners of the change, with update as its payload. */
    protected void notifyChanged(String key, Object update) {
        updateValue(key, update);
    }

    /** Where the item stands in the list; a subclass that places some items itself (a pinned row) finds them here. */
    protected int findIndex(KeyedSnapshot snapshot) {
        return super.findPosition(snapshot);
    }

    /** The sorted list looks items up through findIndex. */
    @Override
    protected int findPosition(KeyedSnapshot snapshot) {
        return findIndex(snapshot);
    }

    /** A map becomes a valueClass object; a plain value is kept as stored. */
    @Override
    protected Object createValue(String key, Object value) {
        if (value instanceof Map) {
            return JsonUtils.fromMap((Map) value, valueClass);
        }
        return value;
    }

    @Override
    protected Object mergeValue(String key, Object prev, Object value) {
        return createValue(key, value);
    }

    @Override
    protected boolean acceptItem(int pos, String key, Object value) {
        return true;
    }

    // Equal here, so items keep key order unless a subclass compares them.
    @Override
    protected int compareNonNull(KeyedSnapshot keyedSnapshot, KeyedSnapshot keyedSnapshot2) {
        return 0;
    }

    @Override
    protected void releaseValue(String key, Object obj) {}

    @Override
    public void close() {
        closed = true;
        query.removeEventListener(childListener);
        query.removeEventListener(loadListener);
        readyListeners.clear();
        super.close();
    }
}
