/*
 * Watches the current user's public document and republishes it as an OnboardingResult held in an
 * ObservableValue. The document subscription starts during construction and is tied to the given
 * lifecycle. Each document the store delivers replaces currentDocument and triggers a publish.
 * loadAndSync sets the loaded flag, runs a batch write that clears showOnboarding, then resets the
 * flag, publishing before and after the write. Observers of the presenter get only a change
 * signal, never the value itself.
 */
package app.onboarding2

import app.analytics.AnalyticsEvent
import app.analytics.AnalyticsTracker
import app.crypto.AesCrypto
import app.data.CollectionDoc
import app.data.DataStore
import app.data.DbPath
import app.data.Subscriber
import app.lifecycle.Lifecycle
import app.observable.ObservableValue
import app.observable.ResultSource
import app.observe.Observable
import app.observe.Observer
import app.teams.userpublic.UserPublicData
import app.user.AppUser

class OnboardingPresenter(
  lifecycle: Lifecycle,
  private val collectionStore: DataStore,
  private val aesCrypto: AesCrypto,
  private val analytics: AnalyticsTracker,
  private val appUser: AppUser
) : Observable, ResultSource {

  private val listener: Subscriber = object : Subscriber {
    override fun onAttach(doc: CollectionDoc) {
      currentDocument = doc
      publishState()
    }
  }

  private var currentDocument: CollectionDoc? = null
  private var loaded = false

  private val resultHolder = ObservableValue<OnboardingResult>(null)
  override val result: ObservableValue<OnboardingResult> get() = resultHolder

  init {
    val path = DbPath.UserPublic(appUser.teamKey, appUser.userKey, aesCrypto)
    collectionStore.observeDocument(lifecycle, path, listener)
  }

  private fun publishState() {
    // Nothing is published until the first document arrives, so result stays null and hasResult
    // stays false until then, even if loadAndSync runs earlier.
    currentDocument ?: return
    result.setValue(
      OnboardingResult(
        hasPremium(),
        loaded
      )
    )
  }

  private fun hasPremium(): Boolean {
    // Returns true only when the data is UserPublicData with showOnboarding set to true; a missing
    // document or any other data type gives false.
    return (currentDocument?.data as? UserPublicData)?.showOnboarding == true
  }

  suspend fun loadAndSync() {
    // Because loaded stays true across the suspended commit, observers see loaded true while the
    // write runs and false after it returns.
    loaded = true
    publishState()
    collectionStore.createBatch()
      .set(
        collectionRef = DbPath.UserPublic(appUser.teamKey, appUser.userKey, aesCrypto),
        value = (currentDocument?.data as? UserPublicData)?.copy(showOnboarding = false),
        key = currentDocument?.data as? UserPublicData
      )
      .commit()
    loaded = false
    publishState()
  }

  fun trackPage(page: Int) {
    // Only pages 0 to 4 map to events; any other index returns without tracking anything.
    val event = when (page) {
      0 -> AnalyticsEvent.ONBOARDING_PAGE_VIEWED_0
      1 -> AnalyticsEvent.ONBOARDING_PAGE_VIEWED_1
      2 -> AnalyticsEvent.ONBOARDING_PAGE_VIEWED_2
      3 -> AnalyticsEvent.ONBOARDING_PAGE_VIEWED_3
      4 -> AnalyticsEvent.ONBOARDING_PAGE_VIEWED_4
      else -> return
    }
    analytics.trackEvent(event)
  }

  override fun observe(observer: Observer): () -> Unit {
    // The emitted OnboardingResult is dropped, since notifyObserver only calls onChanged, and the
    // returned function is whatever result.observe returns.
    return result.observe { notifyObserver(observer, it) }
  }

  private fun notifyObserver(observer: Observer, value: OnboardingResult?) {
    observer.onChanged()
  }

  override fun hasResult(): Boolean {
    return result.value != null
  }

}
