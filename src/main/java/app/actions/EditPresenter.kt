/*
 * Passes each form edit and button press to liveInstance.addAction as a lambda that receives a
 * LocalizedState scope and the ProjectEditPresenter. Setters forward their values unchanged,
 * except that the status text is looked up through ProjectStatus.findByName and the location is
 * wrapped in AddressLocationData. publish, save and confirm take a result from the presenter and
 * report it to every registered ProjectEditCallbacks, using messages from the scope's locale. The
 * remaining methods make one presenter call each and report nothing.
 */
package app.actions

import com.allator.probuild.library.common.data.database.teams.clients.AddressLocationData
import app.observable.ObserverSet
import app.observe.ScopedStateHolder
import localize.LocalizedState
import app.posts.ProjectEditPresenter
import app.posts.ProjectStatus

/**
 * EditPresenter - Handles user input for the Add/Edit form fields
 * Routes actions through ProjectEditPresenter and reports results to the registered callbacks
 */
class EditPresenter(
    private val liveInstance: ScopedStateHolder<LocalizedState, ProjectEditPresenter>,
    private val eventObserverStore: ObserverSet<ProjectEditCallbacks>
) {

    fun setClientKey(clientKey: String)
    {
        liveInstance.addAction { localizedScope, p -> p.setClientKey(clientKey) }
    }

    fun setName(name: String)
    {
        liveInstance.addAction { localizedScope, p -> p.setName(name) }
    }
    fun setStatus (status: String)
    {
        // The status text is looked up through ProjectStatus.findByName first, so the presenter
        // receives the looked-up value rather than the raw string.
        liveInstance.addAction { localizedScope, p -> p.setStatus(ProjectStatus.findByName(status)) }
    }
    fun setDescription (description: String)
    {
        liveInstance.addAction { localizedScope, p -> p.setDescription(description) }
    }

    fun setLocation(
        address: String,
        latitude:  Double?,     // geo location data if needed
        longitude:  Double?,    // geo location data if needed
    ) {
        // Either coordinate may be null; both are stored with the address in one
        // AddressLocationData, so an address can be set without coordinates.
        liveInstance.addAction { localizedScope, p ->
            p.setLocation(
                AddressLocationData(
                    address =   address,
                    lat =  latitude,
                    lng = longitude
                )
            )
        }
    }

    fun clearLocation ()    // reset location to empty
    {
        // Removal goes through setLocation with null rather than an AddressLocationData holding
        // empty values.
        liveInstance.addAction { localizedScope, p ->
            p.setLocation(null)
        }
    }

    fun clearClientKey ()    // clear the client key
    {
        // The same presenter call as setClientKey, with null instead of a key.
        liveInstance.addAction { localizedScope, p ->
            p.setClientKey(null)
        }
    }

    fun publish() {
        liveInstance.addAction { localizedScope, p ->
            val saved = p.save()
            eventObserverStore.forEachCallback { callback ->
                when (saved) {
                    // A SAVED_NEW outcome shows the success message and then opens the member
                    // list; projectId is read only after save has returned.
                    ProjectEditPresenter.SaveOutcome.SAVED_NEW -> {
                        callback.onMessage(localizedScope.locale.saveSuccessMessage())
                        callback.onNavigateToMemberList(p.projectId)
                    }
                    // SAVED_EXISTING shows the same success message as SAVED_NEW but navigates
                    // back instead of to the member list.
                    ProjectEditPresenter.SaveOutcome.SAVED_EXISTING -> {
                        callback.onMessage(localizedScope.locale.saveSuccessMessage())
                        callback.onNavigateBack()
                    }
                    ProjectEditPresenter.SaveOutcome.SAVE_FAILED -> {
                        // On SAVE_FAILED only the error is shown, with no navigation, so the form
                        // stays open.
                        callback.onSnackBarError(localizedScope.locale.saveFailedMessage())
                    }
                }
            }
        }
    }

    fun save ()    // saves changes and reports success or failure
    {
        liveInstance.addAction { localizedScope, p ->
            val saved = p.archive()
            eventObserverStore.forEachCallback { callback ->
                if (saved) {
                    callback.onMessage(localizedScope.locale.saveChangesSuccessMessage())
                    callback.onNavigateBack()
                } else {
                    callback.onSnackBarError(localizedScope.locale.saveChangesFailedMessage())
                }
            }
        }
    }

    fun clear() {
        // This only asks the presenter for archive confirmation; the archive call itself is made
        // by save.
        liveInstance.addAction { localizedScope, p ->
            p.requestArchiveConfirmation()
        }
    }

    fun requestDelete() {
        liveInstance.addAction { localizedScope, p ->
            p.requestDeleteConfirmation()
        }
    }

    fun confirm() {
        liveInstance.addAction { localizedScope, p ->
            val confirmed = p.unarchive()
            eventObserverStore.forEachCallback { callback ->
                if (confirmed) {
                    callback.onMessage(localizedScope.locale.unarchiveSuccessMessage())
                    callback.onNavigateBack()
                } else {
                    callback.onSnackBarError(localizedScope.locale.unarchiveFailedMessage())
                }
            }
        }
    }

    fun cancelArchive() {
        // This makes the same presenter call as discard.
        liveInstance.addAction { localizedScope, p ->
            p.clearEditingState()
        }
    }

    // Deletes the project through the presenter
    fun load() {
        // No result is read here, so unlike publish, save and confirm, no callback hears how the
        // delete went.
        liveInstance.addAction { localizedScope, p ->
            p.delete()
        }
    }

    /**
     * Reset all fields to initial state
     * Delegates to ProjectEditPresenter.resetState()
     */
    fun reset() {
        liveInstance.addAction { localizedScope, p ->
            p.resetState()
        }
    }

    /**
     * Discard button - clears the editing state
     * Delegates to ProjectEditPresenter.clearEditingState()
     */
    fun discard() {
        liveInstance.addAction { localizedScope, p ->
            p.clearEditingState()
        }
    }
}
