/*
 * Cluster manager that indexes its MapClusterItems by getId, so adding an item with an id already
 * present replaces the earlier item instead of duplicating it. Each add or remove updates both the
 * base manager and itemsById, then reclusters at once. The constructor installs
 * ClusterIconRenderer as the renderer.
 */
package app.maps.cluster;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import app.ui.injection.BadgeBitmapRenderer;

public class ClusterItemManager extends ClusterManager {
    /**
     * Index of current items by id. getItems returns a live view of its values, not the base
     * manager's collection.
     */
    private final Map<String, MapClusterItem> itemsById = new HashMap<>();
    private final ClusterIconRenderer renderer;

    public ClusterItemManager(Context context,
                              GoogleMap map,
                              BadgeBitmapRenderer iconGenerator) {
        super(context, map);

        renderer = new ClusterIconRenderer(context, map, this, iconGenerator);
        setRenderer(renderer);
    }

    /**
     * Goes through removeClusterItem, which also reclusters, before the new item is added.
     */
    private void removeExistingItem(String id) {
        if (itemsById.containsKey(id)) {
            removeClusterItem(itemsById.get(id));
        }
    }

    public boolean addClusterItem(MapClusterItem item) {
        removeExistingItem(item.getId());
        boolean result = super.addItem(item);
        itemsById.put(item.getId(),item);
        cluster();
        return result;
    }

    public boolean addItem(ClusterItem clusterItem) {
        return addClusterItem((MapClusterItem) clusterItem);
    }

    /**
     * First drops every already-indexed id from both the base manager and the map without
     * reclustering, then adds the whole batch and reclusters once.
     */
    public boolean addItems(Collection clusterItems) {
        for (MapClusterItem item : (Collection<MapClusterItem>) clusterItems) {
            // If the batch itself repeats an id, both items reach the base manager, but only the
            // later one stays in the map.
            MapClusterItem existing = itemsById.remove(item.getId());
            if (existing != null) {
                super.removeItem(existing);
            }
        }
        boolean result = super.addItems(clusterItems);
        for (MapClusterItem item : (Collection<MapClusterItem>) clusterItems) {
            itemsById.put(item.getId(), item);
        }
        cluster();
        return result;
    }

    public MapClusterItem getItem(String id) {
        // A null id returns null without a map lookup.
        return id != null ? itemsById.get(id) : null;
    }

    public Collection getItems() {
        return itemsById.values();
    }

    public boolean removeClusterItem(MapClusterItem clusterItem) {
        boolean result = super.removeItem(clusterItem);
        itemsById.remove(clusterItem.getId());
        cluster();
        return result;
    }

    public boolean removeItem(ClusterItem clusterItem) {
        return removeClusterItem((MapClusterItem) clusterItem);
    }
}
