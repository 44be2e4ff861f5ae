/*
 * Shows an upload status card that fades in when a status arrives and fades out when the status
 * becomes null. The incoming status is copied into local state only when non-null, so the last
 * status stays available while the alpha animates down. A derived value hides that status once the
 * alpha reaches exactly 0, which removes the card from composition. The severity picks the card,
 * icon and text colours, and the progress value drives a circular icon.
 */
package ui.components.list

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material.icons.Icons
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.material.icons.filled.Upload
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import app.data2.ColorPalette2
import app.data2.asColor
import app.model3.Severity
import app.post.viewdata.PostUploadStatusViewData
import compose2.CircularProgressIcon

@Composable
fun PostUploadStatusOverlay(
    modifier: Modifier = Modifier,
    status: PostUploadStatusViewData?
) {
    // The target is 1 for any status and 0 for null. For example, a status followed by null
    // animates 1 to 0 while the old card stays drawn; a new status mid-fade turns the animation
    // back toward 1.
    val overlayAlpha = animateFloatAsState(
        targetValue = if (status == null) 0f else 1f,
        label = ""
    )

    // Starts null and is never reset to null, so it always holds the latest non-null status after
    // the first one. On the first composition nothing shows until the effect below has run.
    var statusState by remember { mutableStateOf<PostUploadStatusViewData?>(null) }

    // Keeps showing the last status until the fade-out has finished
    val displayStatus by remember {
        derivedStateOf {
            // This is recomputed whenever the alpha or the stored status changes.
            statusState.takeUnless { overlayAlpha.value == 0f }
        }
    }

    // A null status is ignored here, leaving the previous value for the fade-out.
    LaunchedEffect(status) {
        status?.let { statusState = it }
    }

    displayStatus?.also { displayedStatus ->
        Card(
            modifier = modifier
                .padding(horizontal = 24.dp)
                .widthIn(min = 250.dp)
                .alpha(
                    alpha = overlayAlpha.value
                ),
            colors = CardDefaults.cardColors(
                containerColor = when(displayedStatus.severity) {
                    // All three severity switches have no else branch, so a new Severity value
                    // must be added to each.
                    Severity.INFO -> Color.White
                    Severity.WARNING -> ColorPalette2.INSTANCE.shadowBlack.asColor
                    Severity.ERROR -> ColorPalette2.INSTANCE.scrimDark.asColor
                }
            )
        ) {
            Column(
                modifier = Modifier
                    .padding(4.dp)
                    .padding(top = 8.dp)
                    .align(Alignment.CenterHorizontally),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                val iconColor = when(displayedStatus.severity) {
                    Severity.INFO -> ColorPalette2.INSTANCE.primaryBlue.asColor
                    Severity.WARNING -> ColorPalette2.INSTANCE.warningAmber.asColor
                    Severity.ERROR -> ColorPalette2.INSTANCE.highlightPale.asColor
                }
                // A missing progress shows as 0.
                val uploadProgressNum = displayedStatus.uploadProgress?.toFloat() ?: 0f
                val uploadProgressIconResource = rememberVectorPainter(
                    Icons.Default.Upload
                )
                CircularProgressIcon(
                    color = iconColor,
                    size = 56.dp,
                    showProgress = true,
                    progress = uploadProgressNum,
                    progressIcon = uploadProgressIconResource,
                    iconColor = Color.White
                )
                val textAlign = TextAlign.Center
                // Warning and error share the same text colour; only the card and icon colours
                // tell them apart.
                val textColor = when(displayedStatus.severity) {
                    Severity.INFO -> Color.Black
                    Severity.WARNING -> ColorPalette2.INSTANCE.disabledGray.asColor
                    Severity.ERROR -> ColorPalette2.INSTANCE.disabledGray.asColor
                }
                Text(
                    modifier = Modifier
                        .padding(8.dp)
                        .align(Alignment.CenterHorizontally),
                    text = displayedStatus.statusText,
                    color = textColor,
                    fontSize = 18.sp,
                    textAlign = textAlign
                )
            }
        }
    }
}
