/*
 * Exposes item search results as LiveData. It builds an AppUserModule from the current user and
 * the fragment's selecting flag, relays the module's view data into state, and forwards search
 * text to it.
 */
package app.viewmodel.items

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.database.UserSessionManager
import app.di.DependencyProvider
import app.itemlist.ItemListViewData
import app.search.AppUserModule
import app.search.SearchQueryUseCase
import app.search.SearchState
import app.ui2.setValueIfMutable
import app.ui2.toKeys
import com.allator.probuild.app.items.ui.ItemListFragmentArgs

class ItemSearchViewModel(
    users: UserSessionManager,
    dependencyProvider: DependencyProvider,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    val state: LiveData<ItemListViewData> = MutableLiveData()

    private val controller: AppUserModule =
        run {
            val args = ItemListFragmentArgs.fromSavedStateHandle(savedStateHandle)
            val appUser = users.getCurrentUser().toKeys()

            AppUserModule(dependencyProvider, appUser, SearchState(args.isSelecting))
        }

    /**
     * Must come after controller, because property initializers run in declaration order. The
     * returned function unregisters this observer.
     */
    private val disposer: Function0<Unit> = controller.observeViewData { publishState(it as ItemListViewData) }

    private fun publishState(it: ItemListViewData) {
        state.setValueIfMutable(it)
    }

    /**
     * The cast throws ClassCastException unless the controller's viewData is a SearchQueryUseCase.
     */
    fun submitSearch(text: String) {
        (controller.viewData as SearchQueryUseCase).updateSearchQuery(text)
    }

    override fun onCleared() {
        // Unregisters the observer so view data stops reaching state after the view model is
        // cleared.
        disposer()
    }
}
