/*
 * Mirrors the boolean of the include-client-signature element into value and visits the listener
 * on each change. The constructor registers an entry listener on the coordinator's dependency
 * graph for that element in the coordinator's own document. Each entry sets value through the
 * companion and then notifies.
 */
package app.collection.holders

import app.documents.ElementCoordinator
import app.documents.types.ElementDefinitionInstance
import element.state.Acceptor
import element.state.ElementValue
import element.state.EntryListener
import element.state.Visitor

/**
 * Tracks whether a document element is enabled (its boolean value is true).
 */
class ElementEnabledState(elementCoordinator: ElementCoordinator) : Acceptor {

    var value: Boolean? = null
        private set

    var listener: Visitor? = null
        private set

    /** Listens for value changes of the observed element. */
    private val observer: EntryListener = object : EntryListener {
        override fun onEntry(changedDocumentKey: String, changedElementValue: ElementValue) {
            // A null valueBoolean and a false one both become false, so value is never null after
            // the first entry.
            setValue(this@ElementEnabledState, changedElementValue.valueBoolean == true)
            // There is no equality check, so every entry notifies, even when the value is
            // unchanged.
            onValueChanged(this@ElementEnabledState)
        }
    }

    init {
        elementCoordinator.elementValueDependencyGraph.addChangedListener(
            requestingDocumentKey = elementCoordinator.documentKey,
            elementKey = ElementDefinitionInstance.includeClientSignature.elementKey,
            changedListener = observer
        )
    }

    private fun notifyListener() {
        listener?.visit(this)
    }

    fun hasValue(): Boolean = value != null

    override fun accept(visitor: Visitor?) {
        this@ElementEnabledState.listener = visitor
        // Visiting right away gives a new listener the current value, which is null until the
        // first entry arrives.
        notifyListener()
    }

    companion object {
        fun onValueChanged(state: ElementEnabledState) {
            state.notifyListener()
        }

        fun setValue(state: ElementEnabledState, value: Boolean?) {
            state.value = value
        }
    }
}
