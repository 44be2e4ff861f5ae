/*
 * Holds the state for creating or restoring a project document: a project key kept in saved state,
 * the chosen definition option, the loaded team config, and up to four stores that exist only when
 * the document is not repeatable. The stores are registered in a ListenerRegistry. onStart
 * dispatches this visitor to them and onStop dispatches null, and each visit is forwarded to the
 * change listener. canProceed combines whether a config was set with each store's readiness.
 * buildTeamConfig returns the loaded config with the current key, or a new config assembled from
 * local values.
 */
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
    val initialProjectKey: String?,
    val creatorKey: String?,
    private val eltaTecKey: String,
    private val useInitialProjectKey: Boolean,
    private val isSaved: Boolean,
    private val repeatable: Boolean,
    private val documentDefinitionKey: String?,
    private val documentState: DocumentRestoreState?,
    private val lifecycle: Lifecycle
) : Visitor, LifecycleObserver {

    /**
     * Captured once, so getCreatedAt and buildTeamConfig report the same timestamp while no config
     * is loaded.
     */
    private val localCreated = DateUtils.nowIso()
    private val dependencies = ListenerRegistry()
    /**
     * Saved under the team and document key pair, and the callback runs on each change to that
     * saved state.
     */
    private var stateHolder = SavedStateDelegates(
        savedState, reference = ResourceKey.DocumentKey(teamKey, eltaTecKey)
    ) {
        // Push the key to projectSource before notifying, so listeners see the matching pending
        // input.
        pushProjectKey()
        changeListener?.onChanged()
    }

    /**
     * With repeatable set, none of the stores exist, and canProceed treats each missing store
     * as ready.
     */
    val teamInfoStore: EncryptedDataHolder? =
        if (!repeatable) EncryptedDataHolder(lifecycle, aesCrypto, collectionStore, savedState, teamKey)
        else null
    /**
     * The logo file store exists only for child document creation outside repeatable documents.
     */
    val logoStore: TeamLogoSync? = if (!repeatable && docCreateChild) TeamLogoSync(
        lifecycle, fileStorage, collectionStore, teamKey
    ) else null

    /**
     * Starts from initialProjectKey, and pushProjectKey later replaces its pending input.
     */
    val projectSource: DualItemSource? =
        if (!repeatable) DualItemSource(lifecycle, collectionStore, initialProjectKey, teamKey)
        else null
    private val signatureStore: ResultStateHolder? =
        if (!repeatable) ResultStateHolder(lifecycle, collectionStore, teamKey)
        else null

    // Without a stored value, falls back to the initial key or the key of the loaded answer info.
    var projectKey: String? by stateHolder.stateWithFallback {
        // Example: with useInitialProjectKey true, initialProjectKey "p1" and nothing saved,
        // projectKey reads "p1". With it false, the value comes from teamConfig, or null before
        // setTeamConfig.
        if (useInitialProjectKey) initialProjectKey else teamConfig?.projectKey
    }

    init {
        // In repeatable mode all four stores are null and are passed to the registry as such.
        dependencies.addListener(teamInfoStore)
        dependencies.addListener(logoStore)
        dependencies.addListener(projectSource)
        dependencies.addListener(signatureStore)
        // Registers for onStart, onStop and onDestroy.
        lifecycle.addObserver(this)
    }

    /**
     * Reports whether the saved-state holder has recorded changes.
     */
    fun isStateReady(): Boolean = stateHolder.hasChanges()

    private var changeListener: Observer? = null
    fun setChangeListener(listener: Observer?) { changeListener = listener }

    private var selectedOption: DocumentDefinitionInfo? = null

    fun getSelectedOption(): DocumentDefinitionInfo? = selectedOption

    fun setSelectedOption(option: DocumentDefinitionInfo?) {
        // Notifies only when the new option differs by equals, so setting the same option twice
        // fires once.
        if (selectedOption != option) {
            selectedOption = option
            changeListener?.onChanged()
        }
    }

    private var teamConfig: EltaTecInfoData? = null
    private var localContext = false

    fun setTeamConfig(config: EltaTecInfoData?) {
        // The first call always applies, even with null, because localContext starts false.
        // Example: setTeamConfig(null) applies, and a second setTeamConfig(null) is skipped.
        if (!localContext || teamConfig != config) {
            localContext = true
            teamConfig = config
            // The fallback for projectKey may now come from the new config, so the source gets the
            // recomputed key before listeners run.
            pushProjectKey()
            changeListener?.onChanged()
        }
    }

    private fun pushProjectKey() {
        projectSource?.setPendingInput(projectKey)
    }

    /**
     * Both getters return null in repeatable mode or while the store holds no value.
     */
    fun getProjectTitle(): String? = teamInfoStore?.store?.trimmedEmail
    fun getProjectCode(): String? = teamInfoStore?.store?.name3

    /**
     * When isSaved is set, this waits for setTeamConfig.
     */
    fun canProceed(): Boolean =
        (!isSaved || localContext) &&
            (teamInfoStore?.isReady ?: true) &&
            (logoStore?.isReady ?: true) &&
            (signatureStore?.hasResult() ?: true)

    override fun onStop() {
        // Detaches this visitor from the stores while stopped. onStart attaches it again.
        dependencies.dispatch(null)
    }

    /**
     * Holds at most one key, and is empty without a logo store or a logoKey.
     */
    fun getFileList(): List<String> = listOfNotNull(logoStore?.logoKey)

    override fun onStart() {
        dependencies.dispatch(this)
    }

    /**
     * Goes through buildTeamConfig, so a loaded config's createdBy takes precedence over
     * creatorKey.
     */
    fun getCreatedBy(): String? = buildTeamConfig().createdBy

    fun getCreatedAt(): String = teamConfig?.createdAt ?: localCreated

    fun buildTeamConfig(): EltaTecInfoData {
        val current = teamConfig
        // The copy replaces the config's projectKey with the current one, so a changed key is
        // reflected.
        if (current != null) return current.copy(projectKey = projectKey)
        return EltaTecInfoData(
            createdAt = localCreated,
            createdBy = creatorKey,
            documentDefinitionKey = getDefinitionKey(),
            repeatInstance = repeatable,
            name = selectedOption?.name,
            projectKey = projectKey
        )
    }

    /**
     * Precedence: the constructor key, then the restored state's key, then the loaded config's
     * key.
     */
    fun getDefinitionKey(): String? =
        documentDefinitionKey ?: documentState?.documentDefinitionKey ?: teamConfig?.documentDefinitionKey

    fun getEmailSignature(): EmailSignatureItemData? {
        // Repeatable documents have no signature store and return null.
        val store = signatureStore ?: return null
        if (!store.hasResult()) return null
        // A result with a null value falls back to an empty EmailSignaturesData instead of
        // returning null.
        val data = store.resultValue ?: EmailSignaturesData()
        // Only estimate and invoice types map to a signature, and any other type or no selected
        // option gives null.
        return when (selectedOption?.type) {
            EstimateDocumentType.instance.info.type -> data.estimate
            InvoiceDocumentType.instance.info.type -> data.invoice
            else -> null
        }
    }

    override fun visit(dependency: Acceptor) {
        // Any store notifying this visitor is relayed as a single change event.
        changeListener?.onChanged()
    }

    override fun onDestroy() {
        // Stops lifecycle callbacks before cancelling every registered store.
        lifecycle.removeObserver(this)
        dependencies.cancelAll()
    }
}
