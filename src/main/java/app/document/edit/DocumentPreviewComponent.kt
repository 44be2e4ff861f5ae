package app.document.edit

import app.di.DependencyProvider
import app.document.mapping.DocumentActionsMapper
import app.documents.DocumentPreviewController
import app.instance.view.InstanceView
import app.instance.view.InstanceViewBinder
import app.observable.ObservableValue
import app.user.AppUser
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition
import screen.binding.ScreenDefinition.WithAppUser.ComponentScope
import screen.binding.ScreenDefinition.WithAppUser.LiveEntry

/**
 * Previews one document. The options object supplies the document key to the controller and the
 * print and share flags to the view.
 */
class DocumentPreviewComponent(
    dependencyProvider: DependencyProvider,
    appUser: AppUser,
    options: PresenterMenuItem,
) : BoundScreen(
    ScreenDefinition.WithAppUser(
        appUser = appUser,
        screenScope = dependencyProvider,
        entryFactory = { buildPresenter(options, dependencyProvider, appUser, this) },
        stateHolderFactory = {
            buildViewState(this)
        },
        boundScreenFactory = {
            createView(options, it)
        }
    )
)

/**
 * Most services come from the component scope's service provider. The sync store alone is taken
 * from the app-level provider.
 */
private fun buildPresenter(
    options: PresenterMenuItem,
    dependencyProvider: DependencyProvider,
    appUser: AppUser,
    scope: ComponentScope,
): DocumentPreviewController {
    return DocumentPreviewController(
        appUser = appUser,
        key = options.documentKey,
        aesCryptoApi = scope.serviceProvider.aesCrypto,
        syncStore = dependencyProvider.syncStore,
        fileApi = scope.serviceProvider.dataStore,
        downloadRepository = scope.serviceProvider.fileSyncRepository,
        savedStateRegistry = scope.serviceProvider.savedStateRegistry,
        reactiveKeyValueStore = scope.serviceProvider.reactiveKeyValueStore,
        analyticsApi = scope.serviceProvider.analyticsTracker,
        permissionsApi = scope.serviceProvider.permissionsManager,
        localeSyncApi = scope.serviceProvider.localeSyncer,
        timeZoneSyncApi = scope.serviceProvider.teamTimeZoneSync,
        lifecycle = scope.lifecycle,
        observerStore = scope.eventsObserverStore
    )
}

/**
 * The live instance and the observer store both come from the same entry, so queued actions and
 * fired callbacks belong to one screen instance.
 */
private fun buildViewState(
    entry: LiveEntry
): DocumentEditPresenter {
    return DocumentEditPresenter(
        scope = entry.liveInstance,
        observerStore = entry.eventObserverStore
    )
}

/**
 * Print support sets the mapper's enabled flag and share-PDF support sets its visible flag. The
 * path transformer is passed through as the action.
 */
private fun createView(
    options: PresenterMenuItem,
    observable: ObservableValue<*>
): InstanceView {
    return InstanceViewBinder(
        DocumentActionsMapper(
            viewModel = observable,
            enabled = options.isPrintSupported,
            visible = options.isSharePdfSupported,
            action = options.pathTransformer
        )
    )
}
