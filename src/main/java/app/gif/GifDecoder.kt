package app.gif

import android.graphics.Bitmap
import android.graphics.Movie
import drawable.MovieDrawable
import fetch.SourceContext
import kotlinx.coroutines.runInterruptible
import okio.BufferedSource
import okio.buffer
import registry.ImageLoader
import request.RequestOptions
import request.consume
import request.getFunctionA
import request.getFunctionB
import request.getIntOption
import util.BitmapUtils

/**
 * A [OrderType] that attempts to decode [ImageSource]s using [Movie].
 *
 * @param enforceBuffering If true, the source is wrapped in a [BufferingSource] before decoding.
 * @see Factory
 */
internal class GifDecoder(
    private val source: ImageSource,
    private val options: RequestOptions,
    private val enforceBuffering: Boolean,
) : OrderType {

    /**
     * Movie decoding blocks, so runInterruptible interrupts the thread when the coroutine is
     * cancelled.
     */
    override suspend fun decode(): DecodeResult = runInterruptible {
        val source = if (enforceBuffering) {
            BufferingSource(this.source.open()).buffer()
        } else {
            this.source.open()
        }
        decodeMovie(source)
    }

    private fun decodeMovie(source: BufferedSource): DecodeResult {
        // Decode the GIF using Android's Movie API.
        @Suppress("BlockingMethodInNonBlockingContext") // Runs inside runInterruptible.
        val movie = source.use { Movie.decodeStream(it.inputStream()) }
        // A null Movie, or one with a non-positive width or height, is treated as a failed decode.
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            throw IllegalStateException("Failed to decode GIF.")
        }

        val drawable = MovieDrawable(
            movie = movie,
            config = when {
                // When the output GIF is opaque, prefer RGB_565 with no alpha.
                movie.isOpaque && options.allowRgb565 -> Bitmap.Config.RGB_565
                // Hardware configs fall back to ARGB_8888.
                BitmapUtils.isHardware(options.config) -> Bitmap.Config.ARGB_8888
                // Otherwise, use the configured value.
                else -> options.config
            },
            loopMode = options.loopMode,
        )

        // Configure the repeat count and the optional functions.
        val repeatCount = options.frameOptions.getIntOption()
        // An absent repeat count is passed to the drawable as -1.
        drawable.setLoopCount(repeatCount ?: -1)

        val functionA = options.frameOptions.getFunctionA()
        val functionB = options.frameOptions.getFunctionB()
        // The transform is set only when at least one function exists, so combine may receive one
        // null.
        if (functionA != null || functionB != null) {
            drawable.setTransform(BitmapUtils.combine(functionA, functionB))
        }

        options.frameOptions.consume()

        drawable.setFrameTransformation(null)

        return DecodeResult(
            drawable = drawable,
            isSampled = false,
        )
    }

    class Factory @JvmOverloads constructor(
        private val enforceBuffering: Boolean = true,
    ) : OrderType.Factory {

        override fun create(
            sourceContext: SourceContext,
            options: RequestOptions,
            imageLoader: ImageLoader,
        ): OrderType? {
            // The source is opened here only to check the header, then opened again in decode().
            // Returning null lets another factory handle non-GIF data.
            if (!DecodeUtils.isGif(sourceContext.source.open())) return null
            return GifDecoder(sourceContext.source, options, enforceBuffering)
        }

        /**
         * All Factory instances are equal whatever enforceBuffering is, and hashCode uses the
         * class hash to match.
         */
        override fun equals(other: Any?) = other is Factory

        override fun hashCode() = javaClass.hashCode()
    }
}
