/*
 * Holds one nullable text field value in Compose state, where null means nothing has been set yet
 * and reads fall back to an empty value. Setting new text puts the caret at its end, resetting
 * selects the whole text, and dismissing stores an empty value instead of null.
 */
package app.lazylist.state

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

private class TextFieldStateHolder : ScrollStateHolder {

    private val textState : MutableState<TextFieldValue?> = mutableStateOf(null)

    override fun getScrollPosition(): TextFieldValue {
        return textState.value ?: TextFieldValue()
    }

    override fun reset() {
        val current = textState.value
        if(current == null) return
        textState.value = current.copy(
            selection = TextRange(0, current.text.length)
        )
    }

    override fun isScrolling(): Boolean {
        return textState.value != null
    }

    override fun setKey(text: String) {
        val current = textState.value
        // The write is skipped when the text is unchanged, so the current selection is kept.
        if(current == null || current.text != text) {
            textState.value = (current ?: TextFieldValue())
                .copy(
                    text = text,
                    selection = TextRange(text.length)
                )
        }
    }

    override fun dismiss() {
        textState.value = TextFieldValue()
    }

    override fun setScrollPosition(value: TextFieldValue) {
        textState.value = value
    }

}
