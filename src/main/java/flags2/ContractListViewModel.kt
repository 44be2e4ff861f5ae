/*
 * Keeps two realtime-database listeners, one on the active contract keys and one on the contract
 * records, and joins their latest snapshots into the ItemList shown by the view. Each snapshot
 * replaces its cached field and then tries to publish. Nothing beyond the initial list is
 * published until both have arrived; after that, any change in either rebuilds the whole list. The
 * listeners are attached in init and removed in onCleared, and isSelecting only changes the title.
 */
package flags2

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.database.UserSessionManager
import app.database2.DatabasePaths
import app.model.ItemList
import app.model.ListItem
import app.model3.EmptyViewData
import com.allator.probuild.R
import com.allator.probuild.app.contracts.ui.ContractListFragmentArgs
import com.allator.probuild.app.data.contracts.Contract
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener

/**
 * The team's contracts for ContractListFragment (named by it, not in the tree): the keys under
 * activeContracts, each with its name and text from contracts, sorted by name. Deleting a
 * contract takes it out of activeContracts (ContractRepository), so it leaves the list.
 */
class ContractListViewModel(
    private val application: Application,
    users: UserSessionManager,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * Exposed read-only and cast to MutableLiveData internally; setting value is allowed only on
     * the main thread.
     */
    val viewData: LiveData<ItemList> = MutableLiveData()

    private val isSelecting = ContractListFragmentArgs.fromSavedStateHandle(savedStateHandle).isSelecting
    private val paths = DatabasePaths.forDocuments(users.currentUser)
    /**
     * Null means not yet loaded, which is kept apart from an empty list.
     */
    private var activeKeys: List<String>? = null
    private var contracts: Map<String, Contract>? = null

    private val activeRef: DatabaseReference = paths.activeContracts().ref()
    private val contractsRef: DatabaseReference = paths.contracts().ref()

    private val activeListener = listener { snapshot -> activeKeys = snapshot.children.mapNotNull { it.key } }
    /**
     * Children that do not map to a Contract are left out, so an active key pointing at one drops
     * from the list.
     */
    private val contractsListener = listener { snapshot ->
        contracts = snapshot.children.mapNotNull { child -> child.getValue(Contract::class.java)?.let { child.key!! to it } }.toMap()
    }

    init {
        (viewData as MutableLiveData).value = ItemList(false, false, title(), null, false, emptyList())
        activeRef.addValueEventListener(activeListener)
        contractsRef.addValueEventListener(contractsListener)
    }

    private fun title() = application.getString(if (isSelecting) R.string.title_contract_select else R.string.title_contracts)

    private fun listener(read: (DataSnapshot) -> Unit) = object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            read(snapshot)
            publish()
        }

        // A cancelled listener changes nothing, so the last published list stays.
        override fun onCancelled(error: DatabaseError) {}
    }

    /** Publishes once both the active keys and the contracts have arrived. */
    private fun publish() {
        val keys = activeKeys ?: return
        val contracts = contracts ?: return
        // Keys with no matching contract are skipped. Sorting ignores case and treats a null title
        // as empty, so "beta", "Alpha" become Alpha, beta.
        val items = keys.mapNotNull { key -> contracts[key]?.let { ListItem(key, it.name, it.text) } }
            .sortedBy { it.title.orEmpty().lowercase() }
        val empty = EmptyViewData(
            false,
            application.getString(R.string.contracts_empty_message),
            application.getString(R.string.contracts_empty_description),
            application.getString(R.string.button_text_create),
        )
        (viewData as MutableLiveData).value = ItemList(true, items.isEmpty(), title(), if (items.isEmpty()) empty else null, true, items)
    }

    override fun onCleared() {
        // Both listeners are removed, so no callback touches this ViewModel after it is cleared.
        activeRef.removeEventListener(activeListener)
        contractsRef.removeEventListener(contractsListener)
    }
}
