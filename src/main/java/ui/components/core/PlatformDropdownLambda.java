/*
 * Stateless composable body, shared through INSTANCE. It looks up a string resource, builds a
 * modifier from the theme padding and passes both to F_2.b.
 */
package ui.components.core;

import L0.g_2;

import androidx.compose.foundation.layout.q_2;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Modifier;

import app.data2.ThemePaddings;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import r0.y0_2;
import r0.z0_2;

import s.F_2;

final class PlatformDropdownLambda implements Function2 {
    public static final PlatformDropdownLambda INSTANCE;

    static {
        PlatformDropdownLambda platformDropdownLambda = new PlatformDropdownLambda();
        INSTANCE = platformDropdownLambda;
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        // Unboxes the change flags from any Number and returns Unit, as a Kotlin function with no
        // result does.
        this.renderContent((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void renderContent(Composer composer, int changed) {
        // The body is skipped through composer.L() only when the low two bits of changed equal 2
        // and composer.j() returns true. For example, changed 2 can skip, while 0 or 3 always
        // renders.
        if ((changed & 3) != 2 || !composer.j()) {
            // Both trace calls are guarded by ComposerKt.H(), so ComposerKt.Q and ComposerKt.P run
            // as a pair or not at all.
            if (ComposerKt.H()) {
                ComposerKt.Q(-1247752976, changed, -1, "com.allator.probuild.app.common.ui.components.core.ComposableSingletons$PlatformDropdownKt.lambda-1.<anonymous> (PlatformDropdown.kt:96)");
            }

            String strokeWeight = g_2.a(2131951785, composer, 6);
            Modifier fillW = q_2.k(Modifier.a_5, ThemePaddings.INSTANCE.getPadding());

            F_2.b(Q.b_2.a(M.a_2.c_2.a), strokeWeight, fillW, null, null, 0.0f, z0_2.a_2.b(z0_2.b, y0_2.b.e(), 0, 2, null), composer, 1573248, 56);
            if (ComposerKt.H()) {
                ComposerKt.P();
            }
        } else {
            composer.L();
        }
    }
}
