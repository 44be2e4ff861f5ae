/*
 * Fills its parent with an image loaded asynchronously from viewData.info, and overlays two
 * circular progress indicators driven by the same viewData.progress. A large centered one with a
 * download icon appears while downloading. A smaller one with an upload icon, in the bottom-end
 * corner, appears while uploading. Both show the same getProgress value converted to Float.
 */
package ui.components.core

import app.data2.asColor
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Upload
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import app.data2.ColorPalette2
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import app.data2.FocusLocals
import app.data2.getCurrentImageLoader
import app.model3.FileViewData
import compose2.CircularProgressIcon

@Composable
fun PlatformImage(
    viewData: FileViewData,
    contentScale: ContentScale,
    contentDescription: String
) {
    Box(modifier = Modifier.fillMaxSize()) {
        // The loader comes from the FocusLocals lookup; when that yields null, composition throws
        // IllegalStateException, so an enclosing provider must supply one before this composes.
        AsyncImage(
            viewData.info,
            contentDescription = contentDescription,
            imageLoader = getCurrentImageLoader(FocusLocals.getFocusLocal())
                ?: throw IllegalStateException("Are you using ProbuildTheme and passing in an ImageLoader? Required if using PlatformImage"),
            modifier = Modifier.fillMaxSize(),
            contentScale = contentScale
        )
        // With no progress object the indicator is hidden, because the flag falls back to false
        // and the progress value is null; its fill is primaryDark at 60% alpha.
        CircularProgressIcon(
            modifier = Modifier.align(Alignment.Center),
            color = ColorPalette2.INSTANCE.primaryDark.asColor.copy(alpha = 0.6f),
            size = 48.dp,
            showProgress = viewData.progress?.isDownloading() ?: false,
            progress = viewData.progress?.getProgress()?.toFloat(),
            progressIcon = rememberVectorPainter(Icons.Filled.Download),
            iconColor = Color.White
        )
        // Padded 8dp in from the bottom-end corner so it stays clear of the centered download
        // indicator, and drawn on surfaceLight at 60% alpha.
        CircularProgressIcon(
            modifier = Modifier.align(Alignment.BottomEnd).padding(8.dp),
            color = ColorPalette2.INSTANCE.surfaceLight.asColor.copy(alpha = 0.6f),
            size = 30.dp,
            showProgress = viewData.progress?.isUploading() ?: false,
            progress = viewData.progress?.getProgress()?.toFloat(),
            progressIcon = rememberVectorPainter(Icons.Filled.Upload),
            iconColor = ColorPalette2.INSTANCE.textPrimary.asColor
        )
    }
}
