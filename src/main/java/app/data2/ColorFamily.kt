/*
 * Groups four Compose colors: a color, its on-color, container and on-container.
 */
package app.data2

import androidx.compose.ui.graphics.Color

data class ColorFamily(
    val color: Color,
    val onColor: Color,
    val colorContainer: Color,
    val onColorContainer: Color)
