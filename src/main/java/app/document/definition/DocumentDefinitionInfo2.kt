package app.document.definition

data class DocumentDefinitionInfo2(
    val type: String,
    val name: String,
    val root: Boolean,
    val outputs: Map<*, *>? = null,
    val workflows: Map<*, *>? = null
) {
    /**
     * Replaces the generated toString; its label omits the class name's 2.
     */
    override fun toString(): String =
        "DocumentDefinitionInfo(type=$type, name=$name, root=$root, outputs=$outputs, workflows=$workflows)"
}
