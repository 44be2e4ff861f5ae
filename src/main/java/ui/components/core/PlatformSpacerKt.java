/*
 * Composable that multiplies the ThemePaddings padding by weight and wraps the product with i_2.g.
 * It applies that size to Modifier.a_5 through t_2.i and emits c0_2.a with the resulting modifier.
 * weight falls back to 1 when bit 1 of $$default is set, and a restart scope replays the call with
 * the final weight.
 */
package ui.components.core;

import androidx.compose.foundation.layout.t_2;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.O0_2;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.ui.Modifier;

import app.data2.ThemePaddings;

import c1.i_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import x.c0_2;

public abstract class PlatformSpacerKt {
    public static final void PlatformSpacer(int weight, Composer $composer, final int $$changed, final int $$default) {
        Composer $composer3 = $composer.i(224576430);
        int $dirty = $$changed;
        if (($$default & 1) != 0) {
            $dirty |= 6;
        } else if (($$changed & 6) == 0) {
            // Only when weight was supplied and the 6 bits of $$changed are clear does
            // $composer3.d(weight) choose 4 or 2.
            $dirty |= $composer3.d(weight) ? 4 : 2;
        }
        // ($dirty & 3) == 2 holds for 2 and for 6, which can skip when $composer3.j() is true. A
        // value of 4 gives 0 and always renders.
        if (($dirty & 3) == 2 && $composer3.j()) {
            $composer3.L();
        } else {
            if (($$default & 1) != 0) {
                weight = 1;
            }
            if (ComposerKt.H()) {
                ComposerKt.Q(224576430, $dirty, -1, "com.allator.probuild.app.common.ui.components.core.PlatformSpacer (PlatformSpacer.kt:11)");
            }
            // The size is padding times weight; for example, a padding of 8 with weight 2 gives
            // 16, which i_2.g wraps before t_2.i uses it.
            c0_2.a(t_2.i(Modifier.a_5, i_2.g(ThemePaddings.INSTANCE.getPadding() * weight)), $composer3, 0);
            if (ComposerKt.H()) {
                ComposerKt.P();
            }
        }
        ScopeUpdateScope it = $composer3.l();
        if (it != null) {
            // Captures weight after the fallback, so a replay of a defaulted call passes 1, and
            // $$default is passed again.
            final int weight2 = weight;
            it.a((Function2<Composer, Integer, Unit>) (composer, changed) -> PlatformSpacer$lambda$0(weight2, $$changed, $$default, composer, (int) changed));
        }
    }

    private static final Unit PlatformSpacer$lambda$0(int $weight, int $$changed, int $$default, Composer $composer, int it) {
        PlatformSpacer($weight, $composer, O0_2.a($$changed | 1), $$default);
        return Unit.INSTANCE;
    }
}
