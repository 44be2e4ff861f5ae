package compose2

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.documents2.toColorLong
import app.model3.AvatarViewData
import app.model3.ColorViewData
import ui.components.core.PlatformImage

/**
 * A user's round avatar (the post headers and the post create row show it): the avatar's image
 * when it has a file, otherwise its placeholder, the initials on the placeholder's color. A user
 * who is clocked in gets a green ring. With onClick the avatar is tappable.
 */
@Composable
fun Avatar(
    avatar: AvatarViewData,
    modifier: Modifier = Modifier,
    size: Dp = 48.dp,
    onClick: (() -> Unit)? = null,
) {
    val ring = if (avatar.isClockedIn) {
        Modifier.border(BorderStroke(2.dp, ColorViewData.green.toColorLong()), CircleShape)
    } else {
        Modifier
    }
    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .then(ring)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .background(avatar.placeholder.color.toColorLong()),
        contentAlignment = Alignment.Center,
    ) {
        val file = avatar.file
        if (file != null) {
            PlatformImage(file, ContentScale.Crop, "")
        } else {
            // The initials scale with the avatar: 48dp gives 18sp.
            Text(
                text = avatar.placeholder.text,
                color = Color.White,
                fontSize = (size.value * 3 / 8).sp,
            )
        }
    }
}
