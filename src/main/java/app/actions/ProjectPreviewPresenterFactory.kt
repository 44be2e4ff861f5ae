package app.actions

import app.attributes.Store
import app.di.DependencyProvider
import app.document3.DocumentRepository
import app.files.LiveFileQueue
import app.instance.view.InstanceViewBinder
import app.mapper.EditPageMapper
import app.posts.PostPreviewPresenter
import app.user.AppUser
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition

/**
 * Builds the post preview screen. It is made of a PostPreviewPresenter that takes projectKey and
 * postKey from options, an ItemActionsPresenter over the live entry's instance and event store,
 * and an InstanceViewBinder with an EditPageMapper. The sync store comes from dependencyProvider,
 * and every other service comes from the per-scope serviceProvider. fileSaveHandler and the
 * DocumentRepository each get their own LiveFileQueue, built from the same repository, registry
 * and user id. The createActionHandler parameter shadows the constructor's observablePreferences,
 * so the mapper receives the lambda's value. Of the option flags, only isShareFilesSupported and
 * isSendEmailSupported reach this screen, through the mapper.
 */
class ProjectPreviewPresenterFactory(
    dependencyProvider: DependencyProvider,
    observablePreferences: Store?,
    appUser: AppUser,
    options: PreviewPresenterOptions
) : BoundScreen<PostPreviewPresenter, ItemActionsPresenter>(
    definition = ScreenDefinition.Definition2(
        loggedInInstance = appUser,
        keyValueStore = dependencyProvider,
        observablePreferences = observablePreferences,
        createPresenter = { scope ->
            PostPreviewPresenter(
                lifecycle = scope.lifecycle,
                calendarSyncPusher = dependencyProvider.syncStore,
                serializationStrategy = scope.serviceProvider.analytics,
                coroutinesResponseParser = scope.serviceProvider.dataStore,
                subscriptionLookupService = scope.serviceProvider.connectivityMonitor,
                keyValuePreferencesStore = scope.serviceProvider.reactiveKeyValueStore,
                invoiceProcessor = scope.serviceProvider.fileSyncRepository,
                quoteStatusParser = scope.serviceProvider.phoneNumberFacade,
                cryptoInstance = scope.serviceProvider.aesCrypto,
                navigationRegistry = scope.serviceProvider.savedStateRegistry,
                projectKey = options.projectKey,
                settingsLoader = scope.serviceProvider.teamResourceManager,
                fileSaveHandler = LiveFileQueue(
                    coroutinesResponseParser = scope.serviceProvider.fileSyncRepository,
                    navigationRegistry = scope.serviceProvider.savedStateRegistry,
                    loggedInInstance = appUser.userId
                ),
                documentsRepository = DocumentRepository(
                    dataStore = scope.serviceProvider.dataStore,
                    aesCrypto = scope.serviceProvider.aesCrypto,
                    liveFileQueue = LiveFileQueue(
                        coroutinesResponseParser = scope.serviceProvider.fileSyncRepository,
                        navigationRegistry = scope.serviceProvider.savedStateRegistry,
                        loggedInInstance = appUser.userId
                    ),
                    reactiveKeyValueStore = scope.serviceProvider.reactiveKeyValueStore,
                    analytics = scope.serviceProvider.analytics
                ),
                permissionsManager = scope.serviceProvider.permissionsManager,
                documentOpenHandler = scope.serviceProvider.localeSyncer,
                openPaymentPage = scope.serviceProvider.teamTimeZoneSync,
                eventsObserverStore = scope.eventsObserverStore,
                loggedInInstance = appUser,
                postKey = options.postKey
            )
        },
        createState = { liveEntry ->
            ItemActionsPresenter(
                liveEntry.liveInstance,
                liveEntry.eventObserverStore
            )
        },
        createActionHandler = { observablePreferences ->
            InstanceViewBinder(
                mapper = EditPageMapper(
                    allowSharePermission = options.isShareFilesSupported,
                    hasSendEmail = options.isSendEmailSupported,
                    observablePreferences = observablePreferences
                )
            )
        }
    )
)
