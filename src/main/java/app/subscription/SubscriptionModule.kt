/*
 * Builds the subscription screen by passing three factory lambdas to a
 * ScreenDefinition.Definition2, together with the user and the dependency provider. The first
 * lambda assembles the SubscriptionViewModel and its controllers from a component scope. The
 * second wraps a live entry's state holder and observer set in a PurchaseSync. The third puts a
 * SubscriptionStateMapper over an observable value and binds it as the BillingClient.
 */
package app.subscription

import app.di.DependencyProvider
import app.instance.view.BillingClient
import app.instance.view.InstanceViewBinder
import app.observable.ObservableValue
import app.observe.ScopedStateHolder
import app.orders.OrdersController
import app.paywall.PaywallArea
import app.phonechange.UserListViewModel
import app.user.AppUser
import localize.LocalizedState
import localize.Localizer
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition
import subscription.paywall.PaywallViewModel as SubscriptionViewModel
import paywall.PaywallViewModel
import paywall.TrialStatusStore
import subscription.state.SubscriptionPresenter

class SubscriptionModule(dependencyProvider: DependencyProvider, appUser: AppUser) : BoundScreen(
    ScreenDefinition.Definition2(appUser, dependencyProvider, null, { buildRepository(appUser, it) },
        { buildCoordinator(it) }, { buildBillingDataSource(it) },
    )
) {
    companion object {

        /**
         * Construction order follows the constructor arguments. The Localizer and
         * UserListViewModel feed OrdersController, and OrdersController feeds
         * SubscriptionPresenter. One OrdersController and one SubscriptionPresenter are then
         * shared by PaywallViewModel and the returned SubscriptionViewModel, so they all work on
         * the same order state.
         */
        private fun buildRepository(
            appUser: AppUser,
            it: ScreenDefinition.Definition2.ComponentScope,
        ): SubscriptionViewModel {
            val localizer = Localizer(it.lifecycle, it.serviceProvider.syncCoordinator, it.serviceProvider.documentCache)
            val users = UserListViewModel(it.lifecycle, it.serviceProvider.eventHub, it.serviceProvider.clientStore, it.serviceProvider.teamStore, it.serviceProvider.listSync,
                it.serviceProvider.accountService, it.serviceProvider.teamSettings, it.serviceProvider.syncCoordinator, it.serviceProvider.documentRegistry, appUser,false, true)
            // OrdersController needs both the localizer and the users built just above, so those
            // two constructions must stay before it.
            val ordersController = OrdersController(it.lifecycle, it.serviceProvider.clientStore, appUser, localizer, it.serviceProvider.teamSettings, users)
            val statusController = SubscriptionPresenter(it.lifecycle, it.serviceProvider.clientStore, it.serviceProvider.teamSettings, appUser, ordersController)
            val trialStatusController = TrialStatusStore(it.serviceProvider.clientStore, it.lifecycle)
            val paywallViewModelSource = PaywallViewModel(it.serviceProvider.accountService, it.serviceProvider.teamDataCoordinator,
                users, ordersController, statusController, it.serviceProvider.teamSettings, trialStatusController, PaywallArea.General)
            return SubscriptionViewModel(appUser,
                it.serviceProvider.documentRegistry, it.serviceProvider.accountService, localizer, it.serviceProvider.teamDataCoordinator, ordersController, statusController, paywallViewModelSource)
        }

        /**
         * Because of type erasure, these generic casts are not checked at runtime. A holder or
         * observer set with other type arguments would only fail later, when PurchaseSync calls
         * into it.
         */
        @Suppress("UNCHECKED_CAST")
        private fun buildCoordinator(it: ScreenDefinition.Definition2.LiveEntry): PurchaseSync {
            return PurchaseSync(
                it.liveInstance as ScopedStateHolder<LocalizedState, SubscriptionViewModel>,
                it.eventsObserverStore as app.observable.ObserverSet<EventAdapter>,
            )
        }

        /**
         * The untyped observable is handed straight to SubscriptionStateMapper, and
         * InstanceViewBinder wraps the result as a BillingClient.
         */
        private fun buildBillingDataSource(it: ObservableValue<*>): BillingClient {
            return InstanceViewBinder(SubscriptionStateMapper(it))
        }
    }

}
