/*
 * Builds an avatar placeholder from the user's names once, at construction, and publishes it as an
 * observable result; observers are told only that it changed.
 */
package app.teamprofile.viewmodel

import app.observable.ObservableValue
import app.observable.ResultSource
import app.observe.Observable
import app.observe.Observer
import app.user.AppUser

class UserSessionViewModel(private val appUser: AppUser) : Observable,
  ResultSource<AvatarPlaceholder> {

  override val result: ObservableValue<AvatarPlaceholder> = ObservableValue(null)

  init {
    loadResult()
  }

  private fun notifyObserver(observer: Observer, it: AvatarPlaceholder) {
    observer.onChange()
  }

  private fun loadResult() {
    // Joins the names with a slash, so a first name A and a last name B give A/B.
    val result = AvatarPlaceholder(appUser.firstName() + "/" + appUser.lastName())

    this.result.setValue(result)
  }

  override fun observe(observer: Observer): () -> Unit {
    // Each change reaches the observer through notifyObserver, which drops the value and only
    // calls onChange.
    return result.observe { notifyObserver(observer, it) }
  }

  override fun hasResult(): Boolean {
    return result.getValue() != null
  }
}
