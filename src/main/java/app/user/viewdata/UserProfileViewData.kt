package app.user.viewdata

import app.location.Coordinate
import app.model3.AvatarViewData
import app.model3.LabeledValueViewData

/**
 * A team member's profile as its preview shows it (ContactStateMapper builds it): the title, the
 * edit button's text when the viewer may edit, the avatar, the name, the phone number and its
 * label, the role, the action buttons, the current pay period's ISO bounds (from, to) for the
 * timesheets and the member's last known location.
 */
data class UserProfileViewData(
    val title: String,
    val editButtonText: String?,
    val portrait: AvatarViewData,
    val name: String,
    val displayName: LabeledValueViewData,
    val phoneNumber: String?,
    val phoneNumberLabel: String,
    val role: LabeledValueViewData,
    val actions: UserProfileActionButtonsViewData,
    val from: String,
    val to: String,
    val currentLocation: Coordinate?,
)
