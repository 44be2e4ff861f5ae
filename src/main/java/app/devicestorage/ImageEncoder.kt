/*
 * Turns raw bytes into a Bitmap and turns a Bitmap back into bytes, optionally scaling it first,
 * with the work run on the IO dispatcher.
 */
package app.devicestorage

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.allator.probuild.app.util.ImageUtils
import kotlinx.coroutines.Dispatchers
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.withContext

class ImageEncoder {

    fun decodeBitmap(bitmapBytes: ByteArray): Bitmap? {
        // Yields null when the bytes cannot be decoded, including an empty array.
        return BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.size)
    }

    suspend fun encode(bitmap: Bitmap, options: BitmapOptions): ByteArray {
        return withContext(Dispatchers.IO) {
            // When resize is null, the caller's bitmap is used as is.
            val finalBitmap = options.resize?.let {
                ImageUtils.scaleBitmap(bitmap, it.width, it.height)
            } ?: bitmap

            val stream = ByteArrayOutputStream()
            when(options.format) {
                BitmapFormat.PNG -> {
                    // PNG is lossless, so Android ignores the quality value, and null becomes 0
                    // only to fill the Int parameter.
                    finalBitmap.compress(Bitmap.CompressFormat.PNG, options.quality ?: 0, stream)
                    // Only a scaled copy is recycled, and the caller's bitmap stays usable.
                    if (finalBitmap != bitmap) {
                        finalBitmap.recycle()
                    }
                    stream.toByteArray()
                }
            }
        }

    }
}
