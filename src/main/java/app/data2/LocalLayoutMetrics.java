package app.data2;

import androidx.compose.runtime.K0_2;

public abstract class LocalLayoutMetrics {

    private static final K0_2 localMetrics = androidx.compose.runtime.y_2.d(null, () -> createDefaultMetrics(), 1, null);

    public static final K0_2 getLocalMetrics() {
        return localMetrics;
    }

    /**
     * Builds the fallback metrics handed to the lambda above.
     */
    private static final ScreenDimensions createDefaultMetrics() {
        return new ScreenDimensions(0, 0, 3, null);
    }
}
