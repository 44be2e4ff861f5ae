/*
 * UI helpers that read colors, string arrays and transitions from Android resources; the country
 * list and transition builders return an empty result for a null context.
 */
package com.allator.probuild.app.util;

import android.content.Context;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.transition.Transition;
import androidx.transition.TransitionInflater;

import com.allator.probuild.R;
import com.allator.probuild.app.model.users.CountryCode;

import java.util.ArrayList;
import java.util.List;

public abstract class UiUtils {

    /**
     * colorToHSL fills hue, saturation and lightness, and only the hue is returned, in degrees
     * from 0 up to 360.
     */
    public static float getHue(int color) {
        float[] hsv = new float[3];
        ColorUtils.colorToHSL(color, hsv);
        return hsv[0];
    }

    public static float getColorHue(Context context, int colorId) {
        int color = ContextCompat.getColor(context, colorId);
        return getHue(color);
    }

    /**
     * Builds one CountryCode per index from three parallel string arrays, which must have equal
     * lengths or checkArgument throws IllegalArgumentException.
     */
    public static List getCountryCodes(Context context) {
        List countryCodes = new ArrayList<>();

        if (context != null) {
            String[] countries = context.getResources().getStringArray(R.array.countries);
            String[] isoCodes = context.getResources().getStringArray(R.array.iso_codes);
            String[] dialCodes = context.getResources().getStringArray(R.array.dial_codes);
            PreconditionUtils.checkArgument(countries.length == isoCodes.length && countries.length == dialCodes.length);

            for (int i = 0; i < countries.length; i++) {
                countryCodes.add(new CountryCode(countries[i], isoCodes[i], dialCodes[i]));
            }
        }
        return countryCodes;
    }

    /**
     * Inflates the transition and sets its duration from an integer resource; a null context gives
     * an empty TransitionSet instead.
     */
    public static Transition createTransition(Context context, int transitionId, int durationResId) {
        if (context != null) {
            Transition transition = TransitionInflater.from(context).inflateTransition(transitionId);
            transition.setDuration(context.getResources().getInteger(durationResId));
            return transition;
        }
        return new androidx.transition.TransitionSet();
    }
}
