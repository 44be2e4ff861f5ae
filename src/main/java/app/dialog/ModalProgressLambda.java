/*
 * Renders the modal progress content as a composable function that takes a composer and a change
 * mask, skipping the work when Compose reports that nothing changed. The typed invoke does the
 * rendering, and the generic invoke unpacks its arguments and returns Unit.
 */
package app.dialog;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import com.allator.probuild.app.ui.dialogs.ModalProgressContentKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class ModalProgressLambda implements Function2 {
    public static final ModalProgressLambda INSTANCE = new ModalProgressLambda();

    public final void invoke(Composer $composer, int $changed) {
        // The group is skipped when the low two bits of the mask equal 2 and the composer is
        // skipping. For example, mask 2 gives 2 & 3 = 2 and may skip, while mask 0 gives 0 and
        // renders.
        if (($changed & 3) == 2 && $composer.getSkipping()) {
            $composer.skipToGroupEnd();
        } else {
            // Trace start and end are guarded by the same check, so they stay paired.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-131697789, $changed, -1, "com.allator.probuild.app.ui.dialogs.ComposableSingletons$ModalProgressDialogKt.lambda-1.<anonymous> (ModalProgressDialog.kt:24)");
            }

            ModalProgressContentKt.ModalProgressContent($composer, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }

    }

    @Override
    public Object invoke(Object composer, Object changed) {
        // Function2 passes the mask boxed as a Number, so it is unboxed before the typed call.
        invoke((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }
}
