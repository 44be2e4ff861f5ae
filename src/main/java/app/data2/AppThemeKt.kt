package app.data2

import android.app.Activity
import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat
import ta.i_2

/**
 * Chosen only when dynamic color is not used and darkTheme is false.
 */
private val lightScheme: ColorScheme = lightColorScheme(
    primary = ColorPalette.primaryLight,
    onPrimary = ColorPalette.onPrimaryLight,
    primaryContainer = ColorPalette.primaryContainerLight,
    onPrimaryContainer = ColorPalette.onPrimaryContainerLight,
    inversePrimary = ColorPalette.inversePrimaryLight,
    secondary = ColorPalette.secondaryLight,
    onSecondary = ColorPalette.onSecondaryLight,
    secondaryContainer = ColorPalette.secondaryContainerLight,
    onSecondaryContainer = ColorPalette.onSecondaryContainerLight,
    tertiary = ColorPalette.tertiaryLight,
    onTertiary = ColorPalette.onTertiaryLight,
    tertiaryContainer = ColorPalette.tertiaryContainerLight,
    onTertiaryContainer = ColorPalette.onTertiaryContainerLight,
    background = ColorPalette.backgroundLight,
    onBackground = ColorPalette.onBackgroundLight,
    surface = ColorPalette.surfaceLight,
    onSurface = ColorPalette.onSurfaceLight,
    surfaceVariant = ColorPalette.surfaceVariantLight,
    onSurfaceVariant = ColorPalette.onSurfaceVariantLight,
    inverseSurface = ColorPalette.inverseSurfaceLight,
    inverseOnSurface = ColorPalette.inverseOnSurfaceLight,
    error = ColorPalette.errorLight,
    onError = ColorPalette.onErrorLight,
    errorContainer = ColorPalette.errorContainerLight,
    onErrorContainer = ColorPalette.onErrorContainerLight,
    outline = ColorPalette.outlineLight,
    outlineVariant = ColorPalette.outlineVariantLight,
    scrim = ColorPalette.scrimLight,
    surfaceBright = ColorPalette.surfaceBrightLight,
    surfaceContainer = ColorPalette.surfaceContainerLight,
    surfaceContainerHigh = ColorPalette.surfaceContainerHighLight,
    surfaceContainerHighest = ColorPalette.surfaceContainerHighestLight,
    surfaceContainerLow = ColorPalette.surfaceContainerLowLight,
    surfaceContainerLowest = ColorPalette.surfaceContainerLowestLight,
    surfaceDim = ColorPalette.surfaceDimLight
)

/**
 * Chosen only when dynamic color is not used and darkTheme is true.
 */
private val darkScheme: ColorScheme = darkColorScheme(
    primary = ColorPalette.primaryDark,
    onPrimary = ColorPalette.onPrimaryDark,
    primaryContainer = ColorPalette.primaryContainerDark,
    onPrimaryContainer = ColorPalette.onPrimaryContainerDark,
    inversePrimary = ColorPalette.inversePrimaryDark,
    secondary = ColorPalette.secondaryDark,
    onSecondary = ColorPalette.onSecondaryDark,
    secondaryContainer = ColorPalette.secondaryContainerDark,
    onSecondaryContainer = ColorPalette.onSecondaryContainerDark,
    tertiary = ColorPalette.tertiaryDark,
    onTertiary = ColorPalette.onTertiaryDark,
    tertiaryContainer = ColorPalette.tertiaryContainerDark,
    onTertiaryContainer = ColorPalette.onTertiaryContainerDark,
    background = ColorPalette.backgroundDark,
    onBackground = ColorPalette.onBackgroundDark,
    surface = ColorPalette.surfaceDark,
    onSurface = ColorPalette.onSurfaceDark,
    surfaceVariant = ColorPalette.surfaceVariantDark,
    onSurfaceVariant = ColorPalette.onSurfaceVariantDark,
    inverseSurface = ColorPalette.inverseSurfaceDark,
    inverseOnSurface = ColorPalette.inverseOnSurfaceDark,
    error = ColorPalette.errorDark,
    onError = ColorPalette.onErrorDark,
    errorContainer = ColorPalette.errorContainerDark,
    onErrorContainer = ColorPalette.onErrorContainerDark,
    outline = ColorPalette.outlineDark,
    outlineVariant = ColorPalette.outlineVariantDark,
    scrim = ColorPalette.scrimDark,
    surfaceBright = ColorPalette.surfaceBrightDark,
    surfaceContainer = ColorPalette.surfaceContainerDark,
    surfaceContainerHigh = ColorPalette.surfaceContainerHighDark,
    surfaceContainerHighest = ColorPalette.surfaceContainerHighestDark,
    surfaceContainerLow = ColorPalette.surfaceContainerLowDark,
    surfaceContainerLowest = ColorPalette.surfaceContainerLowestDark,
    surfaceDim = ColorPalette.surfaceDimDark
)
private val lightMediumContrastScheme: ColorScheme = lightColorScheme(
    primary = ColorPalette.primaryLightMediumContrast,
    onPrimary = ColorPalette.onPrimaryLightMediumContrast,
    primaryContainer = ColorPalette.primaryContainerLightMediumContrast,
    onPrimaryContainer = ColorPalette.onPrimaryContainerLightMediumContrast,
    inversePrimary = ColorPalette.inversePrimaryLightMediumContrast,
    secondary = ColorPalette.secondaryLightMediumContrast,
    onSecondary = ColorPalette.onSecondaryLightMediumContrast,
    secondaryContainer = ColorPalette.secondaryContainerLightMediumContrast,
    onSecondaryContainer = ColorPalette.onSecondaryContainerLightMediumContrast,
    tertiary = ColorPalette.tertiaryLightMediumContrast,
    onTertiary = ColorPalette.onTertiaryLightMediumContrast,
    tertiaryContainer = ColorPalette.tertiaryContainerLightMediumContrast,
    onTertiaryContainer = ColorPalette.onTertiaryContainerLightMediumContrast,
    background = ColorPalette.backgroundLightMediumContrast,
    onBackground = ColorPalette.onBackgroundLightMediumContrast,
    surface = ColorPalette.surfaceLightMediumContrast,
    onSurface = ColorPalette.onSurfaceLightMediumContrast,
    surfaceVariant = ColorPalette.surfaceVariantLightMediumContrast,
    onSurfaceVariant = ColorPalette.onSurfaceVariantLightMediumContrast,
    inverseSurface = ColorPalette.inverseSurfaceLightMediumContrast,
    inverseOnSurface = ColorPalette.inverseOnSurfaceLightMediumContrast,
    error = ColorPalette.errorLightMediumContrast,
    onError = ColorPalette.onErrorLightMediumContrast,
    errorContainer = ColorPalette.errorContainerLightMediumContrast,
    onErrorContainer = ColorPalette.onErrorContainerLightMediumContrast,
    outline = ColorPalette.outlineLightMediumContrast,
    outlineVariant = ColorPalette.outlineVariantLightMediumContrast,
    scrim = ColorPalette.scrimLightMediumContrast,
    surfaceBright = ColorPalette.surfaceBrightLightMediumContrast,
    surfaceContainer = ColorPalette.surfaceContainerLightMediumContrast,
    surfaceContainerHigh = ColorPalette.surfaceContainerHighLightMediumContrast,
    surfaceContainerHighest = ColorPalette.surfaceContainerHighestLightMediumContrast,
    surfaceContainerLow = ColorPalette.surfaceContainerLowLightMediumContrast,
    surfaceContainerLowest = ColorPalette.surfaceContainerLowestLightMediumContrast,
    surfaceDim = ColorPalette.surfaceDimLightMediumContrast
)

private val lightHighContrastScheme: ColorScheme = lightColorScheme(
    primary = ColorPalette.primaryLightHighContrast,
    onPrimary = ColorPalette.onPrimaryLightHighContrast,
    primaryContainer = ColorPalette.primaryContainerLightHighContrast,
    onPrimaryContainer = ColorPalette.onPrimaryContainerLightHighContrast,
    inversePrimary = ColorPalette.inversePrimaryLightHighContrast,
    secondary = ColorPalette.secondaryLightHighContrast,
    onSecondary = ColorPalette.onSecondaryLightHighContrast,
    secondaryContainer = ColorPalette.secondaryContainerLightHighContrast,
    onSecondaryContainer = ColorPalette.onSecondaryContainerLightHighContrast,
    tertiary = ColorPalette.tertiaryLightHighContrast,
    onTertiary = ColorPalette.onTertiaryLightHighContrast,
    tertiaryContainer = ColorPalette.tertiaryContainerLightHighContrast,
    onTertiaryContainer = ColorPalette.onTertiaryContainerLightHighContrast,
    background = ColorPalette.backgroundLightHighContrast,
    onBackground = ColorPalette.onBackgroundLightHighContrast,
    surface = ColorPalette.surfaceLightHighContrast,
    onSurface = ColorPalette.onSurfaceLightHighContrast,
    surfaceVariant = ColorPalette.surfaceVariantLightHighContrast,
    onSurfaceVariant = ColorPalette.onSurfaceVariantLightHighContrast,
    inverseSurface = ColorPalette.inverseSurfaceLightHighContrast,
    inverseOnSurface = ColorPalette.inverseOnSurfaceLightHighContrast,
    error = ColorPalette.errorLightHighContrast,
    onError = ColorPalette.onErrorLightHighContrast,
    errorContainer = ColorPalette.errorContainerLightHighContrast,
    onErrorContainer = ColorPalette.onErrorContainerLightHighContrast,
    outline = ColorPalette.outlineLightHighContrast,
    outlineVariant = ColorPalette.outlineVariantLightHighContrast,
    scrim = ColorPalette.scrimLightHighContrast,
    surfaceBright = ColorPalette.surfaceBrightLightHighContrast,
    surfaceContainer = ColorPalette.surfaceContainerLightHighContrast,
    surfaceContainerHigh = ColorPalette.surfaceContainerHighLightHighContrast,
    surfaceContainerHighest = ColorPalette.surfaceContainerHighestLightHighContrast,
    surfaceContainerLow = ColorPalette.surfaceContainerLowLightHighContrast,
    surfaceContainerLowest = ColorPalette.surfaceContainerLowestLightHighContrast,
    surfaceDim = ColorPalette.surfaceDimLightHighContrast
)

private val darkMediumContrastScheme: ColorScheme = darkColorScheme(
    primary = ColorPalette.primaryDarkMediumContrast,
    onPrimary = ColorPalette.onPrimaryDarkMediumContrast,
    primaryContainer = ColorPalette.primaryContainerDarkMediumContrast,
    onPrimaryContainer = ColorPalette.onPrimaryContainerDarkMediumContrast,
    inversePrimary = ColorPalette.inversePrimaryDarkMediumContrast,
    secondary = ColorPalette.secondaryDarkMediumContrast,
    onSecondary = ColorPalette.onSecondaryDarkMediumContrast,
    secondaryContainer = ColorPalette.secondaryContainerDarkMediumContrast,
    onSecondaryContainer = ColorPalette.onSecondaryContainerDarkMediumContrast,
    tertiary = ColorPalette.tertiaryDarkMediumContrast,
    onTertiary = ColorPalette.onTertiaryDarkMediumContrast,
    tertiaryContainer = ColorPalette.tertiaryContainerDarkMediumContrast,
    onTertiaryContainer = ColorPalette.onTertiaryContainerDarkMediumContrast,
    background = ColorPalette.backgroundDarkMediumContrast,
    onBackground = ColorPalette.onBackgroundDarkMediumContrast,
    surface = ColorPalette.surfaceDarkMediumContrast,
    onSurface = ColorPalette.onSurfaceDarkMediumContrast,
    surfaceVariant = ColorPalette.surfaceVariantDarkMediumContrast,
    onSurfaceVariant = ColorPalette.onSurfaceVariantDarkMediumContrast,
    inverseSurface = ColorPalette.inverseSurfaceDarkMediumContrast,
    inverseOnSurface = ColorPalette.inverseOnSurfaceDarkMediumContrast,
    error = ColorPalette.errorDarkMediumContrast,
    onError = ColorPalette.onErrorDarkMediumContrast,
    errorContainer = ColorPalette.errorContainerDarkMediumContrast,
    onErrorContainer = ColorPalette.onErrorContainerDarkMediumContrast,
    outline = ColorPalette.outlineDarkMediumContrast,
    outlineVariant = ColorPalette.outlineVariantDarkMediumContrast,
    scrim = ColorPalette.scrimDarkMediumContrast,
    surfaceBright = ColorPalette.surfaceBrightDarkMediumContrast,
    surfaceContainer = ColorPalette.surfaceContainerDarkMediumContrast,
    surfaceContainerHigh = ColorPalette.surfaceContainerHighDarkMediumContrast,
    surfaceContainerHighest = ColorPalette.surfaceContainerHighestDarkMediumContrast,
    surfaceContainerLow = ColorPalette.surfaceContainerLowDarkMediumContrast,
    surfaceContainerLowest = ColorPalette.surfaceContainerLowestDarkMediumContrast,
    surfaceDim = ColorPalette.surfaceDimDarkMediumContrast
)
private val darkHighContrastScheme: ColorScheme = darkColorScheme(
    primary = ColorPalette.primaryDarkHighContrast,
    onPrimary = ColorPalette.onPrimaryDarkHighContrast,
    primaryContainer = ColorPalette.primaryContainerDarkHighContrast,
    onPrimaryContainer = ColorPalette.onPrimaryContainerDarkHighContrast,
    inversePrimary = ColorPalette.inversePrimaryDarkHighContrast,
    secondary = ColorPalette.secondaryDarkHighContrast,
    onSecondary = ColorPalette.onSecondaryDarkHighContrast,
    secondaryContainer = ColorPalette.secondaryContainerDarkHighContrast,
    onSecondaryContainer = ColorPalette.onSecondaryContainerDarkHighContrast,
    tertiary = ColorPalette.tertiaryDarkHighContrast,
    onTertiary = ColorPalette.onTertiaryDarkHighContrast,
    tertiaryContainer = ColorPalette.tertiaryContainerDarkHighContrast,
    onTertiaryContainer = ColorPalette.onTertiaryContainerDarkHighContrast,
    background = ColorPalette.backgroundDarkHighContrast,
    onBackground = ColorPalette.onBackgroundDarkHighContrast,
    surface = ColorPalette.surfaceDarkHighContrast,
    onSurface = ColorPalette.onSurfaceDarkHighContrast,
    surfaceVariant = ColorPalette.surfaceVariantDarkHighContrast,
    onSurfaceVariant = ColorPalette.onSurfaceVariantDarkHighContrast,
    inverseSurface = ColorPalette.inverseSurfaceDarkHighContrast,
    inverseOnSurface = ColorPalette.inverseOnSurfaceDarkHighContrast,
    error = ColorPalette.errorDarkHighContrast,
    onError = ColorPalette.onErrorDarkHighContrast,
    errorContainer = ColorPalette.errorContainerDarkHighContrast,
    onErrorContainer = ColorPalette.onErrorContainerDarkHighContrast,
    outline = ColorPalette.outlineDarkHighContrast,
    outlineVariant = ColorPalette.outlineVariantDarkHighContrast,
    scrim = ColorPalette.scrimDarkHighContrast,
    surfaceBright = ColorPalette.surfaceBrightDarkHighContrast,
    surfaceContainer = ColorPalette.surfaceContainerDarkHighContrast,
    surfaceContainerHigh = ColorPalette.surfaceContainerHighDarkHighContrast,
    surfaceContainerHighest = ColorPalette.surfaceContainerHighestDarkHighContrast,
    surfaceContainerLow = ColorPalette.surfaceContainerLowDarkHighContrast,
    surfaceContainerLowest = ColorPalette.surfaceContainerLowestDarkHighContrast,
    surfaceDim = ColorPalette.surfaceDimDarkHighContrast
)

private val seedColorFamily: ColorFamily =
    Color.Companion.let { ColorFamily(it.h(), it.h(), it.h(), it.h()) }

/**
 * Picks one color scheme, then applies it to the status bar and to MaterialTheme. The default
 * parameters follow the system dark mode and turn dynamic color on.
 */
@Composable
fun AppTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit
) {
    val colorScheme = when {
        // Dynamic color needs Android 12 (API 31, S). On older devices the fixed schemes are used
        // even when dynamicColor is true.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            // These schemes come from the device's system colors, so the palette files do not
            // affect them.
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }

        // Order matters: this branch is reached only when the dynamic branch did not match.
        darkTheme -> darkScheme
        else -> lightScheme
    }
    // The view is read during composition so the side effect below can reach its window.
    val view = LocalView.current
    // In the layout preview there is no hosting activity, so the window changes are skipped there.
    if (!view.isInEditMode) {
        // SideEffect runs after every composition that is applied, so the window stays in step
        // with the current scheme and darkTheme.
        SideEffect {
            // The view may sit inside a wrapper context; its base context is the hosting activity
            val window = ((view.context as? i_2)?.baseContext ?: view.context).let {
                // Throws ClassCastException if neither the view context nor its unwrapped base
                // context is an Activity.
                it as Activity
            }.window
            // Recolors the status bar from the scheme selected above, so dynamic and fixed schemes
            // are both reflected.
            window.statusBarColor = colorScheme.I().toArgb()
            // The insets controller gets the same darkTheme flag that chose the scheme.
            WindowCompat.getInsetsController(window, view).d(darkTheme)
        }
    }

    // Typography is the same for every scheme; only the colors change with darkTheme and
    // dynamicColor.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = AppTypography.typography,
        content = content
    )
}
