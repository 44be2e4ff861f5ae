package app.actions

import app.di.DependencyProvider
import app.instance.view.BillingClient
import app.instance.view.InstanceViewBinder
import app.mapper.RoleMapper
import app.observable.ObservableValue
import app.posts.ProjectMemberListEditor
import app.user.AppUser
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition
import screen.binding.ScreenDefinition.WithAppUser.ComponentScope
import screen.binding.ScreenDefinition.WithAppUser.LiveEntry

/**
 * Member list editing screen for one project. The options only pick the project and whether it is
 * new, and both go straight to the editor unchanged.
 */
class ProjectMemberListEditModule (
    dependencyProvider: DependencyProvider,
    appUser: AppUser,
    options: ProjectMemberListEditPresenterOptions
) : BoundScreen<ProjectMemberListEditor, UserPersistenceController, ObservableValue, BillingClient>(
    ScreenDefinition.WithAppUser(
        params = appUser,
        dependencyProvider = dependencyProvider,
        createPresenter = { createPresenter(options, appUser, this) },
        createRouter = { createRouter(this) },
        makeView = { value -> wrapView(value) }
    )
) {
    companion object {
        private fun createPresenter(options: ProjectMemberListEditPresenterOptions,
                                    appUser: AppUser,
                                    scope: ComponentScope
        ): ProjectMemberListEditor = ProjectMemberListEditor(
            lifecycle = scope.lifecycle,
            aesCrypto = scope.serviceProvider.aesCrypto,
            phoneNumbers = scope.serviceProvider.phoneNumbers,
            teamResources = scope.serviceProvider.teamResources,
            analytics = scope.serviceProvider.analytics,
            permissions = scope.serviceProvider.permissions,
            localeSyncer = scope.serviceProvider.localeSyncer,
            dataStore = scope.serviceProvider.dataStore,
            savedState = scope.serviceProvider.savedState,
            appUser = appUser,
            projectKey = options.projectKey,
            isNewProject = options.isNewProject
        )

        /**
         * The controller queues edits and saves on entry.liveInstance and reports save outcomes to
         * entry.eventObserverStore. Both must come from this entry so the results reach observers
         * of this screen.
         */
        private fun createRouter(entry: LiveEntry) =
            UserPersistenceController(
                entry.liveInstance,
                entry.eventObserverStore
            )

        /**
         * The view reads presenter output through RoleMapper.
         */
        private fun wrapView(value: ObservableValue): BillingClient =
            InstanceViewBinder(RoleMapper(value))
    }
}
