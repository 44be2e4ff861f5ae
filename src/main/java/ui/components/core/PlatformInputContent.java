/*
 * Stores the arguments of one call so it can be replayed. invoke forwards all eleven fields, then
 * the Composer and Integer it receives, to PlatformBottomSheetScaffold.sheetScaffold.
 */
package ui.components.core;

import T.D1_2;
import T.v1_2;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class PlatformInputContent implements Function2 {
    public final v1_2 $style;
    public final String $text;
    public final boolean $enabled;
    public final D1_2 $colors;
    public final float $startPadding;
    public final float $endPadding;
    public final Function2 $leadingContent;
    public final long $containerColor;
    public final Function3 $trailingContent;
    public final int $$changed;
    /**
     * $$changed and $$default pass through unchanged on every invoke, so each replay sees the
     * flags of the original call.
     */
    public final int $$default;

    public PlatformInputContent(v1_2 $style, String $text, boolean $enabled, D1_2 $colors, float $startPadding, float $endPadding, Function2 $leadingContent, long $containerColor, Function3 $trailingContent, int $$changed, int $$default) {
        this.$style = $style;
        this.$text = $text;
        this.$enabled = $enabled;
        this.$colors = $colors;
        this.$startPadding = $startPadding;
        this.$endPadding = $endPadding;
        this.$leadingContent = $leadingContent;
        this.$containerColor = $containerColor;
        this.$trailingContent = $trailingContent;
        this.$$changed = $$changed;
        this.$$default = $$default;
    }

    @Override
    public final Object invoke(Object obj, Object object) {
        // The casts throw ClassCastException unless the arguments are a Composer and an Integer.
        return PlatformBottomSheetScaffold.sheetScaffold(this.$style, this.$text, this.$enabled, this.$colors, this.$startPadding, this.$endPadding, this.$leadingContent, this.$containerColor, this.$trailingContent, this.$$changed, this.$$default, (Composer)obj, (Integer)object);
    }
}
