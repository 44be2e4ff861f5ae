/*
 * Builds a bound screen for the full document list, with a DocumentListViewModel as its model, an
 * ExportPresenter as its input and an InstanceViewBinder around a ListActionsMapper as its view
 * provider. The three factories are handed to ScreenDefinition.Definition2 as lambdas. Shared
 * platform, crypto, analytics and file APIs come from the dependencyProvider, while team,
 * registry, account and key-value services come from the scope's service provider. The options
 * reach only the view side, where they set the mapper's selection mode.
 */
package app.document.edit

import app.di.DependencyProvider
import app.document.mapping.ListActionsMapper
import app.documents.DocumentListViewModel
import app.instance.view.InstanceViewBinder
import app.instance.view.InstanceViewProvider
import app.observable.ObservableValue
import app.observe.ScopedStateHolder
import app.user.AppUser
import localize.LocalizedState
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition

/**
 * The constructor only forwards to BoundScreen; the options are captured solely by the
 * createViewProvider lambda, so they have no effect on the model or the presenter.
 */
class LegacyPaymentEditModule(
    dependencyProvider: DependencyProvider,
    appUser: AppUser,
    options: AllListPresenterOptions,
) : BoundScreen(
    ScreenDefinition.Definition2(
        appUser = appUser,
        dependencyProvider = dependencyProvider,
        createModel = { scope ->
            createDependencies(dependencyProvider, appUser, scope)
        },
        createInput = { entry ->
            createPresenter(entry)
        },
        createViewProvider = { value ->
            createDocumentService(options, value)
        }
    )
) {
    companion object {
        /**
         * Reads every collaborator before building the model: app-wide APIs from
         * dependencyProvider, per-screen services from scope.serviceProvider, and the lifecycle
         * from the scope itself.
         */
        private fun createDependencies(
            dependencyProvider: DependencyProvider,
            appUser: AppUser,
            scope: ScreenDefinition.Definition2.ComponentScope,
        ): DocumentListViewModel {
            val lifecycle = scope.lifecycle
            val syncStore = dependencyProvider.syncStore
            val platformLocaleApi = dependencyProvider.platformLocaleApi
            val platformTimeZoneApi = dependencyProvider.platformTimeZoneApi
            val analyticsApi = dependencyProvider.analyticsApi
            val aesCryptoApi = dependencyProvider.aesCryptoApi
            val aesSecretManagerApi = dependencyProvider.aesSecretStorageApi
            val fileApi = dependencyProvider.fileApi
            val phoneNumberFacade = scope.serviceProvider.teamStore
            val savedStateRegistry = scope.serviceProvider.documentRegistry
            val analyticsTracker = scope.serviceProvider.accountService
            val reactiveKeyValueStore = scope.serviceProvider.reactiveKeyValueStore
            // The model is fixed to the ALL list scope, the same scope createDocumentService gives
            // the ListActionsMapper, so the model and the mapper are configured for the same list
            // kind.
            val listScope = ListActionsMapper.ListScope.ALL

            return DocumentListViewModel(
                lifecycle = lifecycle,
                dataApi = syncStore,
                platformLocaleApi = platformLocaleApi,
                platformTimeZoneApi = platformTimeZoneApi,
                analyticsApi = analyticsApi,
                aesCryptoApi = aesCryptoApi,
                aesSecretStorageApi = aesSecretManagerApi,
                keyValueStorage = reactiveKeyValueStore,
                analytics = analyticsTracker,
                phoneNumbers = phoneNumberFacade,
                savedState = savedStateRegistry,
                fileApi = fileApi,
                appUser = appUser,
                listType = listScope,
            )
        }

        /**
         * The cast can only check the raw ScopedStateHolder type at runtime, so a holder with
         * other type arguments would fail later, when its values are used, rather than here.
         */
        @Suppress("UNCHECKED_CAST")
        private fun createPresenter(
            entry: ScreenDefinition.Definition2.LiveEntry
        ): ExportPresenter {
            return ExportPresenter(entry.liveInstance as ScopedStateHolder<LocalizedState, DocumentListViewModel>, entry.eventsObserverStore)
        }

        private fun createDocumentService(
            options: AllListPresenterOptions,
            value: ObservableValue<*>,
        ): InstanceViewProvider {
            // The mapper wraps the observable value as it is, and reads options.isSelecting() each
            // time this factory runs.
            return InstanceViewBinder(
                ListActionsMapper(
                    value,
                    ListActionsMapper.ListScope.ALL,
                    options.isSelecting(),
                )
            )
        }
    }
}
