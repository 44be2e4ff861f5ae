/*
 * Creates, replaces and removes Item nodes under paths.items(), and logs analytics on create and
 * delete.
 */
package app.database;

import com.google.firebase.database.DatabaseReference;
import com.allator.probuild.app.data.items.Item;
import app.database2.DatabasePaths;

public class ItemRepository {
    private final DatabasePaths paths;

    public ItemRepository(DatabasePaths paths) {
        this.paths = paths;
    }

    /**
     * Returns the client-generated push key that deleteItem and updateItem take.
     */
    public String createItem(Item item) {
        DatabaseReference itemRef = paths.items().ref().push();
        itemRef.setValue(item);
        Analytics.logEvent3("item_created");
        return itemRef.getKey();
    }

    public void deleteItem(String itemKey) {
        paths.item(itemKey).ref().removeValue();
        Analytics.logEvent3("item_deleted");
    }

    public void updateItem(String itemKey, Item item) {
        // setValue replaces the whole node, so fields absent from item are removed.
        paths.item(itemKey).ref().setValue(item);
    }
}
