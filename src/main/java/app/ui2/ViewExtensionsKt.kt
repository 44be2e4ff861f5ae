/*
 * View helpers for hiding the soft keyboard, fading in a gone view, and switching between VISIBLE
 * and GONE.
 */
package app.ui2

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.view.isGone

fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.let {
        it.hideSoftInputFromWindow(windowToken, 0)
    }
}

fun View.fadeIn() {
    // Only a GONE view is faded in; INVISIBLE or visible views are left untouched.
    if(this.isGone) {
        this.visibility = View.VISIBLE
        this.alpha = 0.0f
        this.animate()
            .alpha(1.0f)
            .setListener(null)
    }
}

fun View.setVisibleOrGone(shown: Boolean) {
    // Writes visibility only when it would change.
    if(shown && this.visibility != View.VISIBLE) {
        this.visibility = View.VISIBLE
    } else if (!shown && this.visibility != View.GONE) {
        this.visibility = View.GONE
    }
}
