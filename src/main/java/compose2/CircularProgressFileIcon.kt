/*
 * Shows a file-type icon that, while showProgress is true and progress is non-null, shrinks to 70%
 * and crossfades into a tinted icon on a filled circle, with a progress ring fading in around it.
 * One animation eases the ring's sweep toward the clamped progress and another drives the icon
 * scale. The crossfade waits for the scale animation to reach its end value. Ring and icon share
 * the same size and colour.
 */
package compose2

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.data2.ColorPalette2
import app.data2.asColor

@Composable
fun CircularProgressFileIcon(
    modifier: Modifier = Modifier,
    color: Color = ColorPalette2.INSTANCE.primaryDark.asColor,
    size: Dp = 48.dp,
    showProgress: Boolean,
    progress: Float?,
    progressIcon: Painter,
    fileExtension: String
) {
    // Null, zero and negative progress all become 0f, e.g. -0.2 gives 0f while 0.4 stays 0.4.
    val targetProgress = progress?.takeIf { it > 0f } ?: 0f

    // Progress bar animates smoothly
    val animatedProgress by animateFloatAsState(
        targetValue = targetProgress,
        label = "progress"
    )

    // Scale animation — 0.7 while progress is shown, 1.0 otherwise
    val scale by animateFloatAsState(
        targetValue = if (showProgress && progress != null) 0.7f else 1f,
        label = "scale"
    )

    Box(
        modifier = modifier
    ) {

        // --- Scaled icon, crossfading between progress icon and file icon ---
        Box(
            modifier = Modifier
                .size(size)
                .graphicsLayer {
                    // Scaling in the graphics layer leaves the measured size unchanged, so the
                    // ring keeps its full diameter; at 48dp and 0.7 the icon draws about 33.6dp
                    // wide.
                    scaleX = scale
                    scaleY = scale
                    transformOrigin = TransformOrigin.Center
                }
                .align(Alignment.Center)
        ) {
            // The progress face appears only once the scale animation has settled at exactly 0.7,
            // so the swap follows the shrink. When progress ends, the target returns to 1 and this
            // condition fails at once, so the file icon comes back while it grows.
            Crossfade(
                showProgress && progress != null && scale == 0.7f,
                label = "",
                content = {
                    if (it) {
                        // Icon inside circle, inset by 1/5 of the circle size
                        Surface(
                            modifier = Modifier
                                .size(size)
                                .align(Alignment.Center),
                            shape = CircleShape,
                            color = color
                        ) {
                            // Padding of size/5 on each side leaves three fifths of the circle for
                            // the icon, e.g. 48dp gives 9.6dp padding and a 28.8dp icon.
                            Image(
                                painter = progressIcon,
                                contentDescription = "",
                                modifier = Modifier
                                    .size(size)
                                    .padding(size / 5),
                                colorFilter = ColorFilter.tint(Color.White)
                            )
                        }
                    } else {
                        // File icon
                        Box(
                            modifier = Modifier
                        ) {
                            IconFileType(
                                extension = fileExtension
                            )
                        }
                    }
                }
            )
        }

        // --- Outer circular progress ring ---
        AnimatedVisibility(showProgress && progress != null, enter = fadeIn(), exit = fadeOut()) {
            // Declared after the icon box, so it draws on top; its visibility uses the same
            // condition as the scale target.
            CircularProgressIndicator(
                progress = animatedProgress,
                color = color,
                modifier = Modifier
                    .size(size)
                    .align(Alignment.Center)
            )        }

    }
}
