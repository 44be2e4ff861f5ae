/*
 * Holds a file's path, an on-device flag and three optional string attributes.
 */
package app.model3

data class FileInfoViewData(
    val path: String,
    val onDevice: Boolean,
    val devicePath: String?,
    val generation: String?,
    val lastModifiedAt: String?
)
