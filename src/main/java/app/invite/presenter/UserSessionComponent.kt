package app.invite.presenter

import app.di.DependencyProvider
import app.instance.view.InstanceViewBinder
import app.observable.ObservableValue
import app.orders.OrdersController
import app.paywall.PaywallArea
import app.phonechange.PaywallUserDeletion
import app.phonechange.UserListViewModel
import app.presentation.mapper.UserListResultMapper
import app.user.AppUser
import app.instance.view.BillingClient
import localize.Localizer
import paywall.PaywallViewModel
import paywall.TrialStatusStore
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition
import screen.binding.ScreenDefinition.Definition2.ComponentScope
import screen.binding.ScreenDefinition.Definition2.LiveEntry
import subscription.state.SubscriptionPresenter

class UserSessionComponent(
    dependencyProvider: DependencyProvider,
    appUser: AppUser
) : BoundScreen(
    definition = ScreenDefinition.Definition2(
        appUser = appUser,
        dependencyProvider = dependencyProvider,
        createLiveInstance = { scope -> createPaywallUserDeletion(appUser, scope) },
        createScreenInteractor = { liveInstance -> createUserSessionActions(liveInstance) },
        viewBinder = { observableValue -> createViewBinder(observableValue) }
    )
) {
    companion object {
        /**
         * Every part built here shares serviceScope.lifecycle and the scope's service provider.
         */
        private fun createPaywallUserDeletion(
            appUser: AppUser,
            serviceScope: ComponentScope,
        ): PaywallUserDeletion {
            // Order matters: each object below is passed into later ones, so userList comes before
            // orders and paywall, and orders before subscriptionStatus.
            val localizer = Localizer(
                lifecycle = serviceScope.lifecycle,
                localeSyncer = serviceScope.serviceProvider.localeSyncer,
                timeZoneSource = serviceScope.serviceProvider.timeZoneSource,
            )

            // The same userList instance is the chatProvider for orders, paywall and the returned
            // PaywallUserDeletion.
            val userList = UserListViewModel(
                lifecycle = serviceScope.lifecycle,
                crypto = serviceScope.serviceProvider.crypto,
                dataStore = serviceScope.serviceProvider.dataStore,
                phoneNumbers = serviceScope.serviceProvider.phoneNumbers,
                teamResources = serviceScope.serviceProvider.teamResources,
                analytics = serviceScope.serviceProvider.analytics,
                permissions = serviceScope.serviceProvider.permissions,
                localeSyncer = serviceScope.serviceProvider.localeSyncer,
                savedStateRegistry = serviceScope.serviceProvider.savedState,
                appUser = appUser,
                errorView = true,
                tooltip = false
            )

            val orders = OrdersController(
                lifecycle = serviceScope.lifecycle,
                dataStore = serviceScope.serviceProvider.dataStore,
                appUser = appUser,
                localizer = localizer,
                permissions = serviceScope.serviceProvider.permissions,
                chatProvider = userList
            )

            // orders is the order listener here, and this presenter then serves as the paywall's
            // subscription state source.
            val subscriptionStatus = SubscriptionPresenter(
                lifecycle = serviceScope.lifecycle,
                dataStore = serviceScope.serviceProvider.dataStore,
                permissions = serviceScope.serviceProvider.permissions,
                appUser = appUser,
                orderListener = orders
            )

            val trialStatus = TrialStatusStore(
                serviceScope.serviceProvider.dataStore,
                serviceScope.lifecycle
            )

            // The paywall area is fixed to General for this screen.
            val paywall = PaywallViewModel(
                analytics = serviceScope.serviceProvider.analytics,
                teamInfoModel = serviceScope.serviceProvider.teamInfo,
                chatProvider = userList,
                orders = orders,
                subscriptionStateSource = subscriptionStatus,
                permissions = serviceScope.serviceProvider.permissions,
                trialStatus = trialStatus,
                paywallArea = PaywallArea.General
            )

            return PaywallUserDeletion(
                teamInfoModel = serviceScope.serviceProvider.teamInfo,
                chatProvider = userList,
                paywall = paywall,
                analytics = serviceScope.serviceProvider.analytics
            )
        }

        /**
         * Unlike the timesheet screen, these actions get no event observer store, so they forward
         * calls and report nothing back.
         */
        private fun createUserSessionActions(entry: LiveEntry): UserSessionActions {
            return UserSessionActions(entry.liveInstance)
        }

        private fun createViewBinder(observable: ObservableValue): BillingClient {
            return InstanceViewBinder(UserListResultMapper(observable))
        }
    }
}
