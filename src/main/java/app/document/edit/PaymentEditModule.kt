/*
 * Builds a bound screen for editing a single payment, with a PaymentEditor as its model, a
 * PaymentEditPresenter as its input and a ConfirmationModelMapper as its view provider. Unlike the
 * list screen, it also passes an optional Store to Definition2. The text options feed the editor's
 * document and payment keys. Apart from the sync store, which comes from the dependencyProvider,
 * the editor's services come from the scope's service provider.
 */
package app.document.edit

import app.attributes.Store
import app.di.DependencyProvider
import app.document.mapping.ConfirmationModelMapper
import app.instance.view.BillingClient
import app.observable.ObservableValue
import app.observe.ScopedStateHolder
import localize.LocalizedState
import app.payment.PaymentEditor
import app.user.AppUser
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition

/**
 * The store may be null and is passed straight into Definition2 without being checked.
 */
class PaymentEditModule(
    dependencyProvider: DependencyProvider,
    store: Store?,
    appUser: AppUser,
    options: PresenterTextSource,
) : BoundScreen(
    ScreenDefinition.Definition2(
        appUser = appUser,
        dependencyProvider = dependencyProvider,
        store = store,
        createModel = { scope ->
            createDependencies(dependencyProvider, options, appUser, scope)
        },
        createInput = { entry ->
            createPresenter(entry)
        },
        createViewProvider = { value ->
            createDefaultState(value)
        }
    )
) {
    companion object {
        /**
         * Collects the editor's collaborators from the scope and the dependency provider, then
         * maps the options' title and subtitle onto the editor's documentKey and paymentKey, which
         * decide which payment is edited.
         */
        private fun createDependencies(
            dependencyProvider: DependencyProvider,
            options: PresenterTextSource,
            appUser: AppUser,
            scope: ScreenDefinition.Definition2.ComponentScope,
        ): PaymentEditor {
            val lifecycle = scope.lifecycle
            val dataStore = scope.serviceProvider.clientStore
            val fileSyncRepository = scope.serviceProvider.fileSyncRepository
            val keyValueStore = scope.serviceProvider.reactiveKeyValueStore
            val aesCrypto = scope.serviceProvider.eventHub
            val syncStore = dependencyProvider.syncStore
            val roleManager = scope.serviceProvider.teamSettings
            val localeSyncer = scope.serviceProvider.syncCoordinator
            val teamTimeZoneSync = scope.serviceProvider.documentCache
            val analyticsTracker = scope.serviceProvider.accountService
            val savedStateRegistry = scope.serviceProvider.documentRegistry
            // The editor receives the scope's events observer store, while the presenter is given
            // the entry's eventsObserverStore in createPresenter.
            val eventObserverStore = scope.eventsObserverStore
            val title = options.title
            val subtitle = options.subtitle

            return PaymentEditor(
                lifecycle = lifecycle,
                appUser = appUser,
                collectionStore = dataStore,
                fileStorage = fileSyncRepository,
                keyValueStorage = keyValueStore,
                locale = localeSyncer,
                timeZone = teamTimeZoneSync,
                analytics = analyticsTracker,
                aesCrypto = aesCrypto,
                dataApi = syncStore,
                permissions = roleManager,
                eventsObserverStore = eventObserverStore,
                savedState = savedStateRegistry,
                documentKey = title,
                paymentKey = subtitle,
            )
        }

        private fun createPresenter(entry: ScreenDefinition.Definition2.LiveEntry): PaymentEditPresenter {
            // The suppression sits on the return statement, where the unchecked generic cast of
            // the live instance happens; only the raw holder type is checked at runtime.
            @Suppress("UNCHECKED_CAST")
            return PaymentEditPresenter(entry.liveInstance as ScopedStateHolder<LocalizedState, PaymentEditor>, entry.eventsObserverStore)
        }

        /**
         * Each call builds a new ConfirmationModelMapper.
         */
        private fun createDefaultState(value: ObservableValue<*>): BillingClient {
            return ConfirmationModelMapper()
        }
    }
}
