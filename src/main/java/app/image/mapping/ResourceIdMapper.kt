/*
 * Maps an integer that is a resource id in the app's own resources to an android.resource URI
 * under the app's package. Other integers make getResourceEntryName throw NotFoundException and
 * get null.
 */
package app.image.mapping

import coil.map.Mapper
import coil.request.Options as RequestOptions
import android.content.ContentResolver
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import androidx.core.net.toUri

class ResourceIdMapper : Mapper<Int, Uri> {

    override fun map(data: Int, options: RequestOptions): Uri? {
        if (!isResourceId(data, options.context)) return null

        return "${ContentResolver.SCHEME_ANDROID_RESOURCE}://${options.context.packageName}/$data".toUri()
    }

    private fun isResourceId(data: Int, context: Context): Boolean {
        return try {
            context.resources.getResourceEntryName(data) != null
        } catch (e: Resources.NotFoundException) {
            false
        }
    }
}
