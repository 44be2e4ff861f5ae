package app.ui.adapters;

// Adds removal of the item at a position to the click events.
public interface UserItemListener extends ItemClickListener {
   /**
    * Called to remove the item at the given position.
    */
   void removeAt(int pos);
}
