package app.collection.holders

import app.observers.KeyValueStorageItem
import app.observers.ReactiveKeyValueStore
import app.observers.StorageKey
import app.observers.StorageObserver
import element.state.Acceptor
import element.state.Visitor

/**
 * Holds the include-project-name flag for a document type, observed from
 * [ReactiveKeyValueStore].
 */
class OptionalFlagHolder(
    private val storage: ReactiveKeyValueStore,
    private val documentType: String,
    private val teamKey: String,
) : Acceptor {

    private val storageObserver = object : StorageObserver {
        override fun onItemChanged(element: KeyValueStorageItem) {
            // Null becomes false. A non-Boolean value makes the cast throw ClassCastException.
            updateFlag(element.value as Boolean? ?: false)
        }
    }

    /** `true` once the flag value has been received from [ReactiveKeyValueStore]. */
    val hasFlag: Boolean get() = flag != null

    /** The current `includeProjectName` flag, or null until first callback fires. */
    var flag: Boolean? = null
        private set

    var listener: Visitor? = null
        private set

    init {
        storage.observeBoolean(
            ref = StorageKey.DocumentIncludeProjectName(
                teamKey = teamKey,
                documentType = documentType,
            ), observer = storageObserver
        )
    }

    private fun updateFlag(value: Boolean?) {
        // A repeated value does not notify.
        if (flag == value) return
        flag = value
        notifyListener()
    }

    private fun notifyListener() {
        listener?.visit(this)
    }

    override fun accept(visitor: Visitor?) {
        listener = visitor
        // Notifies right away so a new visitor sees the current state, even before the first
        // callback.
        notifyListener()
    }
}
