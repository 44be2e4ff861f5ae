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
import app.data2.LocalImageLoader
import app.data2.currentOrNull
import app.model3.FileViewData
import app.ui.animation.DrawCircularProgressIcon

@Composable
fun PlatformImage(
    viewData: FileViewData,
    contentScale: ContentScale,
    contentDescription: String
) {
    Box(modifier = Modifier.fillMaxSize()) {
        // Throws IllegalStateException when nothing is provided through LocalImageLoader. There is
        // no fallback to a default loader.
        AsyncImage(
            viewData.info,
            contentDescription = contentDescription,
            imageLoader = LocalImageLoader.currentOrNull()
                ?: throw IllegalStateException("Are you using ProbuildTheme and passing in an ImageLoader? Required if using PlatformImage"),
            modifier = Modifier.fillMaxSize(),
            contentScale = contentScale
        )
        // Both indicators read the same progress value. Only isDownloading or isUploading decides
        // which one animates. Without progress data, neither animates and progress is null.
        DrawCircularProgressIcon(
            modifier = Modifier.align(Alignment.Center),
            color = ColorPalette2.INSTANCE.primaryDark.asColor.copy(alpha = 0.6f),
            iconSize = 48.dp,
            isAnimating = viewData.progress?.isDownloading() ?: false,
            progress = viewData.progress?.getProgress()?.toFloat(),
            icon = Icons.Filled.Download,
            iconTint = Color.White
        )
        // The upload indicator is smaller, 30dp against 48dp, and sits in the bottom-end corner
        // with an 8dp inset.
        DrawCircularProgressIcon(
            modifier = Modifier.align(Alignment.BottomEnd).padding(8.dp),
            color = ColorPalette2.INSTANCE.surfaceLight.asColor.copy(alpha = 0.6f),
            iconSize = 30.dp,
            isAnimating = viewData.progress?.isUploading() ?: false,
            progress = viewData.progress?.getProgress()?.toFloat(),
            icon = Icons.Filled.Upload,
            iconTint = ColorPalette2.INSTANCE.textPrimary.asColor
        )
    }
}
