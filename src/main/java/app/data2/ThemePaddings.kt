package app.data2

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The spacing steps of the design system. The components read one step under several names, so
 * the names below are those the callers use; they share the standard 16.dp and 8.dp steps.
 */
object ThemePaddings {
    /** The base step (PlatformSpacer multiplies it by its weight). */
    val padding: Dp = 16.dp

    val horizontal: Dp = 16.dp
    val vertical: Dp = 8.dp
    val inner: Dp = 8.dp
    val medium: Dp = 16.dp
    val smallPadding: Dp = 8.dp
    val defaultPadding: Dp = 16.dp
    val spacing: Dp = 16.dp
    val itemSpacing: Dp = 8.dp
    val sectionSpacing: Dp = 16.dp
    val contentTop: Dp = 16.dp
    val iconPadding: Dp = 16.dp
    val titlePadding: Dp = 8.dp
    val indicatorPadding: Dp = 16.dp
    val sheetTitle: Dp = 16.dp

    /** Shadow of a list header once the list is scrolled. */
    val elevation: Dp = 4.dp

    /** Least width of a filled button. */
    val paddingSmall: Dp = 64.dp

    /** Least width of an outlined button. */
    val buttonMinWidth: Dp = 64.dp

    /** Height of the bottom bar that PlatformScaffold leaves room for. */
    val bottom: Dp = 56.dp

    /** Widest that PlatformScaffold lets its content grow. */
    val maxWidth: Dp = 600.dp

    fun horizontalPadding(): Dp = horizontal

    fun defaultPadding(): Dp = defaultPadding

    fun medium(): Dp = medium

    fun small(): Dp = 8.dp

    fun contentTopPadding(): Dp = contentTop

    /** The base step as a plain number of dp. */
    fun baseSpacing(): Float = padding.value
}
