package app.clientlist

import app.analytics.AnalyticsTracker
import app.client.CheckoutCallbacks
import app.client2.AddressLocationData
import app.data.DataStore
import app.lifecycle.Lifecycle
import app.observable.ObservableValue
import app.observable.ObserverSet
import app.observable.ResultSource
import app.observe.Observable
import app.observe.Observer
import app.roles.PermissionsManager
import app.roles.PermissionsResult
import app.saved.ResourceKey
import app.saved.SavedStateDelegates
import app.saved.SavedStateRegistry
import app.user.AppUser

/**
 * This class represents the presentation state of a clientList item.
 */
class ClientFormViewModel internal constructor(
    lifecycle: Lifecycle,
    analytics: AnalyticsTracker,
    collectionStore: DataStore,
    private val permissions: PermissionsManager,
    savedState: SavedStateRegistry,
    private val eventObservers: ObserverSet<CheckoutCallbacks>,
    appUser: AppUser,
    clientKey: String?
) : ResultSource, Observable {

    /**
     * Uses TeamMemberKey, while the editor uses TeamSettingKey, so the two sets of saved entries
     * stay apart.
     */
    private val stateStore = SavedStateDelegates(
        savedState,
        ResourceKey.TeamMemberKey(appUser.teamKey, clientKey)
    ) { onClientStateChanged() }

    private val clientEditor =
        ClientEditorModel(lifecycle, collectionStore, analytics, savedState, appUser, clientKey)

    override val result = ObservableValue<ClientEditResult>(null)

    val clientKey
        get() = clientEditor.clientKey

    /**
     * The initialiser bypasses the setter; later assignments republish the state.
     */
    var isNewClient = clientKey == null
        set(value) {
            field = value
            onClientStateChanged()
        }

    /**
     * Kept in saved state, with false as the default.
     */
    var requiredError by stateStore.savedWithFallback(notSetFallback = ::defaultRequiredError)

    val email get() = clientEditor.email
    val homePhone get() = clientEditor.homePhone
    val mobilePhone get() = clientEditor.mobilePhone
    val name get() = clientEditor.name
    val notes get() = clientEditor.notes
    val location get() = clientEditor.location

    private fun defaultRequiredError() = false

    /**
     * Captured once at construction, unlike isNewClient, which changes after a save or reset.
     */
    val isStartedAsNew = clientEditor.isNewClient

    /**
     * Runs after the editor is built, so a result the editor has already published is not missed
     * by publishState.
     */
    init {
        permissions.result.observe(::onPermissionsChanged)
        clientEditor.result.observe(::onClientUpdated)
    }

    /* last deleted flag reported by the client editor */
    private var isDeleted: Boolean? = null

    /**
     * Callbacks fire only when the value changes to true; repeated true values are ignored.
     */
    private fun updateRequiredError(value: Boolean?) {
        if (isDeleted != value) {
            isDeleted = value
            if (value == true) {
                eventObservers.forEachCallback { it.onFormEvent() }
            }
        }
    }

    /**
     * This method computes the result state from the delegates.
     */
    private fun publishState() {
        // Nothing is published until both the editor result and the permissions result exist.
        val clientState = clientEditor.result.value ?: return
        val permissionsResult = permissions.result.value ?: return
        val allowClientCreationForm = permissionsResult.createAndEditClients
        // Only clients that existed at construction are deletable, and only with the
        // create-and-edit permission.
        val allowClientDelete = !isStartedAsNew && allowClientCreationForm

        result.setValue(ClientEditResult(
            clientKey = clientKey,
            isNewClient = isStartedAsNew,
            isEditable = allowClientCreationForm,
            isEditing = isNewClient,
            isDeletable = allowClientDelete,
            isDeleted = isDeleted == true,
            isModified = isSaveEnabled,
            isSaveInProgress = clientState.isSaveInProgress,
            isDeleteInProgress = clientState.isDeleteInProgress,
            requiredError = requiredError == true,
            name = name,
            email = email,
            homePhone = homePhone,
            mobilePhone = mobilePhone,
            location = location,
            notes = notes

        ))
    }

    private fun onPermissionsChanged(result: PermissionsResult) {
        publishState()
    }

    override fun observe(observer: Observer) =
        result.observe { notifyObserver(observer, it) }

    /**
     * Notify the observer of a new result.
     */
    private fun notifyObserver(
        observer: Observer,
        result: ClientEditResult
    ) {
        observer.onChanged()
    }

    /** true once a result has been published */
    override fun hasResult() = result.value != null

    /**
     * Republish the state after a change to the form state.
     */
    private fun onClientStateChanged() {
        publishState()
    }

    /*
     * True when the form or the client editor holds unsaved changes.
     */
    private val isSaveEnabled: Boolean
        get() =
            stateStore.hasChanges() || clientEditor.result.value?.isModified == true

    /**
     * Handle a new result from the client editor.
     */
    private fun onClientUpdated(result: ClientResult) {
        updateRequiredError(result.isDeleted)
        publishState()
    }

    /**
     * Save the clientList fields back to the client store.
     * @return the updated key or null if the save doesn't occur
     */
    suspend fun saveAndGetKey(): String? {
        /* a name is required; otherwise save and clear the form state */
        return if (name.isNullOrEmpty()) {
            requiredError = true
            null
        } else if (clientEditor.saveClient()) {
            // Assigning isNewClient runs its setter, which republishes the state with the cleared
            // values.
            stateStore.clear()
            isNewClient = false
            this.clientKey
        } else null
    }

    /**
     * Setters write to the editor, and its result reaches this model through onClientUpdated.
     */
    fun setEmail(value: String?) {
        clientEditor.email = value
    }

    fun setHomePhone(value: String?) {
        clientEditor.homePhone = value
    }

    fun setMobilePhone(value: String?) {
        clientEditor.mobilePhone = value
    }

    fun setName(value: String?) {
        clientEditor.name = value
    }

    fun setNotes(value: String?) {
        clientEditor.notes = value
    }

    fun setLocation(value: AddressLocationData?) {
        clientEditor.location = value
    }

    /**
     * Discard the unsaved changes, leave editing and notify the callbacks.
     */
    fun reset() {
        // Both stores are cleared before isNewClient is assigned, so the republish sees the
        // discarded state.
        stateStore.clear()
        clientEditor.resetState()
        isNewClient = false
        eventObservers.forEachCallback { it.onFormEvent() }
    }

    /**
     * Delete the client through the client editor.
     */
    suspend fun deleteClient(): Boolean {
        // Returns the result of clientEditor.deleteClient().
        return clientEditor.deleteClient()
    }


}
