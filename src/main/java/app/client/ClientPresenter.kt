/*
 * Builds the client form screen by passing BoundScreen a ScreenDefinition.Definition2 that holds
 * three factories. The first makes the ClientFormViewModel from the scope's services, its observer
 * set and the key from options. The second wraps the entry's live instance and observer set in a
 * ClientProfileEditor. The third makes an InstanceViewBinder over a DetailMapper. The editor
 * property casts viewData back to ClientProfileEditor, so it depends on createInput having built
 * that editor.
 */
package app.client

import app.attributes.Store
import app.clientlist.ClientFormViewModel
import app.di.DependencyProvider
import app.instance.view.InstanceViewBinder
import app.localized.mapping.DetailMapper
import app.observable.ObserverSet
import app.observe.ScopedStateHolder
import localize.LocalizedState
import app.user.AppUser
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition

/**
 * options is read only inside createModel, where clientKey() supplies the key, null included, for
 * the view model.
 */
class ClientPresenter(
    dependencyProvider: DependencyProvider,
    store: Store?,
    appUser: AppUser,
    options: ClientPresenterOptions
) : BoundScreen(
    ScreenDefinition.Definition2(
        appUser = appUser,
        dependencyProvider = dependencyProvider,
        store = store,
        createModel = { scope ->
            @Suppress("UNCHECKED_CAST")
            ClientFormViewModel(
                scope.lifecycle,
                scope.serviceProvider.accountService,
                scope.serviceProvider.clientStore,
                scope.serviceProvider.teamSettings,
                scope.serviceProvider.documentRegistry,
                scope.eventsObserverStore as ObserverSet<CheckoutCallbacks>,
                appUser,
                options.clientKey(),
            )
        },
        createInput = { entry ->
            @Suppress("UNCHECKED_CAST")
            ClientProfileEditor(
                entry.liveInstance as ScopedStateHolder<LocalizedState, ClientFormViewModel>,
                entry.eventsObserverStore
            )
        },
        createViewProvider = {
            InstanceViewBinder(DetailMapper(it))
        },
    )
) {
    /** The editor that queues the screen's actions on the form (ClientProfileEditor). */
    internal val editor get() = viewData as ClientProfileEditor
}
