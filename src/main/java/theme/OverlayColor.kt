package theme

import androidx.compose.material3.ColorScheme
import androidx.compose.ui.graphics.Color

/**
 * Colour for content shown over a row the user cannot change (e.g. an always-selected entry):
 * the scheme's onSurface at the Material disabled-content alpha.
 */
fun ColorScheme.overlayColor(): Color = onSurface.copy(alpha = 0.38f)
