/*
 * Holds the same nine sync fields as a file summary but is not a FileSummary subtype. sizeInBytes
 * is private, so it cannot be read from outside, yet it still takes part in equality, hashing and
 * the string form. Two results are equal only when every field matches.
 */
package app.files

class FileSummaryResult(
    val path: String,
    val generation: String?,
    val isUploading: Boolean,
    val isDownloading: Boolean,
    val progress: Double?,
    val isOnDevice: Boolean,
    val devicePath: String?,
    val lastModifiedAt: String?,
    private val sizeInBytes: Double?,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FileSummaryResult) return false

        // Casting the Double? fields to Any? makes == use Double.equals. Two NaN progress values
        // then compare equal and 0.0 differs from -0.0, which keeps equality consistent with
        // hashCode.
        return path == other.path &&
                generation == other.generation &&
                isUploading == other.isUploading &&
                isDownloading == other.isDownloading &&
                (progress as Any?) == (other.progress as Any?) &&
                isOnDevice == other.isOnDevice &&
                devicePath == other.devicePath &&
                lastModifiedAt == other.lastModifiedAt &&
                (sizeInBytes as Any?) == (other.sizeInBytes as Any?)
    }

    override fun hashCode(): Int {
        // Each step multiplies the running result by 31 and adds the next field's hash, and null
        // fields add 0.
        var result = path.hashCode()
        result = 31 * result + generation.hashCode()
        result = 31 * result + isUploading.hashCode()
        result = 31 * result + isDownloading.hashCode()
        result = 31 * result + progress.hashCode()
        result = 31 * result + isOnDevice.hashCode()
        result = 31 * result + devicePath.hashCode()
        result = 31 * result + lastModifiedAt.hashCode()
        result = 31 * result + sizeInBytes.hashCode()
        return result
    }

    override fun toString(): String =
        "FileSummaryResult(path=$path, generation=$generation, uploading=$isUploading, downloading=$isDownloading, progress=$progress, onDevice=$isOnDevice, devicePath=$devicePath, lastModifiedAt=$lastModifiedAt, sizeInBytes=$sizeInBytes)"

}
