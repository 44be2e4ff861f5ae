/*
 * Defines a search screen for one app user by handing BoundScreen a Definition2 with three factory
 * lambdas. The model lambda builds an ItemListScreenPresenter from the component scope. The input
 * lambda wraps the live instance in a SearchQueryUseCase. The view lambda turns the observable
 * state and the options flag into an InstanceViewBinder. The unchecked casts in the input and view
 * factories hold only if the live instance carries the presenter built by the model factory and
 * the state carries a LocalizedState.
 */
package app.search

import app.di.DependencyProvider
import app.instance.view.InstanceViewBinder
import app.instance.view.InstanceViewProvider
import app.item.ItemListScreenPresenter
import app.observable.ObservableValue
import app.observe.ScopedStateHolder
import localize.LocalizedState
import app.timesheet.presentation.TimesheetResultMapper
import app.user.AppUser
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition

class AppUserModule(
    dependencyProvider: DependencyProvider,
    appUser: AppUser,
    options: SearchState
) : BoundScreen(
    (ScreenDefinition.Definition2(
            appUser = appUser,
            dependencyProvider = dependencyProvider,
            createViewProvider = { state -> buildUserAccess(options, state) },
            createModel = { scope -> buildMainModel(appUser, scope) },
            createInput = { liveInstance ->
                buildSearchUseCase(liveInstance)
            },
        ))
) {
    companion object {
        /**
         * All services come from the scope's serviceProvider. Only the team key is taken from appUser.
         */
        private fun buildMainModel(
            appUser: AppUser,
            scope: ScreenDefinition.Definition2.ComponentScope
        ) =
            ItemListScreenPresenter(
                lifecycle = scope.lifecycle,
                analytics = scope.serviceProvider.accountService,
                locale = scope.serviceProvider.syncCoordinator,
                collectionStore = scope.serviceProvider.clientStore,
                savedState = scope.serviceProvider.documentRegistry,
                permissions = scope.serviceProvider.teamSettings,
                teamKey = appUser.teamKey
            )


        /**
         * Only the ScopedStateHolder type is checked at runtime; its type arguments are not, so
         * this relies on createModel having built an ItemListScreenPresenter.
         */
        @Suppress("UNCHECKED_CAST")
        private fun buildSearchUseCase(entry: ScreenDefinition.Definition2.LiveEntry) =
            SearchQueryUseCase(
                liveInstance = entry.liveInstance as ScopedStateHolder<Any, ItemListScreenPresenter>,
                eventObserverStore = entry.eventsObserverStore
            )

        /**
         * options.enabled goes to the mapper, which the view binder wraps.
         */
        @Suppress("UNCHECKED_CAST")
        private fun buildUserAccess(
            options: SearchState,
            state: ObservableValue<*>
        ): InstanceViewProvider {
            // Same unchecked assumption: state must hold LocalizedState values for the mapper.
            val timesheetResultMapper = TimesheetResultMapper(state as ObservableValue<LocalizedState>, options.enabled)
            return InstanceViewBinder(timesheetResultMapper)
        }
    }
}
