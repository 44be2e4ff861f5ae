/*
 * Exposes a Compose composition local whose value is a FragmentPromptNavigator; a reader with no
 * provider above it gets one constructed with a null argument.
 */
package app.data2;

import androidx.compose.runtime.CompositionLocalKt;
import androidx.compose.runtime.ProvidableCompositionLocal;
import androidx.compose.runtime.SnapshotStateKt;

public abstract class LocalPaletteHolder {

    /**
     * Under structural equality, re-providing an equal navigator leaves readers alone.
     */
    private static final ProvidableCompositionLocal<FragmentPromptNavigator> localPalette = CompositionLocalKt.compositionLocalOf(SnapshotStateKt.structuralEqualityPolicy(), () -> createDefaultPalette());

    public static final ProvidableCompositionLocal<FragmentPromptNavigator> getLocalPalette() {
        return localPalette;
    }

    private static final FragmentPromptNavigator createDefaultPalette() {
        return new FragmentPromptNavigator(null);
    }
}
