/*
 * Carries the preview options for one document as a PresenterMenuItem. Its key, print flag,
 * share-PDF flag and path transformer are exposed through the item's getters, and equality is by
 * value over all four.
 */
package app.document.edit

class DocumentPreviewPresenterOptionsData<Path, Transaction, Exception, File>(
    val documentKey: String,
    val isPrintSupported: Boolean,
    val isSharePdfSupported: Boolean,
    val pathTransformer: (Path, Transaction, Exception) -> File
) : PresenterMenuItem() {
    // The menu item's getters (name, enabled, visible, action) hand on these four options.
    override fun getName(): String = documentKey
    override fun isEnabled(): Boolean = isPrintSupported
    override fun isVisible(): Boolean = isSharePdfSupported
    override fun getAction(): Function3<*, *, *, *> = pathTransformer

    /**
     * Type arguments are erased, so options with different Path or File types but equal fields
     * compare equal. The transformer is compared with its own equals, which for a lambda is
     * identity, so two separately created lambdas with the same body differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DocumentPreviewPresenterOptionsData<*, *, *, *>) return false
        if (documentKey != other.documentKey) return false
        if (isPrintSupported != other.isPrintSupported) return false
        if (isSharePdfSupported != other.isSharePdfSupported) return false
        if (pathTransformer != other.pathTransformer) return false
        return true
    }

    /**
     * Uses the same fields as equals, folded with multiplier 31. For example, a key hash h with
     * print support true gives 31*h + 1231 before the share flag is folded in.
     */
    override fun hashCode(): Int {
        var result = documentKey.hashCode()
        result = 31 * result + isPrintSupported.hashCode()
        result = 31 * result + isSharePdfSupported.hashCode()
        result = 31 * result + pathTransformer.hashCode()
        return result
    }

    override fun toString(): String {
        return "DocumentPreviewPresenterOptionsData(documentKey=$documentKey, isPrintSupported=$isPrintSupported, isSharePdfSupported=$isSharePdfSupported, pathTransformer=$pathTransformer)"
    }
}
