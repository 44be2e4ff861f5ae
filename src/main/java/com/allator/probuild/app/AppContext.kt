/*
 * Application class that sets up process-wide services when the process starts. onCreate first
 * publishes the static instance, then plants the log trees and writes a banner. It then configures
 * Firebase App Check and offline database persistence, and initializes Places from the manifest
 * key. The injected AppInitializer runs last. It also hands out process-unique task ids from an
 * atomic counter.
 */
package com.allator.probuild.app

import android.content.pm.PackageManager
import app.core.Logger
import app.debug.DebugLogTree
import app.injection.AppInitializer
import app.injection.BaseApplication
import app.core.Logger2
import com.google.android.libraries.places.api.Places
import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory
import com.google.firebase.database.FirebaseDatabase
import com.allator.probuild.app.common.model.api.LogTree
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject

class AppContext : BaseApplication() {

  companion object {
    @JvmStatic
    lateinit var instance: AppContext
      private set

    // Java callers ask for the instance under this name.
    @JvmStatic
    fun requireInstance(): AppContext = instance
  }

  @Inject lateinit var appInitializer: AppInitializer

  /**
   * incrementAndGet makes the first id 1 and keeps ids distinct across threads.
   */
  private val taskIds = AtomicInteger()

  /** A new id for a task that a TaskManager keeps, unique within the process. */
  fun nextTaskId(): Int = taskIds.incrementAndGet()

  private fun initFirebase() {
    FirebaseAppCheck.getInstance().installAppCheckProviderFactory(
      PlayIntegrityAppCheckProviderFactory.getInstance(),
    )

    // Firebase requires persistence to be enabled before the database instance is used for
    // anything else, so this runs early in onCreate.
    FirebaseDatabase.getInstance().setPersistenceEnabled(true)
  }

  // Initializes Places with the Maps API key from the manifest meta-data
  private fun initPlaces() {
    try {
      val applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
      val apiKey = applicationInfo.metaData.getString("com.google.android.geo.API_KEY")
      // Skips setup if Places is already initialized, and leaves it uninitialized when the
      // manifest has no key.
      if (!Places.isInitialized() && apiKey != null) {
        Places.initialize(applicationContext, apiKey)
      }
    } catch (e: PackageManager.NameNotFoundException) {
      // A missing package entry is only logged, and startup continues without Places.
      Logger.error(e)
    }
  }

  override fun onCreate() {
    super.onCreate()
    // Assigned before any other setup, so code run during initialization can reach
    // requireInstance.
    instance = this
    with(Logger) {
      plant(DebugLogTree())
      Logger2.setLoggerApi(LogTree())
      info("******************************************")
      info("App process created.")
      info("******************************************")
    }
    initFirebase()
    initPlaces()
    appInitializer.initialize()
  }
}
