/*
 * Renders the invite screen from a nullable view data. While it is null, the scaffold hides its
 * content and bottom bar. Once it arrives, the screen shows the body text and a loader until an
 * invite action exists, then the message card with copy, share and optional SMS buttons. Each
 * button first notifies the optional events object and then calls the matching callback. A discard
 * prompt sits outside the scaffold and reports confirmation through events.
 */
package app.invite.ui

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.data2.FragmentPromptNavigator
import app.data2.LocalPaletteHolder
import app.data2.ThemePaddings
import app.invite.presenter.FragmentKtExt
import app.user.viewdata.UserInviteViewData
import dialogs.NavigationPrompt
import ui.components.core.PlatformButton
import ui.components.core.PlatformLoader
import ui.components.core.PlatformScaffold
import androidx.compose.ui.Alignment as Alignment

/**
 * Holds no state of its own: everything drawn comes from viewData, and every user action leaves
 * through the callbacks and events. When events is null, the safe calls skip the notifications but
 * the callbacks still run.
 */
@Composable
internal fun UserInviteScreen(
    snackbarHostState: SnackbarHostState,
    viewData: UserInviteViewData?,
    events: FragmentKtExt?,
    onCopySelected: (String) -> Unit,
    onShareSelected: (String) -> Unit,
    onSmsSendSelected: (String, String) -> Unit,
) {
    // Read from the composition local so the done button's click lambda can call markAllVisible on
    // it.
    val navigationProvider = LocalPaletteHolder.getLocalPalette().current

    val paddings = ThemePaddings
    // The bottom bar is passed as null until viewData exists, so the done button only appears
    // together with the content, which showContent gates on the same null check.
    PlatformScaffold(
        snackbarHostState = snackbarHostState,
        title = viewData?.title,
        showContent = viewData != null,
        bottomBar = viewData?.let {
            {
                PlatformButton(
                    text = it.doneButtonTitle,
                    onClick = { navigationProvider.markAllVisible() },
                )
            }
        },
    ) { paddingValues ->

        viewData?.let {
            // The scaffold's inner padding is applied first and the doubled spacing inside it; for
            // example, a spacing of 8.dp gives a 16.dp margin inside the scaffold insets.
            Column(
                modifier = Modifier
                    .padding(paddingValues)
                    .padding(paddings.spacing * 2),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {

                Text(
                    text = it.body,
                    modifier = Modifier.padding(bottom = paddings.spacing),
                )

                // A loader is shown until the invite action is available.
                Crossfade(targetState = it.action == null) { shouldShowLoader ->
                    if (shouldShowLoader) {
                        PlatformLoader(fullScreen = false)
                    } else {
                        // The Boolean state gives no smart cast on the property, so action is read
                        // again with a null-safe let; if it were null, this branch would draw
                        // nothing.
                        it.action?.let { action ->
                            Column(
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start,
                            ) {
                                ElevatedCard(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(vertical = paddings.spacing)
                                ) {
                                    Row(
                                        modifier = Modifier.padding(paddings.inner),
                                        horizontalArrangement = Arrangement.Start,
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        // Weight 1f gives the message text all the width left in
                                        // the row, which keeps the copy icon at the right edge
                                        // even for long messages.
                                        Text(
                                            text = action.messageContent,
                                            modifier = Modifier.weight(1f),
                                        )
                                        // The events object is told before the callback receives
                                        // the full message text, and the same order holds for the
                                        // share and SMS buttons.
                                        IconButton(
                                            onClick = {
                                                events?.onCopySelected()
                                                onCopySelected(action.messageContent)
                                            },
                                        ) {
                                            Icon(
                                                imageVector = Icons.Default.ContentCopy,
                                                contentDescription = null,
                                            )
                                        }
                                    }
                                }

                                // End arrangement pushes the buttons to the right. The share
                                // button is always present.
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.End,
                                ) {
                                    OutlinedButton(onClick = {
                                        events?.onShareSelected()
                                        onShareSelected(action.messageContent)
                                    }) { Text(text = action.shareButtonText) }

                                    // The spacer and the SMS button are only composed when
                                    // sendSmsButtonText is non-null. The phone number is passed
                                    // first to match the (phone, message) order of
                                    // onSmsSendSelected.
                                    action.sendSmsButtonText?.let { smsButtonText ->
                                        Spacer(modifier = Modifier.width(paddings.inner))
                                        OutlinedButton(onClick = {
                                            events?.onSmsSendSelected()
                                            onSmsSendSelected(
                                                action.invitedUserPhoneNumber,
                                                action.messageContent
                                            )
                                        }) { Text(text = smsButtonText) }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    viewData?.let {
        // The prompt is only composed once viewData exists, and shouldConfirmDiscard decides
        // whether it actually asks. Confirming calls onDismissed, which does nothing if events is
        // null.
        NavigationPrompt(
            shouldPrompt = it.shouldConfirmDiscard,
            dialogViewData = it.discardConfirmationDialog,
            onConfirm = { events?.onDismissed() },
        )
    }
}
