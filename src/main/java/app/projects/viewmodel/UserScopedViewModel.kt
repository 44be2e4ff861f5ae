/*
 * Exposes the current user's project list view data as LiveData by observing an AppUserModule
 * built for that user. It sends no events and stops observing when the ViewModel is cleared.
 */
package app.projects.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.actions.AppUserModule
import app.database.UserSessionManager
import app.di.DependencyProvider
import app.post.viewdata.ProjectListViewData
import app.ui2.asMutable
import app.ui2.toKeys

class UserScopedViewModel(
    users: UserSessionManager,
    dependencyProvider: DependencyProvider,
) : ViewModel() {
    val dependencies = AppUserModule(
        dependencyProvider = dependencyProvider,
        appUser = users.getCurrentUser().toKeys()
    )

    val state: LiveData<ProjectListViewData> = MutableLiveData()

    init {
        // A null value clears the state.
        val stopObserving = dependencies.observeViewData { state.asMutable()?.value = it as ProjectListViewData? }
        addCloseable { stopObserving() }
    }
}
