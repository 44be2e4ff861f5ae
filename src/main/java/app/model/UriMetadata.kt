/*
 * Builds a filename and content type for a content URI from the file info map that UriUtils
 * returns. The content type may be null, but a missing display name fails with
 * IllegalStateException.
 */
package app.model

import android.content.Context
import android.net.Uri
import com.allator.probuild.app.util.UriUtils

data class UriMetadata(val filename: String, val contentType: String?) {
    companion object {
        fun fromUri(context: Context, contentUri: Uri): UriMetadata {
            val fileInfo = UriUtils.getFileInfo(context, contentUri)

            val filename = fileInfo["displayName"] as String?
            val contentType = fileInfo["contentType"] as String?

            check(filename != null) {
                "Query metadata must return a filename as defined or from path"
            }

            return UriMetadata(filename, contentType)
        }
    }
}
