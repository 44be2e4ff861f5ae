/*
 * Builds and publishes a preview snapshot for the one document named by documentKey. The
 * constructor wires a SurveyDocument to the injected stores and registers an observer on it. On
 * each document change, that observer may notify the event callbacks and then rebuilds a
 * DocumentPreviewResult through DocumentModelMapper into the observable result. Writing
 * isReportReady also triggers a rebuild. The suspend and action methods hand straight off to the
 * document without touching result themselves, and two methods only record analytics events.
 */
package app.documents

import app.analytics.AnalyticsEvent
import app.analytics.AnalyticsTracker
import app.crypto.AesCrypto
import app.data.DataStore
import app.data.SyncStore
import app.document.mapping.DocumentModelMapper
import app.files.FileSyncRepository
import app.files.LiveFileStorage
import app.format.DocumentFileNames
import app.document.edit.DocumentListCallbacks
import app.eltatec.WorkflowCreatedEvent
import app.inputdata.WorkflowInputData
import app.viewdata2.DocumentMetadataViewData
import app.lifecycle.Lifecycle
import app.locale.LocaleSyncer
import app.observable.ObservableValue
import app.observable.ObserverSet
import app.observable.ResultSource
import app.observe.Observable
import app.observe.Observer
import app.observers.ReactiveKeyValueStore
import app.roles.PermissionsManager
import app.saved.SavedStateRegistry
import app.user.AppUser
import element.state.ElementValueStore
import kotlin.properties.Delegates
import timezone.sync.TeamTimeZoneSync

class DocumentPreviewController(
    appUser: AppUser,
    documentKey: String,
    aesCrypto: AesCrypto,
    dataApi: SyncStore,
    collectionStore: DataStore,
    fileStorage: FileSyncRepository,
    savedState: SavedStateRegistry,
    keyValueStorage: ReactiveKeyValueStore,
    analytics: AnalyticsTracker,
    permissions: PermissionsManager,
    locale: LocaleSyncer,
    timeZone: TeamTimeZoneSync,
    lifecycle: Lifecycle,
    eventsObserverStore: ObserverSet<Any?>,
) : ResultSource,
    Observable {
    private val aesCrypto: AesCrypto
    private val dataApi: SyncStore
    private val collectionStore: DataStore
    private val savedState: SavedStateRegistry
    private val keyValueStorage: ReactiveKeyValueStore
    private val analytics: AnalyticsTracker
    private val permissions: PermissionsManager
    private val locale: LocaleSyncer
    private val timeZone: TeamTimeZoneSync
    private val lifecycle: Lifecycle
    private val eventsObserverStore: ObserverSet<Any?>

    /**
     * Bridges document changes into result; it is created before document is assigned but only
     * runs once it is registered at the end of init.
     */
    private val resultObserver: Observer
    /**
     * Every assignment rebuilds the snapshot, even one that repeats the current value, so the
     * published isReportReady follows the latest write; it starts false.
     */
    var isReportReady: Boolean by
        Delegates.observable(false, {_, _, _ -> updatePreviewResult() })

    /**
     * Starts null, so hasResult stays false until updatePreviewResult first gets past both of its
     * early returns.
     */
    override val result: ObservableValue<DocumentPreviewResult> = ObservableValue<DocumentPreviewResult>(null)
    private val document: SurveyDocument
    private val reportGenerator: DocumentModelMapper

    init {
        this.aesCrypto = aesCrypto
        this.dataApi = dataApi
        this.collectionStore = collectionStore
        this.savedState = savedState
        this.keyValueStorage = keyValueStorage
        this.analytics = analytics
        this.permissions = permissions
        this.locale = locale
        this.timeZone = timeZone
        this.lifecycle = lifecycle
        this.eventsObserverStore = eventsObserverStore

        this.resultObserver = object : Observer {
            override fun onChanged() {
                // Notify event observers when the document is ready, has no key and is not being deleted.
                if (document.canSubmit() && document.answer == null && document.deletionState == null) {
                    // Every registered callback is cast to DocumentListCallbacks and gets onCancel
                    // before the snapshot is rebuilt.
                    eventsObserverStore.forEachCallback { (it as DocumentListCallbacks).onCancel() }
                }
                // Runs whether or not callbacks fired, so every document change attempts a
                // rebuild.
                updatePreviewResult()
            }
        }

        val elementValueStore = ElementValueStore()

        // The document shares the injected stores, gets file storage scoped to the user's team
        // key, and has an element value store private to this controller.
        document = SurveyDocument(
            null,
            null,
            appUser.teamKey,
            true,
            elementValueStore,
            null,
            documentKey,
            false,
            aesCrypto,
            dataApi,
            collectionStore,
            LiveFileStorage(
                fileStorage,
                savedState,
                appUser.teamKey
            ),
            keyValueStorage,
            analytics,
            savedState,
            permissions,
            locale,
            timeZone,
            lifecycle,
            null,
        )

        reportGenerator = DocumentModelMapper()
        // Registered last, so any notification finds both document and reportGenerator already
        // assigned.
        document.observe(resultObserver)
    }

    override fun observe(observer: Observer): () -> Unit {
        // Adapts result's change notifications to the Observer interface and returns the function
        // that result.observe returns.
        return result.observe { observer.onChanged() }
    }

    suspend fun loadFileData(key: String): DocumentMetadataViewData? {
        // Returns whatever document.copyTo yields for the key, including null.
        return document.copyTo(key)
    }

    suspend fun loadFileSummary(key: String): DocumentMetadataViewData? {
        // Returns whatever document.saveTo yields for the key, including null.
        return document.saveTo(key)
    }

    suspend fun refreshDocument(): Boolean {
        // The Boolean comes straight from document.delete.
        return document.delete()
    }

    internal suspend fun updateFile(key: String, inputData: WorkflowInputData): WorkflowCreatedEvent? {
        // Passes the key and input data to document.send and returns its created event, or null.
        return document.send(key, inputData)
    }

    fun exportPdf() {
        // Only clears the document's deletion state; any new snapshot arrives through
        // resultObserver.
        document.resetDeletionState()
    }

    fun trackPreviewInfoTapped() {
        analytics.trackEvent(AnalyticsEvent.DOCUMENT_PREVIEW_INFO_TAPPED)
    }

    fun sendDocument() {
        // Moves the document into its confirming state; nothing is published here directly.
        document.markConfirming()
    }

    fun trackDocumentShared() {
        analytics.trackEvent(AnalyticsEvent.DOCUMENT_SHARED)
    }

    override fun hasResult(): Boolean {
        return result.value != null
    }

    private fun updatePreviewResult() {
        // Until the document can submit, no snapshot is built and the previous result, possibly
        // null, stays published.
        if (!document.canSubmit()) {
            return
        }

        // A null report from the mapper likewise leaves result unchanged.
        val documentReportData = reportGenerator.buildDocument(document) ?: return
        // canEditEstimatesAndInvoices is false while permissions are unloaded, because null is not
        // true. fileSummaries drops options that have no loaded file: for example, options a, b
        // and c where b has no file give a map of only a and c, and a repeated option keeps its
        // last summary.
        result.setValue(DocumentPreviewResult(
            documentKey = document.documentKey,
            canEditEstimatesAndInvoices = permissions.result.value?.createAndEditDocuments == true,
            pdfFilename = DocumentFileNames.documentFileName(document),
            documentReportData = documentReportData,

            fileSummaries = document.collectAllOptions()
                .mapNotNull { option ->
                    document.loadFile(option)?.let { fileSummary -> option to fileSummary }
                }
                .toMap(),

            isReportReady = isReportReady,
            documentNumber = document.getDocumentNumberElement()?.numberValue,
            total = document.getTotal(),
            documentType = document.documentType,
            sendStatus = document.answerKeysSource.status?.sendStatus,
            paymentStatus = document.getPaymentSummary(),
            deleteState = document.deletionState,
            emailComposer = document.createSummary(),
        ))
    }
}
