package app.document.edit

/**
 * The payment list's options: the label carries the invoice's document key.
 */
data class DocumentEditParams(
    val documentKey: String,
) : PresenterLabelSource() {
    override fun getLabel(): String = documentKey
}
