package com.allator.probuild.app.common.model.api

import java.util.TimeZone
import app.platform.PlatformTimeZoneApi
import app.platform.PlatformTimeZoneCallback

class TimeZoneObserver : PlatformTimeZoneApi() {
    override fun observeTimeZone(observer: PlatformTimeZoneCallback): () -> Unit {
        // Emits the default zone ID once; later zone changes are never reported.
        observer.onTimeZoneChanged(TimeZone.getDefault().id)
        return {}
    }
}
