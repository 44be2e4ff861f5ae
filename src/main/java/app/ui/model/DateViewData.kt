/*
 * Holds one date as ISO text plus short and long local-day renderings, each nullable.
 */
package app.ui.model

data class DateViewData(
    val isoFormat: String?,
    val localDayShortFormat: String?,
    val localDayLongFormat: String?,
)
