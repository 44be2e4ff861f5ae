/*
 * Renders a labelled Material 3 text field for a TextFieldViewData model, with an optional divider
 * above it and unit symbols or caller content beside it. The model drives autofocus, keyboard
 * options, enabled state and supporting text, while the displayed value lives in the
 * ScrollStateHolder. Side effects push the model text into that holder, and each edit runs through
 * a filter chain, is written back to the holder and is reported to the caller only when it differs
 * from the model text. A FocusChain.Link supplies requesters for this field and its neighbours,
 * which set both directional focus and the IME action.
 */
package ui.components.core

import app.data2.asColor
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.data2.ColorPalette2
import app.data2.FilterChain
import app.data2.FocusChain
import app.data2.LocalLayoutMetrics
import app.data2.ThemePaddings
import app.lazylist.state.ScrollStateFactory
import app.lazylist.state.ScrollStateHolder
import app.model3.TextFieldViewData

/**
 * Material 3 text field bound to [textFieldData]. Input is filtered (line breaks removed unless
 * multiline, digits and a leading minus sign only for signed numbers) before it is stored in
 * [scrollState] and reported through [onTextChanged]. Focus moves along [focusLink].
 */
@Composable
fun PlatformTextField(
    modifier: Modifier = Modifier,
    textFieldData: TextFieldViewData?,
    showDivider: Boolean = true,
    leading: (@Composable () -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
    onTextChanged: (String) -> Unit,
    scrollState: ScrollStateHolder = remember { ScrollStateFactory.createScrollState() },
    focusLink: FocusChain.Link? = null
) {
    // With no model, nothing is composed and none of the state below is created.
    if (textFieldData == null) return
    val focusManager = LocalFocusManager.current
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    // rememberSaveable keeps this flag across activity recreation, so autofocus is not requested
    // again after a rotation.
    val autoFocusApplied = rememberSaveable { createFlagState() }

    // The flag is set to true on the first run whatever autoFocus was. If autoFocus turns from
    // false to true later, no focus request follows.
    LaunchedEffect(textFieldData.autoFocus, autoFocusApplied.readFlag()) {
        if (textFieldData.autoFocus && !autoFocusApplied.readFlag()) {
            // Focus is requested only when a link exists and its current requester is non-null.
            focusLink?.current?.invoke()?.requestFocus()
        }
        autoFocusApplied.writeFlag(true)
    }

    // The layout-metrics value is a key, so the field is brought into view again when that value
    // changes while the field is focused.
    LaunchedEffect(isFocused, LocalLayoutMetrics.getLocalMetrics().current) {
        if (isFocused) bringIntoViewRequester.bringIntoView()
    }

    // This runs only while the field is focused with selectAllOnFocus set. It runs again if the
    // holder instance changes.
    LaunchedEffect(isFocused, scrollState, textFieldData.selectAllOnFocus) {
        if (isFocused && textFieldData.selectAllOnFocus) {
            scrollState.reset()
        }
    }

    // Model text reaches the holder only when the field is unfocused or the holder reports it is
    // not scrolling. This keeps outside updates from overwriting text while the user is typing.
    LaunchedEffect(isFocused, scrollState, textFieldData.text) {
        if (!isFocused || !scrollState.isScrolling) {
            scrollState.setKey(textFieldData.text)
        }
    }

    // Rebuilt on every recomposition from the current model. Line breaks are stripped first, then
    // digits and a leading minus sign are kept. digitsOnly alone would already drop line breaks.
    val outputFilter = FilterChain<String>().apply {
        // The strip filter also drops tabs, not only line breaks.
        if (!textFieldData.multiline) {
            add(::stripLineBreaks)
        }
        // Only "numberSigned" gets this filter. "numberDecimal" gets a number keyboard but no
        // filtering.
        if (textFieldData.keyboard.keyboardType == "numberSigned") {
            add(::digitsOnly)
        }
    }

    // A unit with prefix set gives a leading symbol, and otherwise a trailing one. Caller-supplied
    // leading and trailing content replace these symbols.
    val unitPrefix = textFieldData.unit?.takeIf { it.prefix }?.symbol
    val unitSuffix = textFieldData.unit?.takeIf { !it.prefix }?.symbol
    val leadingContent: (@Composable () -> Unit)? = leading ?: unitPrefix?.let { prefix ->
        @Composable { Text(text = prefix) }
    }
    val trailingContent: (@Composable () -> Unit)? = trailing ?: unitSuffix?.let { suffix ->
        @Composable { Text(text = suffix) }
    }

    // The bottom padding of 8.dp applies to the whole column, divider included.
    Column(modifier = modifier.fillMaxWidth().padding(bottom = 8.dp)) {
        if (showDivider) {
            Divider(
                modifier = Modifier.padding(bottom = 4.dp),
                thickness = 1.dp,
                color = ColorPalette2.INSTANCE.transparentOverlay.asColor,
            )
        }
        // On each edit the text is filtered, and the holder keeps the edit's selection with the
        // filtered text. For example, typing "1a" into a numberSigned field stores "1". If the
        // model text is already "1", onTextChanged is not called. A non-null error takes the
        // supporting slot ahead of helperText. An empty error still takes that slot but leaves
        // isError false.
        TextField(
            value = scrollState.scrollPosition,
            onValueChange = { value ->
                val filtered = outputFilter(value.text)
                scrollState.setScrollPosition(value.copy(text = filtered))
                if (textFieldData.text != filtered) {
                    onTextChanged(filtered)
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = ThemePaddings.horizontalPadding())
                .bringIntoViewRequester(bringIntoViewRequester)
                .focusRequester(focusLink?.current?.invoke() ?: FocusRequester.Default)
                .focusProperties {
                    // The previous link's requester becomes the target for previous, up and left
                    // moves.
                    focusLink?.previous?.invoke()?.let {
                        previous = it
                        up = it
                        left = it
                    }
                    // The next link's requester serves next, down and right. onNext's
                    // moveFocus(FocusDirection.Next) therefore lands on it.
                    focusLink?.next?.invoke()?.let {
                        next = it
                        down = it
                        right = it
                    }
                },
            enabled = !textFieldData.disabled,
            readOnly = false,
            label = { Text(text = textFieldData.label) },
            leadingIcon = leadingContent,
            trailingIcon = trailingContent,
            supportingText = textFieldData.error?.let { message ->
                @Composable { Text(text = message) }
            } ?: textFieldData.helperText?.let { helperText ->
                @Composable { Text(text = helperText) }
            },
            isError = textFieldData.error?.isNotEmpty() == true,
            keyboardOptions = KeyboardOptions(
                capitalization = when (textFieldData.keyboard.capitalizeType) {
                    "characters" -> KeyboardCapitalization.Characters
                    "sentences" -> KeyboardCapitalization.Sentences
                    "words" -> KeyboardCapitalization.Words
                    else -> KeyboardCapitalization.None
                },
                keyboardType = when (textFieldData.keyboard.keyboardType) {
                    "email" -> KeyboardType.Email
                    "phone" -> KeyboardType.Phone
                    "numberSigned" -> KeyboardType.Number
                    "numberDecimal" -> KeyboardType.Number
                    else -> KeyboardType.Text
                },
                imeAction = when {
                    // Multiline fields keep the default action. Otherwise Next is shown only when
                    // a next requester exists, and Done, which clears focus, is shown in its
                    // place.
                    textFieldData.multiline -> ImeAction.Default
                    focusLink?.next?.invoke() != null -> ImeAction.Next
                    else -> ImeAction.Done
                },
            ),
            keyboardActions = KeyboardActions(
                onDone = { focusManager.clearFocus() },
                onNext = { focusManager.moveFocus(FocusDirection.Next) },
            ),
            singleLine = false,
            interactionSource = interactionSource,
        )
    }
}

/**
 * Removes '\n', '\r' and '\t' and keeps every other character in order.
 */
private fun stripLineBreaks(text: String): String = buildString {
    text.forEach { char ->
        if (char != '\n' && char != '\r' && char != '\t') {
            append(char)
        }
    }
}

/**
 * Keeps the digits and a minus sign ahead of them. isDigit accepts any Unicode decimal digit, not
 * only 0-9. For example "-12a-3" becomes "-123".
 */
private fun digitsOnly(text: String): String = buildString {
    // isEmpty checks the text built so far, so a minus survives only if nothing has been kept yet.
    // For example "a-1" gives "-1", because 'a' is dropped first.
    text.forEach { char ->
        if (char.isDigit() || (char == '-' && isEmpty())) {
            append(char)
        }
    }
}

/**
 * Starts false, meaning autofocus has not yet been handled.
 */
private fun createFlagState(): MutableState<Boolean> = mutableStateOf(false)

/**
 * Reads the flag's value.
 */
private fun MutableState<Boolean>.readFlag(): Boolean = value

/**
 * Writes the flag's value.
 */
private fun MutableState<Boolean>.writeFlag(value: Boolean) {
    this.value = value
}
