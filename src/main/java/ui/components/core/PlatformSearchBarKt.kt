/*
 * Draws a rounded search field that keeps its own text state. The user edits that state, and the
 * caller's query overwrites it after a one-second quiet period. Each edit is reported through
 * onSearchQueryChanged. Focus or non-empty text switches on an animated active look for the
 * container colour, text colour and shadow. A SubcomposeLayout first measures a search icon and a
 * trailing row, which holds a clear button and the caller's content. It then pads the text field
 * by their widths so the text stays clear of them, and centres all three vertically.
 */
package ui.components.core

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

/**
 * A null query starts the field empty and never overrides the local text. A null placeholder shows
 * an empty hint.
 */
@Composable
fun PlatformSearchBar(
    modifier: Modifier = Modifier,
    query: String? = null,
    placeholder: String? = null,
    onSearchQueryChanged: (String) -> Unit,
    fontSize: TextUnit = 17.sp,
    trailingContent: (@Composable () -> Unit)? = null
) {
    val focusManager = LocalFocusManager.current
    val interactionSource = remember { MutableInteractionSource() }
    // The text and cursor live here. The query sets them only on first composition; later changes
    // to query reach them only through the delayed effect below.
    var textFieldValue by remember {
        mutableStateOf(TextFieldValue(text = query ?: ""))
    }
    val isFocused by interactionSource.collectIsFocusedAsState()
    // derivedStateOf recomposes readers only when the combined boolean flips, not on every
    // keystroke.
    val isActive by remember {
        derivedStateOf { isFocused || textFieldValue.text.isNotEmpty() }
    }
    // The colours and the elevation all animate toward targets chosen by isActive. For example,
    // clearing the text while unfocused returns all three to their inactive values.
    val containerColor by animateColorAsState(
        targetValue = if (isActive) Color.White else Color(0xFFDEDEDE),
        label = ""
    )
    val textColor by animateColorAsState(
        targetValue = if (isActive) MaterialTheme.colorScheme.onSurface else Color.Black,
        label = ""
    )
    val elevation by animateDpAsState(
        targetValue = if (isActive) 2.dp else 0.dp,
        label = ""
    )

    // Sync with external query changes
    LaunchedEffect(textFieldValue.text, query) {
        // The effect restarts whenever the text or query changes, so the external query replaces
        // local text only after one second with neither changing. A null query leaves the local
        // text as it is.
        delay(1000)
        // The equality check leaves the cursor and selection untouched when the texts already
        // match. Edits only survive if the caller passes the reported text back as query;
        // otherwise the old query returns after an idle second.
        if (query != null && textFieldValue.text != query) {
            val text = query
            textFieldValue = TextFieldValue(
                text = text,
                selection = TextRange(text.length) // move cursor to end
            )
        }
    }

    Box(modifier = modifier) {
        // Leading and trailing slots are measured first so the text field can be padded by their widths
        SubcomposeLayout { constraints ->
            val leadingPlaceables = subcompose(SearchBarSlot.LeadingContent) {
                Icon(imageVector = Icons.Default.Search, contentDescription = null)
            }.map { it.measure(constraints) }
            // Sizes are in pixels, taken from the largest placeable, and an empty slot gives 0.
            val leadingWidth = leadingPlaceables.maxByOrNull { it.width }?.width ?: 0
            val leadingHeight = leadingPlaceables.maxByOrNull { it.height }?.height ?: 0

            val trailingPlaceables = subcompose(SearchBarSlot.TrailingContent) {
                Row(
                    modifier = Modifier.padding(end = 6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The clear button exists only while there is text. When the text becomes
                    // empty, the trailing width and the field's end padding shrink to match.
                    if (textFieldValue.text.isNotEmpty()) {
                        // This reports the empty query first, then resets the local value with the
                        // cursor at 0. Focus is kept.
                        IconButton(onClick = {
                            onSearchQueryChanged("")
                            textFieldValue = TextFieldValue("")
                        }) {
                            Icon(imageVector = Icons.Default.Clear, contentDescription = null)
                        }
                    }
                    trailingContent?.invoke()
                }
            }.map { it.measure(constraints) }
            val trailingWidth = trailingPlaceables.maxByOrNull { it.width }?.width ?: 0
            val trailingHeight = trailingPlaceables.maxByOrNull { it.height }?.height ?: 0

            // The bar is measured with the full constraints, and fillMaxWidth makes it take the
            // maximum width. That width becomes the width of the whole layout.
            val searchBarPlaceables = subcompose(SearchBarSlot.SearchBar) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(20.dp),
                    color = containerColor,
                    shadowElevation = elevation
                ) {
                    Box(
                        modifier = Modifier.heightIn(min = 40.dp),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        // onValueChange fires for every TextFieldValue change, including
                        // cursor-only moves, so the callback can receive text that did not change.
                        BasicTextField(
                            value = textFieldValue,
                            onValueChange = {
                                onSearchQueryChanged(it.text)
                                textFieldValue = it
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 4.dp)
                                .padding(start = leadingWidth.toDp())
                                .padding(end = trailingWidth.toDp())
                                .align(Alignment.CenterStart),
                            textStyle = TextStyle(color = textColor, fontSize = fontSize),
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Text,
                                imeAction = ImeAction.Search
                            ),
                            keyboardActions = KeyboardActions(onSearch = { focusManager.clearFocus() }),
                            singleLine = true,
                            interactionSource = interactionSource,
                            decorationBox = { innerTextField ->
                                if (textFieldValue.text.isEmpty()) {
                                    // The placeholder is drawn beneath innerTextField in the same
                                    // box and shows only while the text is empty.
                                    Text(
                                        text = placeholder ?: "",
                                        color = Color.Black.copy(alpha = 0.7f),
                                        fontSize = fontSize,
                                        overflow = TextOverflow.Ellipsis,
                                        maxLines = 1
                                    )
                                }
                                innerTextField()
                            }
                        )
                    }
                }
            }.map { it.measure(constraints) }
            val searchBarWidth = searchBarPlaceables.maxByOrNull { it.width }?.width ?: 0
            val searchBarHeight = searchBarPlaceables.maxByOrNull { it.height }?.height ?: 0

            // The tallest of the three slots sets the layout height.
            val height = maxOf(leadingHeight, maxOf(trailingHeight, searchBarHeight))
            // The bar is placed first, so the icons placed after it draw on top of its surface.
            layout(searchBarWidth, height) {
                searchBarPlaceables.forEach {
                    // Each slot is centred in the shared height. For example, with heights of 24,
                    // 48 and 40, the height is 48, the bar sits at y 4, the icon at y 12 and the
                    // trailing row at y 0.
                    it.placeRelative(0, (height - searchBarHeight) / 2)
                }
                leadingPlaceables.forEach {
                    it.placeRelative(0, (height - leadingHeight) / 2)
                }
                trailingPlaceables.forEach {
                    // The trailing row is right-aligned inside the bar. For example, a width of
                    // 360 and a trailing width of 54 place it at x 306.
                    it.placeRelative(searchBarWidth - trailingWidth, (height - trailingHeight) / 2)
                }
            }
        }
    }
}
