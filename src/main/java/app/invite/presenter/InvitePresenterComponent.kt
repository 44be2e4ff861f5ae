/*
 * Defines the bound invite screen: Definition2 gets the optional store plus three factories. The
 * model factory passes the scope's lifecycle and services, then the app user, options.isSelected
 * and options.title, to UserInviteViewModel. The input factory pairs the entry's live instance
 * with its events observer store in a FragmentKtExt. The view factory maps the observed localized
 * state through ContactInfoMapper.
 */
package app.invite.presenter

import app.attributes.Store
import app.di.DependencyProvider
import app.instance.view.InstanceViewBinder
import app.instance.view.InstanceViewProvider
import app.observable.ObservableValue
import app.observe.ScopedStateHolder
import app.phonechange.UserInviteViewModel
import app.presentation.mapper.ContactInfoMapper
import app.user.AppUser
import localize.LocalizedState
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition

/**
 * The invite screen of one user (options.title is the user key, options.isSelected whether it follows the user's
 * creation), for the signed-in app user.
 */
class InvitePresenterComponent(dependencyProvider: DependencyProvider, store: Store?, appUser: AppUser, options: ListItem) : BoundScreen(
    ScreenDefinition.Definition2(
        appUser = appUser,
        dependencyProvider = dependencyProvider,
        store = store,
        createModel = { scope ->
            val services = scope.serviceProvider
            UserInviteViewModel(scope.lifecycle, services.environmentConfig, services.accountService, services.clientStore, services.teamStore,
                services.documentRegistry, services.eventHub, services.listSync, appUser, options.isSelected, options.title)
        },
        createInput = { entry -> createActions(entry) },
        createViewProvider = { value -> wrapView(value) },
    )
) {
    companion object {
        /**
         * The cast gives the live instance the LocalizedState and UserInviteViewModel type
         * arguments, matching the model built above; erased generics leave this cast unchecked at
         * runtime.
         */
        @Suppress("UNCHECKED_CAST")
        private fun createActions(entry: ScreenDefinition.Definition2.LiveEntry) =
            FragmentKtExt(entry.liveInstance as ScopedStateHolder<LocalizedState, UserInviteViewModel>, entry.eventsObserverStore)

        @Suppress("UNCHECKED_CAST")
        private fun wrapView(value: ObservableValue<*>): InstanceViewProvider =
            InstanceViewBinder(ContactInfoMapper(value as ObservableValue<LocalizedState>))
    }
}
