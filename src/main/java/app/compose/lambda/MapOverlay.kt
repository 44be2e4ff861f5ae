package app.compose.lambda

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.dp
import app.data2.asColor

/**
 * A tappable card drawn over a map, filled with the packed color; the content goes inside it. The
 * square shape and gray border match the zoom buttons of MapZoomOverlay.
 */
@Composable
fun MapOverlay(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    color: Long,
    content: @Composable () -> Unit
) {
    Card(
        modifier = modifier.clickable(onClick = onClick),
        shape = RectangleShape,
        colors = CardDefaults.cardColors(containerColor = color.asColor),
        border = BorderStroke(1.dp, Color.Gray.copy(alpha = 0.8f)),
    ) {
        content()
    }
}
