/*
 * Exposes the member list preview of one project as LiveData. It builds a ProjectMemberAddModule
 * from the current user's keys and the projectKey argument and copies each non-null view data into
 * uiState. The observer is released through addCloseable when the ViewModel is cleared.
 */
package app.projects.viewmodel

import app.di.DependencyProvider
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.actions.ProjectMemberAddModule
import app.actions.ProjectMemberAddPresenterOptions
import app.database.UserSessionManager
import app.post.viewdata.ProjectMemberListPreviewViewData
import app.projects.ui.ProjectMemberListPreviewFragmentArgs
import app.ui2.setValueIfMutable
import app.ui2.toKeys

class ProjectViewModel(
    users: UserSessionManager,
    dependencyProvider: DependencyProvider,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {
    private val store: ProjectMemberAddModule
    val uiState: LiveData<ProjectMemberListPreviewViewData> = MutableLiveData()
    /**
     * This is declared before init so it is already set when init reads args.projectKey, because
     * Kotlin runs property initializers and init blocks in source order.
     */
    val args = ProjectMemberListPreviewFragmentArgs.fromSavedStateHandle(savedStateHandle)

    init {
        store = ProjectMemberAddModule(
            dependencyProvider,
            users.getCurrentUser().toKeys(),
            ProjectMemberAddPresenterOptions(
                projectKey = args.projectKey,
            )
        )

        val disposer = store.observeViewData {
            it?.let { viewData -> uiState.setValueIfMutable(viewData as ProjectMemberListPreviewViewData) }
        }

        addCloseable(AutoCloseable { disposer() })
    }
}
