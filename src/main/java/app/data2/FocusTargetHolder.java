/*
 * Provides one composition local of ModalMenuHost. Without a provider it falls back to
 * createFocusTarget's new instance, and provided values are compared structurally by equals.
 */
package app.data2;

import androidx.compose.runtime.CompositionLocalKt;
import androidx.compose.runtime.ProvidableCompositionLocal;
import androidx.compose.runtime.SnapshotStateKt;

public abstract class FocusTargetHolder {
    private static final ProvidableCompositionLocal<ModalMenuHost> focusTargetState = CompositionLocalKt.compositionLocalOf(SnapshotStateKt.structuralEqualityPolicy(), () -> createFocusTarget());

    private static final ModalMenuHost createFocusTarget() {
        return new ModalMenuHost();
    }

    public static final ProvidableCompositionLocal<ModalMenuHost> getFocusTarget() {
        return focusTargetState;
    }
}
