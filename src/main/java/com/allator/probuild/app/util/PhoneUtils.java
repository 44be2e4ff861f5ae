/*
 * Formats phone numbers for a country, collects candidate country codes from settings, the SIM,
 * the network and the locale, and checks email syntax.
 */
package com.allator.probuild.app.util;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PhoneUtils {

    private final static Logger logger = LoggerFactory.getLogger(PhoneUtils.class);

    /**
     * Converts the number to E.164 first, then formats that form for display. If the input is
     * empty, if the E.164 result is empty, or if either step throws, the original string is
     * returned unchanged.
     */
    public static String formatPhoneNumber(String phoneNumber, String countryIso) {
        try {
            if (!TextUtils.isEmpty(phoneNumber)) {
                final String e164Format = PhoneNumberUtils.formatNumberToE164(phoneNumber, countryIso);
                if (!TextUtils.isEmpty(e164Format)) {
                    return PhoneNumberUtils.formatNumber(e164Format, countryIso);
                }
            }
        }
        catch (Exception e) {
            logger.error("Failed to format number with error.", e);
        }
        return phoneNumber;
    }

    /**
     * The order is the given default region, then the SIM country, then the network country, then
     * the locale country. Empty values are skipped, but duplicates are kept, so one country can
     * appear more than once, possibly in different letter case.
     */
    public static List getCountryCodes(Context context, String defaultRegion) {
        final List codes = new ArrayList();

        if (!TextUtils.isEmpty(defaultRegion)) {
            codes.add(defaultRegion);
        }

        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            final String simCountryIso = telephonyManager.getSimCountryIso();
            if (!TextUtils.isEmpty(simCountryIso)) {
                codes.add(simCountryIso);
            }

            // Any phone type other than CDMA, including no phone radio, counts as GSM here, so the
            // network country is read.
            boolean phoneIsGsm = (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA);
            if (phoneIsGsm) {
                final String networkCountryIso = telephonyManager.getNetworkCountryIso();
                if (!TextUtils.isEmpty(networkCountryIso)) {
                    codes.add(networkCountryIso);
                }
            }
        }

        final String countryIso = context.getResources()
                .getConfiguration().locale.getCountry();
        if (!TextUtils.isEmpty(countryIso)) {
            codes.add(countryIso);
        }

        return codes;
    }

    public static boolean isValidEmail(String email) {
        // Null or empty input returns false before the pattern is tried.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email)
                .matches();
    }
}
