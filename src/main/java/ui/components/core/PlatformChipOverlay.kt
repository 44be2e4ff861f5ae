/*
 * Shows a translucent white input chip that scales in and out over other content and reports taps
 * through onClick. It is visible only when the visible flag is set and text is not null, so a
 * caller can also hide it by clearing the text.
 */
package ui.components.core

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.InputChip
import androidx.compose.material3.InputChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Chip that scales in while [visible] is set and [text] is not null.
 */
@Composable
fun PlatformChipOverlay(
    modifier: Modifier = Modifier,
    visible: Boolean,
    text: String?,
    onClick: () -> Unit,
) {
    AnimatedVisibility(
        visible = visible && text != null,
        modifier = modifier,
        enter = scaleIn(),
        exit = scaleOut(),
    ) {
        // The content keeps composing while the scale-out runs, so text may already be null here.
        // The empty-string fallback covers that case.
        InputChip(
            selected = false,
            onClick = onClick,
            label = {
                Text(
                    text = text ?: "",
                    modifier = Modifier.padding(12.dp),
                )
            },
            modifier = Modifier.padding(bottom = 12.dp),
            shape = RoundedCornerShape(20.dp),
            colors = InputChipDefaults.inputChipColors(
                containerColor = Color.White.copy(alpha = 0.9f),
            ),
        )
    }
}
