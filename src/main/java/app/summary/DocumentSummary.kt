package app.summary

/**
 * The formatted subtotals and total of an edited document (DocumentEditViewData.summary), as FormMapper builds it.
 */
data class DocumentSummary(
    val itemSubtotal: String?,
    val itemTax: String?,
    val total: String?,
)
