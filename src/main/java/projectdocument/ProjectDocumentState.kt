package projectdocument

import app.answers.EltaTecInfoData
import app.collection.holders.DualItemSource
import app.collection.holders.EncryptedDataHolder
import app.collection.holders.ResultStateHolder
import app.collection.holders.TeamLogoSync
import app.common.DateUtils
import app.crypto.AesCrypto
import app.data.DataStore
import app.document.definition.DocumentDefinitionInfo
import app.documents.types.EstimateDocumentType
import app.documents.types.InvoiceDocumentType
import app.files.LiveFileStorage
import app.lifecycle.Lifecycle
import app.lifecycle.LifecycleObserver
import app.observe.Observer
import app.saved.ResourceKey
import app.saved.SavedStateDelegates
import app.saved.SavedStateRegistry
import app.state2.DocumentRestoreState
import element.state.Acceptor
import element.state.ListenerRegistry
import element.state.Visitor
import teams.info.EmailSignatureItemData
import teams.info.EmailSignaturesData

class ProjectDocumentState(
    aesCrypto: AesCrypto,
    collectionStore: DataStore,
    savedState: SavedStateRegistry,
    fileStorage: LiveFileStorage,
    docCreateChild: Boolean,
    teamKey: String,
    val createChildProject: String?,
    val projectId: String?,
    private val eltaTecKey: String,
    private val useInitialProjectKey: Boolean,
    private val projectName: Boolean,
    private val dependencyList: Boolean,
    private val version: String?,
    private val skipOnboarding: DocumentRestoreState?,
    private val lifecycle: Lifecycle
) : Visitor, LifecycleObserver {

    private val localCreated = DateUtils.nowIso()
    private val dependencies = ListenerRegistry()
    private var stateHolder = SavedStateDelegates(
        savedState, reference = ResourceKey.DocumentKey(teamKey, eltaTecKey)
    ) {
        // Push the key to collectionStore before notifying, so listeners see the matching pending
        // input.
        pushProjectKey()
        changeListener?.onChanged()
    }

    /**
     * With dependencyList set, none of the stores exist, and canProceed treats each missing store
     * as ready.
     */
    val projectStore: EncryptedDataHolder? =
        if (!dependencyList) EncryptedDataHolder(lifecycle, aesCrypto, collectionStore, savedState, teamKey)
        else null
    /**
     * The logo file store exists only for child document creation outside dependency lists.
     */
    val fileStore: TeamLogoSync? = if (!dependencyList && docCreateChild) TeamLogoSync(
        lifecycle, fileStorage, collectionStore, teamKey
    ) else null

    val collectionStore: DualItemSource? =
        if (!dependencyList) DualItemSource(lifecycle, collectionStore, createChildProject, teamKey)
        else null
    private val accessStore: ResultStateHolder? =
        if (!dependencyList) ResultStateHolder(lifecycle, collectionStore, teamKey)
        else null

    // Without a stored value, falls back to the initial key or the key of the loaded answer info.
    var projectKey: String? by stateHolder.stateWithFallback {
        // teamConfig is null until setTeamConfig runs, so until then this fallback is null unless
        // useInitialProjectKey is set.
        if (useInitialProjectKey) createChildProject else teamConfig?.projectKey
    }

    init {
        dependencies.addListener(projectStore)
        dependencies.addListener(fileStore)
        dependencies.addListener(this.collectionStore)
        dependencies.addListener(accessStore)
        // Registers for onStart, onStop and onDestroy.
        lifecycle.addObserver(this)
    }

    fun isStateReady(): Boolean = stateHolder.hasChanges()

    private var changeListener: Observer? = null
    fun setChangeListener(listener: Observer?) { changeListener = listener }

    private var selectedOption: DocumentDefinitionInfo? = null

    fun getSelectedOption(): DocumentDefinitionInfo? = selectedOption

    fun setSelectedOption(option: DocumentDefinitionInfo?) {
        // Listeners hear only about real changes.
        if (selectedOption != option) {
            selectedOption = option
            changeListener?.onChanged()
        }
    }

    private var teamConfig: EltaTecInfoData? = null
    private var localContext = false

    fun setTeamConfig(config: EltaTecInfoData?) {
        // The first call always applies, even with a null config, and marks the config as
        // received. Later calls apply only when the config differs.
        if (!localContext || teamConfig != config) {
            localContext = true
            teamConfig = config
            pushProjectKey()
            changeListener?.onChanged()
        }
    }

    private fun pushProjectKey() {
        collectionStore?.setPendingInput(projectKey)
    }

    fun getProjectTitle(): String? = projectStore?.store?.trimmedEmail
    fun getProjectCode(): String? = projectStore?.store?.name3

    /**
     * When projectName is set, this waits for setTeamConfig.
     */
    fun canProceed(): Boolean =
        (!projectName || localContext) &&
            (projectStore?.isReady ?: true) &&
            (fileStore?.isReady ?: true) &&
            (accessStore?.hasResult() ?: true)

    override fun onStop() {
        // Detaches this visitor from the stores while stopped. onStart attaches it again.
        dependencies.dispatch(null)
    }

    fun getFileList(): List<String> = listOfNotNull(fileStore?.logoKey)

    override fun onStart() {
        dependencies.dispatch(this)
    }

    fun getCreatedBy(): String? = buildTeamConfig().createdBy

    /**
     * Uses the loaded creation time, else the timestamp taken at construction.
     */
    fun getCreatedAt(): String = teamConfig?.createdAt ?: localCreated

    fun buildTeamConfig(): EltaTecInfoData {
        val current = teamConfig
        // The current projectKey replaces the loaded one.
        if (current != null) return current.copy(projectKey = projectKey)
        return EltaTecInfoData(
            createdAt = localCreated,
            createdBy = projectId,
            documentDefinitionKey = getDefinitionKey(),
            repeatInstance = dependencyList,
            name = selectedOption?.name,
            projectKey = projectKey
        )
    }

    fun getDefinitionKey(): String? =
        version ?: skipOnboarding?.documentDefinitionKey ?: teamConfig?.documentDefinitionKey

    fun getEmailSignature(): EmailSignatureItemData? {
        val store = accessStore ?: return null
        if (!store.hasResult()) return null
        // A result with no value counts as empty signatures. Types other than estimate and invoice
        // yield null.
        val data = store.resultValue ?: EmailSignaturesData()
        return when (selectedOption?.type) {
            EstimateDocumentType.instance.info.type -> data.estimate
            InvoiceDocumentType.instance.info.type -> data.invoice
            else -> null
        }
    }

    override fun visit(dependency: Acceptor) {
        changeListener?.onChanged()
    }

    override fun onDestroy() {
        lifecycle.removeObserver(this)
        dependencies.cancelAll()
    }
}
