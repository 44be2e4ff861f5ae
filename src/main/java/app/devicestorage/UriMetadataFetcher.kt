/*
 * Reads file information for a Uri through UriUtils and exposes it as a map, so it can act as a
 * MapConverter.
 */
package app.devicestorage

import android.content.Context
import android.net.Uri
import com.allator.probuild.app.util.UriUtils
import files.MapConverter

class UriMetadataFetcher(
    private val context: Context,
    private val contentUri: Uri,
): MapConverter<Uri> {
    override fun toMap(target: Uri): Map<String, Any?> {
        return readMetadata(target)
    }

    fun readMetadata(uri: Uri): Map<String, Any> {
        // Queries the uri passed in.
        @Suppress("UNCHECKED_CAST")
        val fileInfo = UriUtils.getFileInfo(context, uri) as Map<String, Any>

        return fileInfo
    }

}
