package app.analytics

/**
 * Platform side of analytics: sends one named event.
 */
abstract class AnalyticsApi {
    abstract fun logEvent(eventName: String)
}
