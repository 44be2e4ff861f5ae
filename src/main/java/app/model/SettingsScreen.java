/*
 * Enum with a single launch-settings constant and a Kotlin EnumEntries list that is built once
 * from values().
 */
package app.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SettingsScreen {
    LAUNCH_SETTINGS;

    private static final EnumEntries<SettingsScreen> entries = EnumEntriesKt.enumEntries(values());
}
