/*
 * Concrete FileSummary that carries one file's sync state: path, generation, transfer flags and
 * progress, on-device location, modification time and size. Every field except path defaults to
 * null or false, so callers pass only what they know. Equality, hashing and toString all cover the
 * same nine fields. This lets a cache compare a newly arrived summary with its stored one and skip
 * updates that change nothing.
 */
package app.files

class FileSummaryImpl(
    override val path: String,
    override val generation: String? = null,
    override val isUploading: Boolean = false,
    override val isDownloading: Boolean = false,
    override val progress: Double? = null,
    override val isOnDevice: Boolean = false,
    override val devicePath: String? = null,
    override val lastModifiedAt: String? = null,
    override val sizeInBytes: Double? = null,
): FileSummary() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FileSummaryImpl) return false
        // The Double? fields are cast to Any? so that == calls Double.equals instead of using IEEE
        // comparison. Two NaN values then compare equal and 0.0 differs from -0.0, which matches
        // how hashCode treats them.
        return path == other.path
                && generation == other.generation
                && isUploading == other.isUploading
                && isDownloading == other.isDownloading
                && (progress as Any?) == (other.progress as Any?)
                && isOnDevice == other.isOnDevice
                && devicePath == other.devicePath
                && lastModifiedAt == other.lastModifiedAt
                && (sizeInBytes as Any?) == (other.sizeInBytes as Any?)
    }
    override fun hashCode(): Int {
        var result = path.hashCode()
        // Nullable fields hash through Kotlin's Any?.hashCode, which gives 0 for null, so a null
        // field adds nothing to the sum and never throws.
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

    override fun toString(): String {
        return "FileSummaryImpl(" +
                "path=$path, " +
                "generation=$generation, " +
                "uploading=$isUploading, " +
                "downloading=$isDownloading, " +
                "progress=$progress, " +
                "onDevice=$isOnDevice, " +
                "devicePath=$devicePath, " +
                "lastModifiedAt=$lastModifiedAt, " +
                "sizeInBytes=$sizeInBytes" +
                ")"
    }
}
