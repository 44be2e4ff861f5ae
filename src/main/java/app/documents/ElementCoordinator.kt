package app.documents

import app.element.Element
import element.state.ElementValueStore

/**
 * The document that owns a set of elements (SurveyDocument names it its ElementHost): elements read
 * its keys and shared value store, and report every change back to it.
 */
interface ElementCoordinator {

    /** Key of the document whose answer the elements hold. */
    val documentKey: String

    val teamKey: String

    /** True when the document works with files (uploads are only set up then). */
    val preview: Boolean

    /** Values of every element of the document tree, shared with calculators. */
    val elementValueDependencyGraph: ElementValueStore

    /** True once the document is stored, so defaults must not overwrite its values. */
    var isSaved: Boolean

    /** Null for a document without a known type. */
    val documentType: DocumentType?

    fun generateKey(): String

    fun canSubmit(): Boolean

    fun deleteRepeatDocument(repeatEltaTecKey: String)

    fun onElementChanged(element: Element)
}
