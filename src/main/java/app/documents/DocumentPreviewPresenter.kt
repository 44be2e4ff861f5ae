/*
 * Builds the info preview for one document as a DocumentInfoPreviewResult held in result, from
 * three sources: the opened document, the permission state and a user list that turns user keys
 * into full names. A change in any of these sources triggers publishState, which rebuilds the
 * whole value from scratch rather than patching it. Workflows are put in descending string order
 * of their createdAt and then converted, and any that lack required fields are dropped. Callers
 * read result directly or subscribe through observe.
 */
package app.documents

import app.analytics.AnalyticsTracker
import app.collection.holders.WorkflowWatcher
import app.country.PhoneNumberFacade
import app.crypto.AesCrypto
import app.data.DataStore
import app.data.SyncStore
import app.documentstatus.DocumentStatus
import app.environment.EnvironmentConfig
import app.files.FileSyncRepository
import app.files.LiveFileStorage
import app.lifecycle.Lifecycle
import app.locale.LocaleSyncer
import app.observable.ObservableValue
import app.observable.ResultSource
import app.observe.Observable
import app.observe.Observer
import app.observers.ReactiveKeyValueStore
import app.phonechange.UserListViewModel
import app.roles.PermissionsManager
import app.sentemail.SentEmailData
import app.saved.SavedStateRegistry
import app.team.resource.TeamResourceManager
import app.user.AppUser
import app.workflow.WorkflowData
import app.workflow.WorkflowMapper
import element.state.ElementValueStore
import timezone.sync.TeamTimeZoneSync

class DocumentPreviewPresenter(
    private val appUser: AppUser,
    documentKey: String,
    private val aesCrypto: AesCrypto,
    private val dataApi: SyncStore,
    private val collectionStore: DataStore,
    fileStorage: FileSyncRepository,
    private val savedState: SavedStateRegistry,
    private val keyValueStorage: ReactiveKeyValueStore,
    private val analytics: AnalyticsTracker,
    private val permissions: PermissionsManager,
    private val phoneNumbers: PhoneNumberFacade,
    private val teamResourcesFileStorage: TeamResourceManager,
    private val environment: EnvironmentConfig,
    private val locale: LocaleSyncer,
    private val timeZone: TeamTimeZoneSync,
    private val lifecycle: Lifecycle
) : ResultSource, Observable {

    // one presenter instance for a single document
    // republishes when the document, permissions or users change

    internal class DocumentNameComparator : Comparator<WorkflowWatcher> {
        /**
         * Sort key: the workflow document's createdAt string, or null when the watcher has no
         * document or the document has no data.
         */
        private fun WorkflowWatcher.getNum(): String? {
            val workflowDocument = this.document?.data as WorkflowData? ?: return null
            return workflowDocument.createdAt
        }

        /**
         * The arguments are swapped, so the order is descending by plain string comparison; for
         * example, keys "b" and "a" put "b" first. Because compareValues ranks null lowest,
         * workflows without a createdAt sort last.
         */
        override fun compare(o1: WorkflowWatcher, o2: WorkflowWatcher): Int {
            return compareValues(o2.getNum(), o1.getNum())
        }
    }

    /**
     * Bridges document changes into publishState. It is held as a field so that one instance is
     * passed to documentSource.observe in init.
     */
    private val observer = object : Observer {
        override fun onChanged() {
            publishState()
        }
    }

    /**
     * Starts null, so hasResult stays false until publishState first gets past all its early
     * returns.
     */
    override val result = ObservableValue<DocumentInfoPreviewResult>(null)

    // Opened read-only by its key, as the preview's controller opens it.
    private val documentSource = SurveyDocument(
        null, null, appUser.teamKey, true, ElementValueStore(), null, documentKey, false,
        aesCrypto, dataApi, collectionStore, LiveFileStorage(fileStorage, savedState, appUser.teamKey),
        keyValueStorage, analytics, savedState, permissions, locale, timeZone, lifecycle, null
    )

    /**
     * Resolves user keys to user details for each workflow's creator and for the document's
     * creator. Changes to its result also trigger publishState.
     */
    private val workflowRepository: UserListViewModel = UserListViewModel(
        lifecycle = lifecycle,
        aesCrypto = aesCrypto,
        collectionStore = collectionStore,
        phoneNumbers = phoneNumbers,
        teamResourcesFileStorage = teamResourcesFileStorage,
        analytics = analytics,
        permissions = permissions,
        locale = locale,
        savedState = savedState,
        appUser = appUser,
        hasTeamResources = false,
        allowAll = true
    )

    /**
     * Returns null, so mapNotNull drops the workflow, when any of these is missing: the document
     * or its data, createdAt, the email subject or message, the creator key, the creator's
     * resolved full name or the recipient address. A workflow whose creator entry is not loaded
     * yet is left out for now. It returns on the republish that follows a user-list change.
     */
    private fun WorkflowWatcher.toWorkflowPreview(): DocumentInfoPreviewWorkflow? {
        val workflowDocument = this.document?.data as WorkflowData? ?: return null
        val createdAt = workflowDocument.createdAt ?: return null
        val data = workflowDocument.data ?: return null
        val emailSubject = data.emailSubject ?: return null
        val emailMessage = data.emailMessage ?: return null
        // True only when some sent-email item is flagged as going to the team address. A missing
        // state value or item list counts as false.
        val sendCopyToBusinessEmail = this.workflowFlow.state.value
            ?.items
            ?.any { (it.value as SentEmailData?)?.teamEmailAddress == true } == true
        val sentEmails = WorkflowMapper.sentEmailFor(workflowFlow)
        val createdByUserKey = workflowDocument.createdBy ?: return null
        val createdByUserName = workflowRepository.getUser(createdByUserKey)
            ?.result
            ?.value
            ?.details
            ?.fullName ?: return null
        val emailAddress = data.emailTo ?: return null
        val sendStatusList = DocumentStatus.getStatuses(workflowDocument, sentEmails)
        // Prefixed with the portal URL only on the default host; otherwise it is a relative path.
        // For example, team key t1 and sharedId s9 give /teams/t1/pdf/s9?disableOpenTracking=true.
        val reportUrl = "${if (environment.isUsingDefaultHost()) environment.getPortalUrl() else ""}/teams/${appUser.teamKey}/pdf/${workflowDocument.sharedId}?disableOpenTracking=true"

        return DocumentInfoPreviewWorkflow(
            workflowKey = workflowKey,
            createdAt = createdAt,
            createdByUserName = createdByUserName,
            emailSubject = emailSubject,
            emailMessage = emailMessage,
            toEmailAddress = emailAddress,
            sendCopyToBusinessEmail = sendCopyToBusinessEmail,
            sendStatusList = sendStatusList,
            signedAt = workflowDocument.signedAt,
            reportFilename = data.pdfFilename,
            reportUrl = reportUrl
        )
    }

    /**
     * Rebuilds and sets result. It returns without touching result, so any earlier value stays,
     * when permissions are not yet available or the document creator's name cannot be resolved.
     */
    private fun publishState() {
        val permissionState = permissions.result.value ?: return
        // Sorted on the watchers before conversion, since the comparator reads each watcher's
        // document rather than the preview built from it.
        val workflows = documentSource.answerKeysSource.workflows
            .sortedWith(DocumentNameComparator())
            .mapNotNull { it.toWorkflowPreview() }
        // Publishing stops here on either a null creator key or a user entry that has not loaded
        // yet.
        val createdByName = documentSource.documentInfo.getCreatedBy()
            ?.let { userKey -> workflowRepository.getUser(userKey) }
            ?.result
            ?.value
            ?.details
            ?.fullName ?: return

        result.setValue(DocumentInfoPreviewResult(
            canEditEstimatesAndInvoices = permissionState.createAndEditDocuments,
            clientName = documentSource.getClientElement()?.validationState?.name,
            clientKey = documentSource.getClientElement()?.path,
            projectName = documentSource.documentInfo.projectSource?.activeDescription,
            projectKey = documentSource.documentInfo.projectKey,
            createdAt = documentSource.documentInfo.getCreatedAt(),
            createdByUserName = createdByName,
            // The business's email address (the team info's trimmed email).
            businessEmail = documentSource.documentInfo.getProjectTitle(),
            workflows = workflows
        ))
    }

    /**
     * Placed after the property initialisers, so documentSource and workflowRepository exist
     * before any listener can call publishState.
     */
    init {
        documentSource.observe(observer)
        permissions.result.observe { publishState() }
        workflowRepository.result.observe { publishState() }
    }

    /**
     * Forwards each change of result to the given observer and hands back the function that
     * result.observe returns.
     */
    override fun observe(observer: Observer): () -> Unit {
        return result.observe { observer.onChanged() }
    }

    /**
     * True once a preview has been published; this class only ever sets result to non-null values.
     */
    override fun hasResult(): Boolean {
        return result.value != null
    }
}
