/*
 * Shows a vertical pair of zoom buttons that animate in and out with the visible flag. Each button
 * is a square, semi-transparent white card with a gray border. Clicking a card invokes the
 * matching callback, with zoom in on top and zoom out below.
 */
package app.compose.lambda

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.dp

@Composable
fun  MapZoomOverlay(modifier: Modifier = Modifier, visible : Boolean, onZoomIn : ()->Unit, onZoomOut : ()->Unit ) {
    // While visible is false, the column animates out and is then removed from composition, so
    // neither callback can fire.
    AnimatedVisibility(
        modifier = modifier,
        visible = visible,
    ) {
        Column (
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ){
            // Clicks are always enabled, so hiding the overlay is the only way this code stops
            // them.
            Card(
                modifier = Modifier.clickable(
                    enabled = true,
                    onClick = onZoomIn,
                ),
                shape = RectangleShape,
                colors = CardDefaults.cardColors(containerColor = Color.White.copy(alpha = 0.8f)),
                border = BorderStroke(1.dp, Color.Gray.copy(alpha = 0.8f)),
            ) {

            }

            Card(
                modifier = Modifier.clickable(
                    enabled = true,
                    onClick = onZoomOut,
                ),
                shape = RectangleShape,
                colors = CardDefaults.cardColors(containerColor = Color.White.copy(alpha = 0.8f)),
                border = BorderStroke(1.dp, Color.Gray.copy(alpha = 0.8f)),
            ) {

            }
        }
    }
}
