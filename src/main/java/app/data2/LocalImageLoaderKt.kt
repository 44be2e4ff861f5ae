/*
 * Helpers to create, read and provide a composition local that holds an optional coil ImageLoader.
 */
package app.data2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import coil.ImageLoader

/**
 * Called without an argument, each call makes a new static composition local whose default value
 * is null.
 */
fun withDelegate(
    delegate: ProvidableCompositionLocal<ImageLoader?> = staticCompositionLocalOf {
        null
    }
) = delegate

@Composable
fun getCurrentImageLoader(local: ProvidableCompositionLocal<ImageLoader?>): ImageLoader? {
    return local.current
}

fun provides(
    local: ProvidableCompositionLocal<ImageLoader?>,
    imageLoader: ImageLoader?
) = local.provides(imageLoader)
