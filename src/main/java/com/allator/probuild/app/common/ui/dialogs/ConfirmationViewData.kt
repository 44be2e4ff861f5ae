/*
 * Parcelable description of a confirmation prompt: an identifier, texts, and an optional confirm
 * label with a destructive-style flag.
 */
package com.allator.probuild.app.common.ui.dialogs

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ConfirmationViewData(val identifier: String, val title: String, val message: String, val cancelButtonText: String, val confirmButtonText: String?, val confirmButtonIsDestructive: Boolean)  : Parcelable
