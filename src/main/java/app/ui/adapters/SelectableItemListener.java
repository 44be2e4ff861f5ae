package app.ui.adapters;

/**
 * Adds a per-position check on whether an item may be selected.
 */
public interface SelectableItemListener extends ItemClickListener {
    // whether the item at the given position can be selected
    boolean isSelectable(int item);
}
