/*
 * Looks up a ViewModelStore by string id; implementers decide how the lookup works.
 */
package app.navigation;

import androidx.lifecycle.ViewModelStore;

public interface ViewModelStoreProvider {
   ViewModelStore getViewModelStore(String id);
}
