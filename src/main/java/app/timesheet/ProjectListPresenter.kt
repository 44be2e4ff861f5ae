package app.timesheet

import app.di.DependencyProvider
import app.instance.view.InstanceViewBinder
import app.mapping.ItemListMapper
import app.posts.PostAttachmentsPresenter
import app.posts.ProjectSession
import app.user.AppUser
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition

/**
 * Presenter for the timesheet user list, optionally scoped to a project.
 *
 * A project session is created only when a project key is given.
 */
class ProjectListPresenter(
    dependencyProvider: DependencyProvider,
    user: AppUser,
    options: ProjectListPresenterOptions
) : BoundScreen(
    ScreenDefinition.Definition2(
        appUser = user,
        dependencyProvider = dependencyProvider,
        createModel = { componentScope ->
            val fileStorage = componentScope.serviceProvider.fileSyncRepository
            val aesCrypto = componentScope.serviceProvider.eventHub
            val collectionStore = componentScope.serviceProvider.clientStore
            val phoneNumbers = componentScope.serviceProvider.teamStore
            val timeZone = componentScope.serviceProvider.documentCache
            val analytics = componentScope.serviceProvider.accountService
            val permissions = componentScope.serviceProvider.teamSettings
            val savedState = componentScope.serviceProvider.documentRegistry
            val projectSession = options.projectKey?.let { projectKey ->
                ProjectSession(
                    lifecycle = componentScope.lifecycle,
                    collectionStore = collectionStore,
                    savedState = savedState,
                    appUser = user,
                    projectKey = projectKey,
                )
            }
            PostAttachmentsPresenter(
                lifecycle = componentScope.lifecycle,
                aesCrypto = aesCrypto,
                fileStorage = fileStorage,
                collectionStore = collectionStore,
                permissions = permissions,
                phoneNumbers = phoneNumbers,
                timeZone = timeZone,
                analytics = analytics,
                savedState = savedState,
                isRestored = true,
                parent = projectSession,
                appUser = user,
            )
        },
        createInput = { liveEntry ->
            LiveSessionHolder(
                liveInstance = liveEntry.liveInstance,
                eventObserverStore = liveEntry.eventsObserverStore,
            )
        },
        createViewProvider = {
            InstanceViewBinder(ItemListMapper(it))
        },
    ),
)
