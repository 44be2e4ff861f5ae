/*
 * Holds a document definition's type, name and root flag, with untyped outputs and workflows maps
 * that default to null.
 */
package app.document.definition

data class DocumentDefinitionInfo(
    val type: String,
    val name: String,
    val root: Boolean,
    val outputs: Map<*, *>? = null,
    val workflows: Map<*, *>? = null
) {
    /**
     * Interpolates each field, including both maps, so a null map prints as null.
     */
    override fun toString(): String =
        "DocumentDefinitionInfo(type=$type, name=$name, root=$root, outputs=$outputs, workflows=$workflows)"
}
