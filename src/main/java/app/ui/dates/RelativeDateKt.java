/*
 * Composable that shows the date from a DayChangeState remembered for the input string: as a
 * medium time when the state says today, otherwise as a medium date. It reads the Android Context
 * from the composition and caches the formatted text, which is recomputed only when that state
 * changes. Nothing is drawn while the state is null. The restart group and changed-flag
 * bookkeeping let Compose skip the call when its inputs are unchanged and rerun it later with the
 * same arguments.
 */
package app.ui.dates;

import T.TextKt;

import android.content.Context;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.State;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import com.allator.probuild.app.util.DateTimeUtils;

import kotlin.Unit;

import app.lazylist.state.DayChangeState;
import app.lazylist.state.DayChangeStateKt;

public abstract class RelativeDateKt {

    public static final void RelativeDate(Modifier modifier2, String str, Composer composer, int i, int i2) {
        int i3 = i;
        Modifier modifier22 = modifier2;
        Object companion;
        // Opens a restart group under a fixed key so this call can be skipped or restarted on its
        // own.
        Composer composerStartRestartGroup = composer.startRestartGroup(1802734829);
        // Bit 0 of i2 means modifier was not passed, so its default applies; bit 1 does the same
        // for str.
        int i4 = i2 & 1;
        if (i4 != 0) {
            i3 = i | 6;
        } else if ((i & 6) == 0) {
            // Each parameter has a slot of changed bits in i: 4 means changed and 2 means
            // unchanged for modifier, and the same pair shifted by 3 bits (32 or 16) for str.
            i3 = (composerStartRestartGroup.changed(modifier2) ? 4 : 2) | i;
        }
        if ((i2 & 2) != 0) {
            i3 |= 48;
        } else if ((i & 48) == 0) {
            i3 |= composerStartRestartGroup.changed(str) ? 32 : 16;
        }
        // 19 masks the force bit and each parameter's unchanged bit; the body is skipped only when
        // both parameters are unchanged (i3 is 2 | 16 = 18), nothing forces a run, and the
        // composer allows skipping.
        if ((i3 & 19) != 18 || !composerStartRestartGroup.getSkipping()) {
            if (i4 != 0) {
                modifier22 = Modifier.Companion;
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1802734829, i3, -1, "com.allator.probuild.app.common.ui.components.dates.RelativeDate (RelativeDate.kt:21)");
            }
            Context context = (Context) composerStartRestartGroup.consume(AndroidCompositionLocals_androidKt.getLocalContext());
            // (i3 >> 3) & 14 moves str's changed bits into the first-parameter slot, where the
            // callee expects them.
            State<DayChangeState> dayChangeStateState = DayChangeStateKt.rememberDayChangeState(str, composerStartRestartGroup, (i3 >> 3) & 14);
            DayChangeState currentDayChangeState = RelativeDate$lambda$1(dayChangeStateState);
            composerStartRestartGroup.V(1753469568);
            boolean changed = composerStartRestartGroup.changed(currentDayChangeState);
            companion = composerStartRestartGroup.rememberedValue();
            // Recomputes the text only when the day-change state differs from the last composition
            // or nothing has been cached yet.
            if (changed || companion == Composer.Companion.getEmpty()) {
                DayChangeState dayChangeState = RelativeDate$lambda$1(dayChangeStateState);
                // A null state caches null text rather than a formatted string.
                companion = dayChangeState != null ? dayChangeState.isToday() ? DateTimeUtils.formatMediumTime(context, dayChangeState.getDate()) : DateTimeUtils.formatMediumDate(context, dayChangeState.getDate()) : null;
                composerStartRestartGroup.updateRememberedValue(companion);
            }
            String formatMediumTime = (String) companion;
            composerStartRestartGroup.P();
            // With null text, no Text is emitted at all.
            if (formatMediumTime != null) {
                // (i3 << 3) & 112 moves modifier's changed bits into Text's second-parameter slot,
                // because Text takes the string first.
                TextKt.Text(formatMediumTime, modifier22, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerStartRestartGroup, (i3 << 3) & 112, 0, 131068);
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composerStartRestartGroup.skipToGroupEnd();
        }
        ScopeUpdateScope scopeUpdateScopeEndRestartGroup = composerStartRestartGroup.endRestartGroup();
        if (scopeUpdateScopeEndRestartGroup != null) {
            final Modifier modifier3 = modifier22;
            // Captures the resolved modifier, so a restart reuses the default rather than
            // resolving it again.
            scopeUpdateScopeEndRestartGroup.updateScope((composer2, changedFlags) -> RelativeDate$lambda$2(modifier3, str, i, i2, composer2, changedFlags));
        }
    }

    private static final DayChangeState RelativeDate$lambda$1(State<DayChangeState> state) {
        return state.getValue();
    }

    private static final Unit RelativeDate$lambda$2(Modifier modifier2, String str, int i, int i2, Composer composer, int i3) {
        // i | 1 sets the force bit, so the restarted call does not skip its body.
        RelativeDate(modifier2, str, composer, RecomposeScopeImplKt.updateChangedFlags(i | 1), i2);
        return Unit.INSTANCE;
    }
}
