package app.client

import app.attributes.Store
import app.clientlist.ClientFormViewModel
import app.di.DependencyProvider
import app.instance.view.InstanceViewBinder
import app.localized.mapping.DetailMapper
import app.user.AppUser
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition

/**
 * Screen wiring: the view model gets the client key from options, the editor queues actions on
 * that live instance, and state is rendered through a DetailMapper.
 */
class ClientPresenter(
    dependencyProvider: DependencyProvider,
    store: Store?,
    appUser: AppUser,
    options: ClientPresenterOptions
) : BoundScreen(
    ScreenDefinition.WithAppUser(
        dependencies = appUser,
        dependencyProvider = dependencyProvider,
        store = store,
        createLiveInstance = {
            ClientFormViewModel(
                lifecycle,
                serviceProvider.permissions(),
                serviceProvider.eventObservers(),
                serviceProvider.stateStore(),
                serviceProvider.clientEditor(),
                eventsObserverStore,
                appUser,
                options.clientKey(),
            )
        },
        createActions = {
            ClientProfileEditor(liveInstance, eventObserverStore)
        },
        wrapWithState = {
            InstanceViewBinder(DetailMapper(it))
        },
    )
)
