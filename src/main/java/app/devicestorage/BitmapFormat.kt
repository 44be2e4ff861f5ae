package app.devicestorage

/** The formats ImageEncoder compresses a bitmap into. */
enum class BitmapFormat {
    PNG,
}
