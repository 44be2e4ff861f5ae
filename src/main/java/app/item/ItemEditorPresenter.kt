/*
 * Keeps an observable ItemResult snapshot for one item that is being edited or created. The name,
 * description, rate and taxable fields come from saved-state delegates that fall back to the item
 * loaded through LiveCollection. Locale, permissions, the item store and saved-state changes all
 * lead to publishState. publishState publishes only once the team currency, the loaded item and
 * the permissions are all known. The permissions subscription follows the lifecycle: it is opened
 * on resume and closed on stop.
 */
package app.item

import app.analytics.AnalyticsTracker
import app.common.DateUtils
import app.data.DataStore
import app.data.DbPath
import app.itemdata.ItemData
import app.lifecycle.Lifecycle
import app.lifecycle.LifecycleObserver
import app.locale.LocaleData
import app.locale.LocaleSyncer
import app.observable.ObservableValue
import app.observable.ResultSource
import app.observable.ValueObserver
import app.observe.Observable
import app.observe.Observer
import app.roles.PermissionsManager
import app.saved.ResourceKey
import app.saved.SavedStateDelegates
import app.saved.SavedStateRegistry
import app.store3.ItemStoreObserver
import app.store3.LiveCollection

class ItemEditorPresenter internal constructor(
    lifecycle: Lifecycle,
    private val analytics: AnalyticsTracker,
    locale: LocaleSyncer,
    private val permissions: PermissionsManager,
    collectionStore: DataStore,
    savedState: SavedStateRegistry,
    teamKey: String,
    itemKey: String?,
) : Observable,
    ResultSource {
    private var unsubscribePermissions: (() -> Unit)? = null
    /**
     * A null constructor key marks a new item. A new item gets a createdAt stamp and can never be
     * deletable.
     */
    private val isNewItem = itemKey == null
    private var requiredError = false

    private val localeListener = ValueObserver<LocaleData> { setTeamCurrency(it.teamCurrency) }
    private val lifecycleListener =
        object : LifecycleObserver {
            override fun onStart() {
            }

            // Runs the unsubscribe handle kept from the last permissions subscription
            override fun onStop() {
                unsubscribePermissions?.invoke()
                unsubscribePermissions = null
            }

            override fun onResume() {
                unsubscribePermissions?.invoke()
                // Any earlier handle is cancelled first, so repeated resumes without a stop still
                // leave only one live subscription.
                unsubscribePermissions = permissions.result.observe { publishState() }
            }
        }

    private val itemStoreListener = ItemStoreObserver { publishState() }
    /**
     * Saved values are scoped to this team and item key pair, and any change to them republishes
     * the snapshot.
     */
    private val stateStore = SavedStateDelegates(savedState, ResourceKey.TeamLabelKey(teamKey, itemKey)) { publishState() }
    /**
     * When no saved value exists, the getter falls back to the field read from the loaded item.
     * The same pattern holds for description, rate and taxable.
     */
    var name: String? by stateStore.stateWithFallback { readName() }
        private set
    var description: String? by stateStore.stateWithFallback { readDescription() }
        private set
    var rate: Double? by stateStore.doubleWithFallback { readRate() }
        private set
    var taxable: Boolean? by stateStore.savedWithFallback { readTaxable() }
        private set
    /**
     * This must be declared before itemStore, because Kotlin runs property initializers in
     * declaration order and itemStore's path reads this.itemKey.
     */
    private val itemKey: String by stateStore.collectionDelegate(collectionStore, itemKey)

    private var teamCurrency: String? = null

    private val itemStore =
        LiveCollection(
            lifecycle,
            DbPath.Item(teamKey, this.itemKey),
            collectionStore,
            if (isNewItem) ItemData(createdAt = DateUtils.nowIso()) else ItemData(),
        )

    override val result =
        ObservableValue<ItemResult>(null)

    private val isSaveInProgress get() = itemStore.isSaving
    private val isDeleteInProgress get() = itemStore.isDeleting

    /**
     * True when the saved-state delegates hold values that differ from the stored item, as
     * reported by stateStore.hasChanges().
     */
    private val isModified get() = stateStore.hasChanges()

    private fun setTeamCurrency(value: String) {
        if (this.teamCurrency != value) {
            this.teamCurrency = value
            publishState()
        }
    }

    /**
     * This runs after itemStore and result are initialized, so the listeners can call publishState
     * safely.
     */
    init {
        lifecycle.addObserver(lifecycleListener)
        locale.observe(lifecycle, localeListener)
        itemStore.observe(itemStoreListener)
    }

    /**
     * Casts the store's current value to ItemData. The fallbacks for the other fields read the
     * same way.
     */
    private fun readName(): String? = (itemStore.value as ItemData).name

    private fun readDescription(): String? = (itemStore.value as ItemData).description

    private fun readRate(): Double? = (itemStore.value as ItemData).rate

    private fun readTaxable(): Boolean? = (itemStore.value as ItemData).taxable

    private fun publishState() {
        val teamCurrency = teamCurrency
        // Returns without publishing until the first locale value and the item load have both
        // arrived.
        if (teamCurrency == null || !itemStore.isLoaded) return

        val permissions = permissions.result.value ?: return
        val isEditable = permissions.createAndEditDocuments
        // For example, a new item with createAndEditDocuments true is editable but not deletable.
        // An existing item with the same permission is both.
        val isDeletable = !isNewItem && permissions.createAndEditDocuments

        result.setValue(
            ItemResult(
                isSaveInProgress,
                isDeleteInProgress,
                isEditable,
                isDeletable,
                isModified,
                isNewItem,
                itemKey,
                name,
                description,
                rate,
                taxable,
                requiredError,
                teamCurrency,
            ))
    }

    /**
     * Adapts the result stream to the plain Observer interface. The returned function
     * unsubscribes.
     */
    override fun observe(observer: Observer): () -> Unit = result.observe { observer.onChanged() }

    override fun hasResult(): Boolean = result.value != null
}
