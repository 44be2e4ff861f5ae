package app.document.edit

import app.di.DependencyProvider
import app.user.AppUser
import app.document.mapping.ModelResultMapper
import app.documents.SurveyDocument
import app.files.LiveFileQueue
import app.instance.view.BillingClient
import app.observable.ObservableValue
import element.state.ElementValueStore
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition
import screen.binding.SettingsBinding

/**
 * Builds a fresh document for the user's team, with the document key taken from the options label.
 */
class DefaultAppUserProvider(
  dependencyProvider: DependencyProvider,
  appUser: AppUser,
  options: PresenterLabelSource,
) : BoundScreen(
  ScreenDefinition.WithAppUser(
    liveData = appUser,
    dependencyProvider = dependencyProvider,
    createWithLiveData = { createWithAppUser(appUser, options, dependencyProvider, this) },
    createSettings = { DefaultAppUserProvider.createSettings(this) },
    createDefaultHandler = { DefaultAppUserProvider.createDefaultHandler(it) },
  ),
) {
  companion object {
    /**
     * No template, list date, creation date or restore state is set. The document is always new
     * and not uploaded, and the file queue shares the document's team key.
     */
    private fun createWithAppUser(appUser: AppUser, options: PresenterLabelSource, dependencyProvider: DependencyProvider, componentScope: ScreenDefinition.WithAppUser.ComponentScope): SurveyDocument {
      return SurveyDocument(
        listDate = null,
        creationDate = null,
        teamKey = appUser.teamKey,
        isNew = true,
        elementValueStore = ElementValueStore(),
        templateKey = null,
        documentKey = options.label,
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
        restoreState = null,
      )
    }

    /**
     * Settings are built the same way for every entry, without reading from it.
     */
    private fun createSettings(liveEntry: ScreenDefinition.WithAppUser.LiveEntry): SettingsBinding {
      return SettingsBinding()
    }

    /**
     * The handler is the same mapper type whatever the observed value.
     */
    private fun createDefaultHandler(observable: ObservableValue): BillingClient {
      return ModelResultMapper()
    }
  }
}
