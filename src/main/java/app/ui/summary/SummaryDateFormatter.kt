/*
 * Formats an ISO date string as a medium date and as a time for the given locale and time zone,
 * then fills both into the localized date-span format.
 */
package app.ui.summary

import app.common.DateUtils
import app.contract.LocalizedStrings
import app.contract.StringFormatter.format

fun DateUtils.formatDateSpan(
  localizedStrings: LocalizedStrings,
  isoDate: String,
  locale: String,
  timeZone: String,
): String {
  val providedDate = DateUtils.formatDateMedium(isoDate, locale, timeZone)
  val providedTime = DateUtils.formatTime(isoDate, locale, timeZone)

  return format(
    localizedStrings.dateSpanFormat(),
    providedDate,
    providedTime,
  )
}
