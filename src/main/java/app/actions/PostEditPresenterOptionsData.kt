/*
 * Holds the options for the post edit screen and gives them value equality. Two instances are
 * equal only when both are exactly this class and all five properties match, so another subclass
 * of PostEditPresenterOptions with the same values is never equal to this one.
 */
package app.actions

class PostEditPresenterOptionsData(
    override val projectKey: String,
    override val postKey: String?,
    override val isTakePhotosSupported: Boolean,
    override val isSelectPhotosSupported: Boolean,
    override val isCreateEstimateAndInvoiceSupported: Boolean
) : PostEditPresenterOptions() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PostEditPresenterOptionsData) return false
        if (projectKey != other.projectKey) return false
        if (postKey != other.postKey) return false
        if (isTakePhotosSupported != other.isTakePhotosSupported) return false
        if (isSelectPhotosSupported != other.isSelectPhotosSupported) return false
        if (isCreateEstimateAndInvoiceSupported != other.isCreateEstimateAndInvoiceSupported) return false
        return true
    }

    /**
     * Combines the fields with the usual multiply-by-31 scheme, and a null postKey adds 0. On the
     * JVM a Boolean hashes to 1231 for true and 1237 for false, so flipping any one flag changes
     * the result.
     */
    override fun hashCode(): Int {
        var result = projectKey.hashCode()
        result = 31 * result + (postKey?.hashCode() ?: 0)
        result = 31 * result + isTakePhotosSupported.hashCode()
        result = 31 * result + isSelectPhotosSupported.hashCode()
        result = 31 * result + isCreateEstimateAndInvoiceSupported.hashCode()
        return result
    }

    override fun toString(): String {
        return "PostEditPresenterOptionsData(projectKey=$projectKey, postKey=$postKey, isTakePhotosSupported=$isTakePhotosSupported, isSelectPhotosSupported=$isSelectPhotosSupported, isCreateEstimateAndInvoiceSupported=$isCreateEstimateAndInvoiceSupported)"
    }
}
