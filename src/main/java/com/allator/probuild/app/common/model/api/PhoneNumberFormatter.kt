/*
 * Formats phone numbers for the country of the first configuration locale and reports call ability
 * from whether an SMS intent resolves.
 */
package com.allator.probuild.app.common.model.api

import android.content.Context
import android.telephony.PhoneNumberUtils
import androidx.core.os.ConfigurationCompat
import app.gates.IntentLauncher
import java.util.Locale
import app.phone.BasePhoneFormatter

class PhoneNumberFormatter(private val context: Context) : BasePhoneFormatter() {
    /**
     * Re-evaluated on every read through a new IntentLauncher.
     */
    override val isAbleToTakeCall: Boolean
        get() = IntentLauncher(context).canResolveSms()

    override fun formatNumber(phoneNumber: String): String {
        // PhoneNumberUtils returns null when it cannot format, so the input comes back unchanged.
        return PhoneNumberUtils.formatNumber(phoneNumber, isoCountry) ?: phoneNumber
    }

    /**
     * Read once per instance, so a later locale change does not alter the country used.
     */
    private val isoCountry by lazy {
        (ConfigurationCompat.getLocales(context.resources.configuration)[0]
            ?: Locale.getDefault()).country
    }
}
