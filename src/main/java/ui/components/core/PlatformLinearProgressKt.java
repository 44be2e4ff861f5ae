/*
 * Composable that turns progress into a float, passes it through AnimateAsStateKt.d with a 500
 * argument, and hands the resulting State's current value to U0_2.e. It uses a modifier derived
 * from the given one. Flag bits in $$changed and $$default decide whether modifier and progress
 * were supplied, and a restart scope replays the call with the same inputs.
 */
package ui.components.core;

import T.U0_2;

import androidx.compose.foundation.layout.t_2;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.O0_2;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.State;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import r.AnimateAsStateKt;
import r.H_2;
import r.k_2;

public abstract class PlatformLinearProgressKt {
    public static final void PlatformLinearProgress(Modifier modifier, double progress, Composer $composer, final int $$changed, final int $$default) {
        Composer $Composer = $composer.i(-1277788059);
        // Bit 1 of $$default means the caller left out modifier. $dirty then gets 6, and modifier2
        // is replaced by Modifier.a_5 before use, so the restart lambda captures the replaced
        // value.
        int defaultModifier = $$default & 1;
        int $dirty;
        Modifier modifier2;
        if (defaultModifier != 0) {
            $dirty = $$changed | 6;
            modifier2 = modifier;
        } else if (($$changed & 6) == 0) {
            modifier2 = modifier;
            $dirty = $$changed | ($Composer.U(modifier) ? 4 : 2);
        } else {
            modifier2 = modifier;
            $dirty = $$changed;
        }
        // Same scheme for progress, using bit 2 of $$default and mask 48: an omitted progress sets
        // 48, otherwise $Composer.f(progress) picks 32 or 16.
        if (($$default & 2) != 0) {
            $dirty |= 48;
        } else if (($$changed & 48) == 0) {
            $dirty |= $Composer.f(progress) ? 32 : 16;
        }
        // Skipping needs ($dirty & 19) == 18 and a true $Composer.j(). For example, flags 2|16 =
        // 18 can skip, 2|32 = 34 gives 2 and renders, and any $dirty with bit 1 set, such as 19,
        // never skips.
        if (($dirty & 19) == 18 && $Composer.j()) {
            $Composer.L();
        } else {
            if (defaultModifier != 0) {
                modifier2 = Modifier.a_5;
            }
            if (ComposerKt.H()) {
                ComposerKt.Q(-1277788059, $dirty, -1, "com.allator.probuild.app.common.ui.components.core.PlatformLinearProgress (PlatformLinearProgress.kt:15)");
            }
            // The double is narrowed to float before it reaches the State.
            State animatedProgress = AnimateAsStateKt.d((float) progress, k_2.l(500, 0, H_2.e(), 2, null), 0.0F, "progress", null, $Composer, 3072, 20);
            Modifier fillWidth = t_2.h(modifier2, 0.0F, 1, null);
            U0_2.e(PlatformLinearProgressKt.PlatformLinearProgress$lambda$1(animatedProgress), fillWidth, 0L, 0L, 0, $Composer, 0, 28);
            if (ComposerKt.H()) {
                ComposerKt.P();
            }
        }
        // When $Composer.l() returns a scope, it gets a lambda that calls this function again with
        // the same modifier, progress and $$default, and with $$changed passed through O0_2.a
        // after bit 1 is set.
        ScopeUpdateScope it = $Composer.l();
        if (it != null) {
            final Modifier modifier3 = modifier2;
            it.a((Function2<Composer, Integer, Unit>) (composer, changed) -> PlatformLinearProgress$lambda$2(modifier3, progress, $$changed, $$default, composer, (int) changed));
        }
    }

    private static final float PlatformLinearProgress$lambda$1(State state) {
        // Reads the State's current value as a Number and narrows it to float.
        return ((Number) state.getValue_2()).floatValue();
    }

    private static final Unit PlatformLinearProgress$lambda$2(Modifier $modifier, double $progress, int $$changed, int $$default, Composer $composer, int it) {
        PlatformLinearProgress($modifier, $progress, $composer, O0_2.a($$changed | 1), $$default);
        return Unit.INSTANCE;
    }
}
