package app.data

/**
 * A document of a collection. [isPermissionDenied] is set when reading it was denied.
 */
data class CollectionDoc(
    val collection: String,
    val key: String,
    val data: Any?,
    val isPermissionDenied: Boolean = false
)
