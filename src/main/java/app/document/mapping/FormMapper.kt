/*
 * Turns a SurveyDocument into one DocumentEditViewData tree of display-ready strings, flags and
 * nested view data, or into null when the document cannot be submitted or lacks team locale, time
 * zone or currency. mapModel reads those team settings once and passes them down as localeName,
 * timestamp and dateFormat to every builder that formats dates or money. buildElements walks the
 * enabled elements, picks a path by element class, then by the type-name string from
 * elementTypeName, and each builder fills the one payload slot of ElementViewData that fits that
 * kind while leaving the rest null. Repeat elements expand into one row entry per child document,
 * followed by the element itself. Their child documents are also mapped on their own through
 * buildAnnotatedDocument, which reuses buildElements. The only stored state is the contextHelper
 * field; every other value is rebuilt from the document on each call.
 */
package app.document.mapping

import app.common.CurrencyFormatter
import app.common.DateUtils
import app.documents.DocumentType
import app.documents.SurveyDocument
import app.documents.SurveyDocument.DeletionState
import app.documents.SurveyDocument.SaveState
import app.documents.types.ElementDefinitionInstance
import app.element.Element
import app.element.ElementType
import app.element.FormElement
import app.element.ReadOnlyElement
import app.element.RepeatElement
import app.files.data.FileDataWithSummary
import app.form2.ElementDefinitionConfiguration
import app.form2.ElementDefinitionQuestionProperties
import app.form2.UnitType
import app.format.DocumentFileNames
import app.instance.view.BillingClient
import app.markup.MarkupOrDiscountDialog
import app.model3.ActionViewData
import app.model3.DialogViewData
import app.model3.FileViewData
import app.model3.KeyboardViewData
import app.model3.MenuViewData
import app.model3.SwitchViewData
import app.model3.TextFieldViewData
import app.model3.ToggleButtonGroupViewData
import app.model3.ToggleButtonViewData
import app.model3.UnitViewData
import app.contract.LocalizedStrings
import app.contract.StringFormatter
import app.summary.DocumentSummary
import app.ui.model.ContractElementViewData
import app.ui.model.DateViewData
import app.ui.model.DocumentClientViewData
import app.ui.model.FileDescription
import app.ui.model.DocumentProjectViewData
import app.ui.model.DocumentTaxViewData
import app.ui.model.ElementText
import app.ui.model.ElementViewData
import app.ui.model.RowItemViewData
import app.ui.model.RowPhotoViewData
import app.ui.model.RowViewData
import app.ui.model.SignatureElementViewData
import app.util.bridge.toDisplayState
import app.viewdata2.DocumentEditViewData
import app.viewdata3.DocumentEditInfoViewData

/**
 * Implements the BillingClient mapping contract. Apart from contextHelper it keeps no fields, so
 * each result depends only on the document passed in and on what the helper returns.
 */
class FormMapper
    : BillingClient
    {
    // Used in exactly one place: building the deletion confirmation dialog while the document's
    // deletionState is CONFIRMING.
    private val contextHelper : SettingFactory =
        SettingFactory()

    // Entry point through the BillingClient interface. It delegates straight to mapModel, so a
    // null result there, from a document that cannot be submitted or lacks team settings, passes
    // through unchanged.
    override fun map(
        source : Any,
        ) : DocumentEditViewData?
        {
        // This is a hard cast, not a safe one. Any source that is not a SurveyDocument fails here
        // with a ClassCastException instead of producing null.
        val document : SurveyDocument =
            source as SurveyDocument

        return mapModel(
            document
            )
        }

    // Builds the full view data for a top-level document. Guards run first and return null. Then
    // it builds, in order: info, child documents, summary, elements, state flags, dialogs, the
    // file name and the menu. Apart from the guards, the order has no effect on the result,
    // because every piece reads only the document and the strings resolved here.
    fun mapModel(
        document : SurveyDocument
        ) : DocumentEditViewData?
        {
        // Checked before any other work, so a document that cannot be submitted never reaches the
        // locale lookups or the builders below.
        if ( document.canSubmit () == false )
            {
            return null
            }

        // A missing team locale makes the whole mapping null. The same string selects the
        // LocalizedStrings and serves as the locale for titles and currency formatting.
        val localeName : String =
            document.teamLocale ?: return null

        val strings : LocalizedStrings =
            LocalizedStrings.fromLocale(
                localeTag = localeName
                )

        // Holds the document's teamTimeZone. Its only consumer is the pair of DateUtils calls for
        // timestamp fields in buildQuestionElement.
        val timestamp : String =
            document.teamTimeZone ?: return null

        // Reads teamLocale again, so it always equals localeName. Its only use is as the first
        // argument to CurrencyFormatter.getCurrencySymbol inside buildMarkupDialog.
        val rateText : String =
            document.teamLocale ?: return null

        // Holds the document's teamCurrency. It is passed as the currency argument to every
        // formatCurrency and getCurrencySymbol call, and to UnitType.getSymbol.
        val dateFormat : String =
            document.teamCurrency ?: return null

        // Built before the discard dialog, because that dialog's message is filled with
        // metaInfo.name.
        val metaInfo : DocumentEditInfoViewData =
            buildInfoViewData (
                strings,
                document,
                localeName
                )

        // True only when the project source exists and reports an active label. It reaches
        // buildClientElement as its container flag, for both this document and every child
        // document.
        val hasItemSourceSelection : Boolean =
            document.documentInfo.projectSource?.getActiveLabel() != null

        // Child documents of every repeat element, keyed by their document key
        val annotatedDocumentsMap : Map<String, DocumentEditViewData> =
            document.elements
                .flatMap { element ->
                    (element as? RepeatElement)
                        ?.documents
                        ?.values
                        ?: emptyList()
                    }
                .associate { childDocument ->
                    childDocument.documentKey to
                        buildAnnotatedDocument (
                            childDocument,
                            strings,
                            localeName,
                            dateFormat,
                            timestamp,
                            hasItemSourceSelection
                            )
                    }

        // Summary values come from fixed subtotal element keys and document.getTotal(). Any of
        // them may be null when the element or its number is missing.
        val summary : DocumentSummary =
            buildSummary (
                document,
                localeName,
                dateFormat
                )

        // Falls back to an empty string when no title can be derived. It feeds both the
        // confirmation dialog built by contextHelper and the menu title.
        val summaryLabel : String =
            DocumentFileNames.documentTitle(
                document,
                localeName
                )
                ?: ""

        // Only enabled elements are included. Repeat elements contribute their rows before the
        // element itself, so this list can be longer than the element count.
        val elementStateList : List<ElementViewData> =
            buildElements (
                document,
                strings,
                localeName,
                dateFormat,
                timestamp,
                hasItemSourceSelection
                )

        // Each save flag and each deletion flag is a single equality test against one state value.
        // So at most one of isWorking and hasError is true, and at most one of the deletion flags.
        val isWorking : Boolean =
            document.saveState ==
                SaveState.IN_PROGRESS
        val hasError : Boolean =
            document.saveState ==
                SaveState.ERROR
        // True when deletionState is DELETED. Despite its name, it is passed on as isDeleted.
        val showSaveReminder : Boolean =
            document.deletionState == DeletionState.DELETED
        val isDeleting : Boolean =
            document.deletionState ==
                DeletionState.DELETING
        val deleteFailed : Boolean =
            document.deletionState ==
                DeletionState.DELETE_FAILED
        // The save button text is always set here, whereas child documents mapped by
        // buildAnnotatedDocument get an empty string instead.
        val triggerTitle : String =
            strings.saveLabel()
        // Only the CONFIRMING state yields a dialog. Every other deletion state leaves
        // deleteConfirmationDialog null, so the dialog's presence alone signals that confirmation
        // is pending.
        val alertDialogViewData : DialogViewData? =
            if ( document.deletionState ==
                DeletionState.CONFIRMING
                )
                {
                // The result is whatever SettingFactory.createSetting returns for these strings
                // and the document title.
                contextHelper.createSetting (
                    strings,
                    summaryLabel
                    )
                }
            else
                {
                null
                }

        // Built on every call, regardless of save or deletion state, and passed as
        // discardConfirmationDialog. Its confirm button is marked destructive.
        val deleteConfirmationDialogViewData : DialogViewData =
            DialogViewData(
                title =
                    strings.discardTitle(),
                message =
                    StringFormatter.format(
                        strings.discardMessage(),
                        metaInfo.name
                        ),
                cancelButtonText =
                    strings.cancelLabel(),
                confirmButtonText =
                    strings.confirmLabel(),
                confirmButtonIsDestructive =
                    true,
                )

        // Only documents of type RepeatItem get the row item title, which becomes
        // loadLineItemButtonText. All other types leave that text null.
        val rowItemTitle : String? =
            if ( document.documentType == DocumentType.RepeatItem )
                {
                strings.rowItemTitle()
                }
            else
                {
                null
                }

        // Returns null when no markup dialog is open on the document. It throws when the markup
        // question lacks its unit or amount element, so a broken markup configuration aborts the
        // whole mapping.
        val settingViewData : MarkupOrDiscountDialog? =
            buildMarkupDialog (
                document,
                strings,
                rateText,
                dateFormat
                )

        // The file name is derived from the document alone, with no locale, unlike the title
        // above.
        val documentFileName : String =
            DocumentFileNames.documentFileName(
                document
                )

        // The menu title is the localized template formatted with the same title used by the
        // confirmation dialog.
        val menuViewDataTitle : String =
            StringFormatter.format(
                strings.menuTitle(),
                summaryLabel
                )

        // The action key and icon both use the literal DELETE, so any handler matching on the
        // action key must use that exact string.
        val deleteActionViewData : ActionViewData =
            ActionViewData(
                actionKey = "DELETE",
                actionIcon = "DELETE",
                actionLabel = strings.deleteActionLabel(),
                isDestructive = true,
                )

        // The explicit comparison with true keeps the delete action out unless getResultFlag()
        // yields exactly true. Otherwise listOfNotNull drops the null and the menu has no actions.
        val menuViewData : MenuViewData =
            MenuViewData(
                menuViewDataTitle,
                listOfNotNull(
                    deleteActionViewData
                        .takeIf {
                            document.getResultFlag() == true
                            },
                    ),
                )

        // Each computed value goes into its own field. Note that alertDialogViewData becomes
        // deleteConfirmationDialog and the always-built discard dialog becomes
        // discardConfirmationDialog.
        return DocumentEditViewData(
            info = metaInfo,
            summary = summary,
            elements = elementStateList,
            rowDocuments =
                annotatedDocumentsMap,
            isSaveInProgress = isWorking,
            saveError = hasError,
            isDeleted =
                showSaveReminder,
            isDeleteInProgress = isDeleting,
            deleteError = deleteFailed,
            saveButtonText =
                triggerTitle,
            loadLineItemButtonText = rowItemTitle,
            deleteConfirmationDialog = alertDialogViewData,
            discardConfirmationDialog =
                deleteConfirmationDialogViewData,
            markupOrDiscountDialog = settingViewData,
            pdfFilename = documentFileName,
            menu = menuViewData,
            )
        }

    // Fallback view data that carries only key, type, label and the validation flag, with every
    // payload slot null. It is used for read-only elements, type names with no dedicated builder
    // such as group or unknown, and repeat elements of other kinds.
    private fun buildBasicElement(
        element : Element,
        uniqueIdentifier : String
        ) : ElementViewData
        {
        // With a null suffix, concatWithSuffix returns the element id unchanged, so viewKey equals
        // elementKey here. Only repeat rows pass a suffix.
        val elementId : String =
            concatWithSuffix(
                prefix = element.elementId,
                suffix = null
                )

        return ElementViewData(
            viewKey = elementId,
            elementKey = element.elementId,
            type = uniqueIdentifier,
            labelText = element.elementDefinition
                .configuration
                ?.label,
            requiredError =
                element.needsValidation(),
            textField = null,
            toggleSwitch = null,
            date = null,
            client = null,
            project = null,
            tax = null,
            contract = null,
            signature = null,
            repeatItem = null,
            repeatPhoto = null,
            rowDocumentDefinitionKey = (element as? RepeatElement)?.elementDefinition?.configuration?.documentDefinitionKey,
            row = null,
            files = null,
            markupOrDiscount = null,
            )
        }

    // The container flag is hasItemSourceSelection from mapModel. It decides which of the three
    // optional label slots in DocumentClientViewData are filled.
    private fun buildClientElement(
        element : FormElement,
        strings : LocalizedStrings,
        title : String,
        container : Boolean,
        ) : ElementViewData
        {
        // A null suffix keeps the view key equal to the element id.
        val elementId : String =
            concatWithSuffix(
            prefix = element.elementId,
            suffix = null
        )

        // Inside a container only the detail text is shown, no select/change/remove labels
        val client = DocumentClientViewData(
            element.path,
            element.validationState?.name,
            if ( container )
                {
                null
                }
            else if ( element.path != null )
                {
                // Outside a container, a set path turns the action into the change label and a
                // null path into the select label. For example, container false with a path gives
                // change plus remove.
                strings.changeClientLabel()
                }
            else
                {
                strings.selectClientLabel()
                },
            strings.removeClientLabel()
                .takeUnless {
                    // The remove label needs both a non-container context and a set path, so an
                    // unselected client never offers removal.
                    container || element.path == null
                    },
            strings.clientDetailText()
                .takeIf {
                    // This is the inverse of the first slot: the detail text appears exactly when
                    // the action label is null.
                    container
                    }
            )

        return ElementViewData(
            viewKey = elementId,
            elementKey = element.elementId,
            type = title,
            labelText = element.elementDefinition
                .configuration
                ?.label,
            requiredError =
                element.needsValidation(),
            textField = null,
            toggleSwitch = null,
            date = null,
            client = client,
            project = null,
            tax = null,
            contract = null,
            signature = null,
            repeatItem = null,
            repeatPhoto = null,
            rowDocumentDefinitionKey = null,
            row = null,
            files = null,
            markupOrDiscount = null,
            )
        }

    // Builds a contract picker from the element's name and nameState. The presence of a name
    // decides both the action label and whether a remove label is offered.
    private fun buildContractElement(
        element : FormElement,
        localizedStrings : LocalizedStrings,
        elementUniqueIdentifier : String,
        ) : ElementViewData
        {
        val entityId : String =
            concatWithSuffix(
                prefix = element.elementId,
                suffix = null
                )

        // Positional arguments: the name, the nameState's name and text (both null when nameState
        // is null), the action label, then the remove label.
        val contract : ContractElementViewData =
            ContractElementViewData(
                element.name,
                element.nameState?.name,
                element.nameState?.text,
                if ( element.name != null )
                    {
                    // A chosen contract switches the action to change; with no name it stays
                    // select.
                    localizedStrings.changeContractLabel()
                    }
                else
                    {
                    localizedStrings.selectContractLabel()
                    },
                if ( element.name != null )
                    {
                    // Removal is offered only when a contract name is present; otherwise this slot
                    // is null.
                    localizedStrings.removeContractLabel()
                    }
                else
                    {
                    null
                    },
            )

        return ElementViewData(
            viewKey = entityId,
            elementKey = element.elementId,
            type =
                elementUniqueIdentifier,
            labelText =
                element.elementDefinition
                    .configuration
                    ?.label,
            requiredError =
                element.needsValidation(),
            textField = null,
            toggleSwitch = null,
            date = null,
            client = null,
            project = null,
            tax = null,
            contract =
                contract,
            signature = null,
            repeatItem = null,
            repeatPhoto = null,
            rowDocumentDefinitionKey = null,
            row = null,
            files = null,
            markupOrDiscount = null,
            )
        }

    // Maps each ElementType to the string key that the builders dispatch on. Because this when is
    // an expression with no else branch, adding an ElementType member requires adding a branch
    // here. The strings must match the literals compared in buildFormElement, buildRepeatElement
    // and buildRepeatRowElement.
    private fun elementTypeName(
        elementType : ElementType
        ) : String =
        when (elementType)
            {
            // Group and unknown have no dedicated builder, so they end up in buildBasicElement
            // through the else branches of the dispatchers.
            ElementType.GroupType -> "group"
            ElementType
                .QuestionTextType ->
                "text"
            ElementType
                .QuestionSketchType ->
                "sketch"
            ElementType
                .QuestionSignatureType ->
                "signature"
            ElementType
                .QuestionDateType ->
                "date"
            ElementType
                .QuestionClientType ->
                "client"
            ElementType
                .QuestionProjectType ->
                "project"
            ElementType
                .QuestionContractType ->
                "contract"
            ElementType
                .QuestionSwitchType ->
                "switch"
            ElementType
                .QuestionDropdownType ->
                "dropdown"
            ElementType
                .QuestionCalculationType ->
                "calculation"

            ElementType
                .QuestionSummaryType ->
                "summary"

            // The enum member is named for markup or markdown, but its key is markupOrDiscount,
            // which is the literal buildFormElement routes to buildMarkupOrDiscountElement.
            ElementType
                .QuestionMarkupOrMarkdown ->
                "markupOrDiscount"

            ElementType
                .RepeatItemType ->
                "repeatItem"

            ElementType
                .RepeatPhotoType ->
                "repeatPhoto"
            ElementType
                .UnknownType -> "unknown"
            }

    // Produces the trailing entry for a repeat element. Repeat item and repeat photo elements get
    // their add-entry views; any other repeat kind falls back to basic view data.
    private fun buildRepeatElement (
        repeatElement : RepeatElement,
        strings : LocalizedStrings,
        ) : ElementViewData
        {
        // The type comes from the element definition via ElementType.forElementDefinition, not
        // from getSelection as for form elements.
        val uniqueIdentifier : String =
            elementTypeName(
                ElementType.forElementDefinition(repeatElement.elementDefinition)
                )

        if ( uniqueIdentifier ==
            "repeatItem" )
            {
            return buildRepeatItemElement (
                repeatElement,
                strings,
                uniqueIdentifier,
                )
            }

        if ( uniqueIdentifier ==
            "repeatPhoto" )
            {
            return buildRepeatPhotoElement (
                repeatElement,
                strings,
                uniqueIdentifier,
                )
            }

        return buildBasicElement(
            element = repeatElement,
            uniqueIdentifier
                = uniqueIdentifier,
            )
        }

    // Builds the inline markup or discount row. Its label may carry a percentage, and the
    // markupOrDiscount slot holds the formatted total. The unit and amount elements are mandatory,
    // while the total is optional.
    private fun buildMarkupOrDiscountElement(
        document : SurveyDocument,
        questionElement : Element,
        localeName : String,
        dateFormat : String,
        ) : ElementViewData
        {
        // Rejects any non-form element with an Error. buildFormElement only ever passes
        // FormElements, so this guards direct callers only.
        val element : FormElement =
            ( questionElement as? FormElement )
                ?: throw Error(
                    "Expected question element"
                    )

        val configuration =
            element.elementDefinition
                .configuration
        val unitKey : String? =
            configuration
                ?.markupOrDiscountUnitElementKey

        // A markup question without a unit key is treated as a broken definition and throws. It is
        // never silently skipped.
        val safeUnitKey =
            unitKey
                ?: throw Error(
                    "Expected unit question element"
                    )

        // The key alone is not enough: the referenced question must also exist in the document, or
        // mapping stops with the same message.
        val unitElement =
            document.getQuestionElement(safeUnitKey)
                ?: throw Error(
                    "Expected unit question element"
                    )

        val amountKey : String? =
            element.elementDefinition
                .configuration
                ?.markupOrDiscountAmountElementKey

        // Same rule for the amount: both the key and the element it names must exist.
        val safeAmountKey =
            amountKey
                ?: throw Error(
                    "Expected amount question element"
                    )

        val amountElement =
            document.getQuestionElement(safeAmountKey)
                ?: throw Error(
                    "Expected amount question element"
                    )

        val elementId =
            concatWithSuffix(
                element.elementId,
                null
                )
        // The type comes from getSelection, the same source buildFormElement used to route here,
        // so it is markupOrDiscount.
        val uniqueId =
            elementTypeName(
                element.getSelection()
                )

        // A missing amount is treated as 0.0 for formatting only; the label check below still
        // tests the original null.
        val amount = amountElement
            .numberValue ?: 0.0

        val formattedNumber =
            CurrencyFormatter.formatWholeNumber(
                number = amount,
                )

        val configuration2 =
            element.elementDefinition
                .configuration
        // The total element is optional: a null key, a missing element or a non-form element all
        // end in an empty total string.
        val operationKey : String? =
            configuration2
                ?.markupOrDiscountTotalElementKey

        val operationElement : Element? =
            operationKey
                ?.let {
                    // Looked up with getElement, not getQuestionElement like the unit and amount,
                    // and then cast to FormElement.
                    document.getElement(
                        it
                        )
                    }

        val operationFormElement : FormElement? =
            ( operationElement as? FormElement )

        // The total is formatted as currency using the team locale and the currency held in
        // dateFormat.
        val formattedOperationTotal : String =
            operationFormElement
                ?.numberValue
                ?.let { operationAmount ->
                    CurrencyFormatter.formatCurrency(
                        number = operationAmount,
                        locale = localeName,
                        currency = dateFormat,
                        )
                    }
                ?: ""

        // The configured label, or empty when there is none. It is the base of the shown label.
        val rateValue : String =
            element.elementDefinition
                .configuration
                ?.label
                ?: ""

        // The percentage is appended only for non-currency, non-zero amounts
        val label : String =
            if (unitElement.textValue ==
                "CURRENCY"
                )
                {
                rateValue
                }
            else if ( amountElement
                .numberValue == null
                )
                {
                // A null amount keeps the plain label. Without this branch the percentage would
                // show the 0.0 default assigned above.
                rateValue
                }
            else if (amountElement
                .numberValue == 0.0
                )
                {
                rateValue
                }
            else
                {
                "$rateValue ($formattedNumber%)"
                }

        // Example: label Markup, unit text PERCENT and amount 15.0 give Markup followed by the
        // formatWholeNumber output for 15.0 and a percent sign in parentheses. With unit CURRENCY,
        // or an amount of 0.0, the label stays plain Markup. The formatted total travels in
        // markupOrDiscount.text.
        return ElementViewData(
            viewKey = elementId,
            elementKey = element.elementId,
            type = uniqueId,
            labelText = label,
            requiredError =
                element.needsValidation(),
            textField = null,
            toggleSwitch = null,
            date = null,
            client = null,
            project = null,
            tax = null,
            contract = null,
            signature = null,
            repeatItem = null,
            repeatPhoto = null,
            rowDocumentDefinitionKey = null,
            row = null,
            files = null,
            markupOrDiscount =
                FileDescription(
                    text =
                        formattedOperationTotal,
                ),
            )
        }

    // Project details come from document.documentInfo.projectSource, not from the element's own
    // values, so every project element in a document shows the same selection.
    private fun buildProjectElement(
        document : SurveyDocument,
        element : FormElement,
        localizedStrings : LocalizedStrings,
        title : String
        ) : ElementViewData
        {
        val elementId : String =
            concatWithSuffix(
                prefix =
                    element.elementId,
                suffix = null
                )

        // The active key and description are both null when there is no project source.
        val projectKey : String? =
            document.documentInfo.projectSource?.activeKey

        val selectedItemName : String? =
            document.documentInfo.projectSource?.activeDescription

        // The archived text is included only when hasActiveItem() returns exactly true; a null
        // source leaves it null.
        val inactiveText : String? =
            localizedStrings
                .archivedProjectText()
                .takeIf {
                    document.documentInfo.projectSource?.hasActiveItem() ==
                        true
                    }

        // When the project source is null, the safe call yields null, the comparison holds, and
        // the not-added text is shown. So a missing source counts as nothing selected.
        val noneSelectedText : String? =
            localizedStrings
                .notAddedProjectText()
                .takeIf {
                    document.documentInfo.projectSource?.activeKey ==
                        null
                    }

        val projectDetails : DocumentProjectViewData =
            DocumentProjectViewData(
                projectKey = projectKey,
                projectName = selectedItemName,
                archivedText = inactiveText,
                notAddedText =
                    noneSelectedText
                )

        return ElementViewData(
            viewKey = elementId,
            elementKey =
                element.elementId,
            type = title,
            labelText = element
                .elementDefinition
                .configuration
                ?.label,
            requiredError =
                element.needsValidation(),
            textField = null,
            toggleSwitch = null,
            date = null,
            client = null,
            project =
                projectDetails,
            tax = null,
            contract = null,
            signature = null,
            repeatItem = null,
            repeatPhoto = null,
            rowDocumentDefinitionKey = null,
            row = null,
            files = null,
            markupOrDiscount = null,
            )
        }

    // Builds the entry that holds the repeat-item text. Called for RepeatElements through
    // buildRepeatElement and for FormElements whose type is repeatItem. The definition key is
    // filled only in the first case, since the safe cast fails for form elements.
    private fun buildRepeatItemElement (
        element : Element,
        localizedStrings : LocalizedStrings,
        uniqueIdentifier : String
        ) : ElementViewData
        {
        val entityId : String =
            concatWithSuffix(
                prefix = element.elementId,
                suffix = null
                )

        return ElementViewData(
            viewKey = entityId,
            elementKey = element.elementId,
            type =
                uniqueIdentifier,
            labelText =
                element.elementDefinition
                    .configuration
                    ?.label,
            requiredError =
                element.needsValidation(),
            textField = null,
            toggleSwitch = null,
            date = null,
            client = null,
            project = null,
            tax = null,
            contract = null,
            signature = null,
            repeatItem =
                ElementText(
                    text =
                        localizedStrings
                            .repeatItemText()
                    ),
            repeatPhoto = null,
            rowDocumentDefinitionKey = (element as? RepeatElement)?.elementDefinition?.configuration?.documentDefinitionKey,
            row = null,
            files = null,
            markupOrDiscount = null,
            )
        }

    // The photo counterpart of buildRepeatItemElement, with the same dispatch paths and the same
    // rule that only a RepeatElement gets a definition key.
    private fun buildRepeatPhotoElement (
        element : Element,
        localizedStrings : LocalizedStrings,
        uniqueIdentifier : String
        ) : ElementViewData
        {
        val id : String =
            concatWithSuffix(
                prefix = element.elementId,
                suffix = null
                )

        return ElementViewData(
            viewKey = id,
            elementKey = element.elementId,
            type =
                uniqueIdentifier,
            labelText =
                element.elementDefinition
                    .configuration
                    ?.label,
            requiredError =
                element.needsValidation(),
            textField = null,
            toggleSwitch = null,
            date = null,
            client = null,
            project = null,
            tax = null,
            contract = null,
            signature = null,
            repeatItem = null,
            repeatPhoto =
                ElementText(
                    text =
                        localizedStrings
                            .repeatPhotoText()
                    ),
            rowDocumentDefinitionKey = (element as? RepeatElement)?.elementDefinition?.configuration?.documentDefinitionKey,
            row = null,
            files = null,
            markupOrDiscount = null,
            )
        }

    // Builds one row for a single child document of a repeat element. Here document is the child,
    // so every question lookup reads the child's values. It returns null for repeat kinds other
    // than repeatItem and repeatPhoto, and buildRepeatElements drops those.
    private fun buildRepeatRowElement (
        element : RepeatElement,
        localizedStrings : LocalizedStrings,
        elementType : String,
        identifier : String,
        document : SurveyDocument,
        dateFormat : String,
        localeName : String,
        ) : ElementViewData?
        {
        // The row key is appended to the element id so each row has its own view key. For example,
        // element photos and row key r2 give photosr2, while elementKey stays photos for all rows.
        val entityId : String =
            concatWithSuffix(
                element.elementId,
                identifier
                )

        // Only repeat item and repeat photo elements produce rows
        val rowItemId : String =
            when ( elementType )
                {
                "repeatItem" -> "repeatItemRow"

                "repeatPhoto" ->
                    "repeatPhotoRow"

                else -> return null
                }

        // Exactly one of repeatItem and repeatPhoto is non-null, chosen by rowItemId from the when
        // above.
        val repeatItem : RowItemViewData? =
            if ( rowItemId == "repeatItemRow" )
                {
                // Each of the three configured keys is optional. A missing key or a missing
                // question in the child document leaves the matching text null instead of failing.
                val headerElement =
                    element
                        .elementDefinition
                        .configuration
                        ?.labelQuestionKey
                            ?.let {
                                document.getQuestionElement(
                                    it
                                    )
                                }

                val nameElement =
                    element
                        .elementDefinition
                        .configuration
                        ?.primaryQuestionKey
                            ?.let {
                                document.getQuestionElement(
                                    it
                                )
                                }

                val priceElement =
                    element
                        .elementDefinition
                        .configuration
                        ?.secondaryQuestionKey
                            ?.let {
                                document.getQuestionElement(
                                    it
                                )
                                }

                val headerName =
                    headerElement
                        ?.textValue

                val itemName =
                    nameElement
                        ?.textValue

                // The price is formatted as currency in the parent's locale and currency. A null
                // number leaves valueText null.
                val price : String? =
                    priceElement
                        ?.numberValue
                        ?.let { priceValue ->
                            CurrencyFormatter.formatCurrency(
                                number =
                                    priceValue,
                                locale =
                                    localeName,
                                currency =
                                    dateFormat,
                                    )
                            }

                // Note the field mapping: the label question becomes nameText, the primary
                // question becomes descriptionText and the secondary question's price becomes
                // valueText.
                RowItemViewData(
                    nameText = headerName,
                    descriptionText = itemName,
                    valueText = price
                )
                }
            else
                {
                null
                }

        val repeatPhoto : RowPhotoViewData? =
            if (
                rowItemId ==
                "repeatPhotoRow"
                )
            {
            // Resolves the configured photo question in the child document. Its fileList supplies
            // the image shown below.
            val imageKey =
                element.elementDefinition
                    .configuration
                    ?.photoQuestionKey
                    ?.let {
                        document.getQuestionElement(
                            it
                        )
                        }

            // Resolves the configured text question. A missing key or element leaves the
            // description null.
            val descriptionKey =
                element.elementDefinition
                    .configuration?.textQuestionKey
                    ?.let {
                        document.getQuestionElement(
                            it
                            )
                        }

            val itemDescription =
                descriptionKey?.textValue

            // The most recently added file is shown for the row
            val latestRepeatPhoto =
                imageKey
                    ?.fileList
                    ?.lastOrNull()
                    ?.let {
                        toFileViewData(
                            fileData =
                                it
                        )
                    }

            // The fallback text is set only when the description is null or empty, so the view
            // always has either a description or the fallback.
            RowPhotoViewData(
                photoFileData =
                    latestRepeatPhoto,
                    photoDescription = itemDescription,
                photoDescriptionFallback =
                    if (itemDescription
                        .isNullOrEmpty()
                    )
                {
                    localizedStrings
                        .photoFallbackText()
                }
            else
                {
                null
                }
            )
            }
            else
                {
                null
                }

        // rowKey repeats the suffix used in the view key. The definition key and document key come
        // from the child document.
        val rowViewData : RowViewData =
            RowViewData(
                rowKey = identifier,
                rowDocumentDefinitionKey =
                    document.definitionKey,
                rowEltaTecKey =
                    document.documentKey,
                item = repeatItem,
                photo =
                    repeatPhoto
                )

        // requiredError reflects whether the child document has any unset element, not the repeat
        // element's own validation.
        return ElementViewData(
            viewKey = entityId,
            elementKey = element.elementId,
            type = rowItemId,
            labelText = element.elementDefinition
                .configuration
                ?.label,
            requiredError =
                document.hasAnyElementUnset(),
            textField = null,
            toggleSwitch = null,
            date = null,
            client = null,
            project = null,
            tax = null,
            contract =
                null,
            signature = null,
            repeatItem = null,
            repeatPhoto = null,
            rowDocumentDefinitionKey =
                element.elementDefinition.configuration?.documentDefinitionKey,
            row = rowViewData,
            files = null,
            markupOrDiscount = null,
            )
        }

    // Builds the signature entry. The file list decides both the action wording and whether
    // removal is offered; every usable file is exposed in files.
    private fun buildSignatureElement(
        element : FormElement,
        localizedStrings : LocalizedStrings,
        sketchTitle : String
        ) : ElementViewData
        {
        val entityId : String =
            concatWithSuffix(
                prefix = element.elementId,
                suffix = null
                )

        val identifier : String =
            element.elementId

        val label : String? =
            element.elementDefinition
                .configuration
                ?.label

        val requiresValidation : Boolean =
            element.needsValidation()
        // Any file at all counts as a signature, even one that toFileViewData later drops as not
        // displayable.
        val hasSignature : Boolean =
            element.fileList.isNotEmpty()
        // The first argument is change or add; the second is the remove label, which is present
        // only when a signature exists.
        val selectionInfo : SignatureElementViewData =
            SignatureElementViewData(
                if ( hasSignature )
                    {
                    localizedStrings.changeSignatureLabel()
                    }
                else
                    {
                    localizedStrings.addSignatureLabel()
                    },
                localizedStrings.removeSignatureLabel()
                    .takeIf {
                        hasSignature
                        }
                )

        // Files without a usable summary are skipped by mapNotNull, so this list can be shorter
        // than fileList.
        val imageViewDataList : List<FileViewData> =
            element.fileList
                .mapNotNull {
                toFileViewData(
                    fileData = it
                    )
                }

        return ElementViewData(
            viewKey = entityId,
            elementKey = identifier,
            type = sketchTitle,
            labelText = label,
            requiredError = requiresValidation,
            textField = null,
            toggleSwitch = null,
            date = null,
            client = null,
            project = null,
            tax = null,
            contract = null,
            signature =
                selectionInfo,
            repeatItem = null,
            repeatPhoto = null,
            rowDocumentDefinitionKey = null,
            row = null,
            files =
                imageViewDataList,
            markupOrDiscount = null,
            )
        }

    // Shared builder for the date, text, switch, sketch, dropdown, calculation and summary types.
    // It always yields a text field. A switch, date or tax section is added only when the
    // configuration type, dataType or element key calls for it.
    private fun buildQuestionElement(
        document : SurveyDocument,
        unitElement : FormElement,
        localizedStrings : LocalizedStrings,
        title : String,
        localeName : String,
        dateFormat : String,
        timestamp : String,
        ) : ElementViewData
        {
        val elementId : String = concatWithSuffix(
            prefix = unitElement.elementId,
            suffix = null
        )

        // This is configuration.type, a separate value from the type name passed as title, so the
        // formatting choices here follow the definition's own type string.
        val controlType : String? =
            unitElement.elementDefinition
                .configuration
                ?.type
        val shouldFormatter : Boolean =
            controlType == "calculation" ||
                controlType == "summary"

        // Decimal and integer fields select all their text on focus. The same dataTypes pick
        // numeric keyboards in textFieldKeyboard.
        val formatNumber : Boolean =
            (
                unitElement.elementDefinition
                    .configuration
                    ?.dataType == "decimal" ||
                    unitElement.elementDefinition
                        .configuration
                        ?.dataType == "integer"
                )

        val fallbackLabel : String =
            unitElement.elementDefinition
                .configuration
                ?.label
                ?: ""

        val properties : ElementDefinitionQuestionProperties? =
            unitElement.elementDefinition
                .configuration
                ?.properties
        val unitWrapper : UnitType? =
            properties
                ?.unit

        // getSymbol takes the team locale and the currency held in dateFormat. A null unit, or a
        // null symbol, means no unit is shown.
        val unitName =
            unitWrapper
                ?.getSymbol(
                    localeName,
                    dateFormat
                )

        // Any missing link in the chain from configuration to symbol keeps the bare label.
        val shouldUseFallback =
            unitElement.elementDefinition
                .configuration == null ||
                properties == null ||
                unitWrapper == null ||
                unitName == null

        // Example: label Length with a unit whose symbol is m gives Length (m); with no unit it
        // stays Length, and with no label it is empty.
        var label =
            if (
                    shouldUseFallback
            )
            {
                fallbackLabel
            }
            else
            {
                "$fallbackLabel ($unitName)"
            }

        // The first keyboard value follows the dataType rules of textFieldKeyboard. The second is
        // the raw keyboardType property, which can be null.
        val hint =
            textFieldKeyboard(
                unitElement.elementDefinition.configuration
            )

        val keyboardBase =
            unitElement.elementDefinition.configuration
        val keyboardType =
            keyboardBase?.properties?.keyboardType

        val keybordViewData =
            KeyboardViewData(
                hint,
                keyboardType
            )

        // Calculation and summary fields show the number as a currency string.
        // Other fields prefer the text value and fall back to the formatted number.
        val shownValue = if (shouldFormatter) {
            unitElement
                .numberValue
                ?.let {
                    CurrencyFormatter.formatCurrency(
                        number =
                            it,
                        locale = localeName,
                        currency = dateFormat
                            )
                }
        } else {
            // A non-null textValue wins even when numberValue is also set; only a null text falls
            // back to the whole-number form.
            unitElement
                .textValue
                ?: unitElement
                    .numberValue
                    ?.let {
                        CurrencyFormatter.formatWholeNumber(
                            number =
                                it,
                        )
                    }
        }

        val unitElementProperties : ElementDefinitionQuestionProperties? =
            unitElement.elementDefinition
                .configuration
                ?.properties

        val unitType = unitElementProperties
            ?.unit
        val addCurrencySymbol =
            unitType
                ?.getSymbol(
                    localeName,
                    dateFormat
                )

        // Repeats the same four null checks as shouldUseFallback, so a unit view exists exactly
        // when the label got the symbol suffix. prefix is true only for units flagged as currency.
        val unitViewViewData =
            if (
                    unitElement.elementDefinition.configuration
                    == null ||
                unitElementProperties == null ||
                unitType == null ||
                addCurrencySymbol == null
            )
            {
                null
            }
            else
            {
                UnitViewData(
                    symbol =
                        addCurrencySymbol,
                    prefix =
                        unitElement
                            .elementDefinition
                            .configuration
                            ?.properties
                            ?.unit
                            ?.isCurrency
                            ?: false
            )
        }
        // A null shown value becomes an empty string. multiline is set only when the property is
        // exactly true.
        val textFieldViewData =
            TextFieldViewData(
                label = label,
                text =
                    shownValue
                        ?: "",
                error = null,
                keyboard = keybordViewData,
                multiline = (
                    unitElement.elementDefinition
                        .configuration
                        ?.properties
                        ?.multiline
                        == true
                    ),
                selectAllOnFocus =
                    formatNumber,
                unit =
                    unitViewViewData,
                )

        // Only a configuration type of switch adds the toggle. A null flagValue counts as
        // unchecked.
        val toggleButtonGroupViewData =
            if (
                unitElement.elementDefinition
                    .configuration
                    ?.type ==
                "switch"
                )
            {
                val switchLabel =
                    unitElement
                        .elementDefinition
                        .configuration
                        ?.label ?: ""

                val checked =
                    unitElement.flagValue == true

                SwitchViewData(
                    label = switchLabel,
                    value = checked
                )
            }
            else
            {
                null
            }

        // Only timestamp fields get date data, and the raw textValue is taken as the ISO form.
        val dateValue : String? =
            if (
                unitElement.elementDefinition
                    .configuration
                    ?.dataType
                        == "timestamp"
                )
            {
                unitElement.textValue
            }
            else
            {
                null
            }

        val dateItem =
            if (dateValue != null)
            {
                // Both the short and the long form are rendered in the team locale and the time
                // zone held in timestamp.
                val iso =
                    DateUtils.formatDateShort(
                        dateValue,
                        localeName,
                        timestamp
                    )

                val formatted =
                    DateUtils.formatDateLong(
                        dateValue,
                        localeName,
                        timestamp
                    )

                DateViewData(
                    isoFormat =
                        dateValue,
                    localDayShortFormat =
                        iso,
                    localDayLongFormat =
                        formatted
                )
            }
            else
            {
                null
            }

        // The tax section appears only on the default tax element and only when isAdmin() returns
        // exactly true. Other users see the field without the change-defaults button.
        val documentTaxViewData =
            if (
                unitElement.elementId ==
                ElementDefinitionInstance.defaultTax
                    .elementKey &&
                document.isAdmin() == true
            )
            {
                DocumentTaxViewData(
                    changeDefaultsButtonText =
                        localizedStrings
                            .changeDefaultsLabel()
                )
            }
            else
            {
                null
            }

        val entityId = unitElement.elementId

        val itemLabel =
            unitElement.elementDefinition
                .configuration
                ?.label

        val shouldShow =
            unitElement.needsValidation()

        // Every question type exposes its displayable files. Entries without a usable summary are
        // dropped.
        val imageViewDataList : List<FileViewData> =
            unitElement.fileList.mapNotNull {
                toFileViewData(
                    fileData =
                        it
                )
            }

        return ElementViewData(
            viewKey = elementId,
            elementKey = entityId,
            type = title,
            labelText = itemLabel,
            requiredError =
                shouldShow,
            textField = textFieldViewData,
            toggleSwitch = toggleButtonGroupViewData,
            date = dateItem,
            client = null,
            project = null,
            tax = documentTaxViewData,
            contract = null,
            signature = null,
            repeatItem = null,
            repeatPhoto = null,
            rowDocumentDefinitionKey = null,
            row = null,
            files =
                imageViewDataList,
            markupOrDiscount = null,
            )
        }

    // Builds view keys by appending an optional suffix. A null suffix adds nothing, so for example
    // ("a1", null) gives a1 and ("a1", "r7") gives a1r7.
    private fun concatWithSuffix(
        prefix : String,
        suffix : String?,
        ) : String =
        prefix +
            suffix
                .orEmpty()

    // Builds the header info for the top-level document. Child documents construct their info
    // inline instead and pass a null validation error.
    private fun buildInfoViewData(
        localizedStrings : LocalizedStrings,
        document : SurveyDocument,
        localeName : String
        ) : DocumentEditInfoViewData
        {
        // An underivable title becomes an empty string rather than null.
        val title : String =
            DocumentFileNames.documentTitle(
                document,
                localeName
                )
                .orEmpty()

        // While a save is in progress the saving label replaces the title. In every other save
        // state the title is shown.
        val text : String =
            (document.saveState == SaveState.IN_PROGRESS).takeIf {
                    it
                    }
                ?.let {
                    localizedStrings.savingLabel()
                    }
                ?: title

        val key : String? =
            document
                .definitionKey
        val id : String =
            document
                .documentKey
        val hasModifications : Boolean =
            document
                .hasChanges()
        // Passed through as is; this is the only place the validation error time is forwarded.
        val validationError : String? =
            document
                .validationErrorTime

        return DocumentEditInfoViewData(
            text,
            key,
            id,
            hasModifications,
            validationError,
            )
        }

    // Formats the item subtotal, tax subtotal and total as currency. Each is null on its own when
    // its source element or number is missing.
    private fun buildSummary(
        document : SurveyDocument,
        localeName : String,
        dateFormat : String,
        ) : DocumentSummary
        {
        // Both subtotals are read from fixed element keys on ElementDefinitionInstance, so they
        // exist only in documents whose definitions contain those elements.
        val itemElement =
            document.getQuestionElement(
                ElementDefinitionInstance
                    .summaryItemSubtotal
                    .elementKey
            )

        val taxElement =
            document.getQuestionElement(
                ElementDefinitionInstance
                    .summaryTaxSubtotal
                    .elementKey
            )

        val itemTotal =
            itemElement
                ?.numberValue
                ?.let { itemValue ->
                    CurrencyFormatter.formatCurrency(
                        itemValue,
                        localeName,
                        dateFormat
                        )
                }

        val taxTotal =
            taxElement
                ?.numberValue
                ?.let { taxValue ->
                    CurrencyFormatter.formatCurrency(
                        taxValue,
                        localeName,
                        dateFormat
                    )
                }

        // The total comes from getTotal() rather than from an element, and is formatted the same
        // way as the subtotals.
        val ttl = document.getTotal()?.let { CurrencyFormatter.formatCurrency(it, localeName, dateFormat) }

        return DocumentSummary(
            itemSubtotal =
                itemTotal,
            itemTax = taxTotal,
            total =
                ttl
            )
        }

    // Converts the enabled elements of a document into view data, in document order. It is reused
    // for child documents, so repeat rows inside a child are built against that child's elements.
    private fun buildElements(
        document : SurveyDocument,
        localizedStrings : LocalizedStrings,
        localeName : String,
        dateFormat : String,
        timestamp : String,
        hasItemSourceSelection : Boolean
        ) : List<ElementViewData>
        {
        // Disabled elements produce no entry at all, not even a basic one.
        val visible = document.elements
            .filter { it.isEnabled }

        // flatMap is used because a repeat element expands into several entries, while every other
        // element yields exactly one.
        return visible
            .flatMap { element ->
                if ( element
                    is ReadOnlyElement
                    ) {
                    // ReadOnlyElement is tested before FormElement, so if an element matched both,
                    // the read-only path would win.
                    listOf(
                        buildReadOnlyElement(
                            element =
                                element
                        )
                    )
                } else {
                    if (element
                            is FormElement
                        ) {
                        listOf(
                            buildFormElement(
                                document =
                                    document,
                                element =
                                    element,
                                localizedStrings =
                                    localizedStrings,
                                localeName =
                                    localeName,
                                dateFormat =
                                    dateFormat,
                                timestamp =
                                    timestamp,
                                hasItemSourceSelection =
                                    hasItemSourceSelection
                            )
                        )
                    } else {
                        if (
                                element
                            is RepeatElement
                                ) {
                            // Already returns a list: rows first, then the repeat element's own
                            // entry.
                            buildRepeatElements(
                                repeatElement =
                                    element,
                                localizedStrings =
                                    localizedStrings,
                                dateFormat =
                                    dateFormat,
                                localeName =
                                    localeName
                                )
                        }
                        else
                        {
                            // An element of any other class aborts the whole mapping instead of
                            // being skipped.
                            throw IllegalArgumentException(
                                "Invalid element type $element"
                            )
                        }
                    }
                }
            }
    }

    // Builds the markup or discount dialog for the element named in document.markupDialog. It
    // returns null when no dialog is pending or the element is not a form element, and throws when
    // the unit or amount element is missing.
    private fun buildMarkupDialog(
        document : SurveyDocument,
        localizedStrings : LocalizedStrings,
        rateText : String,
        dateFormat : String
        ) : MarkupOrDiscountDialog?
        {
        val markupDialog =
            document.markupDialog
                ?: return null
        val element =
            document.getElement(
                markupDialog.elementKey
            )
                // A key naming a missing or non-form element yields null instead of an exception,
                // unlike the unit and amount lookups below.
                as? FormElement ?: return null

        val unitKey =
            element
                .elementDefinition
                .configuration
                ?.markupOrDiscountUnitElementKey
        // Unlike the element itself, a missing or non-form unit element is a hard failure with
        // IllegalStateException.
        val unitElement =
            (
                unitKey
                    ?.let {
                        document.getElement(it)
                    }
                    as? FormElement
                )
                ?: throw IllegalStateException(
                        "Unit element key was missing on markup question"
                    )

        val amountKey =
            element
                .elementDefinition
                .configuration
                ?.markupOrDiscountAmountElementKey
        val amountElement =
            (
                amountKey
                    ?.let {
                        document.getElement(it)
                    }
                    as? FormElement
                )
                ?: throw IllegalStateException(
                        "Amount element key was missing on markup question"
                    )

        // A null unit text means percent. Only PERCENT and CURRENCY match a button below.
        val markup = unitElement
            .textValue
            ?: "PERCENT"
        // The currency symbol uses rateText, which holds the team locale, and dateFormat, which
        // holds the team currency.
        val markupCurrency =
            CurrencyFormatter.getCurrencySymbol(
                rateText,
                dateFormat
                )
        // The order is fixed: index 0 is percent, index 1 is currency. selectedIndex and
        // markupRate depend on it.
        val toggleButtonItems =
            listOf(
                ToggleButtonViewData(
                    display =
                        "%",
                    identifier =
                        "PERCENT"
                    ),
                ToggleButtonViewData(
                    display =
                        markupCurrency,
                    identifier =
                        "CURRENCY"
                    ),
            )
        // Precondition: the unit text must be PERCENT, CURRENCY or null. Any other value gives -1
        // here, and the list access below then throws IndexOutOfBoundsException.
        val selectedIndex =
            toggleButtonItems
                .indexOfFirst {
                    it.identifier == markup
                }
        // The symbol shown in the amount field is the selected button's display text: either the
        // percent sign or the currency symbol.
        val markupRate =
            toggleButtonItems[
                selectedIndex
            ].display

        // The amount is shown as a whole number, or as an empty field when it is unset.
        val markupAmount =
            amountElement
                .numberValue
                ?.let {
                    CurrencyFormatter.formatWholeNumber(
                        it
                    )
                }
                ?: ""

        // Only the markup and discount element keys are supported; any other key throws.
        val title =
            when ( element.elementId )
                {
                ElementDefinitionInstance
                    .markup
                    .elementKey ->
                    localizedStrings
                        .markupTitle()
                ElementDefinitionInstance
                    .discount
                    .elementKey ->
                    localizedStrings
                        .discountTitle()
                else ->
                    throw Error(
                        "Unsupported elementKey ${element.elementId}"
                    )
                }

        // The same localized unit hint is also passed as markupHint below.
        val unit =
            localizedStrings
                .markupUnitHint()

        // Only the markup dialog gets an explanatory message; for discounts it is null.
        val message =
            if ( element.elementId ==
                    ElementDefinitionInstance
                        .markup
                        .elementKey
                )
                {
                localizedStrings
                    .markupHint()
                }
            else
                {
                null
                }

        val selection =
            ToggleButtonGroupViewData(
                buttons = toggleButtonItems,
                selectedButtonIndex =
                    selectedIndex
            )
        // Follows the same key rules as title and serves as the label of the amount field.
        val dialogTitle =
            if ( element.elementId ==
                ElementDefinitionInstance
                    .markup
                    .elementKey
                )
                {
                localizedStrings
                    .markupTitle()
                }
            else if ( element.elementId ==
                ElementDefinitionInstance
                    .discount
                    .elementKey
                )
                {
                localizedStrings
                    .discountTitle()
                }
            else
                {
                throw Error(
                    "Unsupported elementKey ${element.elementId}"
                )
                }

        // The keyboard is fixed to decimal input with no extra type. The unit symbol is a prefix
        // only in currency mode; for percent it follows the number.
        val field =
            TextFieldViewData(
                label =
                    dialogTitle,
                text =
                    markupAmount,
                error = null,
                keyboard =
                    KeyboardViewData(
                        "numberDecimal",
                        "none"
                    ),
                autoFocus = true,
                unit =
                    UnitViewData(
                        symbol =
                            markupRate,
                        prefix =
                            markup ==
                            "CURRENCY"
                        ),
                )

        // The toggle group is passed as dialogTitle and the cancel label as summaryHelper. qty,
        // markupUnitKey and markupAmountKey carry the ids of the three elements involved.
        val markupViewData =
            MarkupOrDiscountDialog(
                title =
                    title,
                unit =
                    unit,
                message =
                    message,
                dialogTitle =
                    selection,
                textFieldViewData =
                    field,
                summaryHelper =
                    localizedStrings
                        .cancelLabel(),
                markupHint =
                    localizedStrings
                        .markupUnitHint(),
                qty =
                    element
                        .elementId,
                markupUnitKey =
                    unitElement
                        .elementId,
                markupAmountKey =
                    amountElement
                        .elementId
                )

        return markupViewData
    }

    // Routes a form element to its builder by the type name from getSelection. Names without a
    // branch, such as group or unknown, get basic view data.
    private fun buildFormElement(
        document : SurveyDocument,
        element : FormElement,
        localizedStrings : LocalizedStrings,
        localeName : String,
        dateFormat : String,
        timestamp : String,
        hasItemSourceSelection : Boolean,
        ) : ElementViewData
        {
        val uniqueIdentifier : String =
            elementTypeName(
                elementType =
                    element.getSelection()
                )

        // Seven names share buildQuestionElement: date, text, switch, sketch, dropdown,
        // calculation and summary. Their titles differ only through uniqueIdentifier.
        when (uniqueIdentifier)
            {
            "date" ->
                {
                return buildQuestionElement(
                    document = document,
                    unitElement = element,
                    localizedStrings =
                        localizedStrings,
                    title = uniqueIdentifier,
                    localeName = localeName,
                    dateFormat = dateFormat,
                    timestamp =
                        timestamp,
                    )
                }

            "text" ->
                {
                return buildQuestionElement(
                    document = document,
                    unitElement = element,
                    localizedStrings =
                        localizedStrings,
                    title = uniqueIdentifier,
                    localeName = localeName,
                    dateFormat = dateFormat,
                    timestamp =
                        timestamp,
                    )
                }

            "client" ->
                {
                // The client builder receives hasItemSourceSelection as its container flag, which
                // decides its label slots.
                return buildClientElement(
                    element = element,
                    strings =
                        localizedStrings,
                    title = uniqueIdentifier,
                    container =
                        hasItemSourceSelection,
                    )
                }

            "project" ->
                {
                return buildProjectElement(
                    document = document,
                    element = element,
                    localizedStrings =
                        localizedStrings,
                    title = uniqueIdentifier,
                    )
                }

            "markupOrDiscount" ->
                {
                return buildMarkupOrDiscountElement(
                    document = document,
                    questionElement = element,
                    localeName = localeName,
                    dateFormat = dateFormat
                    )
                }

            "switch" ->
                {
                return buildQuestionElement(
                    document = document,
                    unitElement = element,
                    localizedStrings =
                        localizedStrings,
                    title = uniqueIdentifier,
                    localeName = localeName,
                    dateFormat = dateFormat,
                    timestamp =
                        timestamp,
                    )
                }

            "sketch" ->
                {
                return buildQuestionElement(
                    document = document,
                    unitElement = element,
                    localizedStrings =
                        localizedStrings,
                    title = uniqueIdentifier,
                    localeName = localeName,
                    dateFormat = dateFormat,
                    timestamp =
                        timestamp,
                    )
                }

            "dropdown" ->
                {
                return buildQuestionElement(
                    document = document,
                    unitElement = element,
                    localizedStrings =
                        localizedStrings,
                    title = uniqueIdentifier,
                    localeName = localeName,
                    dateFormat = dateFormat,
                    timestamp =
                        timestamp,
                    )
                }

            "calculation" ->
                {
                return buildQuestionElement(
                    document = document,
                    unitElement = element,
                    localizedStrings =
                        localizedStrings,
                    title = uniqueIdentifier,
                    localeName = localeName,
                    dateFormat = dateFormat,
                    timestamp =
                        timestamp,
                )
                }

            "repeatItem" ->
                {
                // A form element of repeat-item type gets only the add-entry view, without rows,
                // because rows are built only for RepeatElements.
                return buildRepeatItemElement(
                    element = element,
                    localizedStrings =
                        localizedStrings,
                    uniqueIdentifier =
                        uniqueIdentifier,
                    )
                }

            "repeatPhoto" ->
                {
                return buildRepeatPhotoElement(
                    element = element,
                    localizedStrings =
                        localizedStrings,
                    uniqueIdentifier =
                        uniqueIdentifier
                    )
                }

            "summary" ->
                {
                return buildQuestionElement(
                    document = document,
                    unitElement = element,
                    localizedStrings =
                        localizedStrings,
                    title = uniqueIdentifier,
                    localeName = localeName,
                    dateFormat = dateFormat,
                    timestamp =
                        timestamp,
                )
                }

            "signature" ->
                {
                return buildSignatureElement(
                    element = element,
                    localizedStrings =
                        localizedStrings,
                    sketchTitle =
                        uniqueIdentifier
                    )
                }

            "contract" ->
                {
                return buildContractElement(
                    element = element,
                    localizedStrings =
                        localizedStrings,
                    elementUniqueIdentifier =
                        uniqueIdentifier
                    )
                }

            else -> return buildBasicElement(
                element = element,
                uniqueIdentifier =
                    uniqueIdentifier
                )
            }
        }

    // Returns the rows of one repeat element, in the order of its rows list, followed by its own
    // entry.
    private fun buildRepeatElements(
        repeatElement : RepeatElement,
        localizedStrings : LocalizedStrings,
        dateFormat : String,
        localeName : String
        ) : List<ElementViewData>
        {
        val elementUniqueIdentifier =
            elementTypeName(
                ElementType.forElementDefinition(repeatElement.elementDefinition)
                )

        // A row whose key has no entry in documents is dropped silently, so the output can have
        // fewer rows than the rows list.
        val repeatRow : List<Pair<String, SurveyDocument>> =
            repeatElement.rows
                .mapNotNull { key ->
                    repeatElement
                        .documents[
                            key.first ]
                    ?.let { document ->
                        Pair(
                            first = key.first,
                            second = document
                            )
                        }
                    }

        // For repeat kinds other than item or photo, buildRepeatRowElement returns null for every
        // row, so only the trailing element entry remains.
        val elementViewDataList = repeatRow
            .mapNotNull {
                buildRepeatRowElement(
                    element = repeatElement,
                    localizedStrings =
                        localizedStrings,
                    elementType =
                        elementUniqueIdentifier,
                    identifier = it.first,
                    document = it.second,
                    dateFormat =
                        dateFormat,
                    localeName =
                        localeName
                    )
                }

        // The element's own entry is built after its rows and appended last.
        val repeatItem = buildRepeatElement(
            repeatElement,
            localizedStrings
        )

        // The rows come first, followed by the repeat element itself
        val mergedList =
            mutableListOf<ElementViewData>()
        mergedList += elementViewDataList
        mergedList += repeatItem
        return mergedList
    }

    // Maps a child document of a repeat element with fewer parts than mapModel. It skips the
    // canSubmit and team-setting checks and has no summary, dialogs, menu or file name. Locale,
    // currency and time zone come from the parent.
    private fun buildAnnotatedDocument(
        document : SurveyDocument,
        localizedStrings : LocalizedStrings,
        localeName : String,
        dateFormat : String,
        timestamp : String,
        hasItemSourceSelection : Boolean
        ) : DocumentEditViewData
        {
        // An underivable title becomes an empty string.
        val name =
            DocumentFileNames.documentTitle(
                document,
                localeName
                    )
                    ?: ""
        // The info always has a null validation error, and it never shows the saving label.
        val infoViewData =
            DocumentEditInfoViewData(
                name,
                document.definitionKey,
                document.documentKey,
                document.hasChanges(),
                null,
                )

            // Uses the parent's hasItemSourceSelection, so client elements in child documents
            // follow the parent's project source.
            val elements =
                buildElements (
                    document,
                    localizedStrings,
                    localeName,
                    dateFormat,
                    timestamp,
                    hasItemSourceSelection
                    )

        // rowDocuments is always empty here, so grandchild documents do not appear in the child's
        // rowDocuments, and all save and deletion flags are false.
        return DocumentEditViewData(
            info = infoViewData,
            summary = null,
            elements = elements,
            rowDocuments =
                emptyMap(),
            isSaveInProgress = false,
            saveError = false,
            isDeleted =
                false,

            isDeleteInProgress = false,
            deleteError = false,
            saveButtonText = "",
            loadLineItemButtonText =
                if (document.documentType == DocumentType.RepeatItem) {
                    localizedStrings.rowItemTitle()
                }
                else
                {
                    null
                    },
            deleteConfirmationDialog = null,
            discardConfirmationDialog = null,
            markupOrDiscountDialog = null,
            pdfFilename = null,
            menu = null,
            )
        }

    // A read-only element's type name comes from its binding, and it always gets basic view data
    // whatever that type is.
    private fun buildReadOnlyElement (
        element : ReadOnlyElement
        ) : ElementViewData
        {
        val uniqueIdentifier : String =
            element.binding
                .let {
                    elementTypeName(it)
                    }

        return buildBasicElement (
            element = element,
            uniqueIdentifier =
                uniqueIdentifier
            )
        }

    // Chooses the keyboard string from the field configuration. Decimal and integer dataTypes
    // override any configured keyboardType; otherwise the configured type is used, or text when
    // there is none or no configuration.
    private fun textFieldKeyboard (
        configuration : ElementDefinitionConfiguration?
        ) : String
        {
        if ( configuration
            ?.dataType == "decimal"
            )
            {
            return "numberDecimal"
            }

        if ( configuration
                ?.dataType == "integer"
                )
            {
            return "numberSigned"
            }

        return configuration
            ?.properties
            ?.keyboardType
            ?: "text"
        }

    // Returns null for a null file, a missing summary, or a summary that is neither on the device
    // nor has a generation. Only files that pass these checks are converted with toDisplayState.
    private fun toFileViewData (
        fileData : FileDataWithSummary?
        ) : FileViewData?
        {
        return fileData
            ?.fileSummary
                ?.takeIf {
                    summary ->
                        summary
                            .let { it.isOnDevice || it.generation != null }
                    }
                    ?.let { summary ->
                    summary.toDisplayState ()
                    }
        }
    }
