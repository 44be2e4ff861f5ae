package app.projects.viewmodel

import app.di.DependencyProvider
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.actions.ProjectMemberAddModule
import app.actions.ProjectMemberAddModuleOptions
import app.database.UserSessionManager
import app.post.viewdata.PhotoAttachment2
import app.projects.ui.ProjectMemberListPreviewFragmentArgs
import app.ui2.setValueIfMutable
import app.ui2.toKeys

class ProjectViewModel(
    users: UserSessionManager,
    dependencyProvider: DependencyProvider,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {
    private val store: ProjectMemberAddModule
    /**
     * Exposed read-only. Updates go through setValueIfMutable on the MutableLiveData created here.
     */
    val uiState: LiveData<PhotoAttachment2> = MutableLiveData()
    val args = ProjectMemberListPreviewFragmentArgs.fromSavedState(savedStateHandle)

    init {
        store = ProjectMemberAddModule(
            dependencyProvider,
            users.currentUser.toKeys(),
            ProjectMemberAddModuleOptions(
                projectKey = args.projectKey,
            )
        )

        val disposer = store.subscribe {
            uiState.setValueIfMutable(it)
        }

        // Disposing on clear stops the store from pushing into uiState after this ViewModel is
        // gone.
        addCloseable(AutoCloseable { disposer() })
    }
}
