/*
 * Exposes the timesheet user list of one project as LiveData. The init block reads the projectKey
 * navigation argument, builds a ProjectListPresenter keyed to the current user, and registers an
 * observer that writes each emitted view data into uiState. The function returned by that
 * registration is kept in disposer and invoked in onCleared, so the observer stays attached until
 * the ViewModel is cleared.
 */
package app.projects.viewmodel

import app.di.DependencyProvider
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.database.UserSessionManager
import com.allator.probuild.app.projects.ui.ProjectTimesheetUserListFragmentArgs
import app.timesheet.ProjectListPresenter
import app.timesheet.TimesheetUserListPresenterOptionsData
import app.ui2.setValueIfMutable
import app.ui2.toKeys
import timesheet.viewdata.TimesheetUserListViewData

class AttachmentViewModel(
    users: UserSessionManager,
    dependencyProvider: DependencyProvider,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {
    private val store: ProjectListPresenter
    private val disposer: () -> Unit
    val uiState: LiveData<TimesheetUserListViewData> = MutableLiveData()

    init {
        val args = ProjectTimesheetUserListFragmentArgs.fromSavedStateHandle(savedStateHandle)
        store = ProjectListPresenter(
            dependencyProvider,
            users.currentUser.toKeys(),
            TimesheetUserListPresenterOptionsData(
                projectKey = args.projectKey
            ),
        )
        // The non-null cast throws if the presenter emits null or a different view data type.
        disposer = store.observeViewData { viewData ->
            uiState.setValueIfMutable(viewData as TimesheetUserListViewData)
        }
    }

    override fun onCleared() {
        disposer()
    }
}
