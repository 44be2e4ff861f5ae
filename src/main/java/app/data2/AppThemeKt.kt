/*
 * Builds the app's Material 3 color schemes from the packed values in ColorPalette and applies one
 * of them, with AppTypography, to a composable tree. Six fixed schemes are created as top-level
 * values: light and dark, each in a standard, a medium-contrast and a high-contrast variant. In
 * every scheme each role is read from the ColorPalette getter with the same role name and variant
 * suffix. AppTheme picks either a system-derived dynamic scheme or lightScheme/darkScheme, then,
 * outside edit mode, paints the hosting activity's status bar after each composition and finally
 * hands the scheme to MaterialTheme.
 */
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
import android.content.ContextWrapper

/** The palette keeps each color in its packed form; this reads it back as a Color. */
private fun color(packed: Long): Color = packed.asColor

/**
 * Standard-contrast light scheme. Each role is read from the ColorPalette getter ending in Light
 * and unpacked through color(). As a top-level val it is built once, when this file's class is
 * first used. Each getter is therefore read only once, and a later change in what a getter returns
 * does not reach this scheme. A role left out of this list keeps the default that lightColorScheme
 * supplies, not a palette value.
 */
private val lightScheme: ColorScheme = lightColorScheme(
    primary = color(ColorPalette.getPrimaryLight()),
    onPrimary = color(ColorPalette.getOnPrimaryLight()),
    primaryContainer = color(ColorPalette.getPrimaryContainerLight()),
    onPrimaryContainer = color(ColorPalette.getOnPrimaryContainerLight()),
    inversePrimary = color(ColorPalette.getInversePrimaryLight()),
    secondary = color(ColorPalette.getSecondaryLight()),
    onSecondary = color(ColorPalette.getOnSecondaryLight()),
    secondaryContainer = color(ColorPalette.getSecondaryContainerLight()),
    onSecondaryContainer = color(ColorPalette.getOnSecondaryContainerLight()),
    tertiary = color(ColorPalette.getTertiaryLight()),
    onTertiary = color(ColorPalette.getOnTertiaryLight()),
    tertiaryContainer = color(ColorPalette.getTertiaryContainerLight()),
    onTertiaryContainer = color(ColorPalette.getOnTertiaryContainerLight()),
    background = color(ColorPalette.getBackgroundLight()),
    onBackground = color(ColorPalette.getOnBackgroundLight()),
    surface = color(ColorPalette.getSurfaceLight()),
    onSurface = color(ColorPalette.getOnSurfaceLight()),
    surfaceVariant = color(ColorPalette.getSurfaceVariantLight()),
    onSurfaceVariant = color(ColorPalette.getOnSurfaceVariantLight()),
    inverseSurface = color(ColorPalette.getInverseSurfaceLight()),
    inverseOnSurface = color(ColorPalette.getInverseOnSurfaceLight()),
    error = color(ColorPalette.getErrorLight()),
    onError = color(ColorPalette.getOnErrorLight()),
    errorContainer = color(ColorPalette.getErrorContainerLight()),
    onErrorContainer = color(ColorPalette.getOnErrorContainerLight()),
    outline = color(ColorPalette.getOutlineLight()),
    outlineVariant = color(ColorPalette.getOutlineVariantLight()),
    scrim = color(ColorPalette.getScrimLight()),
    surfaceBright = color(ColorPalette.getSurfaceBrightLight()),
    surfaceContainer = color(ColorPalette.getSurfaceContainerLight()),
    surfaceContainerHigh = color(ColorPalette.getSurfaceContainerHighLight()),
    surfaceContainerHighest = color(ColorPalette.getSurfaceContainerHighestLight()),
    surfaceContainerLow = color(ColorPalette.getSurfaceContainerLowLight()),
    surfaceContainerLowest = color(ColorPalette.getSurfaceContainerLowestLight()),
    surfaceDim = color(ColorPalette.getSurfaceDimLight())
)

/**
 * Dark counterpart of lightScheme, built through darkColorScheme from the getters ending in Dark.
 * AppTheme returns it when darkTheme is true and the dynamic branch was not taken. Keep its role
 * list matched to lightScheme's so both modes set the same roles. An omitted role falls back to
 * the library's dark default instead.
 */
private val darkScheme: ColorScheme = darkColorScheme(
    primary = color(ColorPalette.getPrimaryDark()),
    onPrimary = color(ColorPalette.getOnPrimaryDark()),
    primaryContainer = color(ColorPalette.getPrimaryContainerDark()),
    onPrimaryContainer = color(ColorPalette.getOnPrimaryContainerDark()),
    inversePrimary = color(ColorPalette.getInversePrimaryDark()),
    secondary = color(ColorPalette.getSecondaryDark()),
    onSecondary = color(ColorPalette.getOnSecondaryDark()),
    secondaryContainer = color(ColorPalette.getSecondaryContainerDark()),
    onSecondaryContainer = color(ColorPalette.getOnSecondaryContainerDark()),
    tertiary = color(ColorPalette.getTertiaryDark()),
    onTertiary = color(ColorPalette.getOnTertiaryDark()),
    tertiaryContainer = color(ColorPalette.getTertiaryContainerDark()),
    onTertiaryContainer = color(ColorPalette.getOnTertiaryContainerDark()),
    background = color(ColorPalette.getBackgroundDark()),
    onBackground = color(ColorPalette.getOnBackgroundDark()),
    surface = color(ColorPalette.getSurfaceDark()),
    onSurface = color(ColorPalette.getOnSurfaceDark()),
    surfaceVariant = color(ColorPalette.getSurfaceVariantDark()),
    onSurfaceVariant = color(ColorPalette.getOnSurfaceVariantDark()),
    inverseSurface = color(ColorPalette.getInverseSurfaceDark()),
    inverseOnSurface = color(ColorPalette.getInverseOnSurfaceDark()),
    error = color(ColorPalette.getErrorDark()),
    onError = color(ColorPalette.getOnErrorDark()),
    errorContainer = color(ColorPalette.getErrorContainerDark()),
    onErrorContainer = color(ColorPalette.getOnErrorContainerDark()),
    outline = color(ColorPalette.getOutlineDark()),
    outlineVariant = color(ColorPalette.getOutlineVariantDark()),
    scrim = color(ColorPalette.getScrimDark()),
    surfaceBright = color(ColorPalette.getSurfaceBrightDark()),
    surfaceContainer = color(ColorPalette.getSurfaceContainerDark()),
    surfaceContainerHigh = color(ColorPalette.getSurfaceContainerHighDark()),
    surfaceContainerHighest = color(ColorPalette.getSurfaceContainerHighestDark()),
    surfaceContainerLow = color(ColorPalette.getSurfaceContainerLowDark()),
    surfaceContainerLowest = color(ColorPalette.getSurfaceContainerLowestDark()),
    surfaceDim = color(ColorPalette.getSurfaceDimDark())
)
/**
 * Light scheme built from the LightMediumContrast getters. It uses the same role list as
 * lightScheme and is also built once at class load. Being private, it can be reached only from
 * code in this file.
 */
private val lightMediumContrastScheme: ColorScheme = lightColorScheme(
    primary = color(ColorPalette.getPrimaryLightMediumContrast()),
    onPrimary = color(ColorPalette.getOnPrimaryLightMediumContrast()),
    primaryContainer = color(ColorPalette.getPrimaryContainerLightMediumContrast()),
    onPrimaryContainer = color(ColorPalette.getOnPrimaryContainerLightMediumContrast()),
    inversePrimary = color(ColorPalette.getInversePrimaryLightMediumContrast()),
    secondary = color(ColorPalette.getSecondaryLightMediumContrast()),
    onSecondary = color(ColorPalette.getOnSecondaryLightMediumContrast()),
    secondaryContainer = color(ColorPalette.getSecondaryContainerLightMediumContrast()),
    onSecondaryContainer = color(ColorPalette.getOnSecondaryContainerLightMediumContrast()),
    tertiary = color(ColorPalette.getTertiaryLightMediumContrast()),
    onTertiary = color(ColorPalette.getOnTertiaryLightMediumContrast()),
    tertiaryContainer = color(ColorPalette.getTertiaryContainerLightMediumContrast()),
    onTertiaryContainer = color(ColorPalette.getOnTertiaryContainerLightMediumContrast()),
    background = color(ColorPalette.getBackgroundLightMediumContrast()),
    onBackground = color(ColorPalette.getOnBackgroundLightMediumContrast()),
    surface = color(ColorPalette.getSurfaceLightMediumContrast()),
    onSurface = color(ColorPalette.getOnSurfaceLightMediumContrast()),
    surfaceVariant = color(ColorPalette.getSurfaceVariantLightMediumContrast()),
    onSurfaceVariant = color(ColorPalette.getOnSurfaceVariantLightMediumContrast()),
    inverseSurface = color(ColorPalette.getInverseSurfaceLightMediumContrast()),
    inverseOnSurface = color(ColorPalette.getInverseOnSurfaceLightMediumContrast()),
    error = color(ColorPalette.getErrorLightMediumContrast()),
    onError = color(ColorPalette.getOnErrorLightMediumContrast()),
    errorContainer = color(ColorPalette.getErrorContainerLightMediumContrast()),
    onErrorContainer = color(ColorPalette.getOnErrorContainerLightMediumContrast()),
    outline = color(ColorPalette.getOutlineLightMediumContrast()),
    outlineVariant = color(ColorPalette.getOutlineVariantLightMediumContrast()),
    scrim = color(ColorPalette.getScrimLightMediumContrast()),
    surfaceBright = color(ColorPalette.getSurfaceBrightLightMediumContrast()),
    surfaceContainer = color(ColorPalette.getSurfaceContainerLightMediumContrast()),
    surfaceContainerHigh = color(ColorPalette.getSurfaceContainerHighLightMediumContrast()),
    surfaceContainerHighest = color(ColorPalette.getSurfaceContainerHighestLightMediumContrast()),
    surfaceContainerLow = color(ColorPalette.getSurfaceContainerLowLightMediumContrast()),
    surfaceContainerLowest = color(ColorPalette.getSurfaceContainerLowestLightMediumContrast()),
    surfaceDim = color(ColorPalette.getSurfaceDimLightMediumContrast())
)

/**
 * Light scheme built from the LightHighContrast getters, role for role like lightScheme. A role
 * added to one light variant has to be added to the other two to keep the variants matched.
 */
private val lightHighContrastScheme: ColorScheme = lightColorScheme(
    primary = color(ColorPalette.getPrimaryLightHighContrast()),
    onPrimary = color(ColorPalette.getOnPrimaryLightHighContrast()),
    primaryContainer = color(ColorPalette.getPrimaryContainerLightHighContrast()),
    onPrimaryContainer = color(ColorPalette.getOnPrimaryContainerLightHighContrast()),
    inversePrimary = color(ColorPalette.getInversePrimaryLightHighContrast()),
    secondary = color(ColorPalette.getSecondaryLightHighContrast()),
    onSecondary = color(ColorPalette.getOnSecondaryLightHighContrast()),
    secondaryContainer = color(ColorPalette.getSecondaryContainerLightHighContrast()),
    onSecondaryContainer = color(ColorPalette.getOnSecondaryContainerLightHighContrast()),
    tertiary = color(ColorPalette.getTertiaryLightHighContrast()),
    onTertiary = color(ColorPalette.getOnTertiaryLightHighContrast()),
    tertiaryContainer = color(ColorPalette.getTertiaryContainerLightHighContrast()),
    onTertiaryContainer = color(ColorPalette.getOnTertiaryContainerLightHighContrast()),
    background = color(ColorPalette.getBackgroundLightHighContrast()),
    onBackground = color(ColorPalette.getOnBackgroundLightHighContrast()),
    surface = color(ColorPalette.getSurfaceLightHighContrast()),
    onSurface = color(ColorPalette.getOnSurfaceLightHighContrast()),
    surfaceVariant = color(ColorPalette.getSurfaceVariantLightHighContrast()),
    onSurfaceVariant = color(ColorPalette.getOnSurfaceVariantLightHighContrast()),
    inverseSurface = color(ColorPalette.getInverseSurfaceLightHighContrast()),
    inverseOnSurface = color(ColorPalette.getInverseOnSurfaceLightHighContrast()),
    error = color(ColorPalette.getErrorLightHighContrast()),
    onError = color(ColorPalette.getOnErrorLightHighContrast()),
    errorContainer = color(ColorPalette.getErrorContainerLightHighContrast()),
    onErrorContainer = color(ColorPalette.getOnErrorContainerLightHighContrast()),
    outline = color(ColorPalette.getOutlineLightHighContrast()),
    outlineVariant = color(ColorPalette.getOutlineVariantLightHighContrast()),
    scrim = color(ColorPalette.getScrimLightHighContrast()),
    surfaceBright = color(ColorPalette.getSurfaceBrightLightHighContrast()),
    surfaceContainer = color(ColorPalette.getSurfaceContainerLightHighContrast()),
    surfaceContainerHigh = color(ColorPalette.getSurfaceContainerHighLightHighContrast()),
    surfaceContainerHighest = color(ColorPalette.getSurfaceContainerHighestLightHighContrast()),
    surfaceContainerLow = color(ColorPalette.getSurfaceContainerLowLightHighContrast()),
    surfaceContainerLowest = color(ColorPalette.getSurfaceContainerLowestLightHighContrast()),
    surfaceDim = color(ColorPalette.getSurfaceDimLightHighContrast())
)

/**
 * Dark scheme built from the DarkMediumContrast getters. It goes through darkColorScheme, so any
 * unlisted role takes the dark default rather than the light one.
 */
private val darkMediumContrastScheme: ColorScheme = darkColorScheme(
    primary = color(ColorPalette.getPrimaryDarkMediumContrast()),
    onPrimary = color(ColorPalette.getOnPrimaryDarkMediumContrast()),
    primaryContainer = color(ColorPalette.getPrimaryContainerDarkMediumContrast()),
    onPrimaryContainer = color(ColorPalette.getOnPrimaryContainerDarkMediumContrast()),
    inversePrimary = color(ColorPalette.getInversePrimaryDarkMediumContrast()),
    secondary = color(ColorPalette.getSecondaryDarkMediumContrast()),
    onSecondary = color(ColorPalette.getOnSecondaryDarkMediumContrast()),
    secondaryContainer = color(ColorPalette.getSecondaryContainerDarkMediumContrast()),
    onSecondaryContainer = color(ColorPalette.getOnSecondaryContainerDarkMediumContrast()),
    tertiary = color(ColorPalette.getTertiaryDarkMediumContrast()),
    onTertiary = color(ColorPalette.getOnTertiaryDarkMediumContrast()),
    tertiaryContainer = color(ColorPalette.getTertiaryContainerDarkMediumContrast()),
    onTertiaryContainer = color(ColorPalette.getOnTertiaryContainerDarkMediumContrast()),
    background = color(ColorPalette.getBackgroundDarkMediumContrast()),
    onBackground = color(ColorPalette.getOnBackgroundDarkMediumContrast()),
    surface = color(ColorPalette.getSurfaceDarkMediumContrast()),
    onSurface = color(ColorPalette.getOnSurfaceDarkMediumContrast()),
    surfaceVariant = color(ColorPalette.getSurfaceVariantDarkMediumContrast()),
    onSurfaceVariant = color(ColorPalette.getOnSurfaceVariantDarkMediumContrast()),
    inverseSurface = color(ColorPalette.getInverseSurfaceDarkMediumContrast()),
    inverseOnSurface = color(ColorPalette.getInverseOnSurfaceDarkMediumContrast()),
    error = color(ColorPalette.getErrorDarkMediumContrast()),
    onError = color(ColorPalette.getOnErrorDarkMediumContrast()),
    errorContainer = color(ColorPalette.getErrorContainerDarkMediumContrast()),
    onErrorContainer = color(ColorPalette.getOnErrorContainerDarkMediumContrast()),
    outline = color(ColorPalette.getOutlineDarkMediumContrast()),
    outlineVariant = color(ColorPalette.getOutlineVariantDarkMediumContrast()),
    scrim = color(ColorPalette.getScrimDarkMediumContrast()),
    surfaceBright = color(ColorPalette.getSurfaceBrightDarkMediumContrast()),
    surfaceContainer = color(ColorPalette.getSurfaceContainerDarkMediumContrast()),
    surfaceContainerHigh = color(ColorPalette.getSurfaceContainerHighDarkMediumContrast()),
    surfaceContainerHighest = color(ColorPalette.getSurfaceContainerHighestDarkMediumContrast()),
    surfaceContainerLow = color(ColorPalette.getSurfaceContainerLowDarkMediumContrast()),
    surfaceContainerLowest = color(ColorPalette.getSurfaceContainerLowestDarkMediumContrast()),
    surfaceDim = color(ColorPalette.getSurfaceDimDarkMediumContrast())
)
/**
 * Dark scheme built from the DarkHighContrast getters, with the same role list and once-only
 * construction as darkScheme.
 */
private val darkHighContrastScheme: ColorScheme = darkColorScheme(
    primary = color(ColorPalette.getPrimaryDarkHighContrast()),
    onPrimary = color(ColorPalette.getOnPrimaryDarkHighContrast()),
    primaryContainer = color(ColorPalette.getPrimaryContainerDarkHighContrast()),
    onPrimaryContainer = color(ColorPalette.getOnPrimaryContainerDarkHighContrast()),
    inversePrimary = color(ColorPalette.getInversePrimaryDarkHighContrast()),
    secondary = color(ColorPalette.getSecondaryDarkHighContrast()),
    onSecondary = color(ColorPalette.getOnSecondaryDarkHighContrast()),
    secondaryContainer = color(ColorPalette.getSecondaryContainerDarkHighContrast()),
    onSecondaryContainer = color(ColorPalette.getOnSecondaryContainerDarkHighContrast()),
    tertiary = color(ColorPalette.getTertiaryDarkHighContrast()),
    onTertiary = color(ColorPalette.getOnTertiaryDarkHighContrast()),
    tertiaryContainer = color(ColorPalette.getTertiaryContainerDarkHighContrast()),
    onTertiaryContainer = color(ColorPalette.getOnTertiaryContainerDarkHighContrast()),
    background = color(ColorPalette.getBackgroundDarkHighContrast()),
    onBackground = color(ColorPalette.getOnBackgroundDarkHighContrast()),
    surface = color(ColorPalette.getSurfaceDarkHighContrast()),
    onSurface = color(ColorPalette.getOnSurfaceDarkHighContrast()),
    surfaceVariant = color(ColorPalette.getSurfaceVariantDarkHighContrast()),
    onSurfaceVariant = color(ColorPalette.getOnSurfaceVariantDarkHighContrast()),
    inverseSurface = color(ColorPalette.getInverseSurfaceDarkHighContrast()),
    inverseOnSurface = color(ColorPalette.getInverseOnSurfaceDarkHighContrast()),
    error = color(ColorPalette.getErrorDarkHighContrast()),
    onError = color(ColorPalette.getOnErrorDarkHighContrast()),
    errorContainer = color(ColorPalette.getErrorContainerDarkHighContrast()),
    onErrorContainer = color(ColorPalette.getOnErrorContainerDarkHighContrast()),
    outline = color(ColorPalette.getOutlineDarkHighContrast()),
    outlineVariant = color(ColorPalette.getOutlineVariantDarkHighContrast()),
    scrim = color(ColorPalette.getScrimDarkHighContrast()),
    surfaceBright = color(ColorPalette.getSurfaceBrightDarkHighContrast()),
    surfaceContainer = color(ColorPalette.getSurfaceContainerDarkHighContrast()),
    surfaceContainerHigh = color(ColorPalette.getSurfaceContainerHighDarkHighContrast()),
    surfaceContainerHighest = color(ColorPalette.getSurfaceContainerHighestDarkHighContrast()),
    surfaceContainerLow = color(ColorPalette.getSurfaceContainerLowDarkHighContrast()),
    surfaceContainerLowest = color(ColorPalette.getSurfaceContainerLowestDarkHighContrast()),
    surfaceDim = color(ColorPalette.getSurfaceDimDarkHighContrast())
)

/**
 * A ColorFamily whose four slots all hold Color.Unspecified, the Compose marker for a color that
 * has not been set. Many Compose APIs treat that marker as "use the default", so this family
 * carries no actual color of its own. The let on Color.Companion only shortens the four
 * references.
 */
private val seedColorFamily: ColorFamily =
    Color.Companion.let { ColorFamily(it.Unspecified, it.Unspecified, it.Unspecified, it.Unspecified) }

/**
 * Wraps content in MaterialTheme with the chosen color scheme and AppTypography.typography.
 * darkTheme defaults to the system setting, which is read on each composition, so a system switch
 * recomposes into the other scheme. dynamicColor defaults to true. Callers that want a fixed look
 * pass both flags explicitly, as ProbuildTheme does with false and false.
 */
@Composable
fun AppTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit
) {
    // Branch order decides the result. The dynamic branch is tested first, so on a supported
    // device darkTheme only chooses between the two dynamic schemes. Example: dynamicColor = true,
    // API 33, darkTheme = true gives dynamicDarkColorScheme. The same call on API 30 fails the
    // first test and gives darkScheme. dynamicColor = false with darkTheme = false gives
    // lightScheme on any version.
    val colorScheme = when {
        // Build.VERSION_CODES.S is Android 12 (API 31), the first release that provides the
        // dynamic color scheme functions. The version test must stay ahead of those calls, because
        // they are not available on earlier releases.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            // The context is read only inside this branch. The dynamic scheme functions need it to
            // reach the system's color resources.
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }

        darkTheme -> darkScheme
        else -> lightScheme
    }
    // LocalView is the Android view hosting this composition. Its context leads to the activity
    // whose window is changed below.
    val view = LocalView.current
    // isInEditMode is true when the view is drawn by layout preview tools. The window lookup and
    // cast below are skipped in that case.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition of AppTheme and never for a discarded
        // one. The window therefore only receives a scheme that was actually applied, and is
        // updated again whenever colorScheme or darkTheme changes.
        SideEffect {
            // The view may sit inside a wrapper context; its base context is the hosting activity
            // (a view made with the activity itself keeps it).
            val window = ((view.context as? Activity) ?: (view.context as? ContextWrapper)?.baseContext ?: view.context).let {
                // The context is chosen in this order: the view context if it is an Activity,
                // otherwise the base context one wrapper level down, otherwise the view context
                // unchanged. This cast requires whichever one is chosen to be an Activity, since
                // only the Activity supplies the window used here.
                it as Activity
            }.window
            // The status bar takes the primary color as a packed ARGB Int. With the fixed schemes
            // this is the palette's primary for the chosen mode; with a dynamic scheme it is the
            // system-derived primary.
            window.statusBarColor = colorScheme.primary.toArgb()
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = darkTheme
        }
    }

    // MaterialTheme makes the scheme and typography available to everything inside content. No
    // shapes are passed, so the library's default shapes apply.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = AppTypography.typography,
        content = content
    )
}
