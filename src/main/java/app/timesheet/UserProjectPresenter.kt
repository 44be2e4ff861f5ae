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
            val aesCrypto = componentScope.serviceProvider.eventHub
            val collectionStore = componentScope.serviceProvider.clientStore
            val phoneNumbers = componentScope.serviceProvider.teamStore
            val timeZone = componentScope.serviceProvider.documentCache
            val analytics = componentScope.serviceProvider.accountService
            val teamResourcesFileStorage = componentScope.serviceProvider.listSync
            val savedState = componentScope.serviceProvider.documentRegistry
            val userKey = options.userKey
            val projectKey = options.projectKey
            TimesheetUsersViewModel(
                lifecycle = componentScope.lifecycle,
                aesCrypto = aesCrypto,
                timeZone = timeZone,
                analytics = analytics,
                collectionStore = collectionStore,
                phoneNumbers = phoneNumbers,
                teamResourcesFileStorage = teamResourcesFileStorage,
                savedState = savedState,
                userListed = true,
                hasTeamResources = false,
                appUser = user,
                userKey = userKey,
                projectKey = projectKey,
            )
        },
        createInput = { null },
        createViewProvider = {
            InstanceViewBinder(GroupListMapper(it))
        },
    ),
)
