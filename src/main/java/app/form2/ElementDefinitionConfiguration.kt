/*
 * Mutable element configuration whose twenty fields are all nullable vars defaulting to null. An
 * instance can be built empty and filled in field by field afterwards. Nested values cover the
 * default value, the question properties, and the report and options maps of Boolean flags.
 */
package app.form2

/**
 * Data-class equality and hashCode cover every var, so changing an instance kept in a set or used
 * as a map key changes its hash.
 */
data class ElementDefinitionConfiguration(
    var type: String? = null,
    var dataType: String? = null,
    var label: String? = null,
    var documentDefinitionKey: String? = null,
    var labelQuestionKey: String? = null,
    var primaryQuestionKey: String? = null,
    var secondaryQuestionKey: String? = null,
    var photoQuestionKey: String? = null,
    var textQuestionKey: String? = null,
    var operation: String? = null,
    var operationElementKey: String? = null,
    var repeatElementKey: String? = null,
    var defaultValue: ElementDefinitionDefaultValue? = null,
    var properties: ElementDefinitionQuestionProperties? = null,
    var report: Map<String, Boolean>? = null,
    var options: Map<String, Boolean>? = null,
    var markupOrDiscountTotalElementKey: String? = null,
    var markupOrDiscountUnitElementKey: String? = null,
    var markupOrDiscountAmountElementKey: String? = null,
    var hidden: Boolean? = null,
)
