/*
 * Provides one composition local of DateComparator. When no value is provided, createFocusManager
 * builds a new DateComparator, and structuralEqualityPolicy compares provided values by equals.
 */
package app.data2;

import androidx.compose.runtime.CompositionLocalKt;
import androidx.compose.runtime.ProvidableCompositionLocal;
import androidx.compose.runtime.SnapshotStateKt;

public abstract class FocusManagerHolder {
    private static final ProvidableCompositionLocal<DateComparator> focusManagerState = CompositionLocalKt.compositionLocalOf(SnapshotStateKt.structuralEqualityPolicy(), () -> createFocusManager());

    private static final DateComparator createFocusManager() {
        return new DateComparator();
    }

    public static final ProvidableCompositionLocal<DateComparator> getFocusManager() {
        return focusManagerState;
    }
}
