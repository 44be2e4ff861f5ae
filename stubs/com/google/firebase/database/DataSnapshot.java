// Stand-in for the Firebase Realtime Database SDK (com.google.firebase:firebase-database), which no registry
// serves: an in-memory tree inside this JVM. Written from what the app calls; not the vendor's code.
package com.google.firebase.database;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** What a location or query held at one moment. */
public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object data;
    private final Query order;

    DataSnapshot(DatabaseReference ref, Object data, Query order) {
        this.ref = ref;
        this.data = data;
        this.order = order;
    }

    Object data() {
        return data;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public boolean exists() {
        return data != null;
    }

    /** Map, List, String, Long, Double, Boolean or null. */
    public Object getValue() {
        return ValueMapper.toPlain(data);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) ValueMapper.convert(getValue(), valueType);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(GenericTypeIndicator<T> typeIndicator) {
        Type superType = typeIndicator.getClass().getGenericSuperclass();
        if (!(superType instanceof ParameterizedType)) {
            throw new DatabaseException("Not a direct subclass of GenericTypeIndicator: " + superType);
        }
        return (T) ValueMapper.convert(getValue(), ((ParameterizedType) superType).getActualTypeArguments()[0]);
    }

    public DataSnapshot child(String path) {
        DatabaseReference childRef = ref.child(path);
        Object node = data;
        for (String segment : DatabaseReference.split(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return new DataSnapshot(childRef, node, null);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public boolean hasChildren() {
        return data instanceof Map;
    }

    public long getChildrenCount() {
        return data instanceof Map ? ((Map<?, ?>) data).size() : 0;
    }

    /** The children in the query's order (by key for a plain location). */
    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        if (!(data instanceof Map)) {
            return Collections.emptyList();
        }
        List<Map.Entry<String, Object>> entries = new ArrayList<>(((Map<String, Object>) data).entrySet());
        Query sort = order != null ? order : ref;
        entries.sort(sort::compare);
        List<DataSnapshot> out = new ArrayList<>();
        for (Map.Entry<String, Object> e : entries) {
            out.add(new DataSnapshot(ref.child(e.getKey()), e.getValue(), null));
        }
        return out;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
