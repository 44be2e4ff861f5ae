/*
 * Holds a device file's path, name, optional content type and size.
 */
package app.device.files

data class InputFile(
    val devicePath: String, val filename: String, val contentType: String?, val sizeInBytes: Double,
)
