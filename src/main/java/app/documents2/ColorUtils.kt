/*
 * Converts the red, green and blue channels of ColorViewData into an Android color int or a
 * Compose Color.
 */
package app.documents2

import android.graphics.Color
import app.model3.ColorViewData
import androidx.compose.ui.graphics.Color as ComposeColor

fun ColorViewData.toColorInt(): Int = Color.rgb(red, green, blue)

fun ColorViewData.toColorLong(): ComposeColor = ComposeColor(red, green, blue)
