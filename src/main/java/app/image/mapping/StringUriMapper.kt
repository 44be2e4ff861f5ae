/*
 * Parses any string into a Uri; unlike the other mappers here, it never returns null.
 */
package app.image.mapping

import coil.map.Mapper
import coil.request.Options as RequestOptions
import android.net.Uri
import androidx.core.net.toUri

class StringUriMapper : Mapper<String, Uri> {

    override fun map(data: String, options: RequestOptions): Uri {
        return data.toUri()
    }
}
