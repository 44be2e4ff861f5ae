/*
 * Optional settings for a question; each field defaults to null when not given.
 */
package app.form2

data class ElementDefinitionQuestionProperties(
    val multiline: Boolean? = null,
    val unit: UnitType? = null,
    val capitalizeType: String? = null,
    val keyboardType: String? = null,
    val autoIncrementing: Boolean? = null,
    val maxFiles: Int? = null
)
