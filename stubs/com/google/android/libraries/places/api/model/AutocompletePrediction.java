// Stand-in for the Places SDK (com.google.android.libraries.places), which no registry serves at a
// version this build can take. Only the members the app calls; a plain stand-in for a Google
// service: it answers no predictions and no place.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

/** Never made by the stand-in, which answers no predictions. */
public final class AutocompletePrediction {
    private AutocompletePrediction() {
    }

    public String getPlaceId() {
        return null;
    }

    public SpannableString getFullText(CharacterStyle matchStyle) {
        return new SpannableString("");
    }
}
