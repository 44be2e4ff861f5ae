package app.platform

/**
 * Told the device time zone id.
 */
fun interface PlatformTimeZoneCallback {
    fun onPlatformTimeZoneReceived(timeZone: String?)
}

/**
 * Platform side of the time zone: tells [observer] the zone, and returns a function that stops
 * watching.
 */
abstract class PlatformTimeZoneApi {
    abstract fun observePlatformTimeZone(observer: PlatformTimeZoneCallback): () -> Unit
}
