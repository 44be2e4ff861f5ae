/*
 * Assembles the user-scoped document list screen by giving BoundScreen a screen definition with
 * three factories. One builds the DocumentListViewModel from app-wide APIs and per-scope services.
 * One wraps the resulting live entry in a SearchPresenter. One binds a ListActionsMapper over an
 * observable value for the view. The model and the view both use ListScope.USER. The presenter
 * factory's cast holds only because the model factory returns a DocumentListViewModel.
 */
package app.document.edit

import app.di.DependencyProvider
import app.document.mapping.ListActionsMapper
import app.documents.DocumentListViewModel
import app.instance.view.InstanceViewProvider
import app.instance.view.InstanceViewBinder
import app.observable.ObservableValue
import app.observe.ScopedStateHolder
import app.user.AppUser
import localize.LocalizedState
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition
import screen.binding.ScreenDefinition.Definition2.ComponentScope
import screen.binding.ScreenDefinition.Definition2.LiveEntry

class DocumentListComponent(
    dependencyProvider: DependencyProvider,
    appUser: AppUser,
    options: PresenterOptions,
) : BoundScreen(
    ScreenDefinition.Definition2(
        appUser = appUser,
        dependencyProvider = dependencyProvider,
        createModel = { buildPresenter(dependencyProvider, appUser, it) },
        createInput = {
            buildViewState(it)
        },
        createViewProvider = {
            createView(options, it)
        }
    )
)

/**
 * Combines process-wide APIs from dependencyProvider with services from the component scope's
 * service provider. listType stays USER to match the mapper built in createView.
 */
private fun buildPresenter(
    dependencyProvider: DependencyProvider,
    appUser: AppUser,
    scope: ComponentScope
): DocumentListViewModel {
    return DocumentListViewModel(
        lifecycle = scope.lifecycle,
        dataApi = dependencyProvider.syncStore,
        platformLocaleApi = dependencyProvider.platformLocaleApi,
        platformTimeZoneApi = dependencyProvider.platformTimeZoneApi,
        analyticsApi = dependencyProvider.analyticsApi,
        aesCryptoApi = dependencyProvider.aesCryptoApi,
        aesSecretStorageApi = dependencyProvider.aesSecretStorageApi,
        fileApi = dependencyProvider.fileApi,
        phoneNumbers = scope.serviceProvider.teamStore,
        savedState = scope.serviceProvider.documentRegistry,
        analytics = scope.serviceProvider.accountService,
        keyValueStorage = scope.serviceProvider.reactiveKeyValueStore,
        appUser = appUser,
        listType = ListActionsMapper.ListScope.USER
    )
}

@Suppress("UNCHECKED_CAST")
private fun buildViewState(
    entry: LiveEntry
): SearchPresenter {
    // Only the ScopedStateHolder class is checked at runtime, because its type arguments are
    // erased. A live instance holding another model type would pass here and fail with
    // ClassCastException only when a queued action receives the model.
    return SearchPresenter(
        liveInstance = entry.liveInstance as ScopedStateHolder<LocalizedState, DocumentListViewModel>,
        observerStore = entry.eventsObserverStore
    )
}

private fun createView(
    options: PresenterOptions,
    observable: ObservableValue<*>
): InstanceViewProvider {
    // options.isSelecting is the only option read here; it goes to the mapper together with the
    // observable.
    return InstanceViewBinder(
        ListActionsMapper(
            observable,
            ListActionsMapper.ListScope.USER,
            options.isSelecting
        )
    )
}
