package app.localized.mapping

import app.clientlist.ClientEditResult
import app.instance.view.CachedViewProvider
import app.maps.MapLinks
import app.model3.DialogViewData
import app.model3.TextFieldViewData
import app.observable.ObservableValue
import app.viewdata.client.ClientActionsViewData
import app.viewdata.client.ClientAddressSectionViewData
import app.viewdata.client.ClientInformationSectionViewData
import app.viewdata.client.ClientOtherSectionViewData
import app.viewdata.client.ClientSectionsViewData
import app.viewdata.client.ClientStateViewData
import app.viewdata.client.ClientViewData
import localize.LocalizedState

class DetailMapper(localizedContext: ObservableValue<*>): CachedViewProvider<LocalizedState, ClientEditResult, ClientViewData>(localizedContext) {

    override fun createView(context: LocalizedState, result: ClientEditResult): ClientViewData {
        return mapDetail(context, result)
    }

    protected fun mapDetail(
        context: LocalizedState,
        result: ClientEditResult
    ): ClientViewData {
        return ClientViewData(
            clientKey = result.clientKey,
            title = when {
                result.isNewClient -> context.locale.payPeriodFrequency
                result.isEditing -> context.locale.payPeriodLastClosedAt
                else -> context.locale.payPeriodTypeValue
            },
            state = ClientStateViewData(
                isEditing = result.isEditing,
                canDelete = result.isDeletable,
                hasUnsavedChanges = result.isModified,
                isSaving = result.isSaveInProgress,
                isDeleting = result.isDeleteInProgress
            ),
            actions = ClientActionsViewData(
                editAction = if (result.isEditable) context.locale.isLoaded else null,
                saveAction = context.locale.confirmLabel(),
                cancelAction = if (result.isEditable) context.locale.cancelLabel() else null,
                deleteAction = if (!result.isNewClient) context.locale.deleteLabel() else null,
                closeAction = context.locale.closeLabel(),
                deleteConfirmation = DialogViewData(
                    title = context.locale.deleteDialogTitle(),
                    message = context.locale.deleteDialogMessage(),
                    positiveAction = context.locale.confirmLabel(),
                    negativeAction = context.locale.deleteLabel(),
                    destructive = true
                ),
                discardConfirmation = DialogViewData(
                    title = context.locale.discardDialogTitle(),
                    message = context.locale.discardDialogMessage(),
                    positiveAction = context.locale.confirmLabel(),
                    negativeAction = context.locale.discardLabel(),
                    destructive = true
                )
            ),
            sections = ClientSectionsViewData(
                information = ClientInformationSectionViewData(
                    title = context.locale.informationSectionTitle(),
                    name = TextFieldViewData(
                        label = context.locale.trimmedName,
                        text = result.name ?: "",
                        error = if (result.requiredError && result.name.isNullOrEmpty()) context.locale.phoneNumber2 else null,
                        autoFocus = result.isNewClient,
                        disabled = !result.isEditable
                    ),
                    email = TextFieldViewData(
                        label = context.locale.emailLabel(),
                        text = result.email ?: "",
                        error = null,
                        disabled = !result.isEditable
                    ),
                    homePhone = TextFieldViewData(
                        label = context.locale.homePhoneLabel(),
                        text = result.homePhone ?: "",
                        error = null,
                        disabled = !result.isEditable
                    ),
                    mobilePhone = TextFieldViewData(
                        label = context.locale.deletedAt2,
                        text = result.mobilePhone ?: "",
                        error = null,
                        disabled = !result.isEditable
                    )
                ),
                address = ClientAddressSectionViewData(
                    title = context.locale.addressSectionTitle(),
                    location = MapLinks.buildLocationData(
                        location = result.location,
                        context = context.locale,
                        showAutocomplete = result.isEditable && result.isEditing
                    )
                ),
                other = ClientOtherSectionViewData(
                    title = context.locale.otherSectionTitle(),
                    notes = TextFieldViewData(
                        label = context.locale.notesLabel(),
                        text = result.notes ?: "",
                        error = null,
                        multiline = true,
                        disabled = !result.isEditable
                    )
                )
            )
        )
    }

}
