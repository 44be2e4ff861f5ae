/*
 * Assembles the add-user screen. createPresenter builds an AddUserViewModel from a chain of
 * collaborators, createActions wraps the live entry in a UserAddEventSender, and wrapView maps the
 * localized state through a UserProfileMapper into an InstanceViewBinder. Every collaborator
 * shares the component scope's lifecycle and a single clientStore, teamSettings and accountService
 * instance. As a result, the paywall, subscription and user-list parts all go through the same
 * objects.
 */
package app.invite.presenter

import app.attributes.Store
import app.di.DependencyProvider
import app.instance.view.InstanceViewBinder
import app.instance.view.InstanceViewProvider
import app.observable.ObservableValue
import app.orders.OrdersController
import app.paywall.PaywallArea
import app.phonechange.AddUserViewModel
import app.phonechange.UserListViewModel
import app.presentation.mapper.UserProfileMapper
import app.welvanex.TeamInfoModel
import app.user.AppUser
import localize.LocalizedState
import localize.Localizer
import paywall.PaywallViewModel
import paywall.TrialStatusStore
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition
import subscription.state.SubscriptionPresenter

class UserAddFactory(
    dependencyProvider: DependencyProvider,
    appUser: AppUser,
    appInstance: Store?,
) : BoundScreen(
    ScreenDefinition.Definition2(
        appUser = appUser,
        dependencyProvider = dependencyProvider,
        store = appInstance,
        createModel = { createPresenter(appUser, it) },
        createInput = { createActions(it) },
        createViewProvider = { wrapView(it) },
    )
) {
    companion object {
        /**
         * Construction order follows the dependencies: teamInfo and userListViewModel must exist
         * before the orders controller and the paywall that take them, and the paywall must exist
         * before the AddUserViewModel.
         */
        private fun createPresenter(
            appUser: AppUser,
            componentScope: ScreenDefinition.Definition2.ComponentScope
        ): AddUserViewModel {
            val services = componentScope.serviceProvider
            // This single Localizer, built from the sync coordinator and the document cache, is
            // passed as the time provider to both OrdersController and AddUserViewModel.
            val timeProvider = Localizer(
                componentScope.lifecycle,
                services.syncCoordinator,
                services.documentCache,
            )
            val dataStore = services.clientStore
            val permissionsManager = services.teamSettings
            val analyticsClient = services.accountService
            // Scoped to the signed-in user's team through appUser.teamKey.
            val teamInfo = TeamInfoModel(
                lifecycle = componentScope.lifecycle,
                aesCrypto = services.eventHub,
                collectionStore = dataStore,
                savedState = services.documentRegistry,
                teamKey = appUser.teamKey,
            )

            // The same instance is handed to both OrdersController and PaywallViewModel.
            val userListViewModel = UserListViewModel(
                componentScope.lifecycle,
                services.eventHub,
                dataStore,
                services.teamStore,
                services.listSync,
                analyticsClient,
                permissionsManager,
                services.syncCoordinator,
                services.documentRegistry,
                appUser,
                false,
                true,
            )
            // One controller serves both the paywall and the subscription presenter
            val billingClient = OrdersController(
                componentScope.lifecycle,
                dataStore,
                appUser,
                timeProvider,
                permissionsManager,
                userListViewModel,
            )
            // PaywallArea.UserAdd marks this paywall's area, and its TrialStatusStore reads
            // through the same clientStore as everything else here.
            val paywallViewModel = PaywallViewModel(
                analyticsClient,
                teamInfo,
                userListViewModel,
                billingClient,
                SubscriptionPresenter(
                    componentScope.lifecycle,
                    dataStore,
                    permissionsManager,
                    appUser,
                    billingClient,
                ),
                permissionsManager,
                TrialStatusStore(dataStore, componentScope.lifecycle),
                PaywallArea.UserAdd,
            )
            // Only the paywall, the localizer and a few services reach the screen model directly;
            // the user list, team info and orders controller reach it only through the paywall.
            return AddUserViewModel(
                timeProvider = timeProvider,
                paywallViewModel = paywallViewModel,
                appEnv = services.environmentConfig,
                keyValueStore = services.reactiveKeyValueStore,
                rsaCryptoClient = services.rsaCryptoClient,
                analyticsClient = analyticsClient,
                savedStateRegistry = services.documentRegistry,
                id = appUser
            )
        }

        /**
         * Only the ScopedStateHolder type is checked at runtime, so a holder of another model type
         * goes unnoticed until UserAddEventSender calls into it.
         */
        @Suppress("UNCHECKED_CAST")
        private fun createActions(
            liveEntry: ScreenDefinition.Definition2.LiveEntry
        ) = UserAddEventSender(
            liveEntry.liveInstance as app.observe.ScopedStateHolder<LocalizedState, AddUserViewModel>,
            liveEntry.eventsObserverStore,
        )

        /**
         * The observable's element type is assumed to be LocalizedState, with no runtime check.
         */
        @Suppress("UNCHECKED_CAST")
        private fun wrapView(value: ObservableValue<*>): InstanceViewProvider =
            InstanceViewBinder(UserProfileMapper(value as ObservableValue<LocalizedState>))
    }
}
