/*
 * Describes a snackbar's text plus an optional action label and target settings screen.
 */
package app.model

data class SnackbarMessage(
    val message: String,
    val actionText: String? = null,
    val action: SettingsScreen? = null
)
