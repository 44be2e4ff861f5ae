/*
 * Adapts a TeamInfoModel, built from the constructor's lifecycle, crypto, store, saved state and
 * team key, to the Acceptor/Visitor pattern. Each change callback from the model becomes a visit
 * call to the visitor last passed to accept, and readiness and the model itself are read straight
 * through.
 */
package app.collection.holders

import app.welvanex.TeamInfoModel
import app.crypto.AesCrypto
import app.data.DataStore
import app.lifecycle.Lifecycle
import app.observe.Observer
import app.saved.SavedStateRegistry
import element.state.Acceptor
import element.state.Visitor

/**
 * Wraps [TeamInfoModel] and notifies its listener whenever the model changes.
 */
class EncryptedDataHolder(
    lifecycle: Lifecycle,
    aesCrypto: AesCrypto,
    collectionStore: DataStore,
    savedState: SavedStateRegistry,
    teamKey: String,
) : Acceptor {

    private val teamInfoModel = TeamInfoModel(
        lifecycle = lifecycle,
        aesCrypto = aesCrypto,
        collectionStore = collectionStore,
        savedState = savedState,
        teamKey = teamKey,
    )

    /**
     * The listener is read when the callback fires, so changes before accept() reach no visitor,
     * and accept() does not replay them.
     */
    private val modelObserver = object : Observer {
        override fun onChanged() { listener?.visit(this@EncryptedDataHolder) }
    }

    init {
        teamInfoModel.observe(modelObserver)
    }

    /**
     * The underlying [TeamInfoModel].
     */
    val store: TeamInfoModel get() = teamInfoModel

    /** True once the underlying model has loaded. */
    val isReady: Boolean get() = teamInfoModel.isLoaded

    var listener: Visitor? = null
        private set

    override fun accept(visitor: Visitor?) { listener = visitor }
}
