/*
 * Captures the arguments of one call so it can be run again with a new Composer and change flags.
 * invoke forwards every stored field, followed by its own two arguments, to
 * PlatformTopAppBarKt.platformTopAppBarWithArgs and returns that result.
 */
package ui.components.core;

import T.Q1_2;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import r0.n0_2;

public final class PlatformButtonContent implements Function2 {
    public final Modifier $modifier;
    public final String $label;
    public final Function3 $content;
    public final Q1_2 $shape;
    public final Function0 $onClick;
    public final n0_2 $colors;
    public final long $contentPadding;
    public final long $elevation;
    public final int $minWidth;
    /**
     * $$changed is replayed exactly as captured, so every rerun sees the flags of the original
     * call.
     */
    public final int $$changed;

    public PlatformButtonContent(Modifier $modifier, String $label, Function3 $content, Q1_2 $shape, Function0 $onClick, n0_2 $colors, long $contentPadding, long $elevation, int $minWidth, int $$changed) {
        this.$modifier = $modifier;
        this.$label = $label;
        this.$content = $content;
        this.$shape = $shape;
        this.$onClick = $onClick;
        this.$colors = $colors;
        this.$contentPadding = $contentPadding;
        this.$elevation = $elevation;
        this.$minWidth = $minWidth;
        this.$$changed = $$changed;
    }

    @Override
    public final Object invoke(Object obj, Object object) {
        // The first argument must be a Composer and the second an Integer; otherwise the casts
        // throw ClassCastException.
        return PlatformTopAppBarKt.platformTopAppBarWithArgs(this.$modifier, this.$label, this.$content, this.$shape, this.$onClick, this.$colors, this.$contentPadding, this.$elevation, this.$minWidth, this.$$changed, (Composer)obj, (Integer)object);
    }
}
