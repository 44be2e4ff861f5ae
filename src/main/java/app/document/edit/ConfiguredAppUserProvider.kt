package app.document.edit

import app.di.DependencyProvider
import app.user.AppUser
import app.attributes.Store
import app.core.JsonConfig
import app.document.mapping.FormMapper
import app.documents.SurveyDocument
import app.files.LiveFileQueue
import app.instance.view.BillingClient
import app.observable.ObservableValue
import app.state2.DocumentRestoreState
import element.state.ElementValueStore
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition

/**
 * Like the default provider, but takes an optional store and reads template, document key,
 * creation date and restore state from the options.
 */
class ConfiguredAppUserProvider(
  dependencyProvider: DependencyProvider,
  store: Store?,
  appUser: AppUser,
  options: BottomSheetInjector,
) : BoundScreen(
  ScreenDefinition.WithAppUser(
    liveData = appUser,
    dependencyProvider = dependencyProvider,
    store = store,
    createWithLiveData = { createConfiguredUser(options, appUser, dependencyProvider, this) },
    createSettings = { ConfiguredAppUserProvider.createSessionState(this) },
    createDefaultHandler = { ConfiguredAppUserProvider.createDefaultHandler(it) },
  ),
) {
  companion object {
    /**
     * A non-null restore state is parsed from JSON with the DocumentRestoreState serializer. Null
     * means nothing is restored.
     */
    private fun createConfiguredUser(options: BottomSheetInjector, appUser: AppUser, dependencyProvider: DependencyProvider, componentScope: ScreenDefinition.WithAppUser.ComponentScope): SurveyDocument {
      // List date and creation date are set only when no document key is given; with a key both
      // stay null. isNew is always true, even with a key.
      return SurveyDocument(
        listDate = if (options.documentKey == null) appUser.userKey else null,
        creationDate = if (options.documentKey == null) options.creationDate else null,
        teamKey = appUser.teamKey,
        isNew = true,
        elementValueStore = ElementValueStore(),
        templateKey = options.templateKey,
        documentKey = options.documentKey,
        isUploadedToCloud = false,
        cryptoHelper = componentScope.serviceProvider.cryptoHelper,
        syncStore = dependencyProvider.syncStore,
        dataStore = componentScope.serviceProvider.dataStore,
        liveFileQueue = LiveFileQueue(
          imageCropHelper = componentScope.serviceProvider.imageCropHelper,
          appSingletons = componentScope.serviceProvider.appSingletons,
          teamKey = appUser.teamKey,
        ),
        keyValueStore = componentScope.serviceProvider.keyValueStore,
        analyticsTracker = componentScope.serviceProvider.analyticsTracker,
        appSingletons = componentScope.serviceProvider.appSingletons,
        permissionsManager = componentScope.serviceProvider.permissionsManager,
        documentLocaleSyncer = componentScope.serviceProvider.documentLocaleSyncer,
        userTimeZoneSyncer = componentScope.serviceProvider.userTimeZoneSyncer,
        owner = componentScope.lifecycle,
        restoreState = options.restoreState?.let { JsonConfig.fromJson(DocumentRestoreState.serializer(), it) },
      )
    }

    /**
     * Session state wraps the entry's live instance and event observer store.
     */
    private fun createSessionState(liveEntry: ScreenDefinition.WithAppUser.LiveEntry): DocumentListState {
      return DocumentListState(liveEntry.liveInstance, liveEntry.eventObserverStore)
    }

    /**
     * The handler is the same mapper type whatever the observed value.
     */
    private fun createDefaultHandler(observable: ObservableValue): BillingClient {
      return FormMapper()
    }
  }
}
