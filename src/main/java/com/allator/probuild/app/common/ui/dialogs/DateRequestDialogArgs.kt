/*
 * Carries three optional timestamp strings and rebuilds them from an arguments Bundle. The strings
 * are passed through as they are, without being parsed or checked against each other.
 */
package com.allator.probuild.app.common.ui.dialogs

import android.os.Bundle

data class DateRequestDialogArgs(
    val currentTimestamp: String?,
    val minTimestamp: String?,
    val maxTimestamp: String?,
) {
    companion object {
        /**
         * Each key is read on its own, so any subset of the three may be present. A missing key
         * yields null, and so does a key whose value is not a String, because getString returns
         * null then.
         */
        fun fromBundle(bundle: Bundle): DateRequestDialogArgs {
            // The bundle's class loader is set to this class's loader before any value is read.
            bundle.classLoader = DateRequestDialogArgs::class.java.classLoader
            val __currentTimestamp: String?
            if (bundle.containsKey("currentTimestamp")) {
                __currentTimestamp = bundle.getString("currentTimestamp")
            } else {
                __currentTimestamp = null
            }
            val __minTimestamp: String?
            if (bundle.containsKey("minTimestamp")) {
                __minTimestamp = bundle.getString("minTimestamp")
            } else {
                __minTimestamp = null
            }
            val __maxTimestamp: String?
            if (bundle.containsKey("maxTimestamp")) {
                __maxTimestamp = bundle.getString("maxTimestamp")
            } else {
                __maxTimestamp = null
            }
            return DateRequestDialogArgs(
                currentTimestamp = __currentTimestamp,
                minTimestamp = __minTimestamp,
                maxTimestamp = __maxTimestamp
            )
        }
    }
}
