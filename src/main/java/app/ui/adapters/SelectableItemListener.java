package app.ui.adapters;

/**
 * Adds a per-position check on whether an item may be selected.
 */
public interface SelectableItemListener extends ItemClickListener {
    // a long press on the item at the given position; true when it selected the item
    boolean onItemLongClick(int item);
}
