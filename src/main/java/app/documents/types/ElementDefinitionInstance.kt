package app.documents.types

import app.form2.ElementDefinition
import app.form2.ElementDefinitionConditions
import app.form2.ElementDefinitionConfiguration

/**
 * One element of a document definition under its key. The companion holds the built-in elements
 * of the fixed document types (invoice, estimate, line item, photo item), in display order.
 */
class ElementDefinitionInstance(
    val elementKey: String,
    val elementDefinition: ElementDefinition
) {

    companion object {
        private var nextOrderWeight = 0L

        private fun element(
            elementKey: String,
            elementType: String,
            type: String? = null,
            dataType: String? = null,
            documentDefinitionKey: String? = null,
            label: String? = null,
            conditions: ElementDefinitionConditions? = null,
            configure: ElementDefinitionConfiguration.() -> Unit = {},
        ) =
            ElementDefinitionInstance(
                elementKey,
                ElementDefinition(
                    orderWeight = nextOrderWeight++,
                    elementType = elementType,
                    configuration = ElementDefinitionConfiguration(
                        type = type, dataType = dataType, documentDefinitionKey = documentDefinitionKey, label = label
                    ).apply(configure),
                    conditions = conditions,
                )
            )

        private fun group(elementKey: String, label: String) = element(elementKey, "group", label = label)

        private fun question(
            elementKey: String,
            type: String = "text",
            label: String? = null,
            dataType: String? = null,
            conditions: ElementDefinitionConditions? = null,
            configure: ElementDefinitionConfiguration.() -> Unit = {},
        ) = element(elementKey, "question", type, dataType, label = label, conditions = conditions, configure = configure)

        /** An element the other elements compute with, kept out of sight. */
        private fun hidden(elementKey: String, dataType: String? = null) = question(elementKey, dataType = dataType) { hidden = true }

        val clientInfoGroup = group("clientInfoGroup", "Client")
        val client = question("client", "client", "Client")
        val projectInfoGroup = group("projectInfoGroup", "Project")
        val project = question("project", "project", "Project")
        val includeProjectName = question("includeProjectName", "switch", "Show the project's name")
        val projectName = question("projectName", label = "Project name")
        val invoiceInfoGroup = group("invoiceInfoGroup", "Details")
        val createdDate = question("createdDate", "date", "Created", "timestamp")
        val documentNumber = question("documentNumber", label = "Number", dataType = "integer")
        val invoiceDate = question("invoiceDate", "date", "Date", "timestamp")
        /** The invoice's and the estimate's number: the documentNumber that SurveyDocument numbers and lists them by. */
        val invoiceNumber get() = documentNumber
        val invoiceEstimateNumber get() = documentNumber
        val invoiceTax = question("invoiceTax", label = "Tax rate (%)", dataType = "decimal")
        val defaultTax = question("defaultTax", label = "Default tax rate (%)", dataType = "decimal")
        val header = question("header", label = "Header")
        val businessName = question("businessName", label = "Business name")
        val businessEmail = question("businessEmail", label = "Business e-mail")
        val businessAddress = question("businessAddress", label = "Business address")
        val showBusinessDetails = question("showBusinessDetails", "switch", "Show the business's details")
        val invoiceItemsGroup = group("invoiceItemsGroup", "Items")
        // Each row shows its name and description, and its total as its value.
        val invoiceItemsRepeat = element("invoiceItemsRepeat", "repeat", documentDefinitionKey = "V4_invoiceGenericItemsRepeat", label = "Items") {
            labelQuestionKey = "itemName"; primaryQuestionKey = "itemDescription"; secondaryQuestionKey = "itemTotal"
        }
        val itemName = question("itemName", label = "Name", conditions = ElementDefinitionConditions(required = "true"))
        val itemDescription = question("itemDescription", label = "Description")
        val itemQuantity = question("itemQuantity", label = "Quantity", dataType = "decimal")
        val itemRate = question("itemRate", label = "Price", dataType = "decimal")
        val itemRateWithMarkup = hidden("itemRateWithMarkup", "decimal")
        val itemTaxable = question("itemTaxable", "switch", "Taxable")
        val itemTax = hidden("itemTax", "decimal")
        val itemTaxWithMarkup = hidden("itemTaxWithMarkup", "decimal")
        val itemTaxWithMarkupAndDiscount = hidden("itemTaxWithMarkupAndDiscount", "decimal")
        val itemSubtotal = hidden("itemSubtotal", "decimal")
        val itemSubtotalWithMarkup = hidden("itemSubtotalWithMarkup", "decimal")
        val itemSubtotalWithMarkupAndDiscount = hidden("itemSubtotalWithMarkupAndDiscount", "decimal")
        // A line's total is its quantity times its price.
        val itemTotal = question("itemTotal", "calculation", "Total", "decimal", ElementDefinitionConditions(answer = "itemQuantity * itemRate"))
        val itemTotalWithMarkup = hidden("itemTotalWithMarkup", "decimal")
        val hideSubtotalColumn = question("hideSubtotalColumn", "switch", "Hide the subtotal column")
        // The sums over the document's lines.
        val summaryItemSubtotal = question("summaryItemSubtotal", "summary", "Subtotal", "decimal") { operationElementKey = "itemTotal" }
        val summaryItemSubtotalWithMarkup = hidden("summaryItemSubtotalWithMarkup", "decimal")
        val markup = question("markup", "markupOrDiscount", "Markup") {
            markupOrDiscountUnitElementKey = "markupUnit"; markupOrDiscountAmountElementKey = "markupAmount"; markupOrDiscountTotalElementKey = "markupTotal"
        }
        val markupAmount = hidden("markupAmount", "decimal")
        val markupUnit = hidden("markupUnit")
        val markupTotal = hidden("markupTotal", "decimal")
        val summaryMarkupTotal = hidden("summaryMarkupTotal", "decimal")
        val discount = question("discount", "markupOrDiscount", "Discount") {
            markupOrDiscountUnitElementKey = "discountUnit"; markupOrDiscountAmountElementKey = "discountAmount"; markupOrDiscountTotalElementKey = "discountTotal"
        }
        val discountAmount = hidden("discountAmount", "decimal")
        val discountUnit = hidden("discountUnit")
        val discountTotal = hidden("discountTotal", "decimal")
        val summaryDiscountTotal = hidden("summaryDiscountTotal", "decimal")
        val summaryTaxSubtotal = question("summaryTaxSubtotal", "summary", "Tax", "decimal") { operationElementKey = "itemTax" }
        val summaryInvoiceTotal = question("summaryInvoiceTotal", "summary", "Total", "decimal", ElementDefinitionConditions(answer = "summaryItemSubtotal + summaryTaxSubtotal"))
        /** A document's total, as SurveyDocument.getTotal reads it: the invoice's and estimate's summaryInvoiceTotal. */
        val total get() = summaryInvoiceTotal
        val invoiceContractGroup = group("invoiceContractGroup", "Contract")
        val invoiceContract = question("invoiceContract", "contract", "Contract")
        val invoiceContractModal = hidden("invoiceContractModal")
        val invoiceNotesGroup = group("invoiceNotesGroup", "Notes")
        val invoiceNotes = question("invoiceNotes", label = "Notes")
        val invoicePhotoGroup = group("invoicePhotoGroup", "Photos")
        // Each row shows its photo and its comment.
        val invoicePhotoRepeat = element("invoicePhotoRepeat", "photoRepeat", documentDefinitionKey = "V4_invoiceGenericPhotosRepeat", label = "Photos") {
            photoQuestionKey = "photoFile"; textQuestionKey = "photoComment"
        }
        val photoFile = element("photoFile", "question", dataType = "file", label = "Photo")
        val photoComment = question("photoComment", label = "Comment")
        val signoffGroup = group("signoffGroup", "Sign-off")
        // Turning it off hides the signature (FormElement's link to it).
        val includeClientSignature = question("includeClientSignature", "switch", "Include the client's signature")
        val signoffSignature = question("signoffSignature", "signature", "Client's signature")
        val signoffDate = question("signoffDate", "date", "Signed on", "timestamp")
    }
}
