/*
 * Holds the fourteen arguments of one PlatformChipKt.PlatformChip call and replays that call when
 * invoked with a Composer and an Integer, returning its result.
 */
package ui.components.core;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import r0.e2_2;

import w0.d_2;

import x.P_2;

public final class PlatformSurfaceContent implements Function2 {
    public final Modifier $modifier;
    public final String $label;
    public final e2_2 $shape;
    public final long $containerColor;
    public final long $contentColor;
    public final P_2 $interactionSource;
    public final long $borderColor;
    public final long $disabledColor;
    public final d_2 $leadingIcon;
    public final d_2 $trailingIcon;
    public final Function0 $onClick;
    public final int $$changed;
    /**
     * Two change-flag words, $$changed and $$changed1, are kept beside $$default and passed
     * through unchanged on every replay.
     */
    public final int $$changed1;
    public final int $$default;

    public PlatformSurfaceContent(Modifier $modifier, String $label, e2_2 $shape, long $containerColor, long $contentColor, P_2 $interactionSource, long $borderColor, long $disabledColor, d_2 $leadingIcon, d_2 $trailingIcon, Function0 $onClick, int $$changed, int $$changed1, int $$default) {
        this.$modifier = $modifier;
        this.$label = $label;
        this.$shape = $shape;
        this.$containerColor = $containerColor;
        this.$contentColor = $contentColor;
        this.$interactionSource = $interactionSource;
        this.$borderColor = $borderColor;
        this.$disabledColor = $disabledColor;
        this.$leadingIcon = $leadingIcon;
        this.$trailingIcon = $trailingIcon;
        this.$onClick = $onClick;
        this.$$changed = $$changed;
        this.$$changed1 = $$changed1;
        this.$$default = $$default;
    }

    @Override
    public final Object invoke(Object obj, Object object) {
        // The casts throw ClassCastException unless the arguments are a Composer and an Integer.
        return PlatformChipKt.PlatformChip(this.$modifier, this.$label, this.$shape, this.$containerColor, this.$contentColor, this.$interactionSource, this.$borderColor, this.$disabledColor, this.$leadingIcon, this.$trailingIcon, this.$onClick, this.$$changed, this.$$changed1, this.$$default, (Composer)obj, (Integer)object);
    }
}
