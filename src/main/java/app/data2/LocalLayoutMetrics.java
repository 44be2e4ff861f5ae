/*
 * Exposes a Compose composition local of ScreenDimensions; a reader with no provider above it gets
 * a new ScreenDimensions from its no-argument constructor.
 */
package app.data2;

import androidx.compose.runtime.CompositionLocalKt;
import androidx.compose.runtime.ProvidableCompositionLocal;
import androidx.compose.runtime.SnapshotStateKt;

public abstract class LocalLayoutMetrics {

    /**
     * With structural equality, providing a value equal to the current one does not invalidate the
     * readers.
     */
    private static final ProvidableCompositionLocal<ScreenDimensions> localMetrics = CompositionLocalKt.compositionLocalOf(SnapshotStateKt.structuralEqualityPolicy(), () -> createDefaultMetrics());

    public static final ProvidableCompositionLocal<ScreenDimensions> getLocalMetrics() {
        return localMetrics;
    }

    private static final ScreenDimensions createDefaultMetrics() {
        return new ScreenDimensions();
    }
}
