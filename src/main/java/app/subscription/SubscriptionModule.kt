package app.subscription

import app.di.DependencyProvider
import app.instance.view.BillingClient
import app.instance.view.InstanceViewBinder
import app.observable.ObservableValue
import app.orders.OrdersController
import app.paywall.PaywallArea
import app.phonechange.UserListViewModel
import app.purchase.SubscriptionViewModel
import app.user.AppUser
import localize.LocalizedState
import localize.Localizer
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition
import subscription.paywall.PaywallViewModel
import paywall.TrialStatusStore
import subscription.state.SubscriptionPresenter

class SubscriptionModule(dependencyProvider: DependencyProvider, appUser: AppUser) : BoundScreen(
    ScreenDefinition.WithAppUser(appUser, dependencyProvider, null, { buildRepository(appUser, this) },
        { buildCoordinator(this) }, { buildBillingDataSource(it) },
    )
) {
    // The builders live in the companion object because the superclass constructor call uses them,
    // and instance members cannot be used there.
    companion object {

        /**
         * Construction order matters because each object receives the ones built before it. The
         * localizer and user list must exist before the orders controller, which must exist before
         * the presenter and paywall model.
         */
        private fun buildRepository(
            appUser: AppUser,
            it: ScreenDefinition.WithAppUser.ComponentScope,
        ): SubscriptionViewModel {
            val localizer = Localizer(it.lifecycle, it.serviceProvider.localeListener, it.serviceProvider.timeZoneListener)
            val users = UserListViewModel(it.lifecycle, it.serviceProvider.userStore, it.serviceProvider.ordersSource, it.serviceProvider.cacheStore, it.serviceProvider.userQuery,
                it.serviceProvider.analytics, it.serviceProvider.permissions, it.serviceProvider.localeListener, it.serviceProvider.savedStateRegistry, appUser,false, true)
            val ordersController = OrdersController(it.lifecycle, it.serviceProvider.ordersSource, appUser, localizer, it.serviceProvider.permissions, users)
            val statusController = SubscriptionPresenter(it.lifecycle, it.serviceProvider.ordersSource, it.serviceProvider.permissions, appUser, ordersController)
            val trialStatusController = TrialStatusStore(it.serviceProvider.ordersSource, it.lifecycle)
            // The paywall model is built for PaywallArea.General. It shares the same user list,
            // orders controller and presenter instances as the view model returned below.
            val paywallViewModelSource = PaywallViewModel(it.serviceProvider.analytics, it.serviceProvider.teamInfo,
                users, ordersController, statusController, it.serviceProvider.permissions, trialStatusController, PaywallArea.General)
            return SubscriptionViewModel(appUser,
                it.serviceProvider.savedStateRegistry, it.serviceProvider.analytics, localizer, it.serviceProvider.teamInfo, ordersController, statusController, paywallViewModelSource)
        }

        private fun buildCoordinator(it: ScreenDefinition.WithAppUser.LiveEntry): PurchaseSync {
            return PurchaseSync(it.liveInstance, it.eventObserverStore)
        }

        /**
         * Each billing client gets its own SubscriptionStateMapper over the given localized-state
         * value.
         */
        private fun buildBillingDataSource(it: ObservableValue<LocalizedState>): BillingClient {
            return InstanceViewBinder(SubscriptionStateMapper(it))
        }
    }

}
