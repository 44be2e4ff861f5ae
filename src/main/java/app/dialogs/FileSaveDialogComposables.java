/*
 * Keeps one shared composable lambda, built once when the class loads, that wraps
 * FileSaveDialogLambda under a fixed key so every caller reuses the same instance.
 */
package app.dialogs;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function2;

/*
 * Lambdas for composable functions in {@code FileSaveDialog.kt}
 */
public final class FileSaveDialogComposables {
    public static final FileSaveDialogComposables INSTANCE = new FileSaveDialogComposables();
    public static Function2 fileSaveDialogLambda = ComposableLambdaKt.composableLambdaInstance(-435373596, false, FileSaveDialogLambda.INSTANCE);

    public final Function2 getFileSaveDialogLambda() {
        return fileSaveDialogLambda;
    }
}
