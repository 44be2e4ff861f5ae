package com.allator.probuild.app.util

import android.view.View

/**
 * Asks for focus once the view's pending layout has run (QuestionInputViewHolder focuses the field the editor scrolled to).
 */
fun View.postRequestFocus() {
    post { requestFocus() }
}
