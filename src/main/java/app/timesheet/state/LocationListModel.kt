/*
 * Keeps one TimesheetUserListLoader for each active timesheet of one user and notifies its own
 * observers when that set or any loader's result changes. A LiveCollection over the user's public
 * record, observed from init, drives this. Each update reads the activeTimesheets keys, drops
 * loaders whose key is gone, starts loaders for new keys, then notifies. loaders and unsubscribers
 * use the same keys, so a loader's observation can be cancelled when the loader is removed.
 */
package app.timesheet.state

import app.crypto.AesCrypto
import app.data.DataStore
import app.data.DbPath
import app.lifecycle.Lifecycle
import app.list2.SearchableLiveListResult
import app.observable.ObserverSet
import app.observe.Observable
import app.observe.Observer
import app.location.Coordinate
import app.store3.ItemStoreObserver
import app.store3.LiveCollection
import app.teams.userpublic.UserPublicData
import app.user.AppUser

class LocationListModel(
    private val lifecycle: Lifecycle,
    private val collectionStore: DataStore,
    private val aesCrypto: AesCrypto,
    private val appUser: AppUser,
    private val userKeyWithActiveTimesheet: String
) : Observable {

    private val store: LiveCollection = LiveCollection(
        lifecycle,
        DbPath.UserPublic(appUser.teamKey, userKeyWithActiveTimesheet, aesCrypto),
        collectionStore,
        UserPublicData()
    )

    /**
     * A null record or a missing activeTimesheets map counts as no keys, which stops every loader.
     * Observers are notified on every store update, even when the key set is unchanged.
     */
    private val storeListener = ItemStoreObserver { userPublic ->
        val timesheetKeys = (userPublic as UserPublicData?)?.activeTimesheets?.keys ?: emptySet()
        onKeysRemoved(timesheetKeys)
        onKeysChanged(timesheetKeys)
        onLoaderChanged()
    }

    private val loaders = mutableMapOf<String, TimesheetUserListLoader>()
    private val unsubscribers = mutableMapOf<String, () -> Unit>()
    private val observers = ObserverSet<Observer>()

    init {
        store.observe(storeListener)
    }

    private fun onKeysChanged(timesheetKeys: Set<String>) {
        startLoaders(timesheetKeys)
    }

    private fun onLoaderChanged() {
        notifyObservers()
    }

    private fun onKeysRemoved(timesheetKeys: Set<String>) {
        stopStaleLoaders(timesheetKeys)
    }

    private fun onLoaderResult(result: SearchableLiveListResult) {
        notifyObservers()
    }

    private fun startLoaders(timesheetKeys: Set<String>) {
        // Only keys without a loader get one, so repeated updates with the same keys create
        // nothing. For example, loaders {a, b} and keys {b, c} start only c.
        val ordered = timesheetKeys - loaders.keys
        ordered.forEach { timesheet ->
            val loader = TimesheetUserListLoader(
                lifecycle = lifecycle,
                collectionStore = collectionStore,
                aesCrypto = aesCrypto,
                teamKey = appUser.teamKey,
                userKey = userKeyWithActiveTimesheet,
                timesheetKey = timesheet,
                sortReverseOrder = true
            )
            // The unsubscribe function returned by observe is stored under the same key, so
            // stopStaleLoaders can cancel it.
            unsubscribers[timesheet] = loader.result.observe(::onLoaderResult)
            loaders[timesheet] = loader
        }
    }

    private fun stopStaleLoaders(timesheetKeys: Set<String>) {
        // For example, loaders {a, b} and keys {b, c} remove a, call its unsubscribe and forget
        // it, while b keeps running.
        val ordered = loaders.keys - timesheetKeys
        ordered.forEach { timesheet ->
            loaders.remove(timesheet)
            unsubscribers[timesheet]?.invoke()
            unsubscribers.remove(timesheet)
        }
    }

    /**
     * mutableMapOf keeps insertion order, so the last value is the most recently started loader
     * still present. Its last item is cast to TimesheetLocationResult. Returns null when there are
     * no loaders, no value or no items.
     */
    fun getLastCoordinate(): Coordinate? = loaders.values
        .lastOrNull()
        ?.result
        ?.value
        ?.items
        ?.lastOrNull()
        ?.let { it as TimesheetLocationResult }
        ?.coordinate

    private fun notifyObservers() {
        observers.forEachCallback(::notifyObserver)
    }

    private fun notifyObserver(observer: Observer) {
        observer.onChanged()
    }

    override fun observe(observer: Observer): () -> Unit =
        observers.addCallback(observer)

    /**
     * Ready once the public user record has loaded, whether or not any loader has produced a
     * result.
     */
    override fun hasResult(): Boolean
        = store.isLoaded
}
