package app.client

import app.clientlist.ClientListViewModel
import app.di.DependencyProvider
import app.instance.view.InstanceViewBinder
import app.localized.mapping.ListingMapper
import app.observable.ObservableValue
import app.user.AppUser
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition

/**
 * Screen bound to one AppUser. The definition supplies factories for the view model, dispatcher
 * and search session.
 */
internal class SearchModule(
    dependencyProvider: DependencyProvider,
    appUser: AppUser,
    options: SearchOptions
) : BoundScreen(
    ScreenDefinition.WithAppUser(
        screenOwner = appUser,
        dependencyProvider = dependencyProvider,
        createCollectionScope = { createCollectionScope(appUser, this) },
        createSearchDispatcher = { createSearchDispatcher(this) },
        createSearchSession = { value -> createSearchSession(options, value) }
    )
) {
    companion object {
        private fun createCollectionScope(
            appUser: AppUser,
            scope: ScreenDefinition.WithAppUser.ComponentScope
        ): ClientListViewModel {
            return ClientListViewModel(
                lifecycle = scope.lifecycle,
                firebaseService = scope.serviceProvider.firebaseService,
                storageService = scope.serviceProvider.storageService,
                licenseManager = scope.serviceProvider.licenseManager,
                savedStateManager = scope.serviceProvider.savedStateManager,
                preferences = scope.serviceProvider.preferences,
                appUser = appUser
            )
        }

        private fun createSearchDispatcher(
            entry: ScreenDefinition.WithAppUser.LiveEntry
        ): SearchDispatcher {
            // The dispatcher shares the entry's live instance and observer store rather than
            // owning its own.
            return SearchDispatcher(
                entry.liveInstance,
                entry.eventObserverStore
            )
        }

        /**
         * useAltText maps to shouldShowStrategyImage and preferTitle maps to
         * shouldShowStrategyTitle.
         */
        private fun createSearchSession(
            options: SearchOptions,
            value: ObservableValue<*>,
        ) = InstanceViewBinder(
            ListingMapper(
                value,
                shouldShowStrategyImage = options.useAltText,
                shouldShowStrategyTitle = options.preferTitle
            ))
    }
}
