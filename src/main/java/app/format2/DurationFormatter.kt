/*
 * Formats a Duration as whole hours plus two-digit minutes, truncating seconds, so 125 minutes
 * becomes "2h 05m".
 */
package app.format2

import duration.Duration

abstract class DurationFormatter() {
  companion object {
    fun formatDuration(duration: Duration): String {
      return "${(duration.inMinutes.toInt() / 60)}h " +
              "${(duration.inMinutes.toInt() % 60).toString().padStart(2, '0')}m"
    }
  }
}
