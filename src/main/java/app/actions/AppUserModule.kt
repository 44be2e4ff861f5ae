package app.actions

import app.di.DependencyProvider
import app.instance.view.BillingClient
import app.instance.view.InstanceViewBinder
import app.mapper.StatusListMapper
import app.observable.ObservableValue
import app.posts.ProjectListViewModel
import app.user.AppUser
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition
import screen.binding.ScreenDefinition.WithAppUser.ComponentScope
import screen.binding.ScreenDefinition.WithAppUser.LiveEntry

/**
 * Binds the project list screen to one AppUser. The same appUser is given as the screen params and
 * to the presenter, so both always refer to one user.
 */
class AppUserModule(
    dependencyProvider: DependencyProvider,
    appUser: AppUser
) : BoundScreen<ProjectListViewModel, PreviewActionDispatcher, ObservableValue, BillingClient>(
    ScreenDefinition.WithAppUser(
        params = appUser,
        dependencyProvider = dependencyProvider,
        createPresenter = { createPresenter(appUser, this) },
        createRouter = { createInteractor(this) },
        makeView = { value -> wrapView(value) }
    )
) {
    companion object {
        private fun createPresenter(
            appUser: AppUser,
            scope: ComponentScope
        ): ProjectListViewModel = ProjectListViewModel(
            lifecycle = scope.lifecycle,
            dataStore = scope.serviceProvider.dataStore,
            savedState = scope.serviceProvider.savedState,
            aesCrypto = scope.serviceProvider.aesCrypto,
            phoneNumbers = scope.serviceProvider.phoneNumbers,
            teamResources = scope.serviceProvider.teamResources,
            analytics = scope.serviceProvider.analytics,
            permissions = scope.serviceProvider.permissions,
            localeSyncer = scope.serviceProvider.localeSyncer,
            appUser = appUser,
        )

        /**
         * The dispatcher reaches screen state only through entry.liveInstance.
         */
        private fun createInteractor(entry: LiveEntry) =
            PreviewActionDispatcher(entry.liveInstance)

        private fun wrapView(value: ObservableValue): BillingClient =
            InstanceViewBinder(StatusListMapper(value))
    }
}
