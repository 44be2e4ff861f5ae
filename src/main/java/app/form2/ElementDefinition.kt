/*
 * Immutable element record where the order weight and type are required, and the group key,
 * configuration and conditions default to null.
 */
package app.form2

data class ElementDefinition(
    val orderWeight: Long,
    val elementType: String,
    val groupKey: String? = null,
    val configuration: ElementDefinitionConfiguration? = null,
    val conditions: ElementDefinitionConditions? = null
)
