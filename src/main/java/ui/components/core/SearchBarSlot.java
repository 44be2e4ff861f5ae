/*
 * Three constants in declaration order, whose entries are also cached in $ENTRIES.
 */
package ui.components.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

enum SearchBarSlot {
    SearchBar,
    LeadingContent,
    TrailingContent;

    private static final EnumEntries<SearchBarSlot> $ENTRIES = EnumEntriesKt.enumEntries(values());
}
