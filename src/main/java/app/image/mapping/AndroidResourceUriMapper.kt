/*
 * Looks up the numeric id for an android.resource URI that names a resource by type and entry
 * name, using the owning package's resources, and rebuilds the URI with that id as its only path
 * segment. Any other URI gets null.
 */
package app.image.mapping

import coil.map.Mapper
import coil.request.Options as RequestOptions
import android.content.ContentResolver
import android.net.Uri
import androidx.core.net.toUri

class AndroidResourceUriMapper : Mapper<Uri, Uri> {

    override fun map(data: Uri, options: RequestOptions): Uri? {
        if (!isAndroidResourceUri(data)) return null

        val packageName = data.authority ?: ""
        val packageResources = options.context.packageManager.getResourcesForApplication(packageName)
        val pathSegments = data.pathSegments
        val type = pathSegments[0]
        val resId = packageResources.getIdentifier(pathSegments[1], type, packageName)
        // getIdentifier returns 0 when no such entry exists, so an unknown name throws here
        // instead of yielding null.
        if (resId == 0) error("Invalid android.resource URI: $data")

        return "${ContentResolver.SCHEME_ANDROID_RESOURCE}://$packageName/$resId".toUri()
    }

    private fun isAndroidResourceUri(data: Uri): Boolean {
        return data.scheme == "android.resource" &&
            !data.authority.isNullOrBlank() &&
            data.pathSegments.size == 2
    }
}
