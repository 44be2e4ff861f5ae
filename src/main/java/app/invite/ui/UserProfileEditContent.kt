/*
 * Renders the profile edit form as one vertically scrolling column. The column holds an avatar
 * block, then a section with the phone number, both name fields and the role dropdown, then an
 * optional delete button. Every value comes from the view data, and every user action goes
 * straight out through a callback. The composable keeps no state of its own beyond the remembered
 * field references and the scroll position.
 */
package app.invite.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.model3.AvatarViewData
import app.data2.FocusChain
import app.user.viewdata.UserProfileEditViewData
import androidx.compose.ui.Alignment
import ui.components.core.PlatformDropdown
import ui.components.core.PlatformLabeledValue
import ui.components.core.PlatformSection
import ui.components.core.PlatformSpacer
import ui.components.core.PlatformTextField
import ui.components.core.PlatformRedButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.ui.Modifier

// Holds the references handed to the name fields and the role dropdown
private class ProfileFieldRefs : FocusChain() {
    /**
     * Created in the same order as the fields appear in the form: first name, last name, then
     * role.
     */
    val firstNameRef = link()
    val lastNameRef = link()
    val roleRef = link()
}

@Composable
fun UserProfileEditContent(
    contentPadding: PaddingValues,
    viewData: UserProfileEditViewData,
    onAvatarSelected: (AvatarViewData) -> Unit,
    onAvatarAdd: () -> Unit,
    onAvatarRemove: () -> Unit,
    onPhoneNumberSelected: () -> Unit,
    onFirstNameChanged: (String) -> Unit,
    onLastNameChanged: (String) -> Unit,
    onRoleSelected: (String) -> Unit,
    onDeleteSelected: () -> Unit
) {
    // Kept across recompositions so the fields keep their references
    val refs = remember { ProfileFieldRefs() }

    // Padding comes before verticalScroll in the modifier chain, so the caller's content padding
    // sits outside the scrolling area and does not scroll away with the content.
    Column(
        modifier = Modifier
            .padding(contentPadding)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        PlatformSpacer(2)
        UserProfileEditAvatar(
            avatar = viewData.avatar,
            addButtonText = viewData.changeAvatarButtonText,
            removeButtonText = viewData.removeAvatarButtonText,
            onAvatarSelected = onAvatarSelected,
            onAvatarAdd = onAvatarAdd,
            onAvatarRemove = onAvatarRemove
        )

        PlatformSection(Modifier, null) {
            // The edit icon and its click handler both depend on changePhoneNumberButtonText being
            // non-null, although that text is never displayed here. With a null text, the number
            // shows with no icon and no click action.
            PlatformLabeledValue(
                value = viewData.phoneNumber,
                icon = if (viewData.changePhoneNumberButtonText != null) Icons.Filled.Edit else null,
                onIconClick = if (viewData.changePhoneNumberButtonText != null) onPhoneNumberSelected else null
            )

            PlatformTextField(
                textFieldData = viewData.firstName,
                onTextChanged = onFirstNameChanged,
                focusLink = refs.firstNameRef
            )

            PlatformTextField(
                textFieldData = viewData.lastName,
                onTextChanged = onLastNameChanged,
                focusLink = refs.lastNameRef
            )

            PlatformDropdown(
                dropdown = viewData.roleDropdown,
                onSelected = onRoleSelected,
                link = refs.roleRef
            )
        }

        // The button appears only when the view data supplies a label. A null deleteButtonText
        // hides it, so onDeleteSelected cannot be triggered from this screen.
        viewData.deleteButtonText?.let { PlatformRedButton(it, onDeleteSelected) }

        PlatformSpacer()
    }
}
