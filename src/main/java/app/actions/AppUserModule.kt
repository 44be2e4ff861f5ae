/*
 * Builds a project-list screen for one user by handing BoundScreen a Definition2 with three
 * factories. The definition calls createModel with a ComponentScope to get a ProjectListViewModel.
 * It calls createInput with a LiveEntry, which wraps the entry's live instance in a
 * PreviewActionDispatcher. It calls createViewProvider with an observable, which is mapped through
 * StatusListMapper into an InstanceViewProvider. The factories share no state and see only what
 * the definition passes in, apart from the captured appUser.
 */
package app.actions

import app.di.DependencyProvider
import app.instance.view.InstanceViewProvider
import app.instance.view.InstanceViewBinder
import app.mapper.StatusListMapper
import app.observable.ObservableValue
import app.observe.ScopedStateHolder
import app.posts.ProjectListViewModel
import app.user.AppUser
import localize.LocalizedState
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition
import screen.binding.ScreenDefinition.Definition2.ComponentScope
import screen.binding.ScreenDefinition.Definition2.LiveEntry

class AppUserModule(
    dependencyProvider: DependencyProvider,
    appUser: AppUser
) : BoundScreen(
    ScreenDefinition.Definition2(
        appUser = appUser,
        dependencyProvider = dependencyProvider,
        createModel = { createPresenter(appUser, it) },
        createInput = { createInteractor(it) },
        createViewProvider = { value -> wrapView(value) }
    )
) {
    companion object {
        /**
         * Every service argument is read from scope.serviceProvider and the lifecycle from the
         * scope itself, so only appUser comes from outside the scope.
         */
        private fun createPresenter(
            appUser: AppUser,
            scope: ComponentScope
        ): ProjectListViewModel = ProjectListViewModel(
            lifecycle = scope.lifecycle,
            collectionStore = scope.serviceProvider.clientStore,
            savedState = scope.serviceProvider.documentRegistry,
            aesCrypto = scope.serviceProvider.eventHub,
            phoneNumbers = scope.serviceProvider.teamStore,
            teamResourcesFileStorage = scope.serviceProvider.listSync,
            analytics = scope.serviceProvider.accountService,
            permissions = scope.serviceProvider.teamSettings,
            locale = scope.serviceProvider.syncCoordinator,
            appUser = appUser,
        )

        private fun createInteractor(entry: LiveEntry) =
            @Suppress("UNCHECKED_CAST")
            PreviewActionDispatcher(entry.liveInstance as ScopedStateHolder<Any, ProjectListViewModel>)

        @Suppress("UNCHECKED_CAST")
        private fun wrapView(value: ObservableValue<*>): InstanceViewProvider =
            InstanceViewBinder(StatusListMapper(value as ObservableValue<LocalizedState>))
    }
}
