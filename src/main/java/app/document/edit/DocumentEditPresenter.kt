/*
 * Turns screen events into actions queued on liveInstance. Each queued action receives the current
 * LocalizedState and the DocumentPreviewController. Results are pushed through forEachCallback on
 * eventObserverStore, and each observer is cast to DocumentListCallbacks, so an observer of any
 * other type makes the cast throw. Methods only enqueue work, so the controller calls and
 * notifications run whenever liveInstance runs its actions.
 */
package app.document.edit

import app.document.actions.EditAction
import app.format.DocumentTypeLabels
import app.inputdata.WorkflowInputData
import app.contract.StringFormatter
import app.documents.DocumentPreviewController
import app.observable.ObserverSet
import app.observe.ScopedStateHolder
import localize.LocalizedState

class DocumentEditPresenter(
    private val liveInstance: ScopedStateHolder<LocalizedState, DocumentPreviewController>,
    private val eventObserverStore: ObserverSet<Any?>
) {

    fun delete() {
        liveInstance.addAction { model, actions ->
            val documentData = actions.result.value ?: return@addAction
            // The label is built before refreshDocument runs, so it describes the document as it
            // was before that call.
            val documentTypeDisplay = DocumentTypeLabels.formatLabelWithAmount(
                documentData.documentType,
                model.locale,
                documentData.documentNumber
            )
            // This Boolean picks the message: true sends the "deleted" text and false sends the
            // "delete failed" text, both filled with the same label.
            val canPrint = actions.refreshDocument()
            if (canPrint) {
                eventObserverStore.forEachCallback {
                    this.updatePrintTarget(model, documentTypeDisplay, it as DocumentListCallbacks)
                }
            } else {
                eventObserverStore.forEachCallback {
                    this.updateSaveTarget(model, documentTypeDisplay, it as DocumentListCallbacks)
                }
            }

        }
    }

    fun fetchDocument(userKey: String) {
        liveInstance.addAction { _, actions ->
            val document = actions.loadFileSummary(userKey) ?: return@addAction
            eventObserverStore.forEachCallback {
                (it as DocumentListCallbacks).onDocumentSelected(document)
            }
        }
    }

    fun startWorkflow(userKey: String, workflowInput: WorkflowInputData) {
        liveInstance.addAction { _, actions ->
            val project = actions.updateFile(userKey, workflowInput) ?: return@addAction
            eventObserverStore.forEachCallback {
                (it as DocumentListCallbacks).onItemClicked(project)
            }
        }
    }

    fun reload() {
        liveInstance.addAction { _, actions ->
            actions.exportPdf()
        }
    }

    fun showLoadingIndicator() {
        liveInstance.addAction { _, actions ->
            actions.isReportReady = true
        }
    }

    fun performAction(actionKey: String, userKey: String) {
        liveInstance.addAction { _, actions ->
            when (EditAction.find(actionKey) ?: error("Unknown actionKey = ${actionKey}")) {
                EditAction.COPY -> {
                    // COPY loads data for userKey and passes it to onDocumentDeselected, and a
                    // null result skips the notification.
                    val document = actions.loadFileData(userKey) ?: return@addAction
                    eventObserverStore.forEachCallback {
                        (it as DocumentListCallbacks).onDocumentDeselected(document)
                    }
                }

                EditAction.PRINT -> {
                    eventObserverStore.forEachCallback {
                        (it as DocumentListCallbacks).onDone()
                    }
                }

                EditAction.SHARE_PDF -> {
                    // The tracking call runs before observers receive onRefresh.
                    actions.trackDocumentShared()
                    eventObserverStore.forEachCallback {
                        (it as DocumentListCallbacks).onRefresh()
                    }
                }

                EditAction.DELETE -> {
                    // DELETE only calls sendDocument and notifies no observer.
                    actions.sendDocument()
                }
            }
        }
    }

    fun clearError() {
        liveInstance.addAction { _, actions ->
            actions.trackPreviewInfoTapped()
        }
    }

    private fun updatePrintTarget(model: LocalizedState, filename: String, it: DocumentListCallbacks) {
        // The filename fills the locale's deleted-format template, and the result goes to
        // onSearchSubmitted.
        val text = StringFormatter.format(model.locale.documentDeletedFormat(), filename)
        it.onSearchSubmitted(text)
    }

    private fun updateSaveTarget(model: LocalizedState, filename: String, it: DocumentListCallbacks) {
        // The same filename fills the failure template, which is delivered through onQueryChanged.
        val text = StringFormatter.format(model.locale.documentDeleteFailedFormat(), filename)
        it.onQueryChanged(text)
    }
}
