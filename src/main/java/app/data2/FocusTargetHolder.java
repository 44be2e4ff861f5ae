package app.data2;

import androidx.compose.runtime.K0_2;
import androidx.compose.runtime.y_2;

public abstract class FocusTargetHolder {
    /**
     * One static state for the whole process; each call of the lambda builds a new ModalMenuHost.
     */
    private static final K0_2 focusTargetState = y_2.d(null, () -> createFocusTarget(), 1, null);

    private static final ModalMenuHost createFocusTarget() {
        return new ModalMenuHost();
    }

    public static final K0_2 getFocusTarget() {
        return focusTargetState;
    }
}
