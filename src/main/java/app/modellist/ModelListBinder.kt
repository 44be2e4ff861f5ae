package app.modellist

import app.list2.CommentsFactory
import app.list2.ListItemSnapshot
import app.lifecycle.Lifecycle
import app.observable.ObserverSet
import app.observe.Observable
import app.observe.Observer

/**
 * A [ModelListBinder] binds models to a list by creating/disposing/updating them as input models change.
 */
class ModelListBinder(
    private val lifecycle: Lifecycle,
    private val modelListDataCreator: CommentsFactory
) : Observable {
    /**
     * Map of keys to data objects that models will be bound to using [modelListDataCreator]
     */
    var sourceModels: Map<String, Any>? = null
        set(value) {
            // Equal maps (compared by content) skip syncModels, so re-assigning the same data
            // never calls the updater.
            if (field != value) {
                field = value
                syncModels()
            }
        }

    private val refreshObserver = object : Observer {
        override fun onChanged() {
            notifyObservers()
        }
    }
    /**
     * Replaced only by syncModels with a fresh map. The setter notifies only when the entries
     * differ, so a sync that only updates existing models notifies nobody here.
     */
    var currentModels: Map<String, Observable> = mapOf()
        private set(value) {
            if (field != value) {
                field = value
                // Assignment of new models to currentModels might not have triggered its own notifyObservers,
                // due to newly added models not being settled. Handle this by notifying observers when
                // that occurs.
                notifyObservers()
            }
        }

    private val disposeCallbacks: MutableMap<String, () -> Unit> = mutableMapOf()
    private val observers = ObserverSet<Observer>()

    /**
     * Nothing reaches observers while any model is unsettled. The skipped notice comes later
     * through refreshObserver, once that model reports again.
     */
    private fun notifyObservers() {
        if (hasResult()) {
            observers.forEachCallback { it.onChanged() }
        }
    }

    private fun syncModels() {
        val currentKeys = currentModels.keys
        val newKeys = sourceModels?.keys ?: setOf()

        // Find disposed and newly added keys
        val disposed = currentKeys - newKeys
        // Both sets use the keys from before this sync. A null sourceModels counts as empty, so
        // every current model is disposed.
        val created = newKeys - currentKeys

        var models = currentModels.toMutableMap()

        // Dispose of disposed models
        disposed.forEach {
            // Drops the model's observation of refreshObserver, so a disposed model can no longer
            // trigger notifications.
            models.remove(it)
            disposeCallbacks[it]?.invoke()
        }

        // Update unchanged models
        models.forEach { (key, value) ->
            val sourceModelData = sourceModels?.get(key) ?: return@forEach
            modelListDataCreator.updater().invoke(value, ListItemSnapshot(key, sourceModelData))
        }

        sourceModels?.filterKeys { created.contains(it) }?.forEach { (key, data) ->
            val model: Observable = modelListDataCreator.creator().invoke(lifecycle, ListItemSnapshot(key, data))
            models[key] = model
            // Keeps the unsubscribe handle so disposal can stop forwarding this model's
            // notifications.
            disposeCallbacks[key] = model.observe(refreshObserver)
        }

        currentModels = models
    }

    override fun observe(observer: Observer): () -> Unit {
        return observers.addCallback(observer)
    }

    /**
     * An empty map counts as settled.
     */
    override fun hasResult(): Boolean {
        return currentModels.values.all { it.hasResult() }
    }
}
