/*
 * Forwards event names to Firebase Analytics with no parameters; the Firebase instance is fetched
 * lazily on the first logged event.
 */
package com.allator.probuild.app.common.model.api

import app.analytics.AnalyticsApi
import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics

class AnalyticsLogger(private val context: Context): AnalyticsApi() {
    private val analytics by lazy { FirebaseAnalytics.getInstance(context) }

    override fun logEvent(eventName: String) {
        analytics.logEvent(eventName, null)
    }
}
