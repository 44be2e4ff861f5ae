// Stand-in for the Firebase Realtime Database SDK (com.google.firebase:firebase-database), which no registry
// serves: an in-memory tree inside this JVM. Written from what the app calls; not the vendor's code.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.List;
import java.util.Map;

/** A location with an order, bounds and a limit; each call gives a new query. */
public class Query {
    static final int ORDER_DEFAULT = 0;
    static final int ORDER_KEY = 1;
    static final int ORDER_VALUE = 2;
    static final int ORDER_CHILD = 3;

    final LocalTree tree;
    final List<String> path;
    int orderBy = ORDER_DEFAULT;
    List<String> childPath;
    boolean hasStart;
    Object startValue;
    String startKey;
    boolean hasEnd;
    Object endValue;
    String endKey;
    int limit;
    boolean limitLast;

    Query(LocalTree tree, List<String> path) {
        this.tree = tree;
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(tree, path);
        q.orderBy = orderBy;
        q.childPath = childPath;
        q.hasStart = hasStart;
        q.startValue = startValue;
        q.startKey = startKey;
        q.hasEnd = hasEnd;
        q.endValue = endValue;
        q.endKey = endKey;
        q.limit = limit;
        q.limitLast = limitLast;
        return q;
    }

    // ---- listening ----

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        tree.addListener(this, listener, null, false);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        tree.addListener(this, null, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        tree.addListener(this, listener, null, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        tree.removeListener(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        tree.removeListener(path, listener);
    }

    /** Reads what the query sees now. */
    public Task<DataSnapshot> get() {
        TaskCompletionSource<DataSnapshot> source = new TaskCompletionSource<>();
        // The task is already complete when it is returned and holds what the tree holds now,
        // whereas the SDK's get asks the server and completes later.
        source.setResult(tree.evaluate(this));
        return source.getTask();
    }

    /** Everything is in memory already; nothing to keep. */
    public void keepSynced(boolean keepSynced) {
    }

    // ---- ordering ----

    public Query orderByChild(String child) {
        Query q = copy();
        q.orderBy = ORDER_CHILD;
        q.childPath = DatabaseReference.split(child);
        return q;
    }

    public Query orderByKey() {
        Query q = copy();
        q.orderBy = ORDER_KEY;
        return q;
    }

    public Query orderByValue() {
        Query q = copy();
        q.orderBy = ORDER_VALUE;
        return q;
    }

    // ---- bounds ----

    public Query startAt(String value) {
        return start(value, null);
    }

    public Query startAt(String value, String key) {
        return start(value, key);
    }

    public Query startAt(double value) {
        return start(value, null);
    }

    public Query startAt(double value, String key) {
        return start(value, key);
    }

    public Query startAt(boolean value) {
        return start(value, null);
    }

    public Query startAt(boolean value, String key) {
        return start(value, key);
    }

    public Query endAt(String value) {
        return end(value, null);
    }

    public Query endAt(String value, String key) {
        return end(value, key);
    }

    public Query endAt(double value) {
        return end(value, null);
    }

    public Query endAt(double value, String key) {
        return end(value, key);
    }

    public Query endAt(boolean value) {
        return end(value, null);
    }

    public Query endAt(boolean value, String key) {
        return end(value, key);
    }

    public Query equalTo(String value) {
        return start(value, null).end(value, null);
    }

    public Query equalTo(String value, String key) {
        return start(value, key).end(value, key);
    }

    public Query equalTo(double value) {
        return start(value, null).end(value, null);
    }

    public Query equalTo(boolean value) {
        return start(value, null).end(value, null);
    }

    private Query start(Object value, String key) {
        Query q = copy();
        q.hasStart = true;
        q.startValue = value instanceof Double ? ValueMapper.toData(value, 0) : value;
        q.startKey = key;
        return q;
    }

    private Query end(Object value, String key) {
        Query q = copy();
        q.hasEnd = true;
        q.endValue = value instanceof Double ? ValueMapper.toData(value, 0) : value;
        q.endKey = key;
        return q;
    }

    // ---- limits ----

    public Query limitToFirst(int limit) {
        Query q = copy();
        // A limit of zero or less is accepted and means no limit, because filters and evaluate
        // only act on limit > 0. The SDK rejects a limit that is not positive.
        q.limit = limit;
        q.limitLast = false;
        return q;
    }

    public Query limitToLast(int limit) {
        Query q = copy();
        q.limit = limit;
        q.limitLast = true;
        return q;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(tree, path);
    }

    // ---- used by the tree ----

    boolean filters() {
        return hasStart || hasEnd || limit > 0 || orderBy != ORDER_DEFAULT;
    }

    private Object orderValue(Map.Entry<String, Object> e) {
        switch (orderBy) {
            case ORDER_VALUE:
                return e.getValue();
            case ORDER_CHILD: {
                Object node = e.getValue();
                for (String segment : childPath) {
                    node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
                }
                return node;
            }
            default:
                return null;
        }
    }

    int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
        if (orderBy == ORDER_VALUE || orderBy == ORDER_CHILD) {
            int c = compareValues(orderValue(a), orderValue(b));
            if (c != 0) {
                return c;
            }
        }
        return compareKeys(a.getKey(), b.getKey());
    }

    boolean inBounds(Map.Entry<String, Object> e) {
        if (hasStart && bound(e, startValue, startKey) < 0) {
            return false;
        }
        return !hasEnd || bound(e, endValue, endKey) <= 0;
    }

    private int bound(Map.Entry<String, Object> e, Object value, String key) {
        if (orderBy == ORDER_KEY) {
            // Under key order, a bound that is not a string passes every start check and fails
            // every end check. The SDK refuses such a bound when the query is built.
            return value instanceof String ? compareKeys(e.getKey(), (String) value) : 1;
        }
        int c = compareValues(orderValue(e), value);
        if (c == 0 && key != null) {
            c = compareKeys(e.getKey(), key);
        }
        return c;
    }

    /** Keys that read as 32-bit integers come first, by number; then the others, as strings. */
    static int compareKeys(String a, String b) {
        Integer ia = intKey(a);
        Integer ib = intKey(b);
        if (ia != null && ib != null) {
            int c = Integer.compare(ia, ib);
            return c != 0 ? c : Integer.compare(a.length(), b.length());
        }
        if (ia != null) {
            return -1;
        }
        if (ib != null) {
            return 1;
        }
        return a.compareTo(b);
    }

    private static Integer intKey(String key) {
        try {
            return key.length() <= 11 ? Integer.valueOf(key) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** null, then false, true, numbers, strings, and last objects. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return Integer.compare(ra, rb);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) {
            return 0;
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 2 : 1;
        }
        if (v instanceof Number) {
            return 3;
        }
        if (v instanceof String) {
            return 4;
        }
        return 5;
    }
}
