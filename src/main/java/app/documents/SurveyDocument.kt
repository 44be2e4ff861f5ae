/*
 * Holds one editable survey document and, through its repeat elements, child documents built from
 * the same class, and keeps their elements in step with a stored answer and with team locale, time
 * zone, permission, document-count and business-info sources. Construction picks the document key
 * and builds documentInfo; init then subscribes to the stored answer, and each answer that arrives
 * goes through applyAnswer. An unsaved document instead gets one applyAnswer(null) call.
 * applyAnswer creates the elements once from the definition, fills them, and then applies initial
 * values, restored state, the document number and project info once the data each needs is
 * present. Every change from elements, sources or observers ends in notifyChanged, which calls
 * this document's observers and then its parent's, up to the root. canSubmit reports readiness
 * only after the asynchronous sources have loaded.
 */
package app.documents

import app.document3.DocumentRepository
import app.document3.CustomerSender as DocumentSender
import app.analytics.AnalyticsEvent
import app.analytics.AnalyticsTracker
import app.answers.EltaTecData
import app.crypto.AesCrypto
import app.common.DateUtils
import document.DocumentDefinition
import app.document.DocumentTypeResolver
import app.inputdata.WorkflowInputData as SendOptions
import element.state.Acceptor
import element.state.Visitor
import element.state.ElementValueStore
import app.documents.types.ElementDefinitionInstance
import app.element.Element
import app.element.FormElement
import app.element.ReadOnlyElement
import app.element.RepeatElement
import app.files.FileReference
import app.files.FileSummary
import app.files.data.PathResolver
import app.format.DocumentFileNames
import projectdocument.ProjectDocumentState as DocumentInfo
import app.observers.ReactiveKeyValueStore
import app.lifecycle.Lifecycle
import app.lifecycle.LifecycleObserver
import app.files.LiveFileStorage
import app.locale.LocaleData
import app.locale.LocaleSyncer
import logging.Logger2
import app.observable.ObserverSet
import app.observable.ValueObserver
import app.observe.Observable
import app.observe.Observer
import app.payment.PaymentStatus
import app.payment2.PaymentData
import app.roles.PermissionsManager
import app.roles.Role
import app.state2.DocumentRestoreState
import app.saved.SavedStateRegistry
import app.viewdata2.DocumentMetadataViewData as SaveResult
import app.eltatec.WorkflowCreatedEvent as SendResult
import app.collection.holders.WorkflowRegistry as AnswerKeysSource
import app.collection.holders.DocumentCountHolder
import app.data.CollectionDoc
import app.data.DataStore
import app.data.Subscriber
import app.data.DbPath
import app.data.SyncStore
import timezone.sync.TeamTimeZoneSync
import timezone.sync.TimeZoneData
import sources.BusinessInfoSource

/**
 * A non-null parent marks a repeat row's document; createRepeatDocument passes itself as parent,
 * repeatable as true and the row's key as repeatAnswerKey.
 */
class SurveyDocument(
    creatorKey: String?,
    projectKey: String?,
    override val teamKey: String,
    override val preview: Boolean,
    override val elementValueDependencyGraph: ElementValueStore,
    private val documentDefinitionKey: String?,
    private val repeatAnswerKey: String?,
    private val repeatable: Boolean,
    private val aesCrypto: AesCrypto,
    private val dataApi: SyncStore,
    private val collectionStore: DataStore,
    private val liveFileStorage: LiveFileStorage,
    private val keyValueStorage: ReactiveKeyValueStore,
    private val analytics: AnalyticsTracker,
    private val savedState: SavedStateRegistry,
    private val resultSource: PermissionsManager?,
    private val locale: LocaleSyncer,
    private val timeZone: TeamTimeZoneSync,
    private val lifecycle: Lifecycle,
    private val documentState: DocumentRestoreState?,
    private val parent: SurveyDocument? = null
) : Observable, ElementCoordinator, LifecycleObserver, Observer, Visitor, PathResolver {

    /**
     * Null until the first applyAnswer call, after which it is never null again;
     * getSortedPayments, getPaidTotal and getBalance return null while it is null.
     */
    var payments: Map<String, PaymentData>? = null
        private set
    /**
     * Only validate writes this, with the current ISO time, when at least one element is invalid.
     */
    var validationErrorTime: String? = null
        private set
    /**
     * The locale and time zone fields below start as null and are filled by the observers;
     * canSubmit requires teamLocale, teamCurrency, platformTimeZone and teamTimeZone but not
     * teamCountryCode.
     */
    var teamLocale: String? = null
        private set
    var platformTimeZone: String? = null
        private set
    var teamCurrency: String? = null
        private set
    var teamCountryCode: String? = null
        private set
    var teamTimeZone: String? = null
        private set
    /**
     * Null means no deletion flow: markConfirming sets CONFIRMING, delete moves through DELETING
     * to DELETED or DELETE_FAILED, and resetDeletionState clears it again.
     */
    var deletionState: DeletionState? = null
        private set
    /**
     * Data class equality means assigning a new dialog with the same elementKey does not notify
     * observers.
     */
    var markupDialog: MarkupOrDiscountDialog? = null
        set(value) {
            if (field != value) {
                field = value
                notifyChanged()
            }
        }
    /**
     * The latest document delivered by the store; the answer property reads its data.
     */
    private var answerSnapshot: CollectionDoc? = null
    /**
     * Null until loadElements has built the elements; the apply functions check it so that they
     * wait until elements exist.
     */
    private var elementsByKey: Map<String, Element>? = null
    /**
     * These two flags make initial values and restored state apply once, even though applyAnswer
     * runs again on every answer update.
     */
    private var initialValuesApplied: Boolean = false
    private var restored: Boolean = false

    /**
     * Each update of the stored answer replaces the snapshot and runs the whole applyAnswer pass
     * again.
     */
    private val answerObserver = object : Subscriber {
        override fun onAttach(doc: CollectionDoc) {
            answerSnapshot = doc
            applyAnswer(doc.data as EltaTecData?)
        }
    }
    private val localeObserver = object : ValueObserver<LocaleData> {
        override fun onChanged(value: LocaleData) {
            // Each field that differs sends its own notification, so one locale update can notify
            // up to three times.
            if (teamLocale != value.teamLocale) { teamLocale = value.teamLocale; notifyChanged() }
            if (teamCurrency != value.teamCurrency) { teamCurrency = value.teamCurrency; notifyChanged() }
            if (teamCountryCode != value.teamCountryCode) { teamCountryCode = value.teamCountryCode; notifyChanged() }
        }
    }
    private val timeZoneObserver = object : ValueObserver<TimeZoneData> {
        override fun onChanged(value: TimeZoneData) {
            if (platformTimeZone != value.platformTimeZone) { platformTimeZone = value.platformTimeZone; notifyChanged() }
            if (teamTimeZone != value.teamTimeZone) { teamTimeZone = value.teamTimeZone; notifyChanged() }
        }
    }
    /**
     * Permissions are only re-read on demand by canSubmit, getResultFlag and isAdmin, so a change
     * just triggers a notification.
     */
    private val permissionsObserver = object : Observer {
        override fun onChanged() { notifyChanged() }
    }

    // A document opened from an existing answer key is new only if its restored state says so
    val isNew: Boolean = if (repeatAnswerKey != null) documentState?.isNewDocument == true else true
    /**
     * Starts true when opened from an answer key or when restored state says it was stored;
     * runSave sets it to true after a successful save.
     */
    override var isSaved: Boolean = repeatAnswerKey != null || documentState?.isSavedToDatabase == true
    /**
     * Key priority: the repeat answer key, then the restored key, then a fresh id from the store,
     * the same source generateKey uses.
     */
    override val documentKey: String = repeatAnswerKey ?: documentState?.eltaTecKey ?: collectionStore.databaseId
    /**
     * The project key and creator fall back to the restored state when the constructor arguments
     * are null.
     */
    val documentInfo = DocumentInfo(
        aesCrypto,
        collectionStore,
        savedState,
        liveFileStorage,
        preview,
        teamKey,
        projectKey ?: documentState?.projectKey,
        creatorKey ?: documentState?.createdBy,
        documentKey,
        isNew,
        isSaved,
        repeatable,
        documentDefinitionKey,
        documentState,
        lifecycle
    )
    /**
     * Ordered as the definition's items; elementsByKey indexes the same instances by elementId.
     */
    var elements: List<Element> = emptyList()
        private set
    var saveState: SaveState = SaveState.IDLE
        private set
    private val observers = ObserverSet<Observer>()
    private val definitionLoader = DocumentTypeResolver()
    private val documentSender = DocumentSender(collectionStore)
    private val documentRepository = DocumentRepository(collectionStore, aesCrypto, liveFileStorage, keyValueStorage, analytics)
    /**
     * These three sources and businessInfoSource register this document through accept in init;
     * visit tells them apart by identity.
     */
    val answerKeysSource = AnswerKeysSource(lifecycle, collectionStore, teamKey)
    private val documentCounts = DocumentCountHolder(lifecycle, collectionStore, teamKey)
    private val businessInfoSource = BusinessInfoSource(lifecycle, aesCrypto, collectionStore, savedState, teamKey)

    /**
     * init must stay below the property declarations because applyAnswer reads elements,
     * answerKeysSource and documentCounts, which Kotlin initializes in declaration order. A saved
     * document waits for answerObserver instead of calling applyAnswer here.
     */
    init {
        if (!isSaved) {
            applyAnswer(null)
        }
        lifecycle.addObserver(this)
        locale.observe(lifecycle, localeObserver)
        timeZone.observeTimeZoneData(lifecycle, timeZoneObserver)
        collectionStore.observeDocument(lifecycle, DbPath.Document(teamKey, documentKey, aesCrypto), answerObserver)
        resultSource?.observe(permissionsObserver)
        documentCounts.accept(this)
        businessInfoSource.accept(this)
        answerKeysSource.accept(this)
        documentInfo.setChangeListener(this)
    }

    /**
     * Passing the change to the parent lets an observer of the root see edits made in any nested
     * repeat row.
     */
    private fun notifyChanged() {
        observers.forEachCallback { it.onChanged() }
        parent?.notifyChanged()
    }

    /**
     * Maps elementType to a class: "question" gives a FormElement; "repeat" and "photoRepeat" give
     * a RepeatElement with the nested definition resolved from the configuration's
     * documentDefinitionKey; any other type, such as "text", gives a ReadOnlyElement.
     */
    private fun createElements(definition: DocumentDefinition): List<Element> {
        val result = ArrayList<Element>()
        for (elementDefinition in definition.items) {
            val element = when (elementDefinition.elementDefinition.elementType) {
                "question" -> FormElement(collectionStore, keyValueStorage, liveFileStorage, savedState, elementDefinition, lifecycle, this)
                "repeat", "photoRepeat" -> RepeatElement(
                    elementDefinition,
                    definitionLoader.resolveDocumentType(elementDefinition.elementDefinition.configuration?.documentDefinitionKey),
                    lifecycle,
                    this
                )
                else -> ReadOnlyElement(elementDefinition, lifecycle, this)
            }
            result.add(element)
        }
        return result
    }

    /**
     * Non-form elements send null values but still report their enabled flag to the dependency
     * graph, keyed by this document's key and the element id.
     */
    private fun reportElementChange(element: Element) {
        val question = element as? FormElement
        elementValueDependencyGraph.updateElement(
            documentKey,
            element.elementId,
            element.isEnabled,
            question?.numberValue,
            question?.flagValue,
            question?.textValue
        )
    }

    /**
     * Returns the block's result unchanged; a null result counts as a failed save and sets ERROR,
     * any other result sets SAVED and marks the document saved.
     */
    private suspend fun runSave(block: suspend () -> SaveResult?): SaveResult? {
        updateSaveState(SaveState.IN_PROGRESS)
        val result = block()
        val saved = result != null
        if (saved) {
            isSaved = true
        }
        updateSaveState(if (saved) SaveState.SAVED else SaveState.ERROR)
        return result
    }

    private fun updateDeletionState(state: DeletionState?) {
        if (deletionState != state) {
            deletionState = state
            notifyChanged()
        }
    }

    // New documents get the next number for their document type
    private fun applyDocumentNumber() {
        // Runs from applyAnswer and from visit on documentCounts, so whichever arrives last sets
        // the number; for example, a count of 7 for the type sets 7.0.
        if (!isSaved && documentCounts.isLoaded && elementsByKey != null) {
            val type = documentType?.value
            if (type != null) {
                getDocumentNumberElement()?.setNumber(countDocuments(type).toDouble())
            }
        }
    }

    private fun updateSaveState(state: SaveState) {
        if (saveState != state) {
            saveState = state
            notifyChanged()
        }
    }

    /**
     * The flag is set for saved documents too, so they never get a creation date stamped later.
     */
    private fun applyInitialValues() {
        if (!initialValuesApplied && elementsByKey != null) {
            if (!isSaved) {
                getCreatedDateElement()?.setText(DateUtils.nowIso())
            }
            initialValuesApplied = true
        }
    }

    /**
     * definitionKey comes from documentInfo, so a null key clears the elements; otherwise the
     * elements are built only once. The definition's info is stored before the elements are
     * created so that documentType can resolve while they are being made.
     */
    private fun loadElements() {
        if (definitionKey == null) {
            elementsByKey = null
            elements = emptyList()
        } else if (elementsByKey == null) {
            val definition = definitionLoader.resolveDocumentType(definitionKey)
            documentInfo.setSelectedOption(definition.info)
            // The parent's key is registered with the element keys so that the graph links repeat
            // rows to the parent document.
            elementValueDependencyGraph.registerElements(documentKey, parent?.documentKey, definition.items.map { it.elementKey })
            elements = createElements(definition)
            elementsByKey = elements.associateBy { it.elementId }
            Logger2.debug("Created elements for documentDefinitionKey: " + definitionKey)
        }
    }

    /**
     * The answer's info reaches documentInfo before loadElements reads definitionKey from it; with
     * a null answer every element receives a null value and the workflow keys become empty.
     */
    private fun applyAnswer(answer: EltaTecData?) {
        documentInfo.setTeamConfig(answer?.info)
        loadElements()
        for (repeatElement in elements.asSequence().filterIsInstance<RepeatElement>()) {
            repeatElement.setAnswers(answer?.elements?.get(repeatElement.elementId)?.rows)
        }
        for (question in elements.asSequence().filterIsInstance<FormElement>()) {
            question.setValue(answer?.elements?.get(question.elementId)?.answer)
        }
        answerKeysSource.setWorkflowKeys(answer?.info?.workflows?.keys ?: emptySet())
        // A missing payments map becomes an empty LinkedHashMap, so payments is non-null after the
        // first call.
        payments = answer?.payments?.toMutableMap() ?: LinkedHashMap()
        Logger2.debug("Updated document answer: " + documentKey)
        applyInitialValues()
        // Restored state is applied after the answer and the initial values, so saved element
        // state is laid over them.
        applyRestoredState()
        applyDocumentNumber()
        applyProjectInfo()
        notifyChanged()
    }

    /**
     * When businessInfo is null, all four elements receive null.
     */
    private fun applyBusinessInfo() {
        getQuestionElement(ElementDefinitionInstance.businessName.elementKey)?.setText(businessInfoSource.businessInfo?.name)
        getQuestionElement(ElementDefinitionInstance.businessEmail.elementKey)?.setText(businessInfoSource.businessInfo?.email)
        getQuestionElement(ElementDefinitionInstance.businessAddress.elementKey)?.setText(businessInfoSource.businessInfo?.address)
        getQuestionElement(ElementDefinitionInstance.showBusinessDetails.elementKey)?.setFlag(businessInfoSource.businessInfo?.showDetails)
    }

    /**
     * Called on every answer and on every documentInfo change; without a project source the client
     * gets null parts.
     */
    private fun applyProjectInfo() {
        getClientElement()?.setPathParts(documentInfo.projectSource?.getActiveLabel(), documentInfo.projectSource?.activeKey)
        getProjectNameElement()?.setText(documentInfo.projectSource?.activeDescription)
    }

    private fun applyRestoredState() {
        // Keys in the restored state that match no element are skipped.
        if (!restored && elementsByKey != null) {
            val states = documentState?.elements
            if (states != null) {
                for ((key, value) in states) {
                    elementsByKey?.get(key)?.restoreState(value)
                }
            }
            restored = true
        }
    }

    fun getQuestionElement(elementKey: String): FormElement? {
        return elementsByKey?.get(elementKey) as? FormElement
    }

    fun getRepeatElement(elementKey: String): RepeatElement? {
        return elementsByKey?.get(elementKey) as? RepeatElement
    }

    fun createRepeatDocument(
        repeatDocumentDefinitionKey: String,
        repeatDocumentDefinition: DocumentDefinition,
        creatorKey: String?,
        repeatEltaTecKey: String?
    ): SurveyDocument {
        // Looks up the row's saved state under the same key that createRestoreState writes for
        // each child document.
        val restoreState = documentState?.repeatDocuments?.get(repeatEltaTecKey)
        return SurveyDocument(
            creatorKey ?: documentInfo.getCreatedBy(),
            documentInfo.projectKey,
            teamKey,
            preview,
            elementValueDependencyGraph,
            repeatDocumentDefinitionKey,
            repeatEltaTecKey,
            true,
            aesCrypto,
            dataApi,
            collectionStore,
            liveFileStorage,
            keyValueStorage,
            analytics,
            savedState,
            resultSource,
            locale,
            timeZone,
            lifecycle,
            restoreState,
            this
        )
    }

    /** True for the edited document itself, false for a repeat row's document. */
    val isRoot: Boolean get() = parent == null

    fun getRepeatElements(): List<RepeatElement> {
        return elements.filterIsInstance<RepeatElement>()
    }

    val answer: EltaTecData?
        get() = answerSnapshot?.data as EltaTecData?

    fun getTotal(): Double? = getQuestionElement(ElementDefinitionInstance.total.elementKey)?.numberValue

    fun isDefinitionMissing(): Boolean {
        return definitionKey == null
    }

    fun getResultFlag(): Boolean? {
        return resultSource?.result?.value?.createAndEditDocuments
    }

    /**
     * Once documentInfo reports its state ready this always returns true; before that, a dirty
     * element means changes, and otherwise a payments map equal to the stored one means none.
     */
    fun hasChanges(): Boolean {
        if (!documentInfo.isStateReady()) {
            if (elements.any { it.isDirty }) return true
            if (payments == answer?.payments) return false
        }
        return true
    }

    /**
     * Uses runSave, so saveState and isSaved change as they do for save.
     */
    suspend fun saveTo(key: String): SaveResult? = runSave { documentRepository.convertToInvoice(key, this) }

    fun areAllElementsValid(): Boolean {
        return elements.all { it.isValid }
    }

    suspend fun copyTo(key: String): SaveResult? = runSave { documentRepository.createCopy(key, this) }

    fun createRestoreState(): DocumentRestoreState {
        // Repeat rows are saved recursively, each under its own document key, so nested rows keep
        // their state.
        val elementStates = elementsByKey?.mapValues { it.value.getState() } ?: emptyMap()
        val repeatDocuments = getRepeatElements()
            .flatMap { it.documents.entries }
            .associate { it.value.documentKey to it.value.createRestoreState() }
        return DocumentRestoreState(
            isSaved,
            isNew,
            documentInfo.getCreatedBy(),
            documentInfo.projectKey,
            definitionKey,
            documentKey,
            elementStates,
            repeatDocuments
        )
    }

    /**
     * Does not go through runSave, so saveState is not touched; the analytics event fires only for
     * a non-null result.
     */
    internal suspend fun send(targetKey: String, options: SendOptions): SendResult? {
        val result = documentSender.sendToCustomer(targetKey, this, options)
        if (result != null) {
            analytics.trackEvent(AnalyticsEvent.DOCUMENT_SENT)
        }
        return result
    }

    suspend fun save(): SaveResult? = runSave { documentRepository.persistDocument(this) }

    suspend fun delete(): Boolean {
        // Nothing stored yet, so there is nothing to delete
        if (!isSaved) return true
        // The creator key is passed to the repository together with the team key and the document
        // key.
        updateDeletionState(DeletionState.DELETING)
        val deleted = documentRepository.deleteDocument(teamKey, documentInfo.getCreatedBy(), documentKey)
        updateDeletionState(if (deleted) DeletionState.DELETED else DeletionState.DELETE_FAILED)
        return deleted
    }

    fun resetDeletionState() {
        updateDeletionState(null)
    }

    fun markConfirming() {
        updateDeletionState(DeletionState.CONFIRMING)
    }

    fun setProjectKey(projectKey: String) {
        documentInfo.projectKey = projectKey
    }

    override fun onDestroy() {
        // Releases the elements and drops this document's values from the shared dependency graph.
        lifecycle.removeObserver(this)
        for (element in elements) {
            element.release()
        }
        elementValueDependencyGraph.removeDocument(documentKey)
    }

    fun validate(): Boolean {
        // Every element is validated before the result is checked, so each invalid element gets to
        // show its error rather than stopping at the first.
        for (element in elements) {
            element.validate()
        }
        if (!areAllElementsValid()) {
            validationErrorTime = DateUtils.nowIso()
            notifyChanged()
            return false
        }
        return true
    }

    /**
     * Searches depth-first through repeat elements, and this returns the first document whose key
     * matches.
     */
    fun findDocument(documentKey: String): SurveyDocument? {
        if (documentKey == this.documentKey) return this
        for (element in elements) {
            if (element is RepeatElement) {
                val document = element.findDocument(documentKey)
                if (document != null) return document
            }
        }
        return null
    }

    fun getBalance(): Double? {
        // For example, a total of 150 with 100 paid gives 50; a missing total or payments map
        // gives null.
        val total = getTotal() ?: return null
        val paid = getPaidTotal() ?: return null
        return total - paid
    }

    fun getPaidTotal(): Double? {
        // Payments without an amount count as 0.0; deleted payments are left out by
        // getSortedPayments.
        return getSortedPayments()?.sumOf { it.value.amount ?: 0.0 }
    }

    fun isAdmin(): Boolean? {
        // Null when there is no permissions manager or it has no value yet.
        val role = resultSource?.result?.value?.role ?: return null
        return role == Role.ADMIN
    }

    fun hasAnyElementUnset(): Boolean {
        for (element in elements) {
            if (element.needsValidation()) return true
        }
        return false
    }

    fun getClientElement(): FormElement? = getQuestionElement(ElementDefinitionInstance.client.elementKey)

    override fun generateKey(): String = collectionStore.databaseId

    fun getHeaderElement(): FormElement? = getQuestionElement(ElementDefinitionInstance.header.elementKey)

    /**
     * Returns the function that addCallback gives back for this observer.
     */
    override fun observe(observer: Observer): () -> Unit {
        return observers.addCallback(observer)
    }

    /** The document has a result once it is fully loaded, i.e. it can be submitted. */
    override fun hasResult(): Boolean = canSubmit()

    fun getCreatedDateElement(): FormElement? = getQuestionElement(ElementDefinitionInstance.createdDate.elementKey)

    val definitionKey: String?
        get() = documentInfo.getDefinitionKey()

    /**
     * Every dependency triggers a notification; only the counts and business info sources also
     * write into elements.
     */
    override fun visit(dependency: Acceptor) {
        notifyChanged()
        if (dependency == documentCounts) {
            applyDocumentNumber()
        }
        if (dependency == businessInfoSource) {
            applyBusinessInfo()
        }
    }

    fun getElement(elementKey: String): Element? {
        return elementsByKey?.get(elementKey)
    }

    /**
     * Client name, email and address come from the client element's validation state and are null
     * if that element is absent.
     */
    fun createSummary(): EmailComposerResult {
        val summaryType = documentInfo.getEmailSignature()
        val title = documentInfo.getProjectTitle()
        val description = documentInfo.getProjectCode()
        val clientName = getClientElement()?.validationState?.name
        val clientEmail = getClientElement()?.validationState?.email
        val clientAddress = getClientElement()?.validationState?.location?.address
        val documentNumber = getDocumentNumberElement()?.numberValue
        val total = getTotal()
        val type = documentType
        val fileName = DocumentFileNames.documentFileName(this)
        return EmailComposerResult(summaryType, clientEmail, fileName, title, type, documentNumber, total, description, clientName, clientAddress)
    }

    override fun onPause() {}

    /**
     * Elements whose files are null are skipped.
     */
    fun collectAllOptions() = documentInfo.getFileList() + elements.mapNotNull { it.files }.flatten()

    fun getDocumentNumberElement(): FormElement? = getQuestionElement(ElementDefinitionInstance.documentNumber.elementKey)

    override fun onResume() {}

    override fun loadFile(path: String): FileSummary? {
        return liveFileStorage.getFileSummary(FileReference.LegacyDocument(path))
    }

    /**
     * Called as documentInfo's change listener, so a project change refreshes the client and
     * project name elements.
     */
    override fun onChanged() {
        applyProjectInfo()
        notifyChanged()
    }

    fun countDocuments(documentType: String): Long {
        return documentCounts.getCount(documentType)
    }

    fun getPaidPercent(): Double? {
        // A zero total gives 0 instead of dividing by zero; otherwise the result is capped, so a
        // total of 200 with 50 paid gives 25.0 and with 250 paid gives 100.0.
        if (getTotal() == 0.0) return 0.0
        val total = getTotal() ?: return null
        val paid = getPaidTotal() ?: return null
        return Math.min(100.0, 100 * paid / total)
    }

    override fun canSubmit(): Boolean {
        // Waits until documentInfo, the workflow keys and the counts have all loaded, then needs
        // every element to be valid and all four locale and time zone values to be set.
        if (documentInfo.canProceed() && answerKeysSource.hasStatus && documentCounts.isLoaded) {
            if (!elements.all { it.isValid }) return false
            // A document without a definition passes with no elements; one with a definition needs
            // its elements built.
            if ((elements.isNotEmpty() || definitionKey == null) &&
                teamLocale != null && platformTimeZone != null && teamCurrency != null && teamTimeZone != null
            ) {
                val permissions = resultSource
                // Without a permissions manager submission is allowed; otherwise
                // createAndEditDocuments must be true.
                if (permissions == null || permissions.result.value?.createAndEditDocuments == true) return true
            }
        }
        return false
    }

    fun getPaymentSummary(): PaymentStatus? {
        // Null when there is no total element or it has no number.
        return getTotal()?.let { PaymentStatus.resolveStatus(it, payments) }
    }

    override fun deleteRepeatDocument(repeatEltaTecKey: String) {
        // Only the graph entry is removed here; the row's element keeps its own documents.
        elementValueDependencyGraph.removeDocument(repeatEltaTecKey)
    }

    fun getSortedPayments(): List<Map.Entry<String, PaymentData>>? {
        val current = payments ?: return null
        val active = LinkedHashMap<String, PaymentData>()
        for (entry in current.entries) {
            if (entry.value.deletedAt == null) {
                active[entry.key] = entry.value
            }
        }
        // Newest first, by payment date or else creation date
        return active.entries.toList()
            .sortedWith(Comparator { left, right ->
                val rightDate = right.value.paidAt ?: right.value.createdAt
                // compareValues treats null as smallest, and the arguments are swapped for
                // descending order, so payments with neither date end up last.
                val leftDate = left.value.paidAt ?: left.value.createdAt
                compareValues(rightDate, leftDate)
            })
    }

    override val documentType: DocumentType?
        get() {
            // Maps the selected option's type string to an enum; null stays null and any other
            // string throws IllegalStateException.
            val type = documentInfo.getSelectedOption()?.type
            return when (type) {
                DocumentType.Invoice.value -> DocumentType.Invoice
                DocumentType.Estimate.value -> DocumentType.Estimate
                DocumentType.RepeatItem.value -> DocumentType.RepeatItem
                DocumentType.RepeatPhoto.value -> DocumentType.RepeatPhoto
                null -> null
                else -> throw IllegalStateException("Unsupported Document Type: " + documentInfo.getSelectedOption()?.type)
            }
        }

    override fun onElementChanged(element: Element) {
        // The graph is updated before observers are notified, so they read values that already
        // depend on the change.
        reportElementChange(element)
        notifyChanged()
    }

    fun getProjectNameElement(): FormElement? = getQuestionElement(ElementDefinitionInstance.projectName.elementKey)

    companion object {}

    /**
     * The stages that delete, markConfirming and resetDeletionState move through.
     */
    enum class DeletionState {
        CONFIRMING,
        DELETING,
        DELETED,
        DELETE_FAILED
    }

    /**
     * Equality by elementKey decides whether assigning markupDialog notifies observers.
     */
    data class MarkupOrDiscountDialog(val elementKey: String)

    /**
     * runSave moves through IN_PROGRESS to SAVED or ERROR; IDLE holds only until the first save.
     */
    enum class SaveState {
        IDLE,
        IN_PROGRESS,
        SAVED,
        ERROR
    }
}
