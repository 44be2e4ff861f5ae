package app.image.util

import android.net.Uri

/**
 * Uri checks used by the image mappers.
 */
object UriUtils {

    /** The first path segment, or null when the path has none. */
    fun firstPathSegment(uri: Uri): String? = uri.pathSegments.firstOrNull()

    /**
     * A file uri under /android_asset/ names an asset, not a file on disk.
     */
    fun isReservedUri(uri: Uri): Boolean =
        uri.scheme == "file" && firstPathSegment(uri) == "android_asset"
}
