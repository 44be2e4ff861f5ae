package app.invite.presenter

import app.attributes.Store
import app.di.DependencyProvider
import app.instance.view.InstanceViewBinder
import app.observable.ObservableValue
import app.orders.OrdersController
import app.paywall.PaywallArea
import app.phonechange.AddUserViewModel
import app.phonechange.UserListViewModel
import app.presentation.mapper.UserProfileMapper
import app.welvanex.TeamInfoModel
import app.user.AppUser
import localize.Localizer
import paywall.PaywallViewModel
import paywall.TrialStatusStore
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition
import subscription.state.SubscriptionPresenter

/**
 * Binds the add-user screen to one app user. Results are delivered through UserAddEventSender.
 */
class UserAddFactory(
    dependencyProvider: DependencyProvider,
    appInstance: Store?,
    appUser: AppUser
) : BoundScreen<ObservableValue, AddUserViewModel, UserAddEventSender>(
    ScreenDefinition.WithAppUser<ObservableValue, AddUserViewModel, UserAddEventSender>(
        id = appUser,
        dependencies = dependencyProvider,
        instance = appInstance,
        presenterProvider = { createPresenter(appUser, this) },
        eventsProvider = { createActions(this) },
        viewProvider = { InstanceViewBinder(UserProfileMapper(it)) }
    )
) {
    companion object {
        /**
         * Builds the whole object graph for one add-user screen. Every model shares the component
         * lifecycle, so they are all tied to this screen's scope.
         */
        private fun createPresenter(
            appUser: AppUser,
            componentScope: ScreenDefinition.WithAppUser.ComponentScope
        ): AddUserViewModel {
            // One Localizer instance is given to both the orders controller and AddUserViewModel,
            // so both read time and locale from the same object.
            val timeProvider = Localizer(
                lifecycle = componentScope.lifecycle,
                localeSyncer = componentScope.serviceProvider.localeSyncer,
                teamTimeZoneSync = componentScope.serviceProvider.teamTimeZoneSync,
            )
            // A single data store, permissions manager and analytics client are reused by every
            // model below. This avoids fetching them from the provider again.
            val dataStore = componentScope.serviceProvider.dataStore
            val permissionsManager = componentScope.serviceProvider.permissionsManager
            val analyticsClient = componentScope.serviceProvider.analytics
            // Unlike the other models, this one is keyed by appUser.userId rather than the whole
            // AppUser.
            val teamInfo = TeamInfoModel(
                lifecycle = componentScope.lifecycle,
                cryptoClient = componentScope.serviceProvider.aesCrypto,
                dataStore = dataStore,
                savedStateRegistry = componentScope.serviceProvider.savedStateRegistry,
                id = appUser.userId,
            )

            // This list model is shared by the orders controller and the paywall. Both flags are
            // fixed for this screen.
            val userListViewModel = UserListViewModel(
                lifecycle = componentScope.lifecycle,
                cryptoClient = componentScope.serviceProvider.aesCrypto,
                dataStore = dataStore,
                phoneNumberFacade = componentScope.serviceProvider.phoneNumberFacade,
                teamResources = componentScope.serviceProvider.teamResourceManager,
                analyticsClient = analyticsClient,
                permissionsManager = permissionsManager,
                localeSyncer = componentScope.serviceProvider.localeSyncer,
                savedStateRegistry = componentScope.serviceProvider.savedStateRegistry,
                id = appUser,
                shouldHideHeader = false,
                isOwnerBillingOnly = true,
            )
            // One controller serves both the paywall and the subscription presenter
            val billingClient = OrdersController(
                lifecycle = componentScope.lifecycle,
                dataStore = dataStore,
                id = appUser,
                timeProvider = timeProvider,
                permissionsManager = permissionsManager,
                userListViewModel = userListViewModel,
            )
            // The paywall is tagged with the UserAdd area. Its trial status store reads the same
            // data store as every other model here.
            val paywallViewModel = PaywallViewModel(
                analyticsClient = analyticsClient,
                teamInfoModel = teamInfo,
                userListViewModel = userListViewModel,
                billingClient = billingClient,
                subscriptionPresenter = SubscriptionPresenter(
                    lifecycle = componentScope.lifecycle,
                    dataStore = dataStore,
                    permissionsManager = permissionsManager,
                    id = appUser,
                    invoicePresenter = billingClient,
                ),
                permissionsManager = permissionsManager,
                trialStatusStore = TrialStatusStore(dataStore, componentScope.lifecycle),
                paywallArea = PaywallArea.UserAdd,
            )
            // AddUserViewModel only sees the billing and team models through paywallViewModel. It
            // is also given the RSA client rather than the AES one.
            return AddUserViewModel(
                timeProvider = timeProvider,
                paywallViewModel = paywallViewModel,
                appEnv = componentScope.serviceProvider.environmentConfig,
                keyValueStore = componentScope.serviceProvider.keyValueStore,
                rsaCryptoClient = componentScope.serviceProvider.rsaCryptoClient,
                analyticsClient = analyticsClient,
                savedStateRegistry = componentScope.serviceProvider.savedStateRegistry,
                id = appUser
            )
        }

        /**
         * The sender uses this entry's live instance and observer store, so its actions reach the
         * view model created above.
         */
        private fun createActions(
            liveEntry: ScreenDefinition.WithAppUser.LiveEntry<AddUserViewModel>
        ) = UserAddEventSender(liveEntry.liveInstance, liveEntry.eventObserverStore)
    }
}
