/*
 * Holds one shared composable lambda for the modal progress content, built once during static
 * initialisation and exposed through getLambda1.
 */
package app.dialog;

import f0.c_2;

import kotlin.jvm.functions.Function2;

public final class ComposableSingletons {
    public static final ComposableSingletons INSTANCE = new ComposableSingletons();

    // Composable holding the modal progress content
    public static Function2 lambda1 = c_2.c(-131697789, false, ModalProgressLambda.INSTANCE);

    public final Function2 getLambda1() {
        return lambda1;
    }
}
