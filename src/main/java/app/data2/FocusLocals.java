/*
 * Exposes one static composition local for coil.ImageLoader. It is created by
 * staticCompositionLocalOf with a default factory returning null, then passed through
 * LocalImageLoaderKtKt.withDelegate.
 */
package app.data2;

import androidx.compose.runtime.CompositionLocalKt;
import androidx.compose.runtime.ProvidableCompositionLocal;
import androidx.compose.runtime.SnapshotStateKt;

public abstract class FocusLocals {
    private static final ProvidableCompositionLocal<coil.ImageLoader> focusLocal = LocalImageLoaderKtKt.withDelegate(CompositionLocalKt.staticCompositionLocalOf(() -> null));

    public static final ProvidableCompositionLocal<coil.ImageLoader> getFocusLocal() {
        return focusLocal;
    }
}
