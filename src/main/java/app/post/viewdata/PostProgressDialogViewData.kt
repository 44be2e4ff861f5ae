/*
 * Pairs a progress dialog with the key of the post it concerns.
 */
package app.post.viewdata

data class PostProgressDialogViewData(val postKey: String, val dialog: ProgressDialogViewData)
