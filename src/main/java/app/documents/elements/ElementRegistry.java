/*
 * Keeps the live Elements of a document session, built from ElementDefinitionLoader items and
 * ordered by definition, and routes events for each key to ConditionListeners. The delegated array
 * creates, updates and releases elements through createValue, mergeValue and releaseValue. Only
 * elements that report themselves visible are accepted as listed items. A value listener on the
 * same query records the child count, so checkCompletion can fire the completion callback once
 * every expected element exists and is loaded. Listener registrations are mirrored into the parent
 * session's registry, so conditions also receive events for keys held by the parent document.
 */
package app.documents.elements;

import android.os.Handler;

import app.documents.sync.DocumentSession;

import app.listeners.ChildEventListener2;
import app.listeners.DelegatingSnapshotArray;
import app.listeners.KeyedSnapshot;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.allator.probuild.app.model.documents.elements.ElementDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ElementRegistry extends DelegatingSnapshotArray {
    private final DatabaseReference reference;
    /**
     * Null until the first value event arrives, and checkCompletion waits for it.
     */
    private Long childCount;
    private boolean allLoaded;
    /**
     * Maps an element key to the list of ConditionListeners watching it. A key can be registered
     * before any element with that key exists.
     */
    private final Map listenersByKey = new HashMap();

    private final ValueEventListener childCountListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            ElementRegistry.this.childCount = Long.valueOf(snapshot.getChildrenCount());
            // A count that arrives after the items still lets completion fire from here.
            ElementRegistry.this.checkCompletion();
        }

        @Override
        public void onCancelled(DatabaseError error) {

        }
    };
    private final DocumentSession session;
    /**
     * Passes child events to the listeners registered for the same key. Added and changed events
     * also re-check completion, because either can make the last element loaded; removal only
     * notifies.
     */
    private final ChildEventListener2 changeListener = new ChildEventListener2() {
        @Override
        public void onChildChanged(String key, Object element, Object update) {
            this.notifyChanged(key, (Element) element, update);
        }

        @Override
        public void onChildRemoved(String key, Object element) {
            this.notifyRemoved(key, (Element)element);
        }

        @Override
        public void onChildAdded(String key, Object element) {
            this.notifyAdded(key, (Element)element);
        }

        public void notifyAdded(String key, Element element) {
            if (listenersByKey.containsKey(key)) {
                final List listeners = (List) listenersByKey.get(key);
                for (ConditionListener listener : (List<ConditionListener>) listeners) {
                    // A new element is reported as a change with a null value, the same form
                    // addListener uses for an element that already exists.
                    listener.onElementChanged(element, null);
                }
            }
            checkCompletion();
        }

        public void notifyChanged(String key, Element element, Object value) {
            if (listenersByKey.containsKey(key)) {
                final List listeners = (List) listenersByKey.get(key);
                for (ConditionListener listener : (List<ConditionListener>) listeners) {
                    // notify
                    listener.onElementChanged(element, value);
                }
            }
            checkCompletion();
        }

        public void notifyRemoved(String key, Element element) {
            if (listenersByKey.containsKey(key)) {
                final List listeners = (List) listenersByKey.get(key);
                for (ConditionListener listener : (List<ConditionListener>) listeners)   {
                    // notify
                    listener.onElementRemoved(element);
                }
            }
        }
    };

    /**
     * Handler() binds to the constructing thread's Looper, so that thread needs one, and posted
     * notifications run there.
     */
    private final Handler handler = new Handler();
    private final CompletionCallback completionCallback;

    public ElementRegistry(DocumentSession session, ElementDefinitionLoader elementLoader, CompletionCallback completionCallback) {
        super(elementLoader);

        this.session = session;
        this.reference = elementLoader.getQueryRef();
        // This listener receives the whole subtree on every change, and only its child count is
        // used.
        reference.addValueEventListener(childCountListener);
        this.completionCallback = completionCallback;

        // listen
        addChildListener(changeListener);
    }

    private void checkCompletion() {
        // Fires at most once. It needs the child count, at least that many items, and every
        // element loaded. Items are counted whether listed or not: an element is listed only once
        // it is loaded and visible.
        if (!allLoaded && childCount != null && size() >= childCount) {
            // check all are loaded
            final Collection elements = getValues();
            for (Element element : (Collection<Element>) elements) {
                if (!element.isLoaded())
                    return;
            }
            allLoaded = true;
            completionCallback.onComplete();
        }
    }

    private static void notifyListener(ConditionListener listener, Element element) {
        listener.onElementChanged(element, null);
    }

    @Override
    protected Object mergeValue(String key, Object existingValue, Object newData) {
        return updateElement(key, (Element) existingValue, newData);
    }

    @Override
    protected boolean acceptItem(int index, String key, Object item) {
        // An element is listed only while its isVisible is true.
        return isElementVisible(index, key, (Element) item);
    }

    @Override
    protected Element createValue(String key, Object data) {
        return ElementFactory.create(session, (ElementDefinition) data);
    }

    protected void unloadElement(String key, Element element) {
        element.detach();
    }

    protected boolean isElementVisible(int index, String key, Element element) {
        return element.isVisible();
    }

    public boolean isAllLoaded() {
        return allLoaded;
    }

    public void addListener(String elementKey, ConditionListener listener) {
        // The same listener registered twice for a key is stored once here. The parent registry is
        // still asked every time and applies the same rule.
        if (!listenersByKey.containsKey(elementKey)) {
            listenersByKey.put(elementKey, new ArrayList());
        }

        final List elementListeners = (List) listenersByKey.get(elementKey);
        if (!elementListeners.contains(listener)) {
            elementListeners.add(listener);
            final Element element = (Element) getValueByKey(elementKey);
            if (element != null) {
                // An element that already exists is reported through a posted runnable that runs
                // later on the handler's thread, not inside this call.
                handler.post(() -> notifyListener(listener, element));
            }
        }

        if (session.getParentSession() != null) {
            // Registration recurses up the parent chain, so each level holds the listener for the
            // same key.
            session.getParentSession().getChildrenRegistry().addListener(elementKey, listener);
        }
    }

    public void removeListener(String elementKey, ConditionListener listener) {
        if (listenersByKey.containsKey(elementKey)) {
            final List elementListeners = (List) listenersByKey.get(elementKey);
            // A list emptied here stays in the map; only close clears the map.
            elementListeners.remove(listener);
        }

        if (session.getParentSession() != null) {
            session.getParentSession().getChildrenRegistry().removeListener(elementKey, listener);
        }
    }

    protected Element updateElement(String key, Element existingValue, Object newData) {
        // The existing Element is kept and given the new definition, so its subscriptions and
        // loaded state survive the update.
        existingValue.updateDefinition((ElementDefinition) newData);
        return existingValue;
    }

    @Override
    public void close() {
        // After the super call, the count listener is removed, all local registrations are dropped
        // and the change listener is detached.
        super.close();
        this.reference.removeEventListener(this.childCountListener);
        this.listenersByKey.clear();
        removeChildListener(changeListener);
    }

    @Override
    public int compareNonNull(KeyedSnapshot o1, KeyedSnapshot o2) {
        return ((Element) o1.getValue()).compareByDefinition((Element) o2.getValue());
    }

    @Override
    protected void releaseValue(String key, Object element) {
        unloadElement(key, (Element) element);
    }

    public static interface CompletionCallback {
        void onComplete();
    }
}
