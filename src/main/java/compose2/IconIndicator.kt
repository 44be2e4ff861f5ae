package compose2

import app.data2.asColor
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedCard
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.data2.ColorPalette2

/**
 * Composable component that renders a white indicator icon inside a clickable,
 * circular outlined card.
 *
 * @param modifier Optional [Modifier] to apply to the card container
 * @param size The size of the icon; the icon is inset by a fifth of this size
 * @param tint The container color of the card. Defaults to [ColorPalette2.getPrimaryBlue]
 * @param imageVector The [ImageVector] to display as the icon
 * @param contentDescription Accessibility description for the icon
 * @param onClick Callback invoked when the indicator is clicked
 *
 * @see OutlinedCard
 */
@Composable
fun IconIndicator(
    modifier: Modifier = Modifier,
    size: Dp = 36.dp,
    tint: Color = ColorPalette2.INSTANCE.primaryBlue.asColor,
    imageVector: ImageVector,
    contentDescription: String?,
    onClick: () -> Unit
) {
    // Circular card with a thin white border
    OutlinedCard(
        onClick = onClick,
        modifier = modifier,
        colors = CardDefaults.outlinedCardColors(containerColor = tint),
        shape = CircleShape,
        border = BorderStroke(1.dp, Color.White),
        elevation = CardDefaults.outlinedCardElevation()
    ) {
        // Render the icon in white, inset by a fifth of its size
        Image(
            imageVector = imageVector,
            contentDescription = contentDescription,
            modifier = Modifier
                .size(size)
                .padding(size / 5),
            colorFilter = ColorFilter.tint(Color.White)
        )
    }
}
