/*
 * Pairs a file's info with its progress data, which may be null.
 */
package app.model3

data class FileViewData(
    val info: FileInfoViewData,
    val progress: FileProgressViewData?
)
