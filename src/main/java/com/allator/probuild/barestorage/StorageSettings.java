/*
 * Reads storage limits from a private SharedPreferences file named after this class, and falls
 * back to fixed defaults when a key is absent.
 */
package com.allator.probuild.barestorage;

import android.content.Context;
import android.content.SharedPreferences;

public class StorageSettings
{
    private final SharedPreferences
            preferences;

    StorageSettings(Context context)
    {
        // Using the fully qualified class name as the file name keeps these keys separate from
        // other preference files in the app.
        preferences = context
                .getSharedPreferences(
                        StorageSettings
                                .class
                                .getName(),
                        Context.MODE_PRIVATE);
    }

    public long getActiveFileDuration()
    {
        // The default of 86400000 ms equals 1000*60*60*24, which is 24 hours.
        return preferences.getLong(
                "activeFileDuration",
                86400000
        );
    }

    public long getMaxStorageSize()
    {
        // The default is 500*1024*1024 = 524288000 bytes; the int product stays below 2^31, so it
        // does not overflow before widening to long.
        return preferences.getLong(
                "maxStorageSize",
                500 * 1024 * 1024
        );
    }

    public long getOverflowSize()
    {
        // The default is 50*1024*1024 = 52428800 bytes.
        return preferences.getLong(
                "overflowSize",
                50 * 1024 * 1024
        );
    }
}
