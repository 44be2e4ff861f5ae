/*
 * Profile edit screen state in one immutable value: save and delete progress flags, avatar and
 * name fields, phone value, role dropdown, optional delete and role-change dialogs, and an
 * optional device list.
 */
package app.user.viewdata

import app.model3.AvatarViewData
import app.model3.DialogViewData
import app.model3.DropdownViewData
import app.model3.LabeledValueViewData
import app.model3.TextFieldViewData

/**
 * As a data class, copy() can change one field, such as isSaveInProgress, and keep the rest;
 * discardConfirmationDialog is required, and devices may be null as well as empty.
 */
data class UserProfileEditViewData(
	val title: String,
	val saveButtonText: String?,
	val isSaveButtonEnabled: Boolean,
	val isSaveInProgress: Boolean,
	val isDeleteInProgress: Boolean,
	val avatar: AvatarViewData,
	val removeAvatarButtonText: String?,
	val changeAvatarButtonText: String?,
	val phoneNumber: LabeledValueViewData,
	val firstName: TextFieldViewData,
	val lastName: TextFieldViewData,
	val roleDropdown: DropdownViewData,
	val deleteButtonText: String?,
	val deleteConfirmationDialog: DialogViewData?,
	val deleteDoubleConfirmationDialog: DialogViewData?,
	val changePhoneNumberButtonText: String?,
	val changeRoleConfirmationDialog: DialogViewData?,
	val discardConfirmationDialog: DialogViewData,
	val shouldConfirmDiscard: Boolean,
	val devices: List<UserProfileEditDeviceViewData>?
)
