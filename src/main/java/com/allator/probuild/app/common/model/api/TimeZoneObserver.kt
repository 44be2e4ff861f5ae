/*
 * Delivers the JVM default time zone ID once, synchronously, on subscribe; the returned stop
 * function does nothing.
 */
package com.allator.probuild.app.common.model.api

import java.util.TimeZone
import app.platform.PlatformTimeZoneApi
import app.platform.PlatformTimeZoneCallback

class TimeZoneObserver : PlatformTimeZoneApi() {
    override fun observePlatformTimeZone(observer: PlatformTimeZoneCallback): () -> Unit {
        observer.onPlatformTimeZoneReceived(TimeZone.getDefault().id)
        return {}
    }
}
