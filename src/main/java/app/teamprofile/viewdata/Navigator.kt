package app.teamprofile.viewdata

import app.model3.DialogViewData
import app.model3.ListSelectionViewData

/**
 * The business profile screen's view data, as app.form.ResultFormMapper builds it from the profile's
 * state: the header texts and save state, the sections, the open pickers and dialogs (null while
 * closed).
 */
data class Navigator(
    val titleText: String,
    val editButtonText: String?,
    val deleteHeaderText: String?,
    val isSaveVisible: Boolean,
    val isSaveEnabled: Boolean,
    val isSaving: Boolean,
    val isDeleting: Boolean,
    val sections: TeamProfileSectionsViewData,
    val scheduleOptions: ListSelectionViewData?,
    val monthlyDayOptions: ListSelectionViewData?,
    val twiceAMonthDay1Options: ListSelectionViewData?,
    val twiceAMonthDay2Options: ListSelectionViewData?,
    val localeOptions: ListSelectionViewData?,
    val currencyOptions: ListSelectionViewData?,
    val timeZoneOptions: ListSelectionViewData?,
    val signaturePicker: EmailSignatureListViewData?,
    val signatureEditor: EmailSignatureEditViewData?,
    val deleteConfirmDialog: DialogViewData?,
    val deleteDoubleConfirmDialog: DialogViewData?,
    val deleteErrorDialog: DialogViewData?,
    val isModified: Boolean,
)
