/*
 * Device details for profile editing; all six fields are nullable strings.
 */
package app.user.viewdata

data class UserProfileEditDeviceViewData(
	val appVersion: String?,
	val deletedAtDateFormatted: String?,
	val model: String?,
	val os: String?,
	val osVersion: String?,
	val userAgent: String?
)
