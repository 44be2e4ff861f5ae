package app.welvanex

import java.util.TimeZone

/**
 * A time zone the platform knows, by its IANA identifier (e.g. "America/Toronto").
 */
data class TimeZoneInfo(val id: String) {
    val identifier: String
        get() = id

    companion object {
        fun values(): List<TimeZoneInfo> = TimeZone.getAvailableIDs().map { TimeZoneInfo(it) }

        /** Null for a null identifier or one the platform does not know. */
        fun fromIdentifier(identifier: String?): TimeZoneInfo? =
            identifier?.takeIf { it in TimeZone.getAvailableIDs() }?.let { TimeZoneInfo(it) }
    }
}
