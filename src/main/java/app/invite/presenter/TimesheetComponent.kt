/*
 * Assembles the timesheet screen from one definition. The definition builds a TeamUserPresenter as
 * the model, an ActiveTimesheetBinder over the live entry as the input, and an InstanceViewBinder
 * over a ContactStateMapper as the view provider. The options' name becomes the presenter's
 * userKey. The presenter gets the scope's event observer store, and the binder gets the entry's
 * store.
 */
package app.invite.presenter

import app.di.DependencyProvider
import app.instance.view.InstanceViewBinder
import app.instance.view.InstanceViewProvider
import app.observable.ObservableValue
import app.observable.ObserverSet
import app.observe.ScopedStateHolder
import app.phonechange.TeamUserPresenter
import app.presentation.mapper.ContactStateMapper
import app.user.AppUser
import localize.LocalizedState
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition
import screen.binding.ScreenDefinition.Definition2.ComponentScope
import screen.binding.ScreenDefinition.Definition2.LiveEntry

/**
 * The definition's lambdas capture the constructor parameters and call companion functions, since
 * instance members cannot be used while the superclass constructor arguments are evaluated.
 */
class TimesheetComponent(
    dependencyProvider: DependencyProvider,
    appUser: AppUser,
    options: Named
) : BoundScreen(
    definition = ScreenDefinition.Definition2(
        appUser = appUser,
        dependencyProvider = dependencyProvider,
        createModel = { scope -> createTeamUserPresenter(options, appUser, scope) },
        createInput = { liveInstance -> createActiveTimesheetBinder(liveInstance) },
        createViewProvider = { observable -> createViewBinder(observable) }
    )
) {
    companion object {
        private fun createTeamUserPresenter(
            options: Named,
            appUser: AppUser,
            serviceScope: ComponentScope
        ): TeamUserPresenter {
            // Named arguments bind each service to a presenter parameter, so their order here does
            // not matter. Every value comes from the scope's service provider except lifecycle,
            // eventObservers, appUser and userKey.
            return TeamUserPresenter(
                lifecycle = serviceScope.lifecycle,
                analytics = serviceScope.serviceProvider.accountService,
                collectionStore = serviceScope.serviceProvider.clientStore,
                phoneNumbers = serviceScope.serviceProvider.teamStore,
                aesCrypto = serviceScope.serviceProvider.eventHub,
                teamResourcesFileStorage = serviceScope.serviceProvider.listSync,
                locale = serviceScope.serviceProvider.syncCoordinator,
                eventObservers = serviceScope.eventsObserverStore,
                permissions = serviceScope.serviceProvider.teamSettings,
                savedState = serviceScope.serviceProvider.documentRegistry,
                appUser = appUser,
                userKey = options.name
            )
        }

        /**
         * Erasure makes these generic casts unchecked, so a wrong holder or observer type is not
         * caught here but only where the action or callback uses the value.
         */
        @Suppress("UNCHECKED_CAST")
        private fun createActiveTimesheetBinder(entry: LiveEntry): ActiveTimesheetBinder {
            return ActiveTimesheetBinder(
                entry.liveInstance as ScopedStateHolder<LocalizedState, TeamUserPresenter>,
                entry.eventsObserverStore as ObserverSet<Loader>
            )
        }

        /**
         * The observable is passed on untyped, and ContactStateMapper does the mapping.
         */
        private fun createViewBinder(observable: ObservableValue<*>): InstanceViewProvider {
            return InstanceViewBinder(ContactStateMapper(observable))
        }
    }
}
