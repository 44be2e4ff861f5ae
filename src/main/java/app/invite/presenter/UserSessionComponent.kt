/*
 * Assembles the user-removal screen. Its definition builds a PaywallUserDeletion model from a
 * graph of paywall parts, a UserSessionActions input over the live entry, and an
 * InstanceViewBinder over a UserListResultMapper. presenter() casts viewData to UserSessionActions
 * and throws if viewData holds anything else. The model graph is built in dependency order:
 * localizer and user list first, then orders, subscription status and trial status, then the
 * paywall, and finally the deletion model.
 */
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
import app.observe.ScopedStateHolder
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
 * These arguments are positional, so their order must match Definition2's parameters. The third
 * one is passed as null.
 */
class UserSessionComponent(
    dependencyProvider: DependencyProvider,
    user: AppUser
) : BoundScreen(
    ScreenDefinition.Definition2(
        user,
        dependencyProvider,
        null,
        { scope -> createPaywallUserDeletion(user, scope) },
        { liveInstance -> createUserSessionActions(liveInstance) },
        { observableValue -> createViewBinder(observableValue) }
    )
) {
    /** The screen's actions, which its definition builds once. */
    fun presenter(): UserSessionActions = viewData as UserSessionActions

    companion object {
        /**
         * Every part built here shares serviceScope.lifecycle and the scope's service provider,
         * as PaywallFactory builds the paywall's parts.
         */
        private fun createPaywallUserDeletion(
            appUser: AppUser,
            serviceScope: ComponentScope,
        ): PaywallUserDeletion {
            // Built before OrdersController, which takes it as an argument.
            val localizer = Localizer(
                serviceScope.lifecycle,
                serviceScope.serviceProvider.syncCoordinator,
                serviceScope.serviceProvider.documentCache,
            )

            // The same userList instance feeds orders, paywall and the returned
            // PaywallUserDeletion.
            val userList = UserListViewModel(
                serviceScope.lifecycle,
                serviceScope.serviceProvider.eventHub,
                serviceScope.serviceProvider.clientStore,
                serviceScope.serviceProvider.teamStore,
                serviceScope.serviceProvider.listSync,
                serviceScope.serviceProvider.accountService,
                serviceScope.serviceProvider.teamSettings,
                serviceScope.serviceProvider.syncCoordinator,
                serviceScope.serviceProvider.documentRegistry,
                appUser,
                true,
                false
            )

            // Needs the localizer and userList built above, so it must come after both.
            val orders = OrdersController(
                serviceScope.lifecycle,
                serviceScope.serviceProvider.clientStore,
                appUser,
                localizer,
                serviceScope.serviceProvider.teamSettings,
                userList,
            )

            // Takes orders, so subscription status is driven by the same orders controller that
            // the paywall receives.
            val subscriptionStatus = SubscriptionPresenter(
                serviceScope.lifecycle,
                serviceScope.serviceProvider.clientStore,
                serviceScope.serviceProvider.teamSettings,
                appUser,
                orders,
            )

            // Unlike the other parts, lifecycle is this constructor's second argument, not its
            // first.
            val trialStatus = TrialStatusStore(
                serviceScope.serviceProvider.clientStore,
                serviceScope.lifecycle
            )

            // Reuses userList, orders, subscriptionStatus and trialStatus, and is fixed to
            // PaywallArea.General.
            val paywall = PaywallViewModel(
                serviceScope.serviceProvider.accountService,
                serviceScope.serviceProvider.teamDataCoordinator,
                userList,
                orders,
                subscriptionStatus,
                serviceScope.serviceProvider.teamSettings,
                trialStatus,
                PaywallArea.General
            )

            // The deletion model receives both userList and the paywall built over that same
            // userList.
            return PaywallUserDeletion(
                serviceScope.serviceProvider.teamDataCoordinator,
                userList,
                paywall,
                serviceScope.serviceProvider.accountService
            )
        }

        @Suppress("UNCHECKED_CAST")
        private fun createUserSessionActions(entry: LiveEntry): UserSessionActions {
            // Erasure makes this cast unchecked, so a live instance of another model type fails
            // only when a queued action runs.
            return UserSessionActions(entry.liveInstance as ScopedStateHolder<LocalizedState, PaywallUserDeletion>)
        }

        private fun createViewBinder(observable: ObservableValue<*>): BillingClient {
            // Unchecked cast: a value type other than LocalizedState surfaces only when the mapper
            // reads the observable.
            @Suppress("UNCHECKED_CAST")
            return InstanceViewBinder(UserListResultMapper(observable as ObservableValue<LocalizedState>))
        }
    }
}
