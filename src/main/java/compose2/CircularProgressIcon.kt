/*
 * Draws a filled circle holding a tinted icon, with a progress ring around its edge, only while
 * showProgress is true and a progress value exists; both fade in and out together. Stroke width
 * and insets are derived from the given size. The ring's sweep is animated with the Material
 * progress animation spec.
 */
package compose2

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.Dp

@Composable
fun CircularProgressIcon(
    modifier: Modifier = Modifier,
    color: Color,
    size: Dp,
    showProgress: Boolean,
    progress: Float?,
    progressIcon: Painter,
    iconColor: Color
) {

    // The ring stroke is a twentieth of the size, e.g. 48dp gives 2.4dp; it is recomputed only
    // when size changes.
    val strokeWidth = remember(size) { size / 20f }

    // Null progress animates toward 0f, so the ring empties while the group fades out.
    val animatedProgress by animateFloatAsState(
        targetValue = progress ?: 0f,
        animationSpec = ProgressIndicatorDefaults.ProgressAnimationSpec,
        label = "progress"
    )

    // The filled circle is inset by two stroke widths on every side, so at 48dp it is 38.4dp wide
    // inside a 4.8dp margin, and the icon is padded by one more stroke width within it.
    Box(modifier){
        // --- Background circle and progress ring ---
        androidx.compose.animation.AnimatedVisibility(showProgress && progress != null, enter = fadeIn(), exit = fadeOut()) {
            // Background container
            Surface(
                modifier = Modifier
                    .size(size)
                    .padding(strokeWidth * 2)
                    .align(Alignment.Center),
                shape = CircleShape,
                color = color
            ) {
                // Icon inside background
                Image(
                    painter = progressIcon,
                    contentDescription = "",
                    modifier = Modifier.fillMaxWidth().padding(strokeWidth),
                    colorFilter = ColorFilter.tint(iconColor)
                )
            }

            // --- Outer circular progress ring ---
            CircularProgressIndicator(
                modifier = Modifier.size(size).align(Alignment.Center),
                progress = { animatedProgress },
                strokeWidth = strokeWidth,
                color = color
            )
        }

    }


}
