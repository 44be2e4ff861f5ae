/*
 * Renders one post comment as a chat bubble: a right-aligned style for the viewer's own messages
 * and a left-aligned style with avatar and name for everyone else. MessageBubble is the entry
 * point. It skips null data, reports the comment key as visible, then picks MessageBubbleMe or
 * MessageBubbleOther and passes MessageBubbleContent in as the slot content. MessageBubbleContent
 * shows linkified text and/or a photo, and MessagePhotoBox sizes that photo from its stored
 * dimensions.
 */
package ui.components.list

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.model3.AvatarViewData
import app.model3.FileViewData
import app.model3.ImageDimensionsViewData
import app.post.viewdata.PostCommentViewData
import app.data2.ColorPalette
import ui.components.core.PlatformImage
import compose2.Avatar

@Composable
fun MessageBubble(
    viewData: PostCommentViewData?,
    onVisible: (postCommentKey: String) -> Unit,
    onUserSelected: (userId: String) -> Unit,
    onMessageSelected: () -> Unit,
) {
    // With null data nothing is drawn, and the visibility effect below is never started.
    viewData ?: return
    // Keyed on commentKey, so onVisible runs once when the bubble enters composition and again
    // only if the key changes; recompositions with the same key do not report it again.
    LaunchedEffect(viewData.commentKey) {
        onVisible(viewData.commentKey)
    }
    if (viewData.isCreatedByMe) {
        MessageBubbleMe(viewData.createdAtFormatted, isReceivedServerSideIndicatorVisible = viewData.isReceivedServerSideIndicatorVisible, onMessageSelected = onMessageSelected) {
            // Own messages sit on the iconDefault surface, so both text and links are forced to
            // white.
            MessageBubbleContent(viewData, textColor = Color.White, linkColor = Color.White)
        }
    } else {
        // The avatar callback is remembered per creator id, so the same lambda instance is reused
        // across recompositions for that user; the FileViewData it receives is ignored and only
        // the user id is passed on.
        MessageBubbleOther(viewData.createdBy.avatar, viewData.createdBy.name, viewData.createdAtFormatted, onAvatarSelected = remember(viewData.createdBy.id) { { _: FileViewData -> onUserSelected(viewData.createdBy.id) } }, onMessageSelected = onMessageSelected) {
            MessageBubbleContent(viewData)
        }
    }
}

@Composable
fun MessageBubbleContent(viewData: PostCommentViewData, textColor: Color = Color.Unspecified, linkColor: Color = Color.Unspecified) {
    // Message and photo are independent: either, both or neither may appear, and with neither the
    // surface still keeps its 48dp minimum width.
    viewData.message?.let {
        LinkifiedText(Modifier.padding(vertical = 4.dp), true, it, textColor, linkColor)
    }
    viewData.photo?.let {
        MessagePhotoBox(it, viewData.photoDimensions)
    }
}

@Composable
fun MessageBubbleMe(
    createdAtFormatted: String,
    isReceivedServerSideIndicatorVisible: Boolean,
    onMessageSelected: () -> Unit,
    content: @Composable () -> Unit,
) {
    Box(
        Modifier
            .fillMaxWidth()
            .padding(top = 16.dp)
            .padding(horizontal = 12.dp)
        ,
        contentAlignment = Alignment.CenterEnd,
    ) {
        Column(
            horizontalAlignment = Alignment.End,
        ) {
            Row(verticalAlignment = Alignment.Bottom) {

                // The bubble takes at most 85% of the row width, which leaves room beside it for
                // the delivery icon.
                Box(modifier = Modifier.fillMaxWidth(0.85f), contentAlignment = Alignment.CenterEnd) {
                    Surface(
                        onClick = onMessageSelected,
                        modifier = Modifier.defaultMinSize(minWidth = 48.dp),
                        shape = RoundedCornerShape(16.dp),
                        color = ColorPalette.iconDefault,
                        content = content
                    )
                }

                // The icon_check2 drawable is shown when isReceivedServerSideIndicatorVisible is
                // true, and icon_check3 otherwise.
                Image(painter = painterResource(if (isReceivedServerSideIndicatorVisible) R.drawable.icon_check2 else R.drawable.icon_check3), contentDescription = "")
            }
            // The 18dp end padding places the timestamp under the bubble instead of under the
            // delivery icon.
            Text(createdAtFormatted, modifier = Modifier.padding(end = 18.dp, top = 4.dp), color = ColorPalette.surfaceMuted, textAlign = TextAlign.End)
        }
    }
}


@Composable
fun MessageBubbleOther(
    avatar: AvatarViewData,
    name: String,
    createdAtFormatted: String,
    onAvatarSelected: (file: FileViewData) -> Unit,
    onMessageSelected: () -> Unit,
    content: @Composable () -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp)
            .padding(horizontal = 12.dp),
        contentAlignment = Alignment.CenterStart
    ) {

        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // The fixed 42dp avatar keeps the row top-aligned with the sender name.
            Avatar(avatar = avatar, onAvatarSelected = onAvatarSelected, borderWidth = 0.dp, size = 42.dp)
            Column(horizontalAlignment = Alignment.Start, modifier = Modifier.padding(start = 8.dp)) {
                Text(name, modifier = Modifier.padding(4.dp))
                Box(modifier = Modifier.fillMaxWidth(0.85f), contentAlignment = Alignment.CenterStart) {
                    // Other people's bubbles use iconActive with a 1dp divider-colored border,
                    // which sets them apart from the borderless own-message style.
                    Surface(
                        onClick = onMessageSelected,
                        modifier = Modifier.defaultMinSize(minWidth = 48.dp),
                        shape = RoundedCornerShape(16.dp),
                        color = ColorPalette.iconActive,
                        border =  BorderStroke(1.dp, ColorPalette.dividerGray),
                        content = content
                    )
                }
                Text(createdAtFormatted, modifier = Modifier.padding(top = 4.dp), color = ColorPalette.surfaceMuted, textAlign = TextAlign.End)
            }
        }
    }
}

@Composable
fun MessagePhotoBox(photo: FileViewData, dimensions: ImageDimensionsViewData?) {
    Box(
        modifier = Modifier
            .background(ColorPalette.backgroundWhite)
            .aspectRatio(dimensions?.let {it.width / it.height.toFloat() } ?: 1.0f)
        ,
        contentAlignment = Alignment.TopStart
    ) {
        // Crop fills the sized box and trims any part of the image whose own ratio differs from
        // it.
        PlatformImage(photo, contentDescription = "", contentScale = ContentScale.Crop)
    }
}
