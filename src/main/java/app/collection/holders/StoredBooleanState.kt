/*
 * Follows the stored include-client-signature flag for one document type of a team in a reactive
 * key-value store and visits the listener when the flag changes. The constructor starts observing,
 * and each change goes through the companion onStorageChanged to applyValue.
 */
package app.collection.holders

import app.observers.KeyValueStorageItem
import app.observers.ReactiveKeyValueStore
import app.observers.StorageKey
import app.observers.StorageObserver
import element.state.Acceptor
import element.state.Visitor

class StoredBooleanState(
    keyValueStorage: ReactiveKeyValueStore,
    documentType: String,
    teamKey: String
) : Acceptor {
    var value: Boolean? = null
        private set

    var listener: Visitor? = null
        private set

    private val observer: StorageObserver = object : StorageObserver {
        override fun onItemChanged(item: KeyValueStorageItem) {
            // Anything other than an explicit false counts as true, including a missing value.
            onStorageChanged(this@StoredBooleanState, item.value != false)
        }
    }

    init {
        keyValueStorage.observeBoolean(
            ref = StorageKey.DocumentIncludeClientSignature(teamKey, documentType),
            observer = observer
        )
    }

    private fun applyValue(value: Boolean) {
        // value starts as null, so the first change always notifies; later equal values are
        // dropped.
        if (this.value != value) {
            this.value = value
            notifyListener()
        }
    }

    private fun notifyListener() {
        listener?.visit(this)
    }

    fun hasValue(): Boolean {
        return value != null
    }

    override fun accept(visitor: Visitor?) {
        this.listener = visitor
        // Attaching notifies at once, even while value is still null.
        notifyListener()
    }

    companion object {
        fun onStorageChanged(state: StoredBooleanState, value: Boolean) {
            state.applyValue(value)
        }
    }
}
