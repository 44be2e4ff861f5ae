/*
 * Renders a full-width action bar for a document preview. In any client list mode other than
 * Standard, a banner of status chips sits above a row of up to four action buttons. In Standard
 * mode only the buttons appear. DocumentPreviewBar reads the mode and passes the caller's
 * callbacks down, and the info and payments callbacks are shared between the status chips and the
 * matching buttons. Both button composables emit nothing when their text is null, and both hand
 * the icon-over-label layout to PreviewBarButtonContent.
 */
package document.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.data2.ColorPalette2
import app.data2.asColor
import com.allator.probuild.R
import app.viewdata2.DocumentPreviewActionButtonsViewData
import clientinfo.currentClientListInfo
import clientlist.ClientListArgs
import clientlist.ClientListMode
import ui.components.core.PlatformChip

/**
 * args defaults to the value returned by currentClientListInfo() at composition. Its mode is the
 * only input that decides whether the banner shows and whether the buttons get icons. Callers can
 * pass args explicitly to force a mode, for example in previews.
 */
@Composable
fun DocumentPreviewBar(
    modifier: Modifier = Modifier,
    args: ClientListArgs = currentClientListInfo().args,
    sendStatus: String,
    paymentStatus: String?,
    actions: DocumentPreviewActionButtonsViewData?,
    onInfoSelected: () -> Unit,
    onPaymentsSelected: () -> Unit,
    onConvertToInvoiceSelected: () -> Unit,
    onSendSelected: () -> Unit
) {
    // The Surface paints the whole bar in textPrimary, stretches it to full width and casts an 8dp
    // shadow. The banner card reuses the same container color, so the two parts read as one strip.
    Surface(
        modifier = modifier.fillMaxWidth(),
        color = ColorPalette2.INSTANCE.textPrimary.asColor,
        shadowElevation = 8.dp
    ) {
        Column {
            // Any mode except Standard shows the banner. The chips reuse onInfoSelected and
            // onPaymentsSelected, so tapping the send-status chip does the same thing as the info
            // button.
            if (args.mode != ClientListMode.Standard) {
                PreviewBarStatusBanner(
                    sendStatus = sendStatus,
                    paymentStatus = paymentStatus,
                    onSendStatusSelected = onInfoSelected,
                    onPaymentStatusSelected = onPaymentsSelected
                )
            }
            // Button icons are hidden in the standard mode
            actions?.let {
                // When actions is null, the button row is skipped entirely. The bar then holds
                // only the banner, or nothing at all in Standard mode.
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Every button gets weight 1f, so the visible buttons split the width equally.
                    // A button with null text emits no layout node, so its weight is dropped. For
                    // example, if convertToInvoiceButtonText is null, the other three buttons each
                    // take a third of the width.
                    PreviewBarTextButton(
                        modifier = Modifier.weight(1f),
                        icon = if (args.mode == ClientListMode.Standard) null else painterResource(R.drawable.ic_circle_info),
                        text = actions.infoButtonText,
                        color = ColorPalette2.INSTANCE.primaryBlue.asColor,
                        onClick = onInfoSelected
                    )
                    PreviewBarTextButton(
                        modifier = Modifier.weight(1f),
                        icon = if (args.mode == ClientListMode.Standard) null else painterResource(R.drawable.ic_payments),
                        text = actions.paymentsButtonText,
                        color = ColorPalette2.INSTANCE.primaryBlue.asColor,
                        onClick = onPaymentsSelected
                    )
                    PreviewBarTextButton(
                        modifier = Modifier.weight(1f),
                        icon = if (args.mode == ClientListMode.Standard) null else painterResource(R.drawable.ic_convert_to_invoice),
                        text = actions.convertToInvoiceButtonText,
                        color = ColorPalette2.INSTANCE.primaryBlue.asColor,
                        onClick = onConvertToInvoiceSelected
                    )
                    // Send is the only filled button. The shared blue becomes its background,
                    // while the other three buttons use that blue as their text color.
                    PreviewBarFilledButton(
                        modifier = Modifier.weight(1f),
                        icon = if (args.mode == ClientListMode.Standard) null else painterResource(R.drawable.ic_send_email),
                        text = actions.sendButtonText,
                        color = ColorPalette2.INSTANCE.primaryBlue.asColor,
                        onClick = onSendSelected
                    )
                }
            }
        }
    }
}

@Composable
fun PreviewBarStatusBanner(
    sendStatus: String,
    paymentStatus: String?,
    onSendStatusSelected: () -> Unit,
    onPaymentStatusSelected: () -> Unit
) {
    // RectangleShape plus a 1dp gray border at 40% alpha gives a flat strip with a faint edge. It
    // has no rounded corners.
    OutlinedCard(
        modifier = Modifier.fillMaxWidth(),
        shape = RectangleShape,
        colors = CardDefaults.outlinedCardColors(
            containerColor = ColorPalette2.INSTANCE.textPrimary.asColor
        ),
        border = BorderStroke(1.dp, Color.Gray.copy(alpha = 0.4f))
    ) {
        // FlowRow wraps the payment chip onto a second line when both chips don't fit across the
        // width minus the 12dp side padding.
        FlowRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.Start
        ) {
            PlatformChip(
                modifier = Modifier.padding(4.dp),
                text = sendStatus,
                color = ColorPalette2.INSTANCE.hintGray.asColor,
                fontSize = 16.sp,
                padding = PaddingValues(4.dp),
                containerColor = ColorPalette2.INSTANCE.chipBackground.asColor,
                borderColor = ColorPalette2.INSTANCE.chipBackground.asColor,
                onClick = onSendStatusSelected
            )
            // The payment chip appears only when paymentStatus is non-null. Any non-null string,
            // even a blank one, still produces a chip.
            paymentStatus?.let {
                PlatformChip(
                    modifier = Modifier.padding(4.dp),
                    text = it,
                    color = ColorPalette2.INSTANCE.hintGray.asColor,
                    fontSize = 16.sp,
                    padding = PaddingValues(4.dp),
                    containerColor = ColorPalette2.INSTANCE.chipBackground.asColor,
                    borderColor = ColorPalette2.INSTANCE.chipBackground.asColor,
                    onClick = onPaymentStatusSelected
                )
            }
        }
    }
}

@Composable
fun PreviewBarTextButton(
    modifier: Modifier = Modifier,
    icon: Painter?,
    text: String?,
    color: Color,
    onClick: () -> Unit
) {
    // Null text skips the whole Box, including its padding. A caller can therefore hide a single
    // action without leaving a gap.
    text?.let {
        Box(
            modifier = modifier.padding(6.dp),
            contentAlignment = Alignment.Center
        ) {
            // The 6dp padding on the Box sits outside the button and spaces it from its neighbors.
            // The button fills the rest of the weighted slot, so that whole area is clickable.
            TextButton(
                onClick = onClick,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.textButtonColors(
                    contentColor = color
                )
            ) {
                // In the text variant, color drives both the label (through contentColor) and the
                // icon tint, so the two always match.
                PreviewBarButtonContent(icon, color, it)
            }
        }
    }
}

@Composable
fun PreviewBarFilledButton(
    modifier: Modifier = Modifier,
    icon: Painter?,
    text: String?,
    color: Color,
    onClick: () -> Unit
) {
    text?.let {
        Box(
            modifier = modifier.padding(6.dp),
            contentAlignment = Alignment.Center
        ) {
            Button(
                onClick = onClick,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = color
                )
            ) {
                // Here color is the button's fill, so the icon is tinted with Color.White instead to
                // stand out against it. The label takes the button's own content color, not this
                // value.
                PreviewBarButtonContent(icon, Color.White, it)
            }
        }
    }
}

/**
 * Stacks an optional icon above a centered label. This is shared by both button styles so their
 * contents line up the same way.
 */
@Composable
fun PreviewBarButtonContent(
    icon: Painter?,
    color: Color,
    text: String
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // With a null icon, as in Standard mode, neither the image nor its 8dp bottom gap is
        // drawn, so the label sits alone.
        icon?.let {
            Image(
                painter = it,
                contentDescription = "",
                modifier = Modifier.padding(bottom = 8.dp),
                colorFilter = ColorFilter.tint(color)
            )
        }
        // The label is uppercased only for display, so callers pass normal text. For example,
        // "Send" shows as "SEND". Kotlin's uppercase() uses the invariant locale, so the result
        // does not change with the device language.
        Text(
            text = text.uppercase(),
            textAlign = TextAlign.Center
        )
    }
}
