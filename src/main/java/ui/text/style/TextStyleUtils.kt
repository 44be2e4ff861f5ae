/*
 * Copies a TextStyle onto an AndroidTextPaint. applyTextStyle sets everything the paint can hold
 * directly: size, typeface, locales, feature settings, scale and skew, decoration, shadow, draw
 * style, indent, color and letter spacing. It then returns, via buildStyleDelta, the part left for
 * the caller. Size must be set before letter spacing, because sp spacing is divided by the final
 * size. applyPaintFlags separately sets flags and hinting from a ParagraphStyle.
 */
package ui.text.style

import ui.text.TextStyle
import ui.text.font.FontFamily
import ui.text.font.FontStyle
import ui.text.font.FontSynthesis
import ui.text.font.FontWeight
import ui.text.intl.Locale
import ui.text.intl.LocaleList
import app.compose.text.AndroidTextPaint
import ui.text.attributes.BaselineShift
import ui.text.attributes.ParagraphStyle
import ui.text.attributes.TextGeometricTransform
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import ui.unit.Density
import ui.unit.TextUnit
import ui.unit.TextUnitType
import ui.geometry.TextDirection
import ui.graphics.ColorValues

internal fun AndroidTextPaint.applyTextStyle(
    textStyle: TextStyle,
    typefaceFactory: (
        fontFamily: FontFamily?,
        fontWeight: FontWeight?,
        fontStyle: FontStyle?,
        fontSynthesis: FontSynthesis?
    ) -> Typeface,
    density: Density,
    ignoreLineHeight: Boolean
): TextStyle? {
    // For example, a 20px paint with a 1.5em style becomes 30px. A unit that is neither Sp nor Em
    // leaves the size unchanged.
    val fontSizeType = textStyle.fontSize.type
    if (fontSizeType == TextUnitType.Sp) {
        this.textSize = density.toPx(textStyle.fontSize)
    } else if (fontSizeType == TextUnitType.Em) {
        // scale the current text size by the em value
        this.textSize = textSize * textStyle.fontSize.value
    }

    // Only family, style or weight trigger a new typeface; fontSynthesis alone does not. Missing
    // parts default to Normal, Normal and All.
    if (hasTypefaceAttributes(textStyle)) {
        this.typeface = typefaceFactory.invoke(
            textStyle.fontFamily,
            textStyle.fontWeight ?: FontWeight.Normal,
            textStyle.fontStyle ?: FontStyle.Normal,
            textStyle.fontSynthesis ?: FontSynthesis.All
        )
    }

    // LocaleList.Current is skipped, leaving the paint's existing locale in place.
    if (textStyle.localeList != null && textStyle.localeList != LocaleList.Current) {
        if (Build.VERSION.SDK_INT >= 24) {
            Api24.setTextLocales(this@applyTextStyle, textStyle.localeList)
        } else {
            // should just use index 0, but watch for an empty list
            textLocale = if (textStyle.localeList.isEmpty()) Locale.Current.platformLocale
            else textStyle.localeList[0].platformLocale
        }
    }

    if (textStyle.fontFeatureSettings != null && textStyle.fontFeatureSettings != "") {
        fontFeatureSettings = textStyle.fontFeatureSettings
    }

    if (textStyle.textGeometricTransform != null &&
        textStyle.textGeometricTransform != TextGeometricTransform.None) {
        // Scale multiplies and skew adds onto the paint's current values, so applying a style
        // twice compounds them.
        textScaleX *= textStyle.textGeometricTransform.scaleX
        textSkewX += textStyle.textGeometricTransform.skewX
    }

    setTextDecoration(textStyle.textDecoration)
    setShadow(
        shadow = textStyle.shadow,
        direction = TextDirection.Ltr,
        fallbackBackground = textStyle.background
    )
    setDrawStyle(textStyle.drawStyle)
    setTextIndent(textStyle.textIndent)
    setColor(textStyle.color)

    val textLetterSpacingType = textStyle.letterSpacing.type
    val hasLetterSpacing =
        textLetterSpacingType == TextUnitType.Sp && textStyle.letterSpacing.value != 0f
    // Paint letter spacing is in ems, so sp spacing is divided by the effective font size. For
    // example, 4px over a 16px size at scaleX 1 gives 0.25. A zero size skips this to avoid
    // dividing by zero.
    if (hasLetterSpacing) {
        val letterSpacingPx = density.toPx(textStyle.letterSpacing)
        val fontSize = textSize * textScaleX
        if (fontSize != 0f) {
            letterSpacing = letterSpacingPx / fontSize
        }
    } else if (textLetterSpacingType == TextUnitType.Em) {
        // Em spacing already matches the paint's unit and is used as is.
        letterSpacing = textStyle.letterSpacing.value
    }

    return buildStyleDelta(textStyle.letterSpacing, ignoreLineHeight, textStyle.backgroundColor, textStyle.baselineShift)
}

internal fun ensureNonZero(value: Float): Float {
    // Swaps 0 for the smallest positive Float so the result can serve as a divisor. All other
    // values, negatives included, pass through.
    return if (value == 0f) Float.MIN_VALUE else value
}

// Style holding the letter spacing, background color and baseline shift that are still to apply, or null when none is.
private fun buildStyleDelta(letterSpacing: TextUnit, ignoreLineHeight: Boolean, backgroundColor: ColorValues, baselineShift: BaselineShift?): TextStyle? {
    // Sp letter spacing is handed back only when ignoreLineHeight is set. A transparent or
    // unspecified background and a null or default shift count as absent, so a transparent
    // background alone yields null.
    val isSpan =
        ignoreLineHeight && letterSpacing.type == TextUnitType.Sp && letterSpacing.value != 0f
    val isBackgroundSpecified =
        backgroundColor != ColorValues.Unspecified && backgroundColor != ColorValues.Transparent
    val isBaselineShiftSpecified =
        baselineShift != null && baselineShift != BaselineShift.Default

    var newTextStyle: TextStyle? = null
    if (isSpan || isBackgroundSpecified || isBaselineShiftSpecified) {
        newTextStyle = TextStyle(
            letterSpacing = if (isSpan) letterSpacing else TextUnit.Unspecified,
            backgroundColor = if (isBackgroundSpecified) backgroundColor else ColorValues.Unspecified,
            baselineShift = if (isBaselineShiftSpecified) baselineShift else null,
        )
    }
    return newTextStyle
}

internal fun hasTypefaceAttributes(textStyle: TextStyle): Boolean {
    return textStyle.fontFamily != null ||
            textStyle.fontStyle != null ||
            textStyle.fontWeight != null
}

internal fun applyPaintFlags(
    paint: AndroidTextPaint,
    style: ParagraphStyle?,
) {
    // This function mutates the given textPaint.
    val style = style ?: ParagraphStyle.Default

    // set text paint flags that are affected by ParagraphStyle.
    paint.flags = if (style.includeFontPadding) {
        paint.flags or Paint.SUBPIXEL_TEXT_FLAG
    } else {
        paint.flags and Paint.SUBPIXEL_TEXT_FLAG.inv()
    }

    when (style.textMotion) {
        // Only Linearity changes the flags; the other motions just choose hinting, and an
        // unmatched motion changes nothing.
        ParagraphStyle.TextMotion.Linearity -> {
            paint.flags = paint.flags or Paint.LINEAR_TEXT_FLAG
            paint.hinting = Paint.HINTING_OFF
        }
        ParagraphStyle.TextMotion.Hinting -> {
            paint.flags
            paint.hinting = Paint.HINTING_ON
        }
        ParagraphStyle.TextMotion.Subpixel -> {
            paint.flags
            paint.hinting = Paint.HINTING_OFF
        }
        else -> {
            paint.flags
        }
    }
}
