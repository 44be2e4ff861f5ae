package app.documents

import app.element.Element
import element.state.ElementValueStore

/**
 * The document that owns a set of elements: elements read its keys and shared value store, and
 * report every change back to it.
 */
interface ElementCoordinator {

    /** Key of the document whose answer the elements hold. */
    val coordinatorId: String

    val teamKey: String

    /** Null for a document without a known type. */
    val documentType: DocumentType?

    /** Values of every element of the document tree, shared with calculators. */
    val elementValueStore: ElementValueStore

    /** True when the document already carries a stored value, so defaults must not overwrite it. */
    fun hasDocumentValue(): Boolean

    /** True when the elements may hold files. */
    fun supportsFiles(): Boolean

    fun onElementChanged(element: Element)
}
