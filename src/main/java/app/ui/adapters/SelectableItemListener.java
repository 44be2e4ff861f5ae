package app.ui.adapters;

/**
 * Adds a long press per position, which reports whether it was consumed.
 */
public interface SelectableItemListener extends ItemClickListener {
    // a long press on the item at the given position; true when it was consumed
    boolean onItemLongClick(int item);
}
