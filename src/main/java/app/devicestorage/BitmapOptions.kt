/*
 * Groups an image's output format, optional quality and optional target size.
 */
package app.devicestorage

data class BitmapOptions(
    val format: BitmapFormat,
    val quality: Int?,
    val resize: BitmapSize?,
)
