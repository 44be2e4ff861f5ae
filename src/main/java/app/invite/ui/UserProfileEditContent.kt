package app.invite.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.model3.FileViewData
import app.user.viewdata.UserProfileEditViewData
import forms.ActionScope
import androidx.compose.ui.Alignment
import ui.components.core.PlatformDropdown
import ui.components.core.PlatformLabeledValue
import ui.components.core.PlatformSection
import ui.components.core.PlatformSpacer
import ui.components.core.PlatformTextField
import components.PlatformDeleteButton
import androidx.compose.ui.Modifier
import M.a_2
import P.l_2

// Holds the references handed to the name fields and the role dropdown
private class ProfileFieldRefs : ActionScope() {
    val firstNameRef = c()
    val lastNameRef = c()
    val roleRef = c()
}

@Composable
fun UserProfileEditContent(
    contentPadding: PaddingValues,
    viewData: UserProfileEditViewData,
    onAvatarSelected: (FileViewData) -> Unit,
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

    // contentPadding is applied before verticalScroll, so the padding stays fixed around the
    // scrolling area instead of scrolling with the content.
    Column(
        modifier = Modifier
            .padding(contentPadding)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        PlatformSpacer(2)
        UserProfileEditAvatar(
            viewData = viewData.avatar,
            changeText = viewData.changeAvatarButtonText,
            removeText = viewData.removeAvatarButtonText,
            onAvatarSelected = onAvatarSelected,
            onAdd = onAvatarAdd,
            onRemove = onAvatarRemove
        )

        PlatformSection() {
            // The row gets an icon and becomes clickable only when changePhoneNumberButtonText is
            // non-null; otherwise it is a plain label.
            PlatformLabeledValue(
                label = viewData.phoneNumber,
                icon = if (viewData.changePhoneNumberButtonText != null) l_2.a(a_2.a.a()) else null,
                onClick = if (viewData.changePhoneNumberButtonText != null) onPhoneNumberSelected else null
            )

            // Each field shows the value from viewData and reports edits only through its
            // callback; nothing is stored here.
            PlatformTextField(
                value = viewData.firstName,
                onValueChange = onFirstNameChanged,
                ref = refs.firstNameRef
            )

            PlatformTextField(
                value = viewData.lastName,
                onValueChange = onLastNameChanged,
                ref = refs.lastNameRef
            )

            PlatformDropdown(
                value = viewData.roleDropdown,
                onValueChange = onRoleSelected,
                ref = refs.roleRef
            )
        }

        // Comes after the section so it appears last in the scrolling column, below the editable
        // fields.
        PlatformDeleteButton(viewData.deleteButtonText, true, onClick = onDeleteSelected)

        PlatformSpacer()
    }
}
