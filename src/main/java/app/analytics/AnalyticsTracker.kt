/*
 * Sends each tracked event to the analytics API, passing only its event name.
 */
package app.analytics

class AnalyticsTracker(private val analyticsApi: AnalyticsApi) {
    fun trackEvent(event: AnalyticsEvent) {
        analyticsApi.logEvent(event.eventName)
    }
}
