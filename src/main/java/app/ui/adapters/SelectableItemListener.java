package app.ui.adapters;

/**
 * Adds a long press per position, which reports whether it was consumed.
 */
public interface SelectableItemListener extends ItemClickListener {
<<<<<<< HEAD
    // a long press on the item at the given position; true when it was consumed
=======
    // a long press on the item at the given position; true when it selected the item
>>>>>>> cy-users
    boolean onItemLongClick(int item);
}
