/*
 * Describes image input either as a content Uri or as named in-memory bytes with an export type.
 */
package app.devicestorage

import android.net.Uri

sealed interface ImageSource {
    data class UriContent(val uri: Uri): ImageSource
    data class ByteArrayContent(
        val filename: String,
        val format: ExportFileType,
        val data: ByteArray,
    ): ImageSource {

        /**
         * Data classes compare arrays by reference, so equality is overridden to compare byte
         * contents, which makes two copies of the same bytes equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as ByteArrayContent

            if (filename != other.filename) return false
            if (format != other.format) return false
            if (!data.contentEquals(other.data)) return false

            return true
        }

        /**
         * Hashes the array contents, matching equals, by combining the fields with the usual
         * multiplier of 31.
         */
        override fun hashCode(): Int {
            var result = filename.hashCode()
            result = 31 * result + format.hashCode()
            result = 31 * result + data.contentHashCode()
            return result
        }

    }
}
