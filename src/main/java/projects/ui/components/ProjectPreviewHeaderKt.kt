/*
 * Renders the header of a project preview: an optional archived banner, the project name with an
 * optional edit button, an optional description, a status selector with a clocked-in chip, and a
 * column of tappable detail rows. ProjectPreviewHeader reads every value it shows from one
 * ProjectPreviewHeaderViewData and turns taps into the callbacks it receives. The only thing it
 * takes from the composition is the clipboard. Each detail row is drawn by ActionRow, which
 * crossfades between a clickable icon-and-text row and a centered spinner according to its enabled
 * flag. Most view-data fields are nullable, and a null field drops its element from the layout.
 */
package projects.ui.components

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.data2.ColorPalette2
import app.data2.asColor
import app.data2.ThemePaddings
import app.post.viewdata.ProjectPreviewHeaderViewData
import ui.components.core.PlatformChip
import ui.components.core.PlatformOutlineButton
import ui.components.core.PlatformSection

/**
 * Draws one tappable detail line. When enabled is false, the whole row is swapped for a spinner,
 * including its click handlers and trailing content, so the disabled state acts as a loading state
 * rather than a greyed-out row.
 */
@Composable
internal fun ActionRow(
    icon: ImageVector,
    text: String,
    enabled: Boolean = true,
    trailing: (@Composable () -> Unit)? = null,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)? = null,
) {
    // Crossfade is keyed on enabled, so flipping it animates between the two branches. The content
    // uses isEnabled rather than enabled so that the outgoing branch keeps drawing its own content
    // while the fade runs.
    Crossfade(
        modifier = Modifier.fillMaxWidth(),
        targetState = enabled,
        label = "",
    ) { isEnabled ->
        if (isEnabled) {
            // combinedClickable comes before fillMaxWidth and padding, so the click area spans the
            // full width, including the horizontal padding. A null onLongClick leaves the row with
            // tap handling only.
            Row(
                modifier = Modifier.combinedClickable(onLongClick = onLongClick, onClick = onClick)
                    .fillMaxWidth()
                    .padding(horizontal = ThemePaddings.horizontal),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon has a null contentDescription, so accessibility services rely on the
                // text beside it. The icon and the text share the primary blue tint.
                Icon(
                    imageVector = icon,
                    tint = ColorPalette2.INSTANCE.primaryBlue.asColor,
                    contentDescription = null,
                )
                // weight(1f) gives the text all the width left after the icon and any trailing
                // content. heightIn keeps the row at least 48dp tall.
                Text(
                    text = text,
                    modifier = Modifier.weight(1f).heightIn(min = 48.dp).padding(ThemePaddings.horizontal),
                    color = ColorPalette2.INSTANCE.primaryBlue.asColor,
                    fontSize = 14.sp,
                )
                // Trailing content is optional. When present, it sits at the row's end after the
                // weighted text.
                if (trailing != null) {
                    trailing()
                }
            }
        } else {
            // A progress indicator takes the row's place while it is disabled
            Box(
                modifier = Modifier.fillMaxSize().heightIn(min = 48.dp),
            ) {
                // A 20dp spinner with a 2dp stroke is centered in a box at least 48dp tall,
                // matching the minimum height of the enabled row during the crossfade.
                CircularProgressIndicator(
                    modifier = Modifier.padding(horizontal = 16.dp).size(20.dp).align(Alignment.Center),
                    strokeWidth = 2.dp,
                )
            }
        }
    }
}

/**
 * Holds no state of its own and forwards every tap to a callback. The client row passes clientKey
 * rather than the displayed clientName, and the address row passes the address string itself.
 */
@Composable
internal fun ProjectPreviewHeader(
    viewData: ProjectPreviewHeaderViewData,
    onProjectStatusChanged: (String) -> Unit,
    onProjectAddressSelected: (String) -> Unit,
    onProjectClientSelected: (String) -> Unit,
    onProjectTimesheetTotalSelected: () -> Unit,
    onProjectEditSelected: () -> Unit,
    onProjectMembersSelected: () -> Unit,
) {
    // The clipboard is read from the composition so that a long-press on the address row can copy
    // the address.
    val clipboardManager: ClipboardManager = LocalClipboardManager.current

    PlatformSection(Modifier, null) {
        Column {
            // Archived warning
            viewData.projectArchivedText?.let { archivedText ->
                Card(
                    shape = RectangleShape,
                    colors = CardDefaults.cardColors(
                        containerColor = ColorPalette2.INSTANCE.warningAmber.asColor.copy(alpha = 0.1f),
                    ),
                ) {
                    // The archived text is drawn in warning amber on a card filled with the same
                    // amber at 10% alpha.
                    Text(
                        modifier = Modifier.fillMaxWidth().padding(ThemePaddings.vertical),
                        text = archivedText,
                        color = ColorPalette2.INSTANCE.warningAmber.asColor,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.titleMedium,
                    )
                }
            }

            // Project name
            Row(
                modifier = Modifier.padding(horizontal = ThemePaddings.horizontal, vertical = ThemePaddings.vertical),
            ) {
                // The name takes the free width and aligns to the row's bottom, so when the edit
                // button is taller the name sits low beside it.
                Text(
                    modifier = Modifier.weight(1f)
                        .padding(top = 6.dp, end = ThemePaddings.vertical, bottom = 4.dp)
                        .align(Alignment.Bottom),
                    text = viewData.projectName,
                    style = MaterialTheme.typography.headlineSmall,
                )
                // The edit button appears only when editInfoButton is non-null, and that value
                // becomes the button label.
                viewData.editInfoButton?.let { editText ->
                    PlatformOutlineButton(text = editText, onClick = onProjectEditSelected)
                }
            }
            viewData.projectDescription?.let { description ->
                Text(
                    modifier = Modifier.fillMaxWidth()
                        .padding(horizontal = ThemePaddings.horizontal)
                        .padding(bottom = ThemePaddings.vertical),
                    text = description,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            // Status selector and participants
            Row(verticalAlignment = Alignment.Bottom) {
                // The status value, its color and the change callback are passed straight through
                // to the selector.
                ProjectStatusSelector(
                    modifier = Modifier.padding(horizontal = ThemePaddings.horizontal)
                        .padding(top = 4.dp, bottom = ThemePaddings.horizontal),
                    projectStatus = viewData.projectStatus,
                    color = viewData.projectStatusColor,
                    onProjectStatusChanged = onProjectStatusChanged,
                )
                // The weighted spacer pushes the clocked-in chip to the row's far end.
                Spacer(modifier = Modifier.weight(1f))
                // This chip and the members row below both call onProjectMembersSelected. The chip
                // shows only when projectClockedInMemberCount is non-null.
                viewData.projectClockedInMemberCount?.let { memberCount ->
                    PlatformChip(
                        modifier = Modifier.padding(horizontal = ThemePaddings.horizontal, vertical = 4.dp),
                        text = memberCount,
                        containerColor = Color.Red,
                        color = ColorPalette2.INSTANCE.backgroundWhite.asColor,
                        onClick = onProjectMembersSelected,
                    )
                }
            }

            // Divider
            HorizontalDivider(color = Color.Gray.copy(alpha = 0.5f))

            // Detail rows
            viewData.memberCount?.let {
                ActionRow(
                    icon = Icons.Default.People,
                    text = it,
                    onClick = onProjectMembersSelected,
                )
            }
            // The displayed name and the key given to the callback come from the same client
            // object.
            viewData.client?.let { client ->
                ActionRow(
                    icon = Icons.Default.AccountCircle,
                    text = client.clientName,
                    onClick = { onProjectClientSelected(client.clientKey) },
                )
            }
            // Chained safe calls drop the row when either the location or its address is null. A
            // long-press copies the address to the clipboard as an AnnotatedString.
            viewData.projectLocation?.address?.let { address ->
                ActionRow(
                    icon = Icons.Default.Place,
                    text = address,
                    onClick = { onProjectAddressSelected(address) },
                    onLongClick = { clipboardManager.setText(AnnotatedString(address)) },
                )
            }
            // The row is drawn only when isVisible is true. A null totalTime shows as an empty string,
            // and isLoaded false shows the spinner in its place.
            if (viewData.timesheets.isVisible) {
                // The trailing lambda is built only when clockedInMemberCount is non-null;
                // otherwise ActionRow gets null and draws no chip. For example, with isVisible
                // true and isLoaded false, only the spinner shows and neither callback can fire
                // until loading completes.
                ActionRow(
                    icon = Icons.Default.Schedule,
                    text = viewData.timesheets.totalTime ?: "",
                    enabled = viewData.timesheets.isLoaded,
                    trailing = viewData.timesheets.clockedInMemberCount?.let { label ->
                        @Composable {
                            // Tapping the chip calls the same onProjectTimesheetTotalSelected as
                            // tapping the row. Unlike the chip beside the status selector, this
                            // one gets no extra padding.
                            PlatformChip(
                                text = label,
                                containerColor = Color.Red,
                                color = ColorPalette2.INSTANCE.backgroundWhite.asColor,
                                onClick = onProjectTimesheetTotalSelected,
                            )
                        }
                    },
                    onClick = onProjectTimesheetTotalSelected,
                )
            }
        }
    }
}
