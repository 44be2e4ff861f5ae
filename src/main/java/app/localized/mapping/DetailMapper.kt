/*
 * Builds the whole client detail screen model from a ClientEditResult and the localized strings in
 * LocalizedState. The result's flags decide the title, which buttons get text, whether fields are
 * disabled and when the name error shows, and every label and dialog text comes from
 * context.locale. createView only delegates to mapDetail, which reads nothing but its two
 * arguments and returns a new ClientViewData each time.
 */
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

    /**
     * Buttons that should not appear come back as null text: the edit button when isEditable is
     * false, and the delete button for a new client. Save, cancel and import texts are always
     * filled, and both the delete and discard dialogs mark their confirm button as destructive.
     */
    protected fun mapDetail(
        context: LocalizedState,
        result: ClientEditResult
    ): ClientViewData {
        // Text fields map a null value to an empty string, and every field is disabled whenever
        // isEditable is false, whatever isEditing says. The address section alone needs both
        // isEditable and isEditing to be editable. The name error appears only when requiredError
        // is set and the name is null or empty. For example, requiredError true with name "" shows
        // clientNameRequiredError, while name "Ann" shows none.
        return ClientViewData(
            clientKey = result.clientKey,
            title = when {
                // Order matters here. isNewClient is checked first, so a new client that is also
                // being edited gets the new-client title, not the edit title. The plain client
                // title is used only when neither flag is set.
                result.isNewClient -> context.locale.newClientTitle()
                result.isEditing -> context.locale.editClientTitle()
                else -> context.locale.clientTitle()
            },
            state = ClientStateViewData(
                isEditing = result.isEditing,
                canDelete = result.isDeletable,
                hasUnsavedChanges = result.isModified,
                isSaving = result.isSaveInProgress,
                isDeleting = result.isDeleteInProgress
            ),
            actions = ClientActionsViewData(
                editButtonText = if (result.isEditable) context.locale.editButtonText() else null,
                saveButtonText = context.locale.saveLabel(),
                cancelButtonText = context.locale.cancelButtonText(),
                deleteButtonText = if (!result.isNewClient) context.locale.deleteLabel() else null,
                importButtonText = context.locale.importContactLabel(),
                deleteConfirmationDialog = DialogViewData(
                    title = context.locale.deleteDialogTitle(),
                    message = context.locale.deleteDialogMessage(),
                    cancelButtonText = context.locale.cancelButtonText(),
                    confirmButtonText = context.locale.deleteLabel(),
                    confirmButtonIsDestructive = true
                ),
                discardConfirmationDialog = DialogViewData(
                    title = context.locale.discardDialogTitle(),
                    message = context.locale.discardDialogMessage(),
                    cancelButtonText = context.locale.cancelButtonText(),
                    confirmButtonText = context.locale.discardLabel(),
                    confirmButtonIsDestructive = true
                )
            ),
            sections = ClientSectionsViewData(
                information = ClientInformationSectionViewData(
                    title = context.locale.informationSectionTitle(),
                    name = TextFieldViewData(
                        label = context.locale.clientNameLabel(),
                        text = result.name ?: "",
                        error = if (result.requiredError && result.name.isNullOrEmpty()) context.locale.clientNameRequiredError() else null,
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
                        label = context.locale.mobilePhoneLabel(),
                        text = result.mobilePhone ?: "",
                        error = null,
                        disabled = !result.isEditable
                    )
                ),
                address = ClientAddressSectionViewData(
                    title = context.locale.addressSectionTitle(),
                    location = MapLinks.buildLocationData(
                        locationData = result.location,
                        localizedStrings = context.locale,
                        isEditable = result.isEditable && result.isEditing
                    )
                ),
                other = ClientOtherSectionViewData(
                    title = context.locale.otherSectionTitle(),
                    notes = TextFieldViewData(
                        label = context.locale.notesHeader(),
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
