/*
 * Carries the team's and the device's time zone identifiers together.
 */
package timezone.sync

data class TimeZoneData(
    val teamTimeZone: String,
    val platformTimeZone: String,
)
