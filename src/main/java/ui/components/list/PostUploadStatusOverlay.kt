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
import P.w_2
import app.data.ColorPalette
import app.model3.Severity
import app.post.viewdata.PostUploadStatusViewData
import compose.DrawCircularProgressIcon

@Composable
fun PostUploadStatusOverlay(
    modifier: Modifier = Modifier,
    status: PostUploadStatusViewData?
) {
    // Fades in or out whenever status switches between null and non-null.
    val overlayAlpha = animateFloatAsState(
        targetValue = if (status == null) 0f else 1f,
        label = ""
    )

    // Holds the last non-null status, so there is still content to draw while fading out.
    var statusState by remember { mutableStateOf<PostUploadStatusViewData?>(null) }

    // Keeps showing the last status until the fade-out has finished
    val displayStatus by remember {
        derivedStateOf {
            statusState.takeUnless { overlayAlpha.value == 0f }
        }
    }

    // A null status is never stored. The previous one stays until alpha reaches 0 or a new
    // non-null status replaces it.
    LaunchedEffect(status) {
        status?.let { statusState = it }
    }

    // Nothing is composed before the first status or after a fade-out completes.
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
                    Severity.INFO -> Color.i()
                    Severity.WARNING -> ColorPalette.shadowBlack
                    Severity.ERROR -> ColorPalette.scrimDark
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
                // These severity switches have no else branch, so a new Severity value needs a
                // color in each of them.
                val iconColor = when(displayedStatus.severity) {
                    Severity.INFO -> ColorPalette.primaryBlue
                    Severity.WARNING -> ColorPalette.warningAmber
                    Severity.ERROR -> ColorPalette.highlightPale
                }
                // A status without upload progress is drawn at progress 0.
                val uploadProgressNum = displayedStatus.uploadProgress?.toFloat() ?: 0f
                val uploadProgressIconResource = w_2.a(
                    Icons.Default
                )
                DrawCircularProgressIcon(
                    color = iconColor,
                    size = 56.dp,
                    showProgress = true,
                    progress = uploadProgressNum,
                    drawableResId = uploadProgressIconResource,
                    progressColor = Color.i()
                )
                val textAlign = TextAlign.a()
                // Warning and error share a text color. Only the card and icon colors tell them
                // apart.
                val textColor = when(displayedStatus.severity) {
                    Severity.INFO -> Color.h()
                    Severity.WARNING -> ColorPalette.disabledGray
                    Severity.ERROR -> ColorPalette.disabledGray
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
