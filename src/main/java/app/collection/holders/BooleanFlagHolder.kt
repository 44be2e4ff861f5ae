package app.collection.holders

import app.observers.KeyValueStorageItem
import app.observers.ReactiveKeyValueStore
import app.observers.StorageKey
import app.observers.StorageObserver
import element.state.Acceptor
import element.state.Visitor

/**
 * Holds the hide-subtotal-column flag for a document type, observed from
 * [ReactiveKeyValueStore].
 */
class BooleanFlagHolder(
    private val storage: ReactiveKeyValueStore,
    private val documentType: String,
    private val teamKey: String
) : Acceptor {

    private val storageObserver = object : StorageObserver {
        override fun onItemChanged(element: KeyValueStorageItem) {
            // Anything other than true, including null or a non-Boolean, becomes false. So flag is
            // never null after the first callback.
            updateFlag(element.value == true)
        }
    }

    /**
     * True once the stored value has been received from
     * [ReactiveKeyValueStore]. False until the first callback fires.
     */
    val hasFlag: Boolean get() = flag != null

    /**
     * The current flag, or null when [hasFlag] is false.
     */
    var flag: Boolean? = null
        private set

    var listener: Visitor? = null
        private set

    init {
        storage.observeBoolean(
            ref = StorageKey.DocumentHideSubtotalColumn(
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
        // Notifies right away so a new visitor sees the current state, even while flag is still
        // null.
        notifyListener()
    }
}
