/*
 * Returns FLAG_ONE_SHOT, plus FLAG_IMMUTABLE from API level S on, where pending intents must
 * declare their mutability.
 */
package com.allator.probuild.app.util;

import android.app.PendingIntent;
import android.os.Build;

public abstract class PendingIntentUtils {

    public static int getPendingIntentFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.FLAG_ONE_SHOT
                    | PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.FLAG_ONE_SHOT;
    }
}
