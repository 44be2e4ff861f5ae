/*
 * Adapts the composition runtime's two-argument call into drawing ModalProgressContent, and skips
 * that drawing when the runtime reports no change.
 */
package app.dialogs;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import dialogs.ModalProgressContent;

final class FileSaveDialogLambda implements Function2 {
    public static final FileSaveDialogLambda INSTANCE = new FileSaveDialogLambda();

    FileSaveDialogLambda() {}

    @Override
    public Object invoke(Object o1, Object o2) {
        renderContent((Composer) o1, ((Number) o2).intValue());
        return Unit.INSTANCE;
    }

    public final void renderContent(Composer $composer, int changed) {
        // Content is skipped only when the low two bits of changed equal 2 and the composer also
        // allows skipping; in every other case it is drawn.
        if ((changed & 3) != 2 || !$composer.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                // The key matches the one given to composableLambdaInstance in
                // FileSaveDialogComposables.
                ComposerKt.traceEventStart(-435373596, changed, -1, "com.allator.probuild.app.common.ui.dialogs.ComposableSingletons$FileSaveDialogKt.lambda-1.<anonymous> (FileSaveDialog.kt:107)");
            }

            ModalProgressContent.Content($composer, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }

        } else {
            $composer.skipToGroupEnd();
        }
    }
}
