package app.documents.types

import app.form2.ElementDefinition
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

        private fun element(elementKey: String, elementType: String, type: String? = null, dataType: String? = null, documentDefinitionKey: String? = null) =
            ElementDefinitionInstance(
                elementKey,
                ElementDefinition(
                    orderWeight = nextOrderWeight++,
                    elementType = elementType,
                    configuration = if (type != null || dataType != null || documentDefinitionKey != null) {
                        ElementDefinitionConfiguration(type = type, dataType = dataType, documentDefinitionKey = documentDefinitionKey)
                    } else null
                )
            )

        private fun group(elementKey: String) = element(elementKey, "group")

        private fun question(elementKey: String, type: String = "text") = element(elementKey, "question", type)

        val clientInfoGroup = group("clientInfoGroup")
        val client = question("client", "client")
        val projectInfoGroup = group("projectInfoGroup")
        val project = question("project", "project")
        val includeProjectName = question("includeProjectName", "switch")
        val projectName = question("projectName")
        val invoiceInfoGroup = group("invoiceInfoGroup")
        val createdDate = question("createdDate", "date")
        val documentNumber = question("documentNumber")
        val invoiceDate = question("invoiceDate", "date")
        val invoiceNumber = question("invoiceNumber")
        val invoiceEstimateNumber = question("invoiceEstimateNumber")
        val invoiceTax = question("invoiceTax")
        val defaultTax = question("defaultTax")
        val header = question("header")
        val businessName = question("businessName")
        val businessEmail = question("businessEmail")
        val businessAddress = question("businessAddress")
        val showBusinessDetails = question("showBusinessDetails", "switch")
        val invoiceItemsGroup = group("invoiceItemsGroup")
        // Estimates share these repeats, so their rows take the invoice's row definitions too.
        val invoiceItemsRepeat = element("invoiceItemsRepeat", "repeat", documentDefinitionKey = "V4_invoiceGenericItemsRepeat")
        val itemName = question("itemName")
        val itemDescription = question("itemDescription")
        val itemQuantity = question("itemQuantity")
        val itemRate = question("itemRate")
        val itemRateWithMarkup = question("itemRateWithMarkup")
        val itemTaxable = question("itemTaxable", "switch")
        val itemTax = question("itemTax")
        val itemTaxWithMarkup = question("itemTaxWithMarkup")
        val itemTaxWithMarkupAndDiscount = question("itemTaxWithMarkupAndDiscount")
        val itemSubtotal = question("itemSubtotal")
        val itemSubtotalWithMarkup = question("itemSubtotalWithMarkup")
        val itemSubtotalWithMarkupAndDiscount = question("itemSubtotalWithMarkupAndDiscount")
        val itemTotal = question("itemTotal")
        val itemTotalWithMarkup = question("itemTotalWithMarkup")
        val hideSubtotalColumn = question("hideSubtotalColumn", "switch")
        val summaryItemSubtotal = question("summaryItemSubtotal")
        val summaryItemSubtotalWithMarkup = question("summaryItemSubtotalWithMarkup")
        val markup = question("markup", "markupOrDiscount")
        val markupAmount = question("markupAmount")
        val markupUnit = question("markupUnit")
        val markupTotal = question("markupTotal")
        val summaryMarkupTotal = question("summaryMarkupTotal")
        val discount = question("discount", "markupOrDiscount")
        val discountAmount = question("discountAmount")
        val discountUnit = question("discountUnit")
        val discountTotal = question("discountTotal")
        val summaryDiscountTotal = question("summaryDiscountTotal")
        val summaryTaxSubtotal = question("summaryTaxSubtotal")
        val summaryInvoiceTotal = question("summaryInvoiceTotal")
        val total = question("total")
        val invoiceContractGroup = group("invoiceContractGroup")
        val invoiceContract = question("invoiceContract", "contract")
        val invoiceContractModal = question("invoiceContractModal")
        val invoiceNotesGroup = group("invoiceNotesGroup")
        val invoiceNotes = question("invoiceNotes")
        val invoicePhotoGroup = group("invoicePhotoGroup")
        val invoicePhotoRepeat = element("invoicePhotoRepeat", "photoRepeat", documentDefinitionKey = "V4_invoiceGenericPhotosRepeat")
        val photoFile = element("photoFile", "question", dataType = "file")
        val photoComment = question("photoComment")
        val signoffGroup = group("signoffGroup")
        val includeClientSignature = question("includeClientSignature", "switch")
        val signoffSignature = question("signoffSignature", "signature")
        val signoffDate = question("signoffDate", "date")
    }
}
