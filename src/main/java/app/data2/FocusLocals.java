package app.data2;

import androidx.compose.runtime.K0_2;

public abstract class FocusLocals {
    /**
     * Created once when the class initializes and shared by every caller.
     */
    private static final K0_2 focusLocal = LocalImageLoaderKt.withDefaultDelegate(null, 1, null);

    public static final K0_2 getFocusLocal() {
        return focusLocal;
    }
}
