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
            val internalFileRepository = componentScope.serviceProvider.teamSyncer
            val aesCrypto = componentScope.serviceProvider.eventHub
            val internalDataStore = componentScope.serviceProvider.clientStore
            val internalPhoneNumberFacade = componentScope.serviceProvider.teamStore
            val internalSyncProvider = componentScope.serviceProvider.documentCache
            val internalEventTracker = componentScope.serviceProvider.accountService
            val internalPermissionManager = componentScope.serviceProvider.teamSettings
            val internalViewCompositionStore = componentScope.serviceProvider.documentRegistry
            val pData = options.projectKey
            val internalProjectSession = pData?.let { projectKey ->
                ProjectSession(
                    lifecycle = componentScope.lifecycle,
                    collectionStore = internalDataStore,
                    savedState = internalViewCompositionStore,
                    appUser = user,
                    projectKey = projectKey,
                )
            }
            PostAttachmentsPresenter(
                lifecycle = componentScope.lifecycle,
                aesCrypto = aesCrypto,
                fileStorage = internalFileRepository,
                collectionStore = internalDataStore,
                permissions = internalPermissionManager,
                phoneNumbers = internalPhoneNumberFacade,
                timeZone = internalSyncProvider,
                analytics = internalEventTracker,
                savedState = internalViewCompositionStore,
                isRestored = true,
                parent = internalProjectSession,
                appUser = user,
            )
        },
        createInput = { liveEntry ->
            LiveSessionHolder(
                liveInstance = liveEntry.liveInstance,
                eventObserverStore = liveEntry.eventsObserverStore,
            )
        },
        createViewProvider = { it ->
            InstanceViewBinder(ItemListMapper(it))
        },
    ),
)
