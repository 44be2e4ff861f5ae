/*
 * Turns UI edit commands into changes on the survey document held by liveInstance, and reports the
 * results to listeners through eventObserverStore. Each mutating command hands a lambda to
 * addAction, which receives the localized state and the root document; the lambda first looks up
 * the target sub-document by eltaTecKey, then the element by elementKey. Missing documents or
 * elements are skipped through safe calls rather than raising errors. A few methods (getStateJson,
 * canMoveRow, hasChanges) read liveInstance.data directly and return a value instead of queuing an
 * action.
 */
package app.document.edit

import app.actions.type.ActionType
import app.core.JsonConfig
import app.device.files.InputFile
import app.eltatec.OpenRowEvent
import app.eltatec.ScrollToElementEvent
import app.documents.SurveyDocument
import app.element.FormElement
import app.element.RepeatElement
import app.files.FileReference
import app.format.DocumentFileNames
import app.inputdata.ItemInputData
import app.observable.ObserverSet
import app.observe.ScopedStateHolder
import app.documents.types.ElementDefinitionInstance
import localize.LocalizedState
import app.state2.DocumentRestoreState
import app.contract.StringFormatter

/**
 * Document editing commands that mutate [liveInstance] and notify [eventObserverStore].
 */
class FormActions constructor(
    private val liveInstance: ScopedStateHolder<LocalizedState, SurveyDocument>,
    private val eventObserverStore: ObserverSet<DocumentViewCallbacks>,
) {

    /**
     * Passes a one-element list to addFiles, so a repeat element gets one new row and fires an
     * open-row event for it.
     */
    fun addFile(eltaTecKey: String, elementKey: String, userKey: String, file: InputFile) =
        addFiles(eltaTecKey, elementKey, userKey, listOf(file))

    fun addFiles(eltaTecKey: String, elementKey: String, userKey: String, files: List<InputFile>) =
        liveInstance.addAction { _, document ->
            val snapshot = files.toList()
            // If the lookup finds nothing, or the element is neither type below, the when has no
            // matching branch and no file is stored.
            val element = document.findDocument(eltaTecKey)?.getElement(elementKey)
            when {
                element is FormElement -> {
                    for (file in snapshot) {
                        // A plain form element takes every file itself. The size is widened to
                        // Long for uploadFile.
                        element.uploadFile(file.devicePath, file.filename, file.sizeInBytes.toLong(), file.contentType)
                    }
                }

                element is RepeatElement -> {
                    // Each file gets its own new row; a single file also selects that row.
                    for (file in snapshot) {
                        // Each file gets its own row, created with userKey, and is uploaded into
                        // that row's photo question. If the row has no photo question, the upload
                        // is skipped but the row stays.
                        val newRow = element.addRow(userKey)
                        val photoFile = newRow.document.getQuestionElement(ElementDefinitionInstance.photoFile.elementKey)
                        photoFile?.uploadFile(file.devicePath, file.filename, file.sizeInBytes.toLong(), file.contentType)
                        // Example: two files give two rows and no event; one file gives one row
                        // plus one onOpenRow carrying that row's key and document key.
                        if (snapshot.size == 1) {
                            eventObserverStore.forEachCallback { q ->
                                q.onOpenRow(
                                    OpenRowEvent(
                                        eltaTecKey,
                                        elementKey,
                                        newRow.rowKey,
                                        newRow.document.documentKey
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }

    fun addRow(eltaTecKey: String, elementKey: String, userKey: String) =
        liveInstance.addAction { _, document ->
            document.findDocument(eltaTecKey)?.getRepeatElement(elementKey)?.let { repeat ->
                val newRow = repeat.addRow(userKey)
                // Unlike addFiles, a manual row add always asks listeners to open the new row; a
                // missing document or non-repeat element gives no row and no event.
                eventObserverStore.forEachCallback { q ->
                    q.onOpenRow(
                        OpenRowEvent(
                            eltaTecKey,
                            elementKey,
                            newRow.rowKey,
                            newRow.document.documentKey
                        )
                    )
                }
            }
        }

    fun setClientKey(eltaTecKey: String, clientKey: String?) =
        liveInstance.addAction { _, document ->
            val root = document.findDocument(eltaTecKey)?.getClientElement()
            // A null clientKey is passed through unchanged to the client element.
            root?.setClientKey(clientKey)
        }

    fun setContractKey(eltaTecKey: String, contractKey: String?) =
        liveInstance.addAction { _, document ->
            val container = document.findDocument(eltaTecKey)
            // The contract key always goes to the invoiceContract question of the found document;
            // no element key is taken from the caller.
            container?.getQuestionElement(ElementDefinitionInstance.invoiceContract.elementKey)?.setContractKey(contractKey)
        }

    fun setCheckedState(eltaTecKey: String, elementKey: String, checked: Boolean?) =
        liveInstance.addAction { _, document ->
            val flagged = document.findDocument(eltaTecKey)?.getQuestionElement(elementKey)
            // checked is nullable and passed as-is, so a flag can be given a null state as well as
            // true or false.
            flagged?.setFlag(checked)
            // The scroll to the signoff signature fires only when the includeProjectName flag is
            // set to true. Passing false or null, or setting any other element, sends no event.
            if (flagged?.elementId == ElementDefinitionInstance.includeProjectName.elementKey && checked == true) {
                eventObserverStore.forEachCallback { q ->
                    q.onScrollToElement(
                        ScrollToElementEvent(
                            eltaTecKey,
                            ElementDefinitionInstance.signoffSignature.elementKey
                        )
                    )
                }
            }
        }

    fun setValue(eltaTecKey: String, elementKey: String, value: String?) =
        liveInstance.addAction { _, document ->
            val element = document.findDocument(eltaTecKey)?.getQuestionElement(elementKey)
            // Only the dataType strings "integer" and "decimal" count as numeric. A missing
            // element or configuration makes both comparisons false, so that input takes the text
            // path.
            val isNumeric = element?.elementDefinition?.configuration?.dataType == "integer" ||
                element?.elementDefinition?.configuration?.dataType == "decimal"
            // Numeric input is parsed as Double even for integers: "7" becomes 7.0 and "12.5"
            // becomes 12.5, while "abc" or null reach setNumber as null.
            if (isNumeric) element?.setNumber(value?.toDoubleOrNull()) else element?.setText(value)
        }

    fun setUnit(elementKey: String, selectedUnitIdentifier: String) =
        liveInstance.addAction { _, document ->
            check(selectedUnitIdentifier == "CURRENCY" || selectedUnitIdentifier == "PERCENT") { "Unexpected unit identifier" }
            document.getQuestionElement(elementKey)?.setText(selectedUnitIdentifier)
        }

    /**
     * Closes the dialog that resetElement opens by clearing markupDialog.
     */
    fun clearSelection() =
        liveInstance.addAction { _, document ->
            document.markupDialog = null
        }

    /**
     * Reads the current data synchronously and encodes its restore state with the shared
     * JsonConfig settings.
     */
    fun getStateJson(): String =
        JsonConfig.json.encodeToString(
            DocumentRestoreState.serializer(),
            (liveInstance.data).createRestoreState()
        )

    fun resetDeletionState() =
        liveInstance.addAction { _, it ->
            it.resetDeletionState()
        }

    /**
     * When no summary can be built, the action returns early: nothing is deleted and no listener
     * is told.
     */
    fun deleteDocument() =
        liveInstance.addAction { localized, document ->
            val description =
                DocumentFileNames.documentSummary(document, localized.localeTag) ?: return@addAction

            // The Boolean from delete() picks the callback: onDeleted uses the subtitle format,
            // onDeleteFailed the title format, and both are filled with the summary.
            if (document.delete()) {
                eventObserverStore.forEachCallback { q ->
                    q.onDeleted(StringFormatter.format(localized.locale.subtitleFormat(), description))
                }
            } else {
                eventObserverStore.forEachCallback { q ->
                    q.onDeleteFailed(StringFormatter.format(localized.locale.titleFormat(), description))
                }
            }
        }

    fun selectRow(eltaTecKey: String, elementKey: String, rowKey: String) =
        liveInstance.addAction { _, document ->
            document.findDocument(eltaTecKey)?.getRepeatElement(elementKey)?.selectRow(rowKey)
        }

    /**
     * Returns false whenever the document or the repeat element cannot be found; otherwise the
     * repeat element decides.
     */
    fun canMoveRow(
        eltaTecKey: String,
        elementKey: String,
        sourceRowKey: String,
        targetRowKey: String,
    ): Boolean {
        val document = (liveInstance.data).findDocument(eltaTecKey)
        return document?.getRepeatElement(elementKey)?.canMoveRow(sourceRowKey, targetRowKey) ?: false
    }

    /**
     * An unknown key makes error throw. Only DELETE does anything, and it only marks the document
     * as confirming; every other known action type is ignored.
     */
    fun runAction(actionKey: String, userKey: String) =
        liveInstance.addAction { _, document ->
            val action = ActionType.fromKey(actionKey)
                ?: error("Unknown actionKey = $actionKey")
            when (action) {
                ActionType.DELETE -> document.markConfirming()
                else -> {}
            }
        }

    /**
     * Opens a markup or discount dialog bound to the given element key, replacing any dialog
     * already set.
     */
    fun resetElement(elementKey: String) =
        liveInstance.addAction { _, it ->
            it.markupDialog = SurveyDocument.MarkupOrDiscountDialog(elementKey = elementKey)
        }

    /**
     * The path is parsed into a file reference. Only an element-answer reference has an effect,
     * which is removing the referenced file from that question element.
     */
    fun navigate(path: String) =
        liveInstance.addAction { _, document ->
            val reference = PaymentEditRouteParser.parseRoute(FileReference.Companion, path)
            when (reference) {
                is FileReference.EltaTecElementAnswer -> {
                    val element = document.findDocument(reference.eltaTecKey)
                        ?.getQuestionElement(reference.elementKey)
                    element?.deleteFile(reference.fileKey)
                }

                else -> {
                    // Other references are ignored.
                }
            }
        }

    /**
     * Any upload still running on the row's photo question is cancelled before the new file is
     * uploaded. Nothing happens if the element is not a repeat element or the row is not found.
     */
    fun attachFile(eltaTecKey: String, elementKey: String, rowKey: String, file: InputFile) =
        liveInstance.addAction { _, document ->
            val element = document.findDocument(eltaTecKey)?.getElement(elementKey)
            if (element is RepeatElement) {
                val rowDocument = element.getRowDocument(rowKey)
                val photoFile = rowDocument?.getQuestionElement(ElementDefinitionInstance.photoFile.elementKey)
                photoFile?.cancelUpload()
                photoFile?.uploadFile(file.devicePath, file.filename, file.sizeInBytes.toLong(), file.contentType)
            }
        }

    /**
     * Unlike deleteDocument, a missing summary does not stop the save.
     */
    fun saveDocument() =
        liveInstance.addAction { localized, document ->
            val summary = DocumentFileNames.documentSummary(document, localized.localeTag) ?: ""
            // Because of &&, hasAnyElementUnset and save run only after validate returns true, and
            // save runs only when no element is unset.
            val documentUrl = if (document.validate() && !document.hasAnyElementUnset()) document.save() else null

            // The document is saved only once it validates (validate marks what is missing) with no
            // required element left empty. A non-null save result is passed on with the update; a failed validation or save sends
            // only a message. Each branch then picks its root or non-root format.
            if (documentUrl != null) {
                val formatString = if (document.isRoot) {
                    localized.locale.rootDocumentMessage()
                } else {
                    localized.locale.documentMessage()
                }
                eventObserverStore.forEachCallback { q ->
                    q.onDocumentUpdated(
                        StringFormatter.format(formatString, summary),
                        documentUrl
                    )
                }
            } else {
                val formatString = if (document.isRoot) {
                    localized.locale.rootEmptyMessage()
                } else {
                    localized.locale.documentEmptyMessage()
                }
                eventObserverStore.forEachCallback { q ->
                    q.onMessageShown(
                        StringFormatter.format(formatString, summary)
                    )
                }
            }
        }

    /**
     * Each item field is written only when non-null, so null fields leave the row's existing
     * answers as they are. A missing repeat element or row writes nothing.
     */
    fun saveRowItem(eltaTecKey: String, elementKey: String, rowKey: String, item: ItemInputData) =
        liveInstance.addAction { _, document ->
            val element = document.findDocument(eltaTecKey)?.getRepeatElement(elementKey)
            if (element != null) {
                val rowDocument = element.getRowDocument(rowKey)

                if (item.name != null && rowDocument != null) {
                    rowDocument.getQuestionElement(ElementDefinitionInstance.itemName.elementKey)?.setText(item.name)
                }

                if (item.description != null && rowDocument != null) {
                    rowDocument.getQuestionElement(ElementDefinitionInstance.itemDescription.elementKey)?.setText(item.description)
                }

                if (item.rate != null) {
                    // rate is widened to Double so it can be stored through setNumber.
                    val numeric: Double = item.rate.toDouble()
                    if (rowDocument != null) {
                        rowDocument.getQuestionElement(ElementDefinitionInstance.itemRate.elementKey)?.setNumber(numeric)
                    }
                }

                if (item.taxable != null) {
                    val value: Boolean = item.taxable
                    if (rowDocument != null) {
                        rowDocument.getQuestionElement(ElementDefinitionInstance.itemTaxable.elementKey)?.setFlag(value)
                    }
                }
            }
        }

    // Falls back to the root document when the key is missing or not found.
    fun hasChanges(eltaTecKey: String?): Boolean {
        val document = eltaTecKey?.let { (liveInstance.data).findDocument(it) }
            ?: (liveInstance.data)
        // Reads the data directly, so the answer reflects only actions that have already been
        // applied.
        return document.hasChanges()
    }
}
