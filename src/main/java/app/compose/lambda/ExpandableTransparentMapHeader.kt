package app.compose.lambda

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.data2.ColorPalette2

/**
 * The clear top of a sheet laid over the map (ProjectPreviewScreen's first row): the map shows
 * through it, and a tap anywhere on it, or on its arrow card, calls onClick to expand or collapse
 * the map. isExpanded is the settled state and picks the arrow (up: tap to bring the sheet back);
 * isExpanding is also true while the sheet moves toward the expanded map, and the arrow is dimmed
 * while the two differ.
 */
@Composable
fun ExpandableTransparentMapHeader(
    height: Dp,
    isExpanded: Boolean,
    isExpanding: Boolean,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier.fillMaxWidth().height(height).clickable(onClick = onClick),
        contentAlignment = Alignment.BottomCenter,
    ) {
        MapOverlay(
            modifier = Modifier.padding(8.dp).alpha(if (isExpanded == isExpanding) 1f else 0.5f),
            onClick = onClick,
            color = ColorPalette2.INSTANCE.backgroundWhite,
        ) {
            Icon(
                imageVector = if (isExpanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                contentDescription = null,
            )
        }
    }
}
