package app.files

/** Pixel size of an image file on the device. */
data class ImageInfo(
    val width: Int,
    val height: Int,
)
