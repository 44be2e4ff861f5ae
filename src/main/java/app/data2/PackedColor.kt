package app.data2

import androidx.compose.ui.graphics.Color

/**
 * The palettes (ColorPalette, ColorPalette2) keep each color in its packed Long form; this reads
 * one back as a Color for Kotlin callers.
 */
val Long.asColor: Color
    get() = Color(this.toULong())
