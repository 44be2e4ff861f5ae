/*
 * Binds a DocumentPresenter, opened from keys held in the SavedStateHandle, to LiveData fields the
 * UI observes. Three anonymous listeners are subscribed at construction and route document view
 * data, element events and metadata callbacks into those fields through EventPoster. The document
 * listener also derives the key, element and has-flags, and posts them only when they differ from
 * the previous view data. File-attach methods import content URIs through FileStore in
 * viewModelScope before passing attachments to the controller. saveState writes the current keys
 * and restore state back so a recreated instance reopens the same document, and onCleared calls
 * all three disposers.
 */
package com.allator.probuild.app.documents.model

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import c7.FileMetadataMapper
import c9.ExportScheduler
import c9.SessionManager
import com.allator.probuild.app.common.data.FileMetadata
import d7.EventLiveData
import f7.FileRequest
import f7.FileStore
import app.di.DependencyProvider
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import o8.EventPoster
import o8.UserMapper
import of.DocumentController
import com.allator.probuild.app.documents.model.DocumentMetadataListener
import of.DocumentParams
import of.DocumentPresenter
import com.allator.probuild.app.documents.model.DocumentViewDataListener
import com.allator.probuild.app.documents.model.ElementViewListener
import sf.DocumentSaveRequest
import sf.FileEvent
import sf.UploadEvent
import v9.DataService
import vf.DocumentMetadata
import vf.DocumentViewData
import vf.ElementViewData
import vf.DocumentKey
import wd.Element

class DocumentInstanceViewModel(
    dependencyProvider: DependencyProvider,
    private val users: SessionManager,
    private val fileStore: FileStore,
    private val savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * Posted on savedLive. onSaved gives (false, true), onSavedCopy gives (true, true), and
     * onSavedAgain passes its own exitOnComplete.
     */
    data class DocumentSavedEvent(
        val metadata: DocumentMetadata,
        val isCopy: Boolean,
        val exitOnComplete: Boolean,
    )

    /**
     * The keys come from the launch arguments, or from what saveState last wrote. Any key absent
     * from the handle reaches DocumentParams as null.
     */
    private val presenter = DocumentPresenter(
        dependencyProvider, UserMapper.toUserIdentity(users.getUser()),
        DocumentParams(
            projectKey = savedStateHandle.get<String>("EXTRA_PROJECT_KEY"),
            definitionKey = savedStateHandle.get<String>("EXTRA_DOCUMENT_DEFINITION_KEY"),
            answerKey = savedStateHandle.get<String>("EXTRA_DOCUMENT_KEY"),
            restoreState = savedStateHandle.get<String>("STATE_DOCUMENT_RESTORE_STATE"),
            editMode = true,
            active = true,
            showDeleted = false,
            showProjectDocument = true
        )
    )

    private val documentListener = object : DocumentViewDataListener {
        override fun onViewData(viewData: DocumentViewData) {

            // Read before the post so the comparisons below are made against the previous view
            // data, not the new one.
            val doc = documentLive.value

            EventPoster.post(documentLive, viewData)

            // On the first emission doc is null, so a non-null key K posts K and true. A later
            // emission with the same K posts nothing. If the first key is null, nothing is posted
            // and hasDocumentLive stays unset.
            if (doc?.documentKey != viewData.documentKey) {
                EventPoster.post(documentKeyLive, viewData.documentKey)
                EventPoster.post(hasDocumentLive, viewData.documentKey != null)
            }

            // This follows the same change-only rule as the key: an element that is unchanged from
            // the last view data is not posted again to elementLive or hasElementLive.
            if (doc?.element != viewData.element) {
                EventPoster.post(elementLive, viewData.element)
                EventPoster.post(hasElementLive, viewData.element != null)
            }

        }
    }

    /**
     * Updated only from documentListener, and only when the key changes between view data.
     */
    val documentKeyLive: LiveData<DocumentKey> = MutableLiveData<DocumentKey>()
    private val elementListener = object : ElementViewListener {
        override fun onElement(viewData: ElementViewData) {
            EventPoster.post(elementEventLive, viewData)
        }
    }

    /**
     * Maps each metadata callback onto a LiveData field. Warning and info messages are dropped.
     */
    private val metadataListener = object : DocumentMetadataListener {
        override fun onWarning(message: String) {
            // ignored
        }

        override fun onError(message: String) {
            // The message text is discarded, so observers learn only that an error occurred.
            EventPoster.post(errorLive, true)
        }

        override fun onLoading() {
            // Only true is ever posted here, and nothing in this class posts false to loadingLive.
            EventPoster.post(loadingLive, true)
        }

        override fun onSaved(metadata: DocumentMetadata) {
            EventPoster.post(savedLive, DocumentSavedEvent(metadata, false, true))
        }

        override fun onFileEvent(event: FileEvent) {
            EventPoster.post(fileEventLive, event)
        }

        override fun onBusy() {
            // As with loadingLive, this class only ever posts true to busyLive.
            EventPoster.post(busyLive, true)
        }

        override fun onSavedCopy(metadata: DocumentMetadata) {
            EventPoster.post(savedLive, DocumentSavedEvent(metadata, true, true))
        }

        override fun onInfo(message: String) {
            // ignored
        }

        override fun onSavedAgain(
            message: String,
            metadata: DocumentMetadata,
            exitOnComplete: Boolean
        ) {
            // Only copies carry isCopy = true. onSaved and onSavedCopy both post
            // exitOnComplete = true.
            EventPoster.post(savedLive, DocumentSavedEvent(metadata, false, exitOnComplete))
        }

        override fun onUpload(event: UploadEvent) {
            EventPoster.post(uploadEventLive, event)
        }

        override fun onUnknown() {
            // Any onUnknown callback from the presenter throws out of the listener.
            throw IllegalStateException("Not implemented")
        }

        // The event's document key is resolved to a stored key through the user's DataService
        // before the export is scheduled.
        override fun onSaveRequest(event: DocumentSaveRequest) {
            // schedule a document export
            val dataService = DataService.forUser(users.getUser())
            val documentKey = dataService.documentKey(event.documentKey).key
            // toSet removes any duplicate keys in the event before they reach the scheduler.
            ExportScheduler.getInstance().scheduleExport(users.getUser(), documentKey, event.keys.toSet())
        }
    }

    /**
     * The first three fields are plain MutableLiveData, while the rest are created as
     * EventLiveData.
     */
    val documentLive: LiveData<DocumentViewData> = MutableLiveData()
    val elementLive: LiveData<Element> = MutableLiveData()
    val elementEventLive: LiveData<ElementViewData> = MutableLiveData()
    val savedLive: LiveData<DocumentSavedEvent> = EventLiveData()
    val hasDocumentLive: LiveData<Boolean> = EventLiveData()
    val hasElementLive: LiveData<Boolean> = EventLiveData()
    val fileEventLive: LiveData<FileEvent> = EventLiveData()
    val uploadEventLive: LiveData<UploadEvent> = EventLiveData()
    val busyLive: LiveData<Boolean> = EventLiveData()
    val loadingLive: LiveData<Boolean> = EventLiveData()
    val errorLive: LiveData<Boolean> = EventLiveData()

    /**
     * The subscriptions come after every LiveData field. If a presenter calls a listener during
     * subscribe, the fields it posts to are therefore already initialised, which moving these
     * lines above them would break.
     */
    private val disposeDocument: () -> Unit = presenter.subscribeDocument(documentListener)
    private val disposeElement: () -> Unit = presenter.subscribeElement(elementListener)
    private val disposeMetadata: () -> Unit = presenter.subscribeMetadata(metadataListener)

    /**
     * Hands out the presenter's controller itself, so callers act on the same state the listeners
     * report.
     */
    val repository: DocumentController
        get() {
            return presenter.controller
        }

    /**
     * Reads the handle rather than documentLive. It shows the launch key until saveState
     * overwrites it.
     */
    val documentKey: String?
        get() = savedStateHandle["EXTRA_DOCUMENT_KEY"]

    fun attachFiles(
        eltaTecKey: String, elementKey: String, contentUris: List<Uri>
    ): Job {
        // The work runs in viewModelScope, so it is cancelled on clear. The returned Job lets the
        // caller wait for it or cancel it.
        return viewModelScope.launch {
            val filesList = mutableListOf<FileMetadata>()

            for (uri in contentUris) {
                // A URI whose import yields null is skipped, and the remaining URIs are still
                // processed. If every import fails, attachFiles still runs with an empty list.
                val metadata = fileStore.importFile(FileRequest.ContentUri(uri)) ?: continue
                filesList.add(metadata)
            }

            // convert from file metadata to file attachment
            val attachments = filesList.map { FileMetadataMapper.toAttachment(it) }

            // add files to repository
            repository.attachFiles(
                eltaTecKey, elementKey, users.getUser().userKey, attachments
            )
        }
    }

    fun attachFile(
        eltaTecKey: String, elementKey: String, rowKey: String, contentUri: Uri
    ): Job {
        return viewModelScope.launch {
            // If the import yields null, the coroutine ends without touching the repository.
            val metadata = fileStore.importFile(FileRequest.ContentUri(contentUri)) ?: return@launch
            val attachment = FileMetadataMapper.toAttachment(metadata)
            // add file to repository
            repository.attachFile(eltaTecKey, elementKey, rowKey, attachment)
        }
    }

    override fun onCleared() {
        // Each disposer detaches the listener that was subscribed at construction.
        disposeDocument()
        disposeElement()
        disposeMetadata()
    }

    fun saveState() {
        // save document key
        val document = documentLive.value
        // With no document loaded yet, the launch keys are left unchanged.
        if (document != null) {
            savedStateHandle["EXTRA_DOCUMENT_KEY"] = document.documentRef.answerKey
            savedStateHandle["EXTRA_DOCUMENT_DEFINITION_KEY"] = document.documentRef.definitionKey
        }

        // save restore state
        savedStateHandle["STATE_DOCUMENT_RESTORE_STATE"] = repository.restoreState()
    }

    /**
     * Returns false before any view data has arrived. Otherwise the controller decides, using the
     * current document's answer key.
     */
    fun isDocumentSaved(): Boolean {
        val doc = documentLive.value
        return doc != null && repository.isSaved(doc.documentRef.answerKey)
    }

    companion object {
        const val MAX_FILES = 8
    }

}
