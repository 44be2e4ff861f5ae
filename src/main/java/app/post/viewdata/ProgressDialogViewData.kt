/*
 * Gives a progress dialog its title, a required numeric progress and a cancel label.
 */
package app.post.viewdata

data class ProgressDialogViewData(
    val title: String,
    val progress: Double,
    val cancelButtonText: String
)
