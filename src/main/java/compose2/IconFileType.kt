/*
 * Draws a file icon tinted with the palette's primary blue and stacks a filled label of the same
 * color over its centre, so the extension reads as a badge on the icon.
 */
package compose2

import app.data2.asColor
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.data2.ColorPalette2

/**
 * Shows a file icon with the file's extension (upper-cased, at most its last
 * six characters) on a small label over it.
 */
@Composable
fun IconFileType(
    modifier: Modifier = Modifier,
    extension: String
) {
    // For example, "markdown" becomes "MARKDOWN" and then "RKDOWN", while "pdf" stays "PDF"; an
    // empty extension gives an empty label.
    val label = extension.uppercase().takeLast(6)
    // One color feeds the icon tint, the card fill and the card border, so the label's edge blends
    // into its fill.
    val color = ColorPalette2.INSTANCE.primaryBlue.asColor
    Box(
        modifier = modifier
    ) {
        // Scaled to the box width minus 4dp on each side, so the box width sets the icon's height.
        Image(
            // file drawable
            painter = painterResource(id = 2131230919),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp)
                .align(Alignment.Center),
            contentScale = ContentScale.FillWidth,
            colorFilter = ColorFilter.tint(color)
        )
        // Declared after the image, so it is drawn on top; the 8dp top padding shifts it below
        // centre.
        OutlinedCard(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(top = 8.dp),
            colors = CardDefaults.outlinedCardColors(containerColor = color),
            shape = RoundedCornerShape(4.dp),
            border = BorderStroke(1.dp, color)
        ) {
            // White bold text at 11sp stands out against the colored card.
            Text(
                modifier = Modifier.padding(horizontal = 4.dp),
                text = label,
                color = Color.White,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
