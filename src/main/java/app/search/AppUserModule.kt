package app.search

import app.di.DependencyProvider
import app.instance.view.BillingClient
import app.instance.view.InstanceViewBinder
import app.item.ItemListScreenPresenter
import localize.LocalizedState
import app.timesheet.presentation.TimesheetResultMapper
import app.user.AppUser
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition

/**
 * Builds the item list screen. appUser is the live state instance, and the three builder lambdas
 * supply the presenter, the view binder and the search use case.
 */
class AppUserModule(
    dependencyProvider: DependencyProvider,
    appUser: AppUser,
    options: TimesheetOptions
) : BoundScreen(
    (ScreenDefinition.Definition2(
            liveStateInstance = appUser,
            dependencyProvider = dependencyProvider,
            buildViewState = { state -> buildUserAccess(options, state) },
            buildLiveStateInstance = { scope -> buildMainModel(appUser, scope) },
            buildEventObserverStore = { liveInstance ->
                buildSearchUseCase(liveInstance)
            },
        ))
) {
    // These builders sit in the companion object because the super constructor arguments cannot
    // reference members of the instance being built.
    companion object {
        /**
         * All services come from the scope's serviceProvider. Only userId is taken from appUser.
         */
        private fun buildMainModel(
            appUser: AppUser,
            scope: ScreenDefinition.Definition2.ComponentScope
        ) =
            ItemListScreenPresenter(
                lifecycle = scope.lifecycle,
                analyticsTracker = scope.serviceProvider.analyticsTracker,
                localeSyncer = scope.serviceProvider.localeSyncer,
                dataStore = scope.serviceProvider.dataStore,
                savedStateRegistry = scope.serviceProvider.savedStateRegistry,
                permissionsManager = scope.serviceProvider.permissionsManager,
                userId = appUser.userId
            )


        /**
         * The use case gets the entry's live instance and observer store, not values captured when
         * the module was built.
         */
        private fun buildSearchUseCase(entry: ScreenDefinition.Definition2.LiveEntry) =
            SearchQueryUseCase(
                liveInstance = entry.liveInstance,
                eventObserverStore = entry.eventObserverStore
            )

        /**
         * options.enabled goes to the mapper, and the result is returned as a BillingClient.
         */
        private fun buildUserAccess(
            options: TimesheetOptions,
            state: LocalizedState
        ): BillingClient {
            val timesheetResultMapper = TimesheetResultMapper(state, options.enabled)
            return InstanceViewBinder(timesheetResultMapper)
        }
    }
}
