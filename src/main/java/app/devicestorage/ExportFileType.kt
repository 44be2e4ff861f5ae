package app.devicestorage

/**
 * The kinds of file the app writes out: each knows its MIME type and builds a file name with its
 * extension.
 */
enum class ExportFileType(val extension: String, val mimeType: String) {
    CSV("csv", "text/csv"),
    JPEG("jpg", "image/jpeg"),
    PNG("png", "image/png");

    fun buildFileName(): String = "${System.currentTimeMillis()}.$extension"
}
