/*
 * Builds the paywall screen by giving a ScreenDefinition.Definition2 three builders. The first
 * wires up the PaywallViewModel with its user list, orders and subscription collaborators. The
 * second creates the PaywallEventHandler from the live entry. The third wraps a PaywallPresenter
 * in an InstanceViewBinder for the logged-in user value. The model and the presenter each derive
 * their area from the same options, so they agree on UserAdd versus General.
 */
package app.paywall

import app.user.AppUser
import app.instance.view.BillingClient
import app.instance.view.InstanceViewBinder
import app.observable.ObservableValue
import app.observable.ObserverSet
import app.observe.ScopedStateHolder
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

class PaywallFactory(
    dependencyProvider: DependencyProvider
    , appUser: AppUser
    , options: PaywallPresenterOptions
) : BoundScreen(
    ScreenDefinition.Definition2
            (
            appUser
            , dependencyProvider
            , null
            , {
                /**
                 * The scope handed to this builder supplies the lifecycle and the services that
                 * every collaborator built below shares.
                 */
                createPaywall(
                    appUser,
                    options,
                    it
                )
            }
            , {
                // Here it is the LiveEntry, whose state holder and observer set the handler
                // receives after casting.
                createEventHandler(it)
            }
            , { loggedInUser ->
                createPresenter(options, loggedInUser)
            }
        )
) {
    /** The screen's event handler, which its definition builds once. */
    fun eventHandler(): PaywallEventHandler = viewData as PaywallEventHandler

    /** Subscribes a view to the handler's callbacks; the returned function unsubscribes it. */
    fun bindView(view: PaywallView): () -> Unit = subscribe(view)

    companion object {
        private fun createPaywall(
            appUser: AppUser,
            paywallOptions: PaywallPresenterOptions,
            paywallScope: ComponentScope
        ): PaywallViewModel {
            // The localizer is created here only to be passed to the OrdersController.
            val localizer = Localizer(
                paywallScope.lifecycle,
                paywallScope.serviceProvider.syncCoordinator,
                paywallScope.serviceProvider.documentCache
            )
            // A single user list instance is shared by the orders controller and the view model,
            // so both read the same users.
            val users = UserListViewModel(
                paywallScope.lifecycle,
                paywallScope.serviceProvider.eventHub,
                paywallScope.serviceProvider.clientStore,
                paywallScope.serviceProvider.teamStore,
                paywallScope.serviceProvider.listSync,
                paywallScope.serviceProvider.accountService,
                paywallScope.serviceProvider.teamSettings,
                paywallScope.serviceProvider.syncCoordinator,
                paywallScope.serviceProvider.documentRegistry,
                appUser,
                false,
                true
            )
            // Orders must be built after users, which they take, and before the subscription
            // presenter and the model, which both take orders.
            val orders = OrdersController(
                paywallScope.lifecycle,
                paywallScope.serviceProvider.clientStore,
                appUser,
                localizer,
                paywallScope.serviceProvider.teamSettings,
                users,
            )

            // Every lifecycle-bound collaborator here uses the same paywallScope.lifecycle, and
            // the area comes from the same options the presenter receives.
            return PaywallViewModel(
                paywallScope.serviceProvider.accountService,
                paywallScope.serviceProvider.teamDataCoordinator,
                users,
                orders,
                SubscriptionPresenter(
                    paywallScope.lifecycle,
                    paywallScope.serviceProvider.clientStore,
                    paywallScope.serviceProvider.teamSettings,
                    appUser,
                    orders,
                ),
                paywallScope.serviceProvider.teamSettings,
                TrialStatusStore(paywallScope.serviceProvider.clientStore, paywallScope.lifecycle),
                paywallOptions.toPaywallArea(),
                )
        }

        // Because of erasure these casts are unchecked at runtime: a holder or observer set with
        // other type arguments would be accepted here and would fail only when an element is used.
        @Suppress("UNCHECKED_CAST")
        private fun createEventHandler(liveEntry: LiveEntry): PaywallEventHandler {
            val evenProcessor =  PaywallEventHandler(
                liveEntry.liveInstance as ScopedStateHolder<LocalizedState, PaywallViewModel>,
                liveEntry.eventsObserverStore as ObserverSet<PaywallView>,
            )
            return evenProcessor
        }

        private fun createPresenter(
            paywallOptions: PaywallPresenterOptions,
            loggedInUser: ObservableValue<*>,
        ): BillingClient {
            // The binder is returned as a BillingClient, and the presenter derives its area again
            // from the options instead of reading it from the model.
            val presenter = InstanceViewBinder(
                PaywallPresenter(paywallOptions.toPaywallArea(), loggedInUser)
            )
            return presenter
        }
    }
}
