package app.devicestorage

/** The size, in pixels, that ImageEncoder scales a bitmap to. */
data class BitmapSize(
    val width: Int,
    val height: Int,
)
