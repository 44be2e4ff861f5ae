/*
 * Carries an optional project key and an optional Android location; either may be null.
 */
package app.clockin

import android.location.Location

data class ClockInStart(
    val projectKey: String?,
    val startLocation: Location?,
)
