package com.allator.probuild.app.projects.model

import androidx.annotation.Keep

/**
 * Kept through code shrinking so the constant names are never renamed or removed.
 */
@Keep
enum class PostOpenMode
{
    /**
     * Case where a particular post was selected and opened.
     */
    FULL,

    /**
     * Open only the comments tab.
     */
    VIEW_COMMENTS,

    /**
     * Open only the comments tab in create mode.
     */
    CREATE_COMMENTS,
}
