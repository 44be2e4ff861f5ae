package app.document.edit

import app.attributes.Store
import app.di.DependencyProvider
import app.document.mapping.ConfirmationModelMapper
import app.instance.view.BillingClient
import app.observable.ObservableValue
import app.payment.PaymentEditor
import app.user.AppUser
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition

/**
 * The store goes to the definition as its options; the text source only supplies the title and
 * subtitle handed to the editor.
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
        options = store,
        dependenciesFactory = { scope ->
            createDependencies(dependencyProvider, options, appUser, scope)
        },
        presenterFactory = { entry ->
            createPresenter(entry)
        },
        defaultInstanceFactory = { value ->
            createDefaultState(value)
        }
    )
) {
    companion object {
        private fun createDependencies(
            dependencyProvider: DependencyProvider,
            options: PresenterTextSource,
            appUser: AppUser,
            scope: ScreenDefinition.Definition2.ComponentScope,
        ): PaymentEditor {
            // Of all the editor's dependencies only syncStore comes from the app-wide provider;
            // every other one comes from this screen's scope.
            val lifecycle = scope.lifecycle
            val dataStore = scope.serviceProvider.dataStore()
            val fileSyncRepository = scope.serviceProvider.fileSyncRepository()
            val keyValueStore = scope.serviceProvider.reactiveKeyValueStore()
            val aesCrypto = scope.serviceProvider.aesCrypto()
            val syncStore = dependencyProvider.syncStore()
            val roleManager = scope.serviceProvider.permissionsManager()
            val localeSyncer = scope.serviceProvider.localeSyncer()
            val teamTimeZoneSync = scope.serviceProvider.teamTimeZoneSync()
            val analyticsTracker = scope.serviceProvider.analyticsTracker()
            val savedStateRegistry = scope.serviceProvider.savedStateRegistry()
            // Taken from the scope itself, not its service provider.
            val eventObserverStore = scope.eventsObserverStore
            // With PaymentEditPresenterOptionsData the title is the document key and the subtitle
            // the nullable payment key.
            val title = options.title
            val subtitle = options.subtitle

            return PaymentEditor(
                lifecycle = lifecycle,
                appUser = appUser,
                dataStore = dataStore,
                fileSyncRepository = fileSyncRepository,
                keyValueStore = keyValueStore,
                localeSyncer = localeSyncer,
                teamTimeZoneSync = teamTimeZoneSync,
                analyticsTracker = analyticsTracker,
                aesCrypto = aesCrypto,
                syncStore = syncStore,
                roleManager = roleManager,
                eventObserverStore = eventObserverStore,
                savedStateRegistry = savedStateRegistry,
                title = title,
                subtitle = subtitle,
            )
        }

        private fun createPresenter(entry: ScreenDefinition.Definition2.LiveEntry): PaymentEditPresenter {
            return PaymentEditPresenter(entry.liveInstance, entry.eventObserverStore)
        }

        /**
         * The value is ignored; every call returns a new ConfirmationModelMapper.
         */
        private fun createDefaultState(value: ObservableValue): BillingClient {
            return ConfirmationModelMapper()
        }
    }
}
