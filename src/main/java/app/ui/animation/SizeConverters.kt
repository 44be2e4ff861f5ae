package app.ui.animation

import androidx.compose.animation.core.AnimationVector4D
import androidx.compose.animation.core.TwoWayConverter
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.colorspace.ColorSpace
import androidx.compose.ui.graphics.colorspace.ColorSpaces

/**
 * Gives a converter for the target color space that interpolates in Oklab, with vector order
 * alpha, L, a, b.
 */
public val Color.Companion.Converters: (ColorSpace) -> TwoWayConverter<Color, AnimationVector4D>
  @Suppress("MagicNumber", "MayBeConst")
  get() = { targetColorSpace ->
    TwoWayConverter(
      convertToVector = { color ->
        // Extract the color values in Oklab color space as floats (Alpha, L, A, B)
        val oklabColor = color.convert(ColorSpaces.Oklab)
        AnimationVector4D(
          v1 = oklabColor.alpha,
          v2 = oklabColor.red,
          v3 = oklabColor.green,
          v4 = oklabColor.blue,
        )
      },
      convertFromVector = {
        // Clip lightness, a, b and alpha to valid Oklab values, then convert back to the
        // target ColorSpace
        Color(
          it.v2.coerceIn(0f, 1f),
          it.v3.coerceIn(-0.5f, 0.5f),
          it.v4.coerceIn(-0.5f, 0.5f),
          it.v1.coerceIn(0f, 1f),
          ColorSpaces.Oklab,
        ).convert(targetColorSpace)
      }
    )
  }
