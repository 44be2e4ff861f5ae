/*
 * Carries the single multiSelect flag read from a dialog's arguments Bundle.
 */
package com.allator.probuild.app.common.ui.dialogs

import android.os.Bundle

data class ImageRequestDialogArgs(
    val multiSelect: Boolean,
) {
    companion object {
        fun fromBundle(bundle: Bundle): ImageRequestDialogArgs {
            bundle.classLoader = ImageRequestDialogArgs::class.java.classLoader
            val __multiSelect : Boolean
            if (bundle.containsKey("multiSelect")) {
                __multiSelect = bundle.getBoolean("multiSelect")
            } else {
                // An absent key means multi-select, which is also what an ImageRequestDialog shown
                // with null arguments receives.
                __multiSelect = true
            }
            return ImageRequestDialogArgs(multiSelect = __multiSelect)
        }
    }
}
