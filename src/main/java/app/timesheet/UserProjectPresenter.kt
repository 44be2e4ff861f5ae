package app.timesheet

import app.di.DependencyProvider
import app.instance.view.InstanceViewBinder
import app.mapping.GroupListMapper
import app.timesheet.state.TimesheetUsersViewModel
import app.user.AppUser
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition

/**
 * Presenter for a single timesheet user within a project.
 *
 * Simple presenter with GroupListMapper and TimesheetUsersViewModel.
 */
class UserProjectPresenter(
    dependencyProvider: DependencyProvider,
    user: AppUser,
    options: UserProjectPresenterOptions
) : BoundScreen(
    ScreenDefinition.Definition2(
        appUser = user,
        dependencyProvider = dependencyProvider,
        createModel = { componentScope ->
            val internalAesCrypto = componentScope.serviceProvider.eventHub
            val internalDataStore = componentScope.serviceProvider.clientStore
            val internalPhoneNumberFacade = componentScope.serviceProvider.teamStore
            val internalSyncProvider = componentScope.serviceProvider.documentCache
            val internalEventTracker = componentScope.serviceProvider.accountService
            val internalTeamResourceManager = componentScope.serviceProvider.listSync
            val internalViewCompositionStore = componentScope.serviceProvider.documentRegistry
            val userKey = options.userKey
            val pData = options.projectKey
            TimesheetUsersViewModel(
                lifecycle = componentScope.lifecycle,
                aesCrypto = internalAesCrypto,
                timeZone = internalSyncProvider,
                analytics = internalEventTracker,
                collectionStore = internalDataStore,
                phoneNumbers = internalPhoneNumberFacade,
                teamResourcesFileStorage = internalTeamResourceManager,
                savedState = internalViewCompositionStore,
                userListed = true,
                hasTeamResources = false,
                appUser = user,
                userKey = userKey,
                projectKey = pData,
            )
        },
        createInput = { null },
        createViewProvider = { it ->
            InstanceViewBinder(GroupListMapper(it))
        },
    ),
)
