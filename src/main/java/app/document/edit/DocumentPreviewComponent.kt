/*
 * Assembles the document preview screen from a PresenterMenuItem. The item's name becomes the
 * document key of a DocumentPreviewController. The live entry holding that controller is wrapped
 * in a DocumentEditPresenter, which the presenter property reads back through its cast. The item's
 * enabled, visible and action values configure a DocumentActionsMapper for the view.
 */
package app.document.edit

import app.di.DependencyProvider
import app.document.mapping.DocumentActionsMapper
import app.documents.DocumentPreviewController
import app.instance.view.InstanceViewBinder
import app.instance.view.InstanceViewProvider
import app.observable.ObservableValue
import app.observe.ScopedStateHolder
import app.user.AppUser
import localize.LocalizedState
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition
import screen.binding.ScreenDefinition.Definition2.ComponentScope
import screen.binding.ScreenDefinition.Definition2.LiveEntry

class DocumentPreviewComponent(
    dependencyProvider: DependencyProvider,
    appUser: AppUser,
    options: PresenterMenuItem,
) : BoundScreen(
    ScreenDefinition.Definition2(
        appUser = appUser,
        dependencyProvider = dependencyProvider,
        createModel = { buildPresenter(options, dependencyProvider, appUser, it) },
        createInput = {
            buildViewState(it)
        },
        createViewProvider = {
            createView(options, it)
        }
    )
) {
    /** The preview's commands, made once by the screen definition as its view data. */
    val presenter: DocumentEditPresenter
        get() = viewData as DocumentEditPresenter
}

/**
 * Unlike the list screen's model, this controller also receives the scope's events observer store
 * and takes its document key from options.name. Every other service comes from
 * dependencyProvider.syncStore or the scope's service provider.
 */
private fun buildPresenter(
    options: PresenterMenuItem,
    dependencyProvider: DependencyProvider,
    appUser: AppUser,
    scope: ComponentScope,
): DocumentPreviewController {
    return DocumentPreviewController(
        appUser = appUser,
        documentKey = options.name,
        aesCrypto = scope.serviceProvider.eventHub,
        dataApi = dependencyProvider.syncStore,
        collectionStore = scope.serviceProvider.clientStore,
        fileStorage = scope.serviceProvider.fileSyncRepository,
        savedState = scope.serviceProvider.documentRegistry,
        keyValueStorage = scope.serviceProvider.reactiveKeyValueStore,
        analytics = scope.serviceProvider.accountService,
        permissions = scope.serviceProvider.teamSettings,
        locale = scope.serviceProvider.syncCoordinator,
        timeZone = scope.serviceProvider.documentCache,
        lifecycle = scope.lifecycle,
        eventsObserverStore = scope.eventsObserverStore
    )
}

@Suppress("UNCHECKED_CAST")
private fun buildViewState(
    entry: LiveEntry
): DocumentEditPresenter {
    // As in the list screen, only the ScopedStateHolder class is checked at runtime, not the
    // controller type argument. This returned type is what the presenter property's cast expects.
    return DocumentEditPresenter(
        liveInstance = entry.liveInstance as ScopedStateHolder<LocalizedState, DocumentPreviewController>,
        eventObserverStore = entry.eventsObserverStore
    )
}

/**
 * Print support sets the mapper's copy flag (it gates PRINT) and share-PDF support its share flag.
 * The path transformer is passed through as the action.
 */
@Suppress("UNCHECKED_CAST")
private fun createView(
    options: PresenterMenuItem,
    observable: ObservableValue<*>
): InstanceViewProvider {
    // The action cast checks only that the value is a three-argument function. Its argument and
    // result types are not checked until the mapper invokes it, and a mismatch fails with
    // ClassCastException at that call.
    return InstanceViewBinder(
        DocumentActionsMapper(
            observable,
            options.isEnabled,
            options.isVisible,
            options.action as (String, String?, Boolean) -> String
        )
    )
}
