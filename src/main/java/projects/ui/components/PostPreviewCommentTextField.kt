/*
 * Renders an elevated comment bar for a post preview, with the given text passed to a typing
 * indicator shown above a text field. The field carries a photo button on the left and a send
 * button on the right, and hands text changes straight to the caller. Tapping send runs the
 * caller's suspend callback in a coroutine, then dismisses the scroll state that the field also
 * uses.
 */
package projects.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.data2.FocusChain
import app.lazylist.state.ScrollStateFactory
import app.model3.TextFieldViewData
import kotlinx.coroutines.launch
import ui.components.core.PlatformNowTyping
import ui.components.core.PlatformTextField

@Composable
fun PostPreviewCommentTextField(
    modifier: Modifier = Modifier,
    textFieldData: TextFieldViewData?,
    text: String?,
    link: FocusChain.Link?,
    onCommentTextChanged: (String) -> Unit,
    onCommentPhotoAdd: () -> Unit,
    onCommentSend: suspend () -> Unit,
) {
    // This scope is cancelled when the composable leaves composition, so an unfinished send stops
    // and its dismiss never runs.
    val coroutineScope = rememberCoroutineScope()
    // Remembered so that one scroll state lives across recompositions, and the field and the send
    // handler both act on that same instance.
    val scrollState = remember { ScrollStateFactory.createScrollState() }

    Surface(
        modifier = modifier,
        color = MaterialTheme.colorScheme.surface,
        shadowElevation = 8.dp
    ) {
        Column {
            PlatformNowTyping(text = text)

            // The field's height is capped at 120dp.
            PlatformTextField(
                modifier = Modifier.heightIn(max = 120.dp),
                textFieldData = textFieldData,
                leading = {
                    IconButton(
                        onClick = onCommentPhotoAdd,
                        modifier = Modifier.padding(horizontal = 4.dp),
                    ) {
                        // The fixed 48dp box keeps the photo button the same size whatever its
                        // content measures.
                        Box(modifier = Modifier.size(48.dp), contentAlignment = Alignment.Center) {
                            ComposableSingletonsPostPreviewCommentTextField.previewTextFieldContent()
                        }
                    }
                },
                trailing = {
                    IconButton(
                        // After the comment is sent, the scroll state is dismissed
                        onClick = { coroutineScope.launch { onCommentSend(); scrollState.dismiss() } },
                    ) {
                        ComposableSingletonsPostPreviewCommentTextField.previewTextFieldIcon()
                    }
                },
                onTextChanged = onCommentTextChanged,
                scrollState = scrollState,
                focusLink = link
            )
        }
    }
}
