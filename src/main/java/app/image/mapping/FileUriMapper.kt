/*
 * Turns absolute paths into File objects, whether they come as file URIs or as URIs with no
 * scheme. Reserved URIs, relative paths and other schemes get null.
 */
package app.image.mapping

import coil.map.Mapper
import coil.request.Options as RequestOptions
import android.net.Uri
import app.image.util.UriUtils
import java.io.File

class FileUriMapper : Mapper<Uri, File> {

    override fun map(data: Uri, options: RequestOptions): File? {
        if (!isFileUri(data)) return null
        return if (data.scheme == "file") {
            data.path?.let { File(it) }
        } else {
            // With no scheme, the whole URI string becomes the path, including any query or
            // fragment.
            File(data.toString())
        }
    }

    private fun isFileUri(data: Uri): Boolean {
        if (UriUtils.isReservedUri(data)) return false
        val scheme = data.scheme
        return (scheme == null || scheme == "file") &&
            data.path.orEmpty().startsWith('/') &&
            UriUtils.firstPathSegment(data) != null
    }
}
