package app.element

import app.answers.ElementAnswerData
import app.answers.ElementAnswerRepeatRowData
import app.documents.SurveyDocument
import app.documents.types.ElementDefinitionInstance
import app.form2.ElementDefinition
import app.lifecycle.Lifecycle
import app.state2.ElementState
import app.state2.RowState
import document.DocumentDefinition
import element.state.Acceptor

/**
 * A repeat (line items) or photoRepeat element: one row per entry of the answer's rows, each row
 * holding its own SurveyDocument of the repeat definition, built by the host document. The row
 * documents share the host's stores and lifecycle, and report their changes to it as their parent.
 */
class RepeatElement(
    elementDefinitionInstance: ElementDefinitionInstance,
    private val repeatDocumentDefinition: DocumentDefinition,
    private val lifecycle: Lifecycle,
    elementCoordinator: SurveyDocument
) : Element {

    private val coordinator = elementCoordinator

    override val elementDefinition: ElementDefinition = elementDefinitionInstance.elementDefinition

    override val elementId = elementDefinitionInstance.elementKey

    private val repeatDocumentDefinitionKey: String? = elementDefinition.configuration?.documentDefinitionKey

    /** The rows as last stored, keyed by row key. */
    private var savedRows: Map<String, ElementAnswerRepeatRowData>? = null

    /** The rows as they stand now, as row key and row, in row order (orderWeight). */
    var rows: List<Pair<String, ElementAnswerRepeatRowData>> = emptyList()
        private set

    private var validated = false

    /** The document of each row, keyed by row key, in row order (orderWeight). */
    var documents: Map<String, SurveyDocument> = emptyMap()
        private set

    init {
        lifecycle.addObserver(this)
    }

    /**
     * Takes the stored rows. Rows new to this element get their document, rows that were stored
     * before and are gone now drop theirs; rows added here and not yet saved are kept.
     */
    fun setAnswers(answerRows: Map<String, ElementAnswerRepeatRowData>?) {
        val previous = savedRows.orEmpty()
        savedRows = answerRows
        val current = answerRows.orEmpty()
        val updated = rows.toMap().filterKeys { it in current || it !in previous }.toMutableMap()
        updated.putAll(current)
        setRows(updated)
    }

    private fun setRows(newRows: Map<String, ElementAnswerRepeatRowData>) {
        val ordered = newRows.entries.sortedBy { it.value.orderWeight }
        val newDocuments = LinkedHashMap<String, SurveyDocument>()
        for ((rowKey, row) in ordered) {
            newDocuments[rowKey] = documents[rowKey] ?: coordinator.createRepeatDocument(
                requireNotNull(repeatDocumentDefinitionKey) { "Repeat element $elementId has no documentDefinitionKey" },
                repeatDocumentDefinition,
                null,
                row.documentKey
            )
        }
        for ((rowKey, document) in documents) {
            if (rowKey !in newDocuments) {
                coordinator.deleteRepeatDocument(document.documentKey)
            }
        }
        documents = newDocuments
        // A row document gets its own key when the row has none yet, so rows always name it.
        rows = ordered.map { (rowKey, row) -> rowKey to row.copy(documentKey = newDocuments.getValue(rowKey).documentKey) }
        notifyChanged()
    }

    fun getRowDocument(rowKey: String): SurveyDocument? = documents[rowKey]

    /** A new row after the last one, with its own document, as FormActions opens it. */
    class Row(val rowKey: String, val document: SurveyDocument)

    fun addRow(userKey: String): Row {
        val rowKey = coordinator.generateKey()
        val orderWeight = (rows.maxOfOrNull { it.second.orderWeight } ?: 0L) + 1
        setRows(rows.toMap() + (rowKey to ElementAnswerRepeatRowData(orderWeight)))
        return Row(rowKey, documents.getValue(rowKey))
    }

    /** The row editor's confirmed removal: the row and its document are dropped. */
    fun selectRow(rowKey: String) {
        setRows(rows.toMap() - rowKey)
    }

    /** Rows move only between two rows of this element. */
    fun canMoveRow(sourceRowKey: String, targetRowKey: String): Boolean =
        sourceRowKey != targetRowKey && sourceRowKey in documents && targetRowKey in documents

    /** Depth-first through the row documents, returning the first match. */
    fun findDocument(documentKey: String): SurveyDocument? {
        for (document in documents.values) {
            val found = document.findDocument(documentKey)
            if (found != null) return found
        }
        return null
    }

    /** The files of every element of every row document. */
    override val files: List<String>?
        get() = documents.values.flatMap { document -> document.elements.mapNotNull { it.files }.flatten() }

    override val isEnabled: Boolean get() = elementDefinition.configuration?.hidden != true

    /** True when the rows differ from the stored ones (added, removed or reordered). */
    override val isDirty: Boolean get() = rows.toMap() != savedRows.orEmpty()

    override val changeSet: ElementAnswerData?
        get() = ElementAnswerData(rows = rows.toMap())

    /** Every row document is loaded and ready. */
    override val isValid: Boolean get() = documents.values.all { it.canSubmit() }

    override val isInvalid: Boolean get() = needsValidation()

    override fun release() {
        lifecycle.removeObserver(this)
    }

    /** Restored rows replace the current ones; their documents restore from the host's state. */
    override fun restoreState(elementState: ElementState) {
        validated = elementState.validationChecked
        elementState.rows?.let { restoredRows ->
            setRows(restoredRows.mapValues { ElementAnswerRepeatRowData(it.value.orderWeight, it.value.documentKey) })
        }
    }

    /** After validate(), true while any row document has an element left unset. */
    override fun needsValidation(): Boolean = validated && isEnabled && documents.values.any { it.hasAnyElementUnset() }

    override fun onDependencyChanged(dependency: Acceptor) = notifyChanged()

    override fun unbind() {
    }

    override fun bind() {
    }

    override fun getState(): ElementState =
        ElementState(validated, null, rows.associate { (rowKey, row) -> rowKey to RowState(row.orderWeight, row.documentKey) }.toMutableMap())

    override fun validate() {
        val target = needsValidation()
        validated = true
        for (document in documents.values) {
            document.validate()
        }
        if (target != needsValidation()) {
            notifyChanged()
        }
    }

    private fun notifyChanged() {
        coordinator.onElementChanged(this)
    }
}
