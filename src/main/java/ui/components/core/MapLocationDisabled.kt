/*
 * Draws a full-screen dark gray overlay at 80% opacity with one centered white outline button.
 * Tapping the button calls the caller's onLocationPermissionEnable callback, and taps anywhere
 * else are absorbed.
 */
package ui.components.core

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
fun MapLocationDisabled(
    locationPermissionEnableButtonText: String,
    onLocationPermissionEnable: () -> Unit
) {
    // The clickable with an empty onClick and no indication consumes touches so they never reach
    // the content under the overlay, and it shows no ripple.
    Box(
        modifier = Modifier.fillMaxSize().background(
            Color.DarkGray.copy(alpha = 0.8f)
        ).clickable(
            interactionSource = remember { MutableInteractionSource() },
            indication = null,
            onClick = {}
        ),
        contentAlignment = Alignment.Center
    ) {
        PlatformOutlineButton(
            modifier = Modifier.align(Alignment.Center),
            text = locationPermissionEnableButtonText,
            onClick = onLocationPermissionEnable,
            color = Color.White
        )
    }
}
