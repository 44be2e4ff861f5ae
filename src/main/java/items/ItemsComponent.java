package items;

import com.allator.probuild.app.items.ui.ItemListFragment;

/**
 * What the component does for Hilt_ItemListFragment: fills the fragment's injected fields once, on attach.
 */
public interface ItemsComponent {
    void injectItemListFragment(ItemListFragment instance);
}
