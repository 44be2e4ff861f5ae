package app.ui.adapters;

import android.view.View;

// Receives a click on a view together with its position

public interface ViewClickListener {
   /**
    * Called with the clicked view and the position of its item.
    */
   void onViewClick(View v, int pos);
}
