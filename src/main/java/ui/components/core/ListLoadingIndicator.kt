package ui.components.core

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.data2.ThemePaddings

/**
 * Loading indicator shown below a list.
 * Displays a circular progress indicator while loading and requests more items when not loading.
 */
@Composable
fun ListLoadingIndicator(
    modifier: Modifier = Modifier,
    isLoading: Boolean,
    onLoadMoreItems: () -> Unit,
    topSpacing: Dp = 12.dp,
    bottomSpacing: Dp = 72.dp
) {
    // Load more items whenever loading is not in progress
    LaunchedEffect(isLoading) {
        // The effect restarts only when isLoading changes, so this runs once on first composition
        // while idle and once after each true-to-false change, not on every recomposition.
        if (!isLoading) {
            onLoadMoreItems()
        }
    }

    // Loading indicator layout
    Box(
        modifier = modifier.fillMaxWidth()
    ) {
        Spacer(modifier = Modifier.height(topSpacing))
        // The indicator is shown only while loading.
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.padding(ThemePaddings.indicatorPadding).align(Alignment.Center)
            )
        }
        Spacer(modifier = Modifier.height(bottomSpacing))
    }
}
