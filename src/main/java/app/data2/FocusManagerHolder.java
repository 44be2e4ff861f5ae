package app.data2;

import androidx.compose.runtime.K0_2;
import androidx.compose.runtime.y_2;

public abstract class FocusManagerHolder {
    /**
     * One static state for the whole process; createFocusManager is passed as a lambda, not called
     * here.
     */
    private static final K0_2 focusManagerState = y_2.d(null, () -> createFocusManager(), 1, null);

    private static final DateComparator createFocusManager() {
        return new DateComparator(null, 1, null);
    }

    public static final K0_2 getFocusManager() {
        return focusManagerState;
    }
}
