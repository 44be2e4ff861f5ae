/*
 * Shows a project's client as a labeled value with a person icon, followed by optional change and
 * remove buttons, and draws nothing when client is null. Clicks are not handled here: the icon
 * click, change and remove are each forwarded to the caller's callback, and the icon click is
 * wired only when the client has a key.
 */
package projects.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Person
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.data2.ColorPalette2
import app.data2.asColor
import app.model3.LabeledValueViewData
import app.post.viewdata.ProjectEditClientViewData
import ui.components.core.PlatformButton
import ui.components.core.PlatformOutlineButton
import ui.components.core.PlatformLabeledValue

@Composable
fun ProjectEditClient(
    client: ProjectEditClientViewData?,
    onClientOpen: (String) -> Unit,
    onChangeClient: () -> Unit,
    onRemoveClient: () -> Unit
) {
    if (client != null) {
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            // onClick stays null when clientKey is null, so PlatformLabeledValue receives no icon
            // handler; otherwise it captures the key, so a key "c1" makes a tap call
            // onClientOpen("c1").
            val onClick = client.clientKey?.let { key -> { onClientOpen(key) } }
            PlatformLabeledValue(
                value = LabeledValueViewData(
                    label = client.clientLabel,
                    value = client.clientName
                ),
                icon = Icons.Outlined.Person,
                iconTint = ColorPalette2.INSTANCE.primaryBlue.asColor,
                onIconClick = onClick
            )
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Each button is drawn only when its text is non-null, so with both texts null the
                // Row is empty and only the labeled value shows.
                client.clientChangeButtonText?.let {
                    // The 16.dp horizontal padding sits on both sides of the change button, which
                    // also separates it from the remove button that follows.
                    PlatformButton(
                        modifier = Modifier.padding(horizontal = 16.dp),
                        text = it,
                        onClick = onChangeClient
                    )
                }
                client.clientRemoveButtonText?.let {
                    PlatformOutlineButton(
                        onClick = onRemoveClient,
                        text = it
                    )
                }
            }
        }

    }


}
