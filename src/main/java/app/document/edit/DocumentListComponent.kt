package app.document.edit

import app.di.DependencyProvider
import app.document.mapping.ListActionsMapper
import app.documents.DocumentListViewModel
import app.instance.view.InstanceView
import app.instance.view.InstanceViewBinder
import app.observable.ObservableValue
import app.user.AppUser
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition
import screen.binding.ScreenDefinition.WithAppUser.ComponentScope
import screen.binding.ScreenDefinition.WithAppUser.LiveEntry

/**
 * Lists the user's documents. Here the options only reach the view, for selection mode, and never
 * the controller.
 */
class DocumentListComponent(
    dependencyProvider: DependencyProvider,
    appUser: AppUser,
    options: PresenterOptions,
) : BoundScreen(
    ScreenDefinition.WithAppUser(
        appUser = appUser,
        screenScope = dependencyProvider,
        entryFactory = { buildPresenter(dependencyProvider, appUser, this) },
        stateHolderFactory = {
            buildViewState(this)
        },
        boundScreenFactory = {
            createView(options, it)
        }
    )
)

/**
 * Platform APIs come from the app-level provider and per-screen services from the scope. The list
 * scope is fixed to USER, the same value createView passes to the mapper.
 */
private fun buildPresenter(
    dependencyProvider: DependencyProvider,
    appUser: AppUser,
    scope: ComponentScope
): DocumentListViewModel {
    return DocumentListViewModel(
        lifecycle = scope.lifecycle,
        syncStore = dependencyProvider.syncStore,
        localeSyncApi = dependencyProvider.platformLocaleApi,
        timeZoneSyncApi = dependencyProvider.platformTimeZoneApi,
        analyticsApi = dependencyProvider.analyticsApi,
        aesCryptoApi = dependencyProvider.aesCryptoApi,
        aesSecretStorageApi = dependencyProvider.aesSecretStorageApi,
        fileApi = dependencyProvider.fileApi,
        phoneNumberFacade = scope.serviceProvider.phoneNumberFacade,
        savedStateRegistry = scope.serviceProvider.savedStateRegistry,
        analyticsTracker = scope.serviceProvider.analyticsTracker,
        reactiveKeyValueStore = scope.serviceProvider.reactiveKeyValueStore,
        appUser = appUser,
        scope = ListActionsMapper.ListScope.USER
    )
}

private fun buildViewState(
    entry: LiveEntry
): SearchPresenter {
    return SearchPresenter(
        liveInstance = entry.liveInstance,
        observerStore = entry.eventObserverStore
    )
}

/**
 * Selection mode is the only option the view reads.
 */
private fun createView(
    options: PresenterOptions,
    observable: ObservableValue<*>
): InstanceView {
    return InstanceViewBinder(
        ListActionsMapper(
            viewModel = observable,
            scope = ListActionsMapper.ListScope.USER,
            isSelecting = options.isSelecting
        )
    )
}
