/*
 * Keeps a local copy of one stored document at collectionRef, along with initialized, saving and
 * deleting flags, and notifies observers on each change. ActivationTracker tracks observers, and
 * its provider subscribes to the store through listener. Each snapshot becomes a new State, using
 * initialValue when the data is missing. save changes the local value before committing a batch,
 * while delete commits the batch from createDeleteFlow. Each setter notifies only on a real
 * change, and every notification passes observers the current value.
 */
package app.store3

import app.data.CollectionDoc
import app.data.DataStore
import app.data.DbPath
import app.data.Subscriber
import app.data.WriteBatch
import app.lifecycle.Lifecycle
import app.observable.ActivationTracker
import app.observable.ListProvider

class LiveCollection(
    private val lifecycle: Lifecycle,
    private val collectionRef: DbPath,
    private val collectionStore: DataStore,
    private val initialValue: Any?
) {
    private var initialized = false
    private var deleting = false
    private var saving = false
    /**
     * Until the first snapshot, value is initialValue, savedValue is null and isLoaded is false.
     */
    private var state = State(value = initialValue, savedValue = null, isLoaded = false)

    private val listener = object : Subscriber {
        override fun onAttach(doc: CollectionDoc) {
            // isInitialized mirrors the permission-denied flag of the latest snapshot.
            setInitialized(doc.isPermissionDenied)
            val savedValue = doc.data
            // Missing data falls back to initialValue while savedValue stays null, so stored and
            // default values stay distinguishable.
            val value = doc.data ?: initialValue
            setState(State(value = value, savedValue = savedValue, isLoaded = true))
        }

    }

    private val flowProvider = object : ListProvider {
        // Returns a single unsubscribe function for the document subscription.
        override fun provide(): List<() -> Unit> {
            return listOf(
                collectionStore.observeDocument(
                    lifecycle = lifecycle,
                    collectionRef = collectionRef,
                    collectionDocObserver = listener
                )
            )
        }
    }

    private val observable = ActivationTracker(flowProvider)

    val isInitialized: Boolean
        get() = initialized

    val isDeleting: Boolean
        get() = deleting

    val isSaving: Boolean
        get() = saving

    val isLoaded: Boolean
        get() = state.isLoaded

    val value: Any?
        get() = state.value

    val savedValue: Any?
        get() = state.savedValue

    fun createDeleteFlow(): WriteBatch {
        return collectionStore.createBatch().ensureCollection(collectionRef)
    }

    fun createSaveFlow(value: Any?): WriteBatch {
        // Observers see the new value before the commit runs, and savedValue is passed to the
        // batch with it.
        setState(state.copy(value = value))
        return collectionStore.createBatch().set(collectionRef, value, savedValue)
    }

    fun observe(observer: ItemStoreObserver): () -> Unit {
        // A new observer gets the current value at once only after loading; before that it waits
        // for the first notification.
        if (isLoaded) {
            observer.onChanged(value)
        }
        return observable.track(observer)
    }

    /**
     * isDeleting is true for the whole commit, and observers are notified at each edge.
     */
    suspend fun delete(): Boolean {
        setDeleting(true)
        val result = createDeleteFlow().commit()
        setDeleting(false)
        return result
    }

    suspend fun save(value: Any?): Boolean {
        setSaving(true)
        // isSaving stays true for the whole commit, and observers are notified when it turns on
        // and when it turns off.
        val result = createSaveFlow(value).commit()
        setSaving(false)
        return result
    }

    private fun setInitialized(value: Boolean) {
        if (value != initialized) {
            initialized = value
            notifyObservers()
        }
    }

    private fun setDeleting(value: Boolean) {
        if (value != deleting) {
            deleting = value
            notifyObservers()
        }
    }

    private fun setSaving(value: Boolean) {
        if (value != saving) {
            saving = value
            notifyObservers()
        }
    }

    private fun setState(newState: State) {
        // State is a data class, so an identical snapshot compares equal and triggers no
        // notification.
        if (newState != state) {
            state = newState
            notifyObservers()
        }
    }

    private fun notifyObservers() {
        observable.observe { dispatchValue(it as ItemStoreObserver) }
    }

    private fun dispatchValue(observer: ItemStoreObserver) {
        observer.onChanged(value)
    }

    private data class State(
        val value: Any?,
        val savedValue: Any?,
        val isLoaded: Boolean
    )
}
