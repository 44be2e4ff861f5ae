/*
 * Connects a project edit presenter to its screen. The presenter factory is built from the project
 * key in the navigation arguments, the current user and a saved-state store. Its view data is
 * mirrored into a LiveData, and its navigation and error callbacks become events on an unlimited
 * channel. Plain messages are shown at once as toasts instead of being queued. Both the
 * observation and the subscription are released when the ViewModel is cleared.
 */
package app.projects.viewmodel

import android.app.Application
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.actions.ProjectEditCallbacks
import app.actions.ProjectEditPresenterFactory
import app.actions.ProjectEditPresenterOptionsData
import app.database.UserSessionManager
import app.di.DependencyProvider
import app.post.viewdata.ProjectEditViewData
import app.projects.ui.ProjectEditFragmentArgs
import app.ui2.asMutable
import app.ui2.toKeys
import com.allator.probuild.app.common.model.api.SavedStateStore
import kotlinx.coroutines.channels.Channel

class ProjectListViewModel(
    application: Application,
    users: UserSessionManager,
    dependencyProvider: DependencyProvider,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {
    /**
     * Only projectKey is read from these arguments.
     */
    private val stateHolder = ProjectEditFragmentArgs.fromSavedStateHandle(savedStateHandle)

    val dependencies = ProjectEditPresenterFactory(
        dependencyProvider = dependencyProvider,
        userKey = users.getCurrentUser().toKeys(),
        stateHandle = SavedStateStore(savedStateHandle),
        options = ProjectEditPresenterOptionsData(
            projectKey = stateHolder.projectKey,
        ),
    )

    val state: LiveData<ProjectEditViewData> = MutableLiveData()

    /**
     * trySend does not fail for lack of room here, so callbacks never drop events while the screen
     * is not collecting.
     */
    val events = Channel<ProjectListEvent>(Channel.UNLIMITED)

    init {
        // A null view data clears the state, and an update is skipped if asMutable returns null.
        val stopObserving = dependencies.observeViewData { state.asMutable()?.value = it as ProjectEditViewData? }
        addCloseable { stopObserving() }
        val unsubscribe = dependencies.subscribe(
            object : ProjectEditCallbacks() {
                override fun onNavigateToMemberList(projectKey: String) {
                    events.trySend(ProjectListEvent.NavigateToMemberListEvent(projectKey))
                }

                override fun onNavigateBack() {
                    events.trySend(ProjectListEvent.NavigateBackEvent)
                }

                override fun onSnackBarError(message: String) {
                    events.trySend(ProjectListEvent.SnackBarErrorEvent(message))
                }

                // This bypasses the channel, so the toast shows even when no screen is collecting
                // events.
                override fun onMessage(message: String) {
                    Toast.makeText(application, message, Toast.LENGTH_SHORT).show()
                }
            }
        )
        addCloseable { unsubscribe() }
    }

    sealed interface ProjectListEvent {
        data class NavigateToMemberListEvent(val projectKey: String) : ProjectListEvent
        data class SnackBarErrorEvent(val message: String) : ProjectListEvent
        data object NavigateBackEvent : ProjectListEvent
    }
}
