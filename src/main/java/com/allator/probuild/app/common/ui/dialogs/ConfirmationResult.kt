/*
 * Parcelable value pairing a yes/no confirmation with a string identifier.
 */
package com.allator.probuild.app.common.ui.dialogs

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ConfirmationResult(val identifier: String, val confirmation: Boolean)  : Parcelable
