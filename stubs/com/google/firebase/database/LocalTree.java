// Stand-in for the Firebase Realtime Database SDK (com.google.firebase:firebase-database), which no registry
// serves: an in-memory tree inside this JVM. Written from what the app calls; not the vendor's code.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The in-memory tree behind the stand-in: stored data (see ValueMapper), the connected flag answered at
 * ".info/connected", the writes queued by onDisconnect, and the listeners. Listeners are told on the main
 * looper (so Robolectric runs them when the looper idles): on registration, then after each change that
 * alters what their query sees.
 */
final class LocalTree {

    private static final class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        final boolean single;
        boolean told;
        Object last;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener, boolean single) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
            this.single = single;
        }
    }

    private static final class PendingWrite {
        final List<String> path;
        final Object value;

        PendingWrite(List<String> path, Object value) {
            this.path = path;
            this.value = value;
        }
    }

    private Object root;
    private boolean online = true;
    private final List<Registration> registrations = new ArrayList<>();
    private final List<PendingWrite> onDisconnect = new ArrayList<>();
    private Handler handler;
    private final Runnable dispatchTask = this::dispatch;
    private boolean dispatchPosted;

    // ---- reading and writing ----

    synchronized Object read(List<String> path) {
        if (!path.isEmpty() && path.get(0).equals(".info")) {
            Map<String, Object> info = new HashMap<>();
            info.put("connected", online);
            // The offset is fixed at zero here, whereas the SDK reports its estimate of how far
            // the device clock is from the server's.
            info.put("serverTimeOffset", 0L);
            return at(Collections.unmodifiableMap(info), path, 1);
        }
        return at(root, path, 0);
    }

    private static Object at(Object node, List<String> path, int from) {
        for (int i = from; i < path.size() && node != null; i++) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(path.get(i)) : null;
        }
        return node;
    }

    /** Applies the writes (full path to app value) together, then tells the listeners. */
    void write(Map<List<String>, Object> writes) {
        // ServerValue.TIMESTAMP placeholders become this reading of the device clock, whereas in
        // the SDK the server fills in its own time.
        long now = System.currentTimeMillis();
        synchronized (this) {
            for (Map.Entry<List<String>, Object> e : writes.entrySet()) {
                List<String> path = e.getKey();
                if (!path.isEmpty() && path.get(0).equals(".info")) {
                    continue;
                }
                root = setAt(root, path, 0, ValueMapper.toData(e.getValue(), now));
            }
        }
        scheduleDispatch();
    }

    private static Object setAt(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? new HashMap<>((Map<String, Object>) node) : new HashMap<>();
        Object child = setAt(map.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            map.remove(path.get(i));
        } else {
            map.put(path.get(i), child);
        }
        return ValueMapper.node(map);
    }

    // ---- connection ----

    void setOnline(boolean value) {
        List<PendingWrite> run = new ArrayList<>();
        synchronized (this) {
            if (online == value) {
                return;
            }
            online = value;
            if (!value) {
                run.addAll(onDisconnect);
                onDisconnect.clear();
            }
        }
        if (!run.isEmpty()) {
            Map<List<String>, Object> writes = new LinkedHashMap<>();
            for (PendingWrite w : run) {
                writes.put(w.path, w.value);
            }
            write(writes);
        } else {
            scheduleDispatch();
        }
    }

    synchronized void addOnDisconnect(List<String> path, Object value) {
        onDisconnect.add(new PendingWrite(path, value));
    }

    synchronized void cancelOnDisconnect(List<String> path) {
        for (Iterator<PendingWrite> it = onDisconnect.iterator(); it.hasNext(); ) {
            List<String> p = it.next().path;
            if (p.size() >= path.size() && p.subList(0, path.size()).equals(path)) {
                it.remove();
            }
        }
    }

    // ---- queries ----

    /** What a query sees now: the node at its path, its children ordered, bounded and limited as asked. */
    DataSnapshot evaluate(Query query) {
        Object node = read(query.path);
        if (node instanceof Map && query.filters()) {
            List<Map.Entry<String, Object>> entries = new ArrayList<>(((Map<String, Object>) node).entrySet());
            entries.sort(query::compare);
            List<Map.Entry<String, Object>> kept = new ArrayList<>();
            for (Map.Entry<String, Object> e : entries) {
                if (query.inBounds(e)) {
                    kept.add(e);
                }
            }
            if (query.limit > 0 && kept.size() > query.limit) {
                kept = query.limitLast ? kept.subList(kept.size() - query.limit, kept.size()) : kept.subList(0, query.limit);
            }
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : kept) {
                out.put(e.getKey(), e.getValue());
            }
            node = ValueMapper.node(out);
        }
        return new DataSnapshot(query.getRef(), node, query);
    }

    // ---- listeners ----

    void addListener(Query query, ValueEventListener valueListener, ChildEventListener childListener, boolean single) {
        synchronized (this) {
            registrations.add(new Registration(query, valueListener, childListener, single));
        }
        scheduleDispatch();
    }

    synchronized void removeListener(List<String> path, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if ((r.valueListener == listener || r.childListener == listener) && r.query.path.equals(path)) {
                it.remove();
            }
        }
    }

    /** Drops the listeners at or under the path and tells each that its read is denied. */
    void deny(List<String> path) {
        List<Registration> denied = new ArrayList<>();
        synchronized (this) {
            for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
                Registration r = it.next();
                if (r.query.path.size() >= path.size() && r.query.path.subList(0, path.size()).equals(path)) {
                    denied.add(r);
                    it.remove();
                }
            }
        }
        Runnable tell = () -> {
            for (Registration r : denied) {
                if (r.valueListener != null) {
                    r.valueListener.onCancelled(DatabaseError.fromCode(DatabaseError.PERMISSION_DENIED));
                } else {
                    r.childListener.onCancelled(DatabaseError.fromCode(DatabaseError.PERMISSION_DENIED));
                }
            }
        };
        if (handler != null) {
            handler.post(tell);
        } else {
            tell.run();
        }
    }

    private void scheduleDispatch() {
        synchronized (this) {
            // A posted dispatch that its looper dropped (a test's end resets the main looper) is posted again.
            if (dispatchPosted && handler != null && handler.hasCallbacks(dispatchTask)) {
                return;
            }
            dispatchPosted = true;
            if (handler == null && Looper.getMainLooper() != null) {
                handler = new Handler(Looper.getMainLooper());
            }
        }
        if (handler == null) {
            // No main looper (a plain JVM): tell the listeners at once.
            dispatch();
            return;
        }
        handler.post(dispatchTask);
    }

    private void dispatch() {
        List<Registration> current;
        synchronized (this) {
            dispatchPosted = false;
            current = new ArrayList<>(registrations);
        }
        for (Registration r : current) {
            synchronized (this) {
                if (!registrations.contains(r)) {
                    continue;
                }
            }
            DataSnapshot now = evaluate(r.query);
            Object data = now.data();
            if (r.told && Objects.equals(data, r.last)) {
                continue;
            }
            Object before = r.last;
            boolean first = !r.told;
            r.told = true;
            r.last = data;
            if (r.single) {
                synchronized (this) {
                    registrations.remove(r);
                }
            }
            if (r.valueListener != null) {
                r.valueListener.onDataChange(now);
            } else {
                tellChildren(r, now, first ? null : before);
            }
        }
    }

    private static void tellChildren(Registration r, DataSnapshot now, Object before) {
        Map<String, Object> old = before instanceof Map ? (Map<String, Object>) before : Collections.emptyMap();
        List<String> oldOrder = new ArrayList<>();
        for (DataSnapshot child : new DataSnapshot(now.getRef(), before, r.query).getChildren()) {
            oldOrder.add(child.getKey());
        }
        List<String> newOrder = new ArrayList<>();
        List<DataSnapshot> children = new ArrayList<>();
        for (DataSnapshot child : now.getChildren()) {
            newOrder.add(child.getKey());
            children.add(child);
        }
        for (String key : oldOrder) {
            if (!newOrder.contains(key)) {
                DatabaseReference ref = now.getRef().child(key);
                r.childListener.onChildRemoved(new DataSnapshot(ref, old.get(key), null));
            }
        }
        String prev = null;
        // No child is ever reported as moved. A child whose place in the order changes but whose
        // data stays the same gets no call, whereas the SDK calls onChildMoved for it.
        for (DataSnapshot child : children) {
            String key = child.getKey();
            if (!old.containsKey(key)) {
                r.childListener.onChildAdded(child, prev);
            } else if (!Objects.equals(old.get(key), child.data())) {
                r.childListener.onChildChanged(child, prev);
            }
            prev = key;
        }
    }
}
