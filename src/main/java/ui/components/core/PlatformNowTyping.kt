/*
 * Shows a red text line with three bouncing dots while a non-null text is given, and animates the
 * whole row in and out as the text appears or goes away. DotsTyping drives one shared infinite
 * transition. Each dot gets its own float state from animateOffsetWithDelay, staggered by its
 * delay, and Dot turns that float into an upward shift.
 */
package ui.components.core

import app.data2.asColor
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.InfiniteTransition
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.data2.ColorPalette2

@Composable
fun DotsTyping() {
    // One transition drives all three dots, so they stay on the same 1200 ms cycle.
    val transition = rememberInfiniteTransition("")
    // Delays of 0, 300 and 600 make each dot start rising just as the one before it reaches its
    // peak.
    val firstOffset = transition.animateOffsetWithDelay(300, 8f, 0)
    val secondOffset = transition.animateOffsetWithDelay(300, 8f, 300)
    val thirdOffset = transition.animateOffsetWithDelay(300, 8f, 600)

    // The two top paddings add up, giving 12dp above the dots.
    Row(
        modifier = Modifier
            .padding(top = 4.dp)
            .padding(top = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Dot(firstOffset.value)
        Spacer(modifier = Modifier.width(2.dp))
        Dot(secondOffset.value)
        Spacer(modifier = Modifier.width(2.dp))
        Dot(thirdOffset.value)
    }
}

@Composable
private fun Dot(offset: Float) {
    // A negative y offset moves the dot up, and offset does not change the layout size, so the row
    // itself does not shift.
    Spacer(
        modifier = Modifier
            .size(6.dp)
            .offset(y = -offset.dp)
            .background(ColorPalette2.INSTANCE.surfaceLight.asColor, CircleShape)
    )
}

@Composable
private fun InfiniteTransition.animateOffsetWithDelay(
    time: Int,
    offset: Float,
    delay: Int
): State<Float> {
    return animateFloat(
        initialValue = 0f,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(
            animation = keyframes {
                // With time 300 the cycle is 1200 ms, and the keyframes stay inside it only while
                // delay is at most twice time.
                durationMillis = time * 4

                // Rise to the offset and fall back, starting after the delay
                0f at delay with FastOutSlowInEasing
                // For delay 600 the value stays flat until 600 ms, peaks at 8 at 900 ms, and is
                // back to 0 at 1200 ms.
                offset at (delay + time) with FastOutSlowInEasing
                0f at (delay + time * 2)
            }
        ), label = ""
    )
}


@Composable
fun PlatformNowTyping(
    modifier: Modifier = Modifier,
    text:String? = null
) {
    // The row shows only when text is non-null, and setting it to null plays the exit animation.
    AnimatedVisibility(
        visible = text !=null ,
        modifier = modifier,
    ) {
        Row(
            modifier = Modifier
                .padding(top = 8.dp)
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {

            // During the exit animation the content is still drawn after text turns null, so an
            // empty string is shown then.
            Text(
                modifier = Modifier.padding(end = 8.dp),
                text = text ?: "",
                color = ColorPalette2.INSTANCE.errorRed.asColor
            )

            // Drops the dots once text is null, including while the row animates out.
            if (text != null) {
                DotsTyping()
            }

        }
    }
}
