package app.paywall

import account.AppUser
import app.instance.view.BillingClient
import app.instance.view.InstanceViewBinder
import app.observable.ObservableValue
import app.orders.OrdersController
import app.phonechange.UserListViewModel
import app.di.DependencyProvider
import localize.LocalizedState
import localize.Localizer
import paywall.PaywallViewModel
import paywall.TrialStatusStore
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition
import screen.binding.ScreenDefinition.Definition2.ComponentScope
import screen.binding.ScreenDefinition.Definition2.LiveEntry
import subscription.state.SubscriptionPresenter

/**
 * Builds the paywall screen from three lambdas passed to Definition2: the model, the event handler
 * and the presenter.
 */
class PaywallFactory(
    dependencyProvider: DependencyProvider
    , appUser: AppUser
    , options: PaywallPresenterOptions
) : BoundScreen(
    ScreenDefinition.Definition2<PaywallViewModel>
            (
            owner = appUser
            , dependencyProvider =  dependencyProvider
            , paywallModelFactory = {
                createPaywall(
                    appUser,
                    options,
                    this
                )
            }
            , createControl = {
                createEventHandler(this)
            }
            , presenterFactory = { loggedInUser ->
                createPresenter(options, loggedInUser)
            }
        )
) {
    companion object {
        /**
         * Order matters: users feeds both orders and the model, and orders feeds both
         * SubscriptionPresenter and the model. So users is built first, then orders, then the
         * model. All parts share paywallScope.lifecycle.
         */
        private fun createPaywall(
            appUser: AppUser,
            paywallOptions: PaywallPresenterOptions,
            paywallScope: ComponentScope
        ): PaywallViewModel {
            // Used only by OrdersController here.
            val localizer = Localizer(
                paywallScope.lifecycle,
                paywallScope.serviceProvider.localeStore,
                paywallScope.serviceProvider.timeZoneStore
            )
            val users = UserListViewModel(
                paywallScope.lifecycle,
                paywallScope.serviceProvider.userStore,
                paywallScope.serviceProvider.dataStore,
                paywallScope.serviceProvider.ordersStore,
                paywallScope.serviceProvider.settingsStore,
                paywallScope.serviceProvider.analytics,
                paywallScope.serviceProvider.permissions,
                paywallScope.serviceProvider.localeStore,
                paywallScope.serviceProvider.userSession,
                appUser,
                showInfoVisible = false,
                showProgressVisible = true
            )
            val orders = OrdersController(
                paywallScope.lifecycle,
                paywallScope.serviceProvider.dataStore,
                appUser,
                localizer,
                paywallScope.serviceProvider.permissions,
                users,
            )

            // The area is derived from the options here and again in createPresenter. Both go
            // through toPaywallArea, so model and presenter agree on it.
            return PaywallViewModel(
                paywallScope.serviceProvider.analytics,
                paywallScope.serviceProvider.teamInfo,
                users,
                orders,
                SubscriptionPresenter(
                    paywallScope.lifecycle,
                    paywallScope.serviceProvider.dataStore,
                    paywallScope.serviceProvider.permissions,
                    appUser,
                    orders,
                ),
                paywallScope.serviceProvider.permissions,
                TrialStatusStore(paywallScope.serviceProvider.dataStore, paywallScope.lifecycle),
                paywallOptions.toPaywallArea(),
                )
        }

        /**
         * Handler and model are linked through the same LiveEntry's liveInstance and
         * eventObserverStore.
         */
        private fun createEventHandler(liveEntry: LiveEntry): PaywallEventHandler {
            val evenProcessor =  PaywallEventHandler(liveEntry.liveInstance, liveEntry.eventObserverStore)
            return evenProcessor
        }

        private fun createPresenter(
            paywallOptions: PaywallPresenterOptions,
            loggedInUser: ObservableValue<LocalizedState>,
        ): BillingClient {
            // Wrapping in InstanceViewBinder lets the presenter be returned as a BillingClient.
            val presenter = InstanceViewBinder(
                PaywallPresenter(paywallOptions.toPaywallArea(), loggedInUser)
            )
            return presenter
        }
    }
}
