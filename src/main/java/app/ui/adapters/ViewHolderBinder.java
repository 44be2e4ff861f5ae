package app.ui.adapters;

import androidx.recyclerview.widget.RecyclerView;

// Implemented by an Adapter to handle clicks on the ViewHolder.

public interface ViewHolderBinder {
   /**
    * Passes the holder itself so the adapter can read its position.
    */
   void onViewHolderClick(RecyclerView.ViewHolder viewHolder);
}
