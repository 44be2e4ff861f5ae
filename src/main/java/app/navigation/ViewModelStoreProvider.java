package app.navigation;

import androidx.lifecycle.d0_2;

public interface ViewModelStoreProvider {
   /**
    * Stores are keyed by a string id. Behaviour for an unknown id is left to implementations.
    */
   d0_2 getViewModelStore(String id);
}
