/*
 * Shows a caller's message as a warning banner: a dark card with a gray border and matching gray
 * text, centered horizontally.
 */
package ui.components.core

import app.data2.asColor
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.data2.ColorPalette2

@Composable
fun PlatformWarningBanner(text: String) {
    // Vertical 12dp and horizontal 16dp outer padding are applied as two chained modifiers; the
    // scrim-dark container and disabled-gray border both come from the shared palette instance.
    Card(
        modifier = Modifier
            .padding(vertical = 12.dp)
            .padding(horizontal = 16.dp),
        colors = CardDefaults.cardColors(containerColor = ColorPalette2.INSTANCE.scrimDark.asColor),
        border = BorderStroke(1.dp, ColorPalette2.INSTANCE.disabledGray.asColor)
    ) {
        // Centers the column itself within the card and also centers its children.
        Column(
            modifier = Modifier
                .padding(4.dp)
                .align(Alignment.CenterHorizontally),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Text reuses the border's gray, so both follow that single palette entry.
            Text(
                text = text,
                modifier = Modifier.padding(8.dp),
                color = ColorPalette2.INSTANCE.disabledGray.asColor,
                fontSize = 18.sp
            )
        }
    }
}
