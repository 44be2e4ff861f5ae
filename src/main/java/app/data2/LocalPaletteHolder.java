package app.data2;

import androidx.compose.runtime.K0_2;

public abstract class LocalPaletteHolder {

    private static final K0_2 localPalette = androidx.compose.runtime.y_2.d(null, () -> createDefaultPalette(), 1, null);

    public static final K0_2 getLocalPalette() {
        return localPalette;
    }

    /**
     * Builds the fallback palette. The lambda above calls it each time a value is needed.
     */
    private static final FragmentPromptNavigator createDefaultPalette() {
        return new FragmentPromptNavigator(null);
    }
}
