package app.store

import app.analytics.AnalyticsEvent
import app.di.DependencyProvider
import app.events.ChatEvent
import app.environment.EnvironmentConfig
import app.observable.ObserverSet
import app.user.AppUser

/**
 * The referral screen's store (ChatViewModel holds it): the screen's texts as a ChatEvent, and a
 * ChatState whose send() logs the referral and hands the referral text, which names the app's site,
 * to every ReferralListener.
 */
class ChatStore(
    dependencyProvider: DependencyProvider,
    userKeys: AppUser,
) {
    private val analytics = dependencyProvider.analyticsApi
    private val environment = EnvironmentConfig(dependencyProvider.environmentApi)
    private val observers = ObserverSet<(ChatEvent) -> Unit>()
    private val listeners = ObserverSet<ReferralListener>()
    private val viewData = ChatEvent(
        screenTitle = "Refer a business",
        title = "Know a business that could use the app?",
        message = "Send them a message with a link to the app.",
        buttonText = "Send",
    )
    private val state = ChatState {
        analytics.logEvent(AnalyticsEvent.REFERRAL_SEND_INITIATED.eventName)
        val text = "I run my business with this app, take a look: " + environment.getSiteUrl()
        listeners.forEachCallback { it.onReferral(text) }
    }

    /** The observer gets the current texts at once; the returned function removes it. */
    fun observeState(observer: (ChatEvent) -> Unit): () -> Unit {
        val remove = observers.addCallback(observer)
        observer(viewData)
        return remove
    }

    fun observeReferrals(listener: ReferralListener): () -> Unit = listeners.addCallback(listener)

    fun getState(): ChatState = state
}
