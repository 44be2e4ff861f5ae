/*
 * Keeps every keyed item in a map and a filtered, sorted view of them in a list, and reports each
 * change to subclass hooks and registered listeners. Subclasses feed changes through putItem,
 * removeByKey and updateValue, and they supply how values are created, merged, released, filtered
 * by acceptItem and compared when non-null. All placement goes through reinsertItem, which
 * binary-searches the sorted list, so that list must stay ordered by itemComparator. Positional
 * events go to ListUpdateCallback listeners and keyed events go to ChildEventListener2 listeners;
 * new listeners are registered on the main thread after the current items are replayed to them.
 */
package app.listeners;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class SortedItemList implements ItemChangeListener, AutoCloseable {

    private boolean closed;
    private boolean updating;
    /**
     * Ties on value are broken by compareKey; descending order negates the whole result, including
     * the key tie-break.
     */
    private final Comparator itemComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return compareItems((KeyedSnapshot) o1, (KeyedSnapshot) o2);
        }
        public int compareItems(KeyedSnapshot o1, KeyedSnapshot o2) {
            int cmp = compareValues(o1, o2);
            if (cmp == 0) {
                cmp = o1.compareKey(o2);
            }
            if (descending) {
                return -cmp;
            }
            return cmp;
        }
    };
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * itemsByKey holds every item, including ones acceptItem rejected; sortedItems holds only
     * accepted ones.
     */
    private final Map itemsByKey = new HashMap();
    private final List sortedItems = new ArrayList();
    private final List childListeners = new ArrayList();
    private final List itemListeners = new ArrayList();
    private boolean descending;

    protected SortedItemList(boolean isDescending) {
        descending = isDescending;
    }

    /**
     * Re-places the stored item without replacing its snapshot and passes update to the change
     * events. Unknown keys and a closed list are ignored, and the child change is sent before the
     * item is repositioned.
     */
    private void updateItem(String key, Object update) {
        KeyedSnapshot old = (KeyedSnapshot) itemsByKey.get(key);
        if (closed || old == null) {
            return;
        }
        notifyChildChanged(old.getKey(), old.getValue(), update);
        reinsertItem(old, findPosition(old), update);
    }

    /**
     * A negative oldPosition means the item is not currently in the sorted list, so the call
     * becomes an insertion.
     */
    private void reinsertItem(KeyedSnapshot item, int oldPosition, Object update) {
        int initialListSize = sortedItems.size();
        int insertPosition, searchPosition;
        if (oldPosition >= 0) {
            sortedItems.remove(oldPosition);
        }
        searchPosition = findPosition(item);
        // binarySearch returns minus the insertion point minus one when the item is absent; for
        // example -3 means insert at 2.
        if (searchPosition < 0) {
            insertPosition = -searchPosition - 1;
        } else {
            insertPosition = searchPosition;
        }
        // A non-negative result means an equal item is still in the list after the removal, which
        // is logged as an unexpected state.
        if (searchPosition >= 0) {
            Log.e(getClass().getSimpleName(), "Search position should be a negative value, initialListSize: " + initialListSize + ", oldPosition:" + oldPosition + ", searchPosition:" + searchPosition + ", insertPosition:" + insertPosition);
        }
        // Accepted and already shown gives a move if its index changed, then a change; accepted
        // and new gives an insert; rejected but shown gives a removal; rejected and not shown
        // sends nothing.
        if (acceptItem(insertPosition, item.getKey(), item.getValue())) {
            sortedItems.add(insertPosition, item);
            if (oldPosition >= 0) {
                if (oldPosition != insertPosition) {
                    notifyItemMoved(insertPosition, oldPosition, item.getKey(), item.getValue());
                }
                notifyItemChanged(insertPosition, item.getKey(), item.getValue(), update);
            } else {
                notifyItemInserted(insertPosition, item.getKey(), item.getValue());
            }
        } else if (oldPosition >= 0) {
            notifyItemRemoved(oldPosition, item.getKey(), item.getValue());
        }
        // Fires only when the visible count moves to or from zero, such as 0 to 1 or 1 to 0.
        if (initialListSize != sortedItems.size()) {
            if (initialListSize == 0 || sortedItems.size() == 0) {
                onEmptyStateChanged();
            }
        }
    }

    /**
     * Sends one insert per current item, in order, before registering, so the listener sees the
     * existing list before any live event; a listener that is already registered is skipped.
     */
    private void replayItemEvents(final ListUpdateCallback listener) {
        if (!itemListeners.contains(listener)) {
            for (int i = 0; i < sortedItems.size(); i++) {
                KeyedSnapshot item = (KeyedSnapshot) sortedItems.get(i);
                listener.onInserted(i, item.getKey(), item.getValue());
            }
            itemListeners.add(listener);
        }
    }

    private void replayChildEvents(final ChildEventListener2 listener) {
        if (!childListeners.contains(listener)) {
            for (int i = 0; i < sortedItems.size(); i++) {
                KeyedSnapshot child = (KeyedSnapshot) sortedItems.get(i);
                listener.onChildAdded(child.getKey(), child.getValue());
            }
            childListeners.add(listener);
        }
    }

    private void notifyItemInserted(int index, String key, Object value) {
        onItemInserted(index, key, value);
        for (int i = 0; i < itemListeners.size(); i++) {
            ListUpdateCallback listener = (ListUpdateCallback) itemListeners.get(i);
            listener.onInserted(index, key, value);
        }
    }

    private void notifyItemChanged(int index, String key, Object value, Object update) {
        onItemChanged(index, key, value, update);
        for (int i = 0; i < itemListeners.size(); i++) {
            ListUpdateCallback listener = (ListUpdateCallback) itemListeners.get(i);
            listener.onChanged(index, key, value, update);
        }
    }

    private void notifyItemMoved(int currentPosition, int formerPosition, String key, Object value) {
        onItemMoved(currentPosition, formerPosition, key, value);
        for (int i = 0; i < itemListeners.size(); i++) {
            ListUpdateCallback listener = (ListUpdateCallback) itemListeners.get(i);
            listener.onMoved(currentPosition, formerPosition, key, value);
        }
    }

    private void notifyItemRemoved(int index, String key, Object value) {
        onItemRemoved(index, key, value);
        for (int i = 0; i < itemListeners.size(); i++) {
            ListUpdateCallback listener = (ListUpdateCallback) itemListeners.get(i);
            listener.onRemoved(index, key, value);
        }
    }

    private void notifyChildAdded(String key, Object child) {
        onChildAdded2(key, child);
        for (int i = 0; i < childListeners.size(); i++) {
            ChildEventListener2 listener = (ChildEventListener2) childListeners.get(i);
            listener.onChildAdded(key, child);
        }
    }

    private void notifyChildChanged(String key, Object child, Object update) {
        onChildChanged2(key, child, update);
        for (int i = 0; i < childListeners.size(); i++) {
            ChildEventListener2 listener = (ChildEventListener2) childListeners.get(i);
            listener.onChildChanged(key, child, update);
        }
    }

    private void notifyChildRemoved(String key, Object child) {
        onChildRemoved2(key, child);
        for (int i = 0; i < childListeners.size(); i++) {
            ChildEventListener2 listener = (ChildEventListener2) childListeners.get(i);
            listener.onChildRemoved(key, child);
        }
    }

    /**
     * The updating flag marks the mergeValue call so that updateValue throws if called from inside
     * it; the snapshot receives both the derived value and the raw input value.
     */
    private KeyedSnapshot createItem(String key, Object value, KeyedSnapshot prev) {
        if (prev != null) {
            updating = true;
            Object mergedItem = mergeValue(key, prev.getValue(), value);
            updating = false;
            return new KeyedSnapshot(key, mergedItem, value);
        } else {
            Object createdItem = createValue(key, value);
            return new KeyedSnapshot(key, createdItem, value);
        }
    }

    private void removeFromSortedList(KeyedSnapshot item) {
        int oldPosition = findPosition(item);
        if (oldPosition >= 0) {
            sortedItems.remove(oldPosition);
            notifyItemRemoved(oldPosition, item.getKey(), item.getValue());
            if (sortedItems.size() == 0) {
                onEmptyStateChanged();
            }
        }
    }

    /**
     * Returns -1 for an unknown key; otherwise it returns the binary-search result, which is
     * negative if the item is stored but not shown.
     */
    public int indexOfKey(String key) {
        if (key != null && itemsByKey.containsKey(key)) {
            return findPosition((KeyedSnapshot) itemsByKey.get(key));
        }
        return -1;
    }

    public void removeItemListener(ListUpdateCallback listener) {
        if (listener != null) {
            itemListeners.remove(listener);
        }
    }

    public Object getValueAt(int position) {
        return ((KeyedSnapshot) sortedItems.get(position)).getValue();
    }

    public void removeChildListener(ChildEventListener2 listener) {
        if (listener != null) {
            childListeners.remove(listener);
        }
    }

    public Object getValueByKey(String key) {
        return key != null && itemsByKey.containsKey(key) ? ((KeyedSnapshot) itemsByKey.get(key)).getValue() : null;
    }

    /**
     * Searches a one-item list: the result is -2 when key sorts after afterKey, giving 1 and true;
     * -1 (before) gives 0 and 0 (equal) gives -1, both false.
     */
    protected boolean isInsertionAfter(KeyedSnapshot key, KeyedSnapshot afterKey) {
        List list = new ArrayList();
        list.add(afterKey);
        return -Collections.binarySearch(list, key, itemComparator) - 1 > 0;
    }

    public boolean isDescending() {
        return descending;
    }

    /**
     * Public entry point for updates to a stored item; a call made during a merge is rejected.
     */
    public void updateValue(String key, Object value) {
        if (updating) {
            throw new IllegalStateException("Can't call notify while updating item: " + getClass().getName());
        }
        updateItem(key, value);
    }

    /**
     * Only updateItem checks the closed flag; items stay in both collections and each value is
     * released once here.
     */
    @Override
    public void close() {
        closed = true;
        childListeners.clear();
        itemListeners.clear();
        Iterator iterator = itemsByKey.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            releaseValue(key, ((KeyedSnapshot) itemsByKey.get(key)).getValue());
        }
    }

    /**
     * The old position is found before the new item is built, since the merged value may sort
     * elsewhere. Item listeners hear the positional event before child listeners hear the keyed
     * one, and the child event fires even when acceptItem rejects the item.
     */
    protected void putItem(String key, Object value, Object update) {
        KeyedSnapshot prevItem = (KeyedSnapshot) itemsByKey.get(key);
        int prevPosition = -1;
        if (prevItem != null) {
            prevPosition = findPosition(prevItem);
        }
        final KeyedSnapshot newItem = createItem(key, value, prevItem);
        itemsByKey.put(key, newItem);
        reinsertItem(newItem, prevPosition, update);
        if (prevItem != null) {
            notifyChildChanged(newItem.getKey(), newItem.getValue(), update);
        } else {
            notifyChildAdded(newItem.getKey(), newItem.getValue());
        }
    }

    public int getCount() {
        return sortedItems.size();
    }

    /**
     * Empties both collections without notifying listeners or releasing values.
     */
    protected void clear() {
        sortedItems.clear();
        itemsByKey.clear();
    }

    protected void onItemInserted(int index, String key, Object value) {}

    protected void onItemChanged(int index, String key, Object value, Object update) {}

    protected void onItemMoved(int currentPosition, int formerPosition, String key, Object value) {}

    /**
     * Null values sort before non-null ones; two nulls tie and fall through to the key comparison.
     */
    protected int compareValues(KeyedSnapshot first, KeyedSnapshot second) {
        if (first.getValue() == null && second.getValue() == null) {
            return 0;
        } else if (first.getValue() == null) {
            return -1;
        } else if (second.getValue() == null) {
            return 1;
        } else {
            return compareNonNull(first, second);
        }
    }

    protected void onItemRemoved(int index, String key, Object value) {}

    protected void onEmptyStateChanged() {}

    protected void onChildAdded2(String key, Object child) {}

    protected void onChildChanged2(String key, Object child, Object update) {}

    protected void onChildRemoved2(String key, Object child) {}

    /**
     * Reruns acceptItem for every stored item with the update tag "itemFilterChanged", so hidden
     * items can appear and shown ones can be removed.
     */
    public void reapplyFilter() {
        Iterator iterator = itemsByKey.values().iterator();
        while (iterator.hasNext()) {
            KeyedSnapshot item = (KeyedSnapshot) iterator.next();
            reinsertItem(item, findPosition(item), "itemFilterChanged");
        }
    }

    public String getKeyAt(int position) {
        return ((KeyedSnapshot) sortedItems.get(position)).getKey();
    }

    @Override
    public void onUpdate(String key, Object value) {
        updateValue(key, value);
    }

    /**
     * Returns a copy of the keys, including those of items that are not shown.
     */
    public Collection getKeys() {
        return new ArrayList(itemsByKey.keySet());
    }

    public void addItemListener(ListUpdateCallback listener) {
        addItemListenerAsync(listener, true);
    }

    /**
     * Returns the internal sorted list itself, not a copy.
     */
    public List getItems() {
        return sortedItems;
    }

    /**
     * With notifyLater the replay is posted to the main looper; without it the listener is
     * registered at once and gets no replay of existing items.
     */
    public void addItemListenerAsync(final ListUpdateCallback listener, boolean notifyLater) {
        if (notifyLater) {
            handler.post(() -> replayItemEvents(listener));
        } else if (!itemListeners.contains(listener)) {
            itemListeners.add(listener);
        }
    }

    public void addChildListener(final ChildEventListener2 listener) {
        handler.post(() -> replayChildEvents(listener));
    }

    protected abstract Object mergeValue(String key, Object prev, Object value);

    protected abstract boolean acceptItem(int pos, String key, Object value);

    protected abstract int compareNonNull(KeyedSnapshot first, KeyedSnapshot second);

    /**
     * Counts every stored item, whereas getCount counts only the accepted, visible ones.
     */
    public int size() {
        return itemsByKey.size();
    }

    /**
     * Order: drop from the map, remove from the sorted view with its positional event, send the
     * child removal, then release the value.
     */
    protected void removeByKey(String key) {
        KeyedSnapshot item = (KeyedSnapshot) itemsByKey.remove(key);
        if (item != null) {
            removeFromSortedList(item);
            notifyChildRemoved(key, item.getValue());
            releaseValue(key, item.getValue());
        }
    }

    protected abstract Object createValue(String key, Object value);

    /**
     * Values of all stored items, in map order rather than sort order.
     */
    public Collection getValues() {
        List values = new ArrayList();
        Iterator iterator = itemsByKey.values().iterator();
        while (iterator.hasNext()) {
            values.add(((KeyedSnapshot) iterator.next()).getValue());
        }
        return values;
    }

    /**
     * Valid only while sortedItems stays ordered by itemComparator.
     */
    protected int findPosition(KeyedSnapshot item) {
        return Collections.binarySearch(sortedItems, item, itemComparator);
    }

    protected abstract void releaseValue(String key, Object value);
}
