/*
 * Exposes one user's timesheet within one project as LiveData. The init block builds a
 * UserProjectPresenter from the current user's keys and the userKey and projectKey arguments, then
 * subscribes so that every emitted view data is written into uiState. The unsubscribe function is
 * stored in disposer and called from onCleared, which detaches the observer.
 */
package app.projects.viewmodel

import app.di.DependencyProvider
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.database.UserSessionManager
import com.allator.probuild.app.projects.ui.ProjectTimesheetUserFragmentArgs
import app.timesheet.UserProjectPresenter
import app.timesheet.TimesheetUserPresenterOptionsData
import app.ui2.setValueIfMutable
import app.ui2.toKeys
import timesheet.viewdata.TimesheetUserViewData

class EmailViewModel(
    users: UserSessionManager,
    dependencyProvider: DependencyProvider,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {
    private val store: UserProjectPresenter
    private val disposer: () -> Unit
    val uiState: LiveData<TimesheetUserViewData> = MutableLiveData()

    init {
        // Both userKey and projectKey come from the navigation arguments in the saved state. A
        // missing required argument makes fromSavedStateHandle throw.
        val args = ProjectTimesheetUserFragmentArgs.fromSavedStateHandle(savedStateHandle)
        store = UserProjectPresenter(
            dependencyProvider,
            users.currentUser.toKeys(),
            TimesheetUserPresenterOptionsData(
                userKey = args.userKey,
                projectKey = args.projectKey,
            )
        )

        // Because the cast is non-null, a null or differently typed emission throws inside the
        // callback instead of being skipped.
        disposer = store.observeViewData { viewData ->
            uiState.setValueIfMutable(viewData as TimesheetUserViewData)
        }
    }

    override fun onCleared() {
        disposer()
    }
}
