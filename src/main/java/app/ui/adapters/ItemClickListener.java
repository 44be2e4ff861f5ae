package app.ui.adapters;

/**
 * Adapters both implement this and forward it to their own listener.
 */
public interface ItemClickListener {

   // called when the item at the given position is clicked

   void onItemClick(int item);
}
