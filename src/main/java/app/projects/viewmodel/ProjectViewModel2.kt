/*
 * Connects a project member list edit module to its screen. The module gets the project key and
 * the new-project flag from the navigation arguments. Its view data is copied into a LiveData, and
 * its two navigation callbacks become events on an unlimited channel. Both registrations are
 * undone through addCloseable when the ViewModel is cleared.
 */
package app.projects.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.actions.ProjectMemberListEditModule
import app.actions.ProjectMemberListEditPresenterOptionsData
import app.actions.ProjectNavigationCallbacks
import app.database.UserSessionManager
import app.di.DependencyProvider
import app.post.viewdata.ProjectMemberListEditViewData
import app.projects.ui.ProjectMemberListEditFragmentArgs
import app.ui2.asMutable
import app.ui2.toKeys
import kotlinx.coroutines.channels.Channel

/**
 * Handles entering project member data.
 */
class ProjectViewModel2(
    users: UserSessionManager,
    dependencyProvider: DependencyProvider,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {
    private val stateHolder = ProjectMemberListEditFragmentArgs.fromSavedStateHandle(savedStateHandle)

    /**
     * No saved-state store is passed, so the module receives only the options and the current
     * user.
     */
    val dependencies = ProjectMemberListEditModule(
        dependencyProvider = dependencyProvider,
        appUser = users.currentUser.toKeys(),
        options = ProjectMemberListEditPresenterOptionsData(
            projectKey = stateHolder.projectKey,
            isNewProject = stateHolder.isNewProject,
        ),
    )

    val state: LiveData<ProjectMemberListEditViewData> = MutableLiveData()
    /**
     * Because capacity is unlimited, navigation requests wait in the queue until the screen
     * collects them and are never lost for lack of room.
     */
    val events = Channel<ProjectEvent>(Channel.UNLIMITED)

    init {
        // A null view data is written through as null, and any other type fails the cast.
        val stopObserving = dependencies.observeViewData { state.asMutable()?.value = it as ProjectMemberListEditViewData? }
        addCloseable { stopObserving() }
        val unsubscribe = dependencies.subscribe(
            object : ProjectNavigationCallbacks {
                override fun onNavigateBack() {
                    events.trySend(ProjectEvent.NavigateBackEvent)
                }

                // The target project's key travels with the event, so the screen can navigate
                // without reading the state.
                override fun onNavigateToProject(projectKey: String) {
                    events.trySend(ProjectEvent.NavigateToProjectEvent(projectKey))
                }
            }
        )
        addCloseable { unsubscribe() }
    }

    sealed interface ProjectEvent {
        data object NavigateBackEvent : ProjectEvent

        data class NavigateToProjectEvent(val projectKey: String) : ProjectEvent
    }
}
