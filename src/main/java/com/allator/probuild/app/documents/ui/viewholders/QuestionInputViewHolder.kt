/*
 * Binds the text field of an ElementViewData to an input card and writes typed text back to the
 * KeyValueStore by element key. Focus changes are reported through updateValue, and a disabled
 * field hides the keyboard when focused. The updating flag set during bind keeps text that bind
 * pushes in from being written back as user input, and onRecycle drops the bound data so listeners
 * stop reporting.
 */
package com.allator.probuild.app.documents.ui.viewholders

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import com.allator.probuild.R
import app.ui2.hideKeyboard
import com.allator.probuild.app.util.postRequestFocus
import app.database2.DatabasePaths
import app.databinding.CardInputBinding
import app.document.args.KeyValueStore
import app.ui.model.ElementViewData
import app.ui2.bindTextInput

class QuestionInputViewHolder private constructor(
    private val binding: CardInputBinding,
    pathProvider: DatabasePaths,
    elementCallback: KeyValueStore,
): BaseElementViewHolder(binding.root, pathProvider, elementCallback) {

    companion object {
        fun create(
            parent: ViewGroup,
            pathProvider: DatabasePaths,
            elementCallback: KeyValueStore
        ): QuestionInputViewHolder {
            val binding = CardInputBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return QuestionInputViewHolder(binding, pathProvider, elementCallback)
        }
    }

    private var viewData: ElementViewData? = null
    /**
     * True only while bind runs; afterTextChanged checks it to skip text that bind sets.
     */
    private var updating = false

    init {
        // Done hides the keyboard and returns true so the action goes no further; other actions
        // return false and keep their default handling.
        binding.questionValue.setOnEditorActionListener { v, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    v.hideKeyboard()
                    // Consume the event.
                    true
                }
                else -> {
                    false
                }
            }
        }
        // Reports gained focus as true and lost focus as false under the element key via putFlag;
        // a disabled field still takes focus but closes the keyboard.
        binding.questionValue.setOnFocusChangeListener { view, hasFocus ->
            viewData?.let { newViewData ->
                if (hasFocus && newViewData.textField?.disabled == true) {
                    view.hideKeyboard()
                }
                updateValue(newViewData.elementKey, hasFocus)
            }
        }
        binding.questionValue.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable?) {
                viewData?.let {
                    if (!updating) {
                        elementCallback.putPath(it.elementKey, editable.toString())
                    }
                }
            }

        })
    }

    /**
     * Hides the keyboard only if this field holds focus, leaving another field's keyboard alone.
     */
    override fun onFocusLost() {
        if (binding.questionValue.isFocused) {
            binding.questionValue.hideKeyboard()
        }
    }

    override fun onFocusGained() {
        binding.questionValue.postRequestFocus()
    }

    override fun onRecycle() {
        viewData = null
    }

    fun bind(newViewData: ElementViewData) {
        updating = true
        // True when the old and new field differ at most in their text
        val sameExceptText = viewData?.textField?.copy(text = "") == newViewData.textField?.copy(text = "")
        viewData = newViewData
        newViewData.textField?.let { field ->
            binding.questionValueLayout.bindTextInput(field, sameExceptText)
        }
        binding.questionValueLayout.isErrorEnabled = newViewData.requiredError
        binding.questionValueLayout.error = if (newViewData.requiredError) {
            itemView.context.getText(R.string.error_required_field)
        } else {
            null
        }
        updating = false
    }
}
