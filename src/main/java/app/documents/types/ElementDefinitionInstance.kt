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

        /** An element the other elements compute with, kept out of sight; [answer] is its formula, if it has one. */
        private fun hidden(elementKey: String, dataType: String? = null, answer: String? = null) =
            question(elementKey, dataType = dataType, conditions = answer?.let { ElementDefinitionConditions(answer = it) }) { hidden = true }

        /** A markup's or discount's amount on [base]: the amount itself in CURRENCY units, else that percentage of [base]. */
        private fun amountOn(base: String, amount: String, unit: String) =
            "$amount * $unit.unitAsOrdinal + $base * $amount / 100 * (1 - $unit.unitAsOrdinal)"

        /** [part]'s share of [whole], 0 while [whole] is 0 (a line's share of the document's markup or discount). */
        private fun share(part: String, whole: String) = "$part / ($whole + ($whole == 0)) * ($whole != 0)"

        /** A taxable line's tax on [amount] at the document's tax rate (invoiceTax, in %). */
        private fun taxOn(amount: String) = "itemTaxable.valueBoolean * $amount * invoiceTax / 100"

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
        // A line's rate and amounts with its share of the document's markup, then of its discount, and the tax on each
        // amount when the line is taxable; the document's tax sums the lines' tax on what is charged (with both).
        val itemRateWithMarkup = hidden("itemRateWithMarkup", "decimal", "itemRate * (1 + ${share("summaryMarkupTotal", "summaryItemSubtotal")})")
        val itemTaxable = question("itemTaxable", "switch", "Taxable")
        val itemTax = hidden("itemTax", "decimal", taxOn("itemSubtotal"))
        val itemTaxWithMarkup = hidden("itemTaxWithMarkup", "decimal", taxOn("itemSubtotalWithMarkup"))
        val itemTaxWithMarkupAndDiscount = hidden("itemTaxWithMarkupAndDiscount", "decimal", taxOn("itemSubtotalWithMarkupAndDiscount"))
        val itemSubtotal = hidden("itemSubtotal", "decimal", "itemQuantity * itemRate")
        val itemSubtotalWithMarkup = hidden("itemSubtotalWithMarkup", "decimal", "itemQuantity * itemRateWithMarkup")
        val itemSubtotalWithMarkupAndDiscount = hidden(
            "itemSubtotalWithMarkupAndDiscount", "decimal",
            "itemSubtotalWithMarkup * (1 - ${share("summaryDiscountTotal", "summaryItemSubtotalWithMarkup")})"
        )
        // A line's total is its quantity times its price.
        val itemTotal = question("itemTotal", "calculation", "Total", "decimal", ElementDefinitionConditions(answer = "itemQuantity * itemRate"))
        val itemTotalWithMarkup = hidden("itemTotalWithMarkup", "decimal", "itemQuantity * itemRateWithMarkup")
        val hideSubtotalColumn = question("hideSubtotalColumn", "switch", "Hide the subtotal column")
        // The sums over the document's lines; the markup is on the subtotal, the discount on the subtotal with markup.
        val summaryItemSubtotal = question("summaryItemSubtotal", "summary", "Subtotal", "decimal") { operationElementKey = "itemTotal" }
        val summaryItemSubtotalWithMarkup = hidden("summaryItemSubtotalWithMarkup", "decimal", "summaryItemSubtotal + summaryMarkupTotal")
        val markup = question("markup", "markupOrDiscount", "Markup") {
            markupOrDiscountUnitElementKey = "markupUnit"; markupOrDiscountAmountElementKey = "markupAmount"; markupOrDiscountTotalElementKey = "summaryMarkupTotal"
        }
        val markupAmount = hidden("markupAmount", "decimal")
        val markupUnit = hidden("markupUnit")
        val markupTotal = hidden("markupTotal", "decimal")
        val summaryMarkupTotal = hidden("summaryMarkupTotal", "decimal", amountOn("summaryItemSubtotal", "markupAmount", "markupUnit"))
        val discount = question("discount", "markupOrDiscount", "Discount") {
            markupOrDiscountUnitElementKey = "discountUnit"; markupOrDiscountAmountElementKey = "discountAmount"; markupOrDiscountTotalElementKey = "summaryDiscountTotal"
        }
        val discountAmount = hidden("discountAmount", "decimal")
        val discountUnit = hidden("discountUnit")
        val discountTotal = hidden("discountTotal", "decimal")
        val summaryDiscountTotal = hidden("summaryDiscountTotal", "decimal", amountOn("summaryItemSubtotalWithMarkup", "discountAmount", "discountUnit"))
        val summaryTaxSubtotal = question("summaryTaxSubtotal", "summary", "Tax", "decimal") { operationElementKey = "itemTaxWithMarkupAndDiscount" }
        val summaryInvoiceTotal = question("summaryInvoiceTotal", "summary", "Total", "decimal", ElementDefinitionConditions(answer = "summaryItemSubtotalWithMarkup - summaryDiscountTotal + summaryTaxSubtotal"))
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
