/*
 * Declares a user screen as a BoundScreen built from ScreenDefinition.Definition2. Its model is a
 * ChatCreationController made from the provider's services plus the app user. Its input is a
 * UserKeyHandler over the live instance and event observers. Its view is an InstanceViewBinder
 * over a DocumentListMapper.
 */
package session

import app.user.AppUser
import app.attributes.Store
import app.chat2.ChatCreationController
import app.documentlist.DocumentListMapper
import app.instance.view.InstanceViewBinder
import app.di.DependencyProvider
import app.observable.ObservableValue
import app.observe.ScopedStateHolder
import localize.LocalizedState
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition

/**
 * The casts in createInput and createViewProvider require the live instance to hold LocalizedState
 * with the controller built by createModel.
 */
class UserComponent(
    dependencyProvider: DependencyProvider,
    store: Store?,
    appUser: AppUser
) : BoundScreen(
    ScreenDefinition.Definition2(
        appUser = appUser,
        dependencyProvider = dependencyProvider,
        store = store,
        createModel = {
            ChatCreationController(
                it.lifecycle,
                it.serviceProvider.eventHub,
                it.serviceProvider.teamStore,
                it.serviceProvider.listSync,
                it.serviceProvider.accountService,
                it.serviceProvider.syncCoordinator,
                it.serviceProvider.clientStore,
                it.serviceProvider.teamSettings,
                it.serviceProvider.documentRegistry,
                appUser
            )
        },
        createInput = { UserKeyHandler(it.liveInstance as ScopedStateHolder<LocalizedState, ChatCreationController>, it.eventsObserverStore) },
        createViewProvider = { InstanceViewBinder(DocumentListMapper(it as ObservableValue<LocalizedState>)) }
    )
)
