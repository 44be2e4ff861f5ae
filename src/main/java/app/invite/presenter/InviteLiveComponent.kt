/*
 * Defines a bound user-list screen for one app user by giving ScreenDefinition.Definition2 three
 * factories. The model factory builds a UserListViewModel from the scope's lifecycle and service
 * provider. The input factory wraps the entry's live instance in an InviteLiveHolder. The view
 * factory turns the observed value into a view provider. The options object only reaches the view
 * side.
 */
package app.invite.presenter

import app.di.DependencyProvider
import app.instance.view.InstanceViewBinder
import app.instance.view.InstanceViewProvider
import app.observable.ObservableValue
import app.phonechange.UserListViewModel
import app.presentation.mapper.UserListScreenMapper
import app.user.AppUser
import localize.LocalizedState
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition

/**
 * No store is passed here, unlike the invite presenter screen. The view model's last argument is
 * fixed at true, and the mapper receives options.isSelecting.
 */
class InviteLiveComponent(dependencyProvider: DependencyProvider, appUser: AppUser, options: PresenterOptions) : BoundScreen(
    ScreenDefinition.Definition2(
        appUser = appUser,
        dependencyProvider = dependencyProvider,
        createModel = { scope ->
            UserListViewModel(
                scope.lifecycle,
                scope.serviceProvider.eventHub,
                scope.serviceProvider.clientStore,
                scope.serviceProvider.teamStore,
                scope.serviceProvider.listSync,
                scope.serviceProvider.accountService,
                scope.serviceProvider.teamSettings,
                scope.serviceProvider.syncCoordinator,
                scope.serviceProvider.documentRegistry,
                appUser,
                true,
            )
        },
        createInput = { entry -> InviteLiveHolder(entry.liveInstance) },
        createViewProvider = { value -> wrapView(options, value) },
    )
) {
    companion object {
        /**
         * The unchecked cast narrows the star-projected value to ObservableValue<LocalizedState>,
         * the type UserListScreenMapper takes; generic arguments are erased, so the cast does not
         * check them at runtime.
         */
        @Suppress("UNCHECKED_CAST")
        private fun wrapView(options: PresenterOptions, value: ObservableValue<*>): InstanceViewProvider =
            InstanceViewBinder(UserListScreenMapper(options.isSelecting, value as ObservableValue<LocalizedState>))
    }
}
