/*
 * Stores a DisposeHolder and a flag on each view as tags, so callers can register dispose
 * listeners and fire them for a whole subtree or for direct children only.
 */
package app.view.dispose

import android.view.View
import android.view.ViewGroup
import androidx.core.view.allViews
import androidx.core.view.ancestors
import androidx.core.view.children

private val holderTagKey = ViewTagKeys.holder

private val flagTagKey = ViewTagKeys.flag

fun View.addDisposeListener(listener: DisposeListener) {
    getOrCreateHolder(this).addListener(listener)
}

fun View.disposeTree() {
    // Covers this view and every view below it
    for (child in allViews) {
        getOrCreateHolder(child).notifyDisposed()
    }
}

/**
 * Only direct children are notified, not this group itself or deeper descendants.
 */
fun ViewGroup.disposeChildren() {
    for (child in children) {
        getOrCreateHolder(child).notifyDisposed()
    }
}

/**
 * Creates and tags a holder on first use, even when the caller is only notifying or removing.
 */
private fun getOrCreateHolder(view: View): DisposeHolder {
    return view.getTag(holderTagKey) as DisposeHolder?
        ?: DisposeHolder().also { holder -> view.setTag(holderTagKey, holder) }
}

fun View.isFlagged(): Boolean {
    return getTag(flagTagKey) as? Boolean ?: false
}

fun View.hasFlaggedAncestor(): Boolean {
    // Parents that are not Views are skipped.
    return ancestors.any { it is View && it.isFlagged() }
}

fun View.removeDisposeListener(listener: DisposeListener) {
    getOrCreateHolder(this).removeListener(listener)
}

fun View.setFlagged(flagged: Boolean) {
    setTag(flagTagKey, flagged)
}
