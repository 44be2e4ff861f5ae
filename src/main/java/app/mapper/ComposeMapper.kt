/*
 * Turns a ProjectEditResult and the current LocalizedState into the project edit screen's view
 * data. createView hands straight to buildComposeState, which derives every label, field, dialog
 * and flag from the result's isNewProject, isEditable, isArchived, editingState and isModified
 * values. It calls buildFooter for the client section and buildPrimaryButton for one confirmation
 * dialog. The class declares no properties, so each view depends only on the arguments passed to
 * createView and on what the base class holds.
 */
package app.mapper

import app.instance.view.CachedViewProvider
import app.client2.AddressLocationData
import app.maps.MapLinks
import app.model3.DialogViewData
import app.model3.TextFieldViewData
import app.observable.ObservableValue
import app.post.viewdata.ProjectEditClientViewData
import app.post.viewdata.ProjectEditViewData
import app.posts.ProjectEditPresenter
import app.posts.ProjectEditResult
import app.ui.status.DropdownMapper
import localize.LocalizedState
import app.contract.LocalizedStrings

class ComposeMapper(
        localizedContextResult: ObservableValue<*>
) : CachedViewProvider<LocalizedState, ProjectEditResult, ProjectEditViewData>(localizedContextResult) {

    /**
     * Builds the client section from clientKey and isEditable. With a client and edit rights, both
     * the change and remove texts are set. An editable project without a client gets the select
     * text and no remove text. A read-only project gets null for both, so only the label, name and
     * key pass through.
     */
    private fun buildFooter(strings: LocalizedStrings, result: ProjectEditResult): ProjectEditClientViewData {
        return ProjectEditClientViewData(
                clientLabel = strings.clientLabel(),
                clientName = result.clientName,
                clientKey = result.clientKey,
                clientChangeButtonText = if (result.clientKey != null && result.isEditable) {
                    strings.clientChangeButton()
                } else {
                    null
                } ?: if (result.isEditable) {
                    strings.selectClientButton()
                } else {
                    null
                },
                clientRemoveButtonText = if (result.clientKey != null && result.isEditable) {
                    strings.clientRemoveButton()
                } else {
                    null
                })
    }

    /**
     * Title and message switch between create wording for a new project and save wording
     * otherwise. Cancel and confirm use the generic texts, and the confirm button is flagged
     * destructive.
     */
    private fun buildPrimaryButton(strings: LocalizedStrings, result: ProjectEditResult): DialogViewData {
        return DialogViewData(
                title = if (result.isNewProject) strings.createProjectTitle() else strings.saveProjectTitle(),
                message = if (result.isNewProject) strings.createProjectMessage() else strings.saveProjectMessage(),
                cancelButtonText = strings.cancelText(),
                confirmButtonText = strings.confirmText(),
                confirmButtonIsDestructive = true)
    }

    /**
     * Base-class hook; all mapping is done in buildComposeState.
     */
    override fun createView(context: LocalizedState, state: ProjectEditResult): ProjectEditViewData {
        return buildComposeState(context, state)
    }

    protected fun buildComposeState(context: LocalizedState, result: ProjectEditResult): ProjectEditViewData {
        // Title cascade: a new, editable project asks for newProjectTitle, an editable one alone
        // for editableProjectTitle, and any non-editable project, new or not, for
        // readOnlyProjectTitle.
        val title =
                if (result.isNewProject && result.isEditable) {
                    context.locale.newProjectTitle()
                } else {
                    null
                } ?: if (result.isEditable) {
                    context.locale.editableProjectTitle()
                } else {
                    null
                } ?: context.locale.readOnlyProjectTitle()

        // One cancel string serves both the screen's cancel button and the cancel text of the
        // delete and archive dialogs.
        val dismissButtonText = context.locale.cancelText()

        // Unlike the title, this cascade has no final fallback, so a read-only project gets a null
        // save text.
        val saveButtonText =
                if (result.isNewProject && result.isEditable) {
                    context.locale.newProjectSaveButton()
                } else {
                    null
                }
                        ?: if (result.isEditable) {
                            context.locale.editProjectSaveButton()
                        } else {
                            null
                        }

        // Delete needs an existing, editable project; for example, isNewProject = true gives null
        // even when the project is editable.
        val deleteButtonText =
                if (!result.isNewProject && result.isEditable) {
                    context.locale.deleteText()
                } else {
                    null
                }

        // isArchived makes archive and unarchive mutually exclusive. Unarchive does not test
        // isNewProject, so it depends only on edit rights and the archived flag.
        val archiveButtonText =
                if (!result.isNewProject && result.isEditable && !result.isArchived) {
                    context.locale.archiveText()
                } else {
                    null
                }

        val unarchiveButtonText =
                if (result.isEditable && result.isArchived) {
                    context.locale.unarchiveText()
                } else {
                    null
                }

        // A null name becomes an empty string so the field always has text. The required error
        // appears only when requiredError is set, and autofocus is requested only for new
        // projects.
        val nameField =
                TextFieldViewData(
                        label = context.locale.nameLabel(),
                        text = result.name ?: "",
                        error = if (result.requiredError) {
                            context.locale.nameRequiredError()
                        } else {
                            null
                        },
                        autoFocus = result.isNewProject,
                        disabled = !result.isEditable)

        val descriptionField =
                TextFieldViewData(
                        label = context.locale.descriptionLabel(),
                        text = result.description ?: "",
                        error = null,
                        multiline = true,
                        disabled = !result.isEditable)

        val projectStatusMenu =
                DropdownMapper.buildDropdown(result.status, result.isEditable, context.locale)

        // A present location is copied field by field into AddressLocationData. A null location is
        // passed on as null, together with the editable flag.
        val locationData = MapLinks.buildLocationData(result.location?.let { AddressLocationData(it.address, it.lat, it.lng) }, context.locale, result.isEditable)

        // True while an operation runs (saving, deleting, archiving or unarchiving). False when
        // idle (null) or while a confirmation is pending. The when has no else, so a new
        // EditingState constant must be listed here or this stops compiling.
        val disableSaveButton =
                when (result.editingState) {
                    ProjectEditPresenter.EditingState.SAVING,
                        ProjectEditPresenter.EditingState.DELETING,
                        ProjectEditPresenter.EditingState.ARCHIVING,
                        ProjectEditPresenter.EditingState.UNARCHIVING -> true
                    null, ProjectEditPresenter.EditingState.CONFIRMING_DELETE,
                            ProjectEditPresenter.EditingState.CONFIRMING_ARCHIVE -> false
                }

        val isConfirming = result.isModified

        val client = buildFooter(context.locale, result)

        val saveButton = buildPrimaryButton(context.locale, result)

        // Present only in CONFIRMING_DELETE. Since editingState holds a single value, this and
        // archiveDialog are never both non-null.
        val deleteDialog =
                if (result.editingState == ProjectEditPresenter.EditingState.CONFIRMING_DELETE) {
                    DialogViewData(
                            title = context.locale.deleteProjectTitle(),
                            message = context.locale.deleteProjectMessage(),
                            cancelButtonText = dismissButtonText,
                            confirmButtonText = context.locale.deleteButtonText(),
                            confirmButtonIsDestructive = true)
                } else {
                    null
                }

        val archiveDialog =
                if (result.editingState == ProjectEditPresenter.EditingState.CONFIRMING_ARCHIVE) {
                    DialogViewData(
                            title = context.locale.archiveDialogTitle(),
                            message = context.locale.archiveProjectMessage(),
                            cancelButtonText = dismissButtonText,
                            confirmButtonText = context.locale.archiveConfirmText(),
                            confirmButtonIsDestructive = true)
                } else {
                    null
                }

        // isLoaded is always true here; any result reaching this mapper is reported as loaded.
        return ProjectEditViewData(
                isLoaded = true,
                title = title,
                saveButtonText = saveButtonText,
                cancelButtonText = dismissButtonText,
                archiveButtonText = archiveButtonText,
                unarchiveButtonText = unarchiveButtonText,
                deleteButtonText = deleteButtonText,
                name = nameField,
                description = descriptionField,
                status = projectStatusMenu,
                client = client,
                location = locationData,
                isSaveInProgress = disableSaveButton,
                shouldConfirmDiscard = isConfirming,
                discardConfirmationDialog = saveButton,
                deleteProjectDialog = deleteDialog,
                archiveProjectDialog = archiveDialog)
    }
}
