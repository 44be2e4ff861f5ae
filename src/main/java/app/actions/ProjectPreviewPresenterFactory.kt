package app.actions

import app.attributes.Store
import app.di.DependencyProvider
import app.document3.DocumentRepository
import app.files.LiveFileStorage
import app.instance.view.InstanceViewBinder
import app.instance.view.InstanceViewProvider
import app.mapper.EditPageMapper
import app.observable.ObservableValue
import app.observable.ObserverSet
import app.observe.ScopedStateHolder
import app.posts.PostPreviewPresenter
import app.user.AppUser
import localize.LocalizedState
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition

/**
 * Builds the post preview screen. It is made of a PostPreviewPresenter that takes projectKey and
 * postKey from options, an ItemActionsPresenter over the live entry's instance and event store,
 * and an InstanceViewBinder with an EditPageMapper. The sync store comes from dependencyProvider,
 * and every other service comes from the per-scope serviceProvider. The presenter and its
 * DocumentRepository each get their own LiveFileStorage, built from the same repository and
 * registry. Of the option flags, only isShareFilesSupported and isSendEmailSupported reach this
 * screen, through the mapper.
 */
class ProjectPreviewPresenterFactory(
    dependencyProvider: DependencyProvider,
    observablePreferences: Store?,
    appUser: AppUser,
    options: PreviewPresenterOptions
) : BoundScreen(
    ScreenDefinition.Definition2(
        appUser = appUser,
        dependencyProvider = dependencyProvider,
        store = observablePreferences,
        createModel = { scope ->
            val services = scope.serviceProvider
            @Suppress("UNCHECKED_CAST")
            PostPreviewPresenter(
                scope.lifecycle,
                dependencyProvider.syncStore,
                services.accountService,
                services.clientStore,
                services.connectivityMonitor,
                services.reactiveKeyValueStore,
                services.fileSyncRepository,
                services.teamStore,
                services.eventHub,
                services.documentRegistry,
                services.listSync,
                LiveFileStorage(services.fileSyncRepository, services.documentRegistry, appUser.teamKey),
                DocumentRepository(
                    services.clientStore,
                    services.eventHub,
                    LiveFileStorage(services.fileSyncRepository, services.documentRegistry, appUser.teamKey),
                    services.reactiveKeyValueStore,
                    services.accountService
                ),
                services.teamSettings,
                services.syncCoordinator,
                services.documentCache,
                scope.eventsObserverStore as ObserverSet<ActionHandler>,
                appUser,
                options.projectKey,
                options.postKey
            )
        },
        createInput = { liveEntry ->
            @Suppress("UNCHECKED_CAST")
            ItemActionsPresenter(
                liveEntry.liveInstance as ScopedStateHolder<LocalizedState, PostPreviewPresenter>,
                liveEntry.eventsObserverStore as ObserverSet<FileActionCallbacks>
            )
        },
        createViewProvider = { value: ObservableValue<*> ->
            InstanceViewBinder(
                EditPageMapper(
                    options.isShareFilesSupported,
                    options.isSendEmailSupported,
                    value
                )
            ) as InstanceViewProvider
        }
    )
) {
    /** The screen's actions (the viewData that the definition builds once). */
    val presenter: ItemActionsPresenter get() = viewData as ItemActionsPresenter
}
